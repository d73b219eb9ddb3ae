/*
 * Orders FileEntry items by ascending size via compareValues; a non-FileEntry argument makes the
 * cast throw.
 */
package app.ui.feature.main.photo

import java.util.Comparator

import kotlin.comparisons.compareValues

import app.data.db.entity.FileEntry

class SizeComparator<T> : Comparator<T> {
    override fun compare(lhs: T?, rhs: T?): Int {
        return compareValues((lhs as FileEntry).size, (rhs as FileEntry).size)
    }
}
