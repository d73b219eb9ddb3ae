/*
 * Orders FileEntry items by the collation keys FolderItem derives from their names; a null or
 * non-FileEntry argument makes the cast throw.
 */
package app.ui.feature.main.photo

import java.util.Comparator

import kotlin.comparisons.compareValues

import app.data.db.entity.FileEntry
import app.util.feature.main.FolderItem

class NameComparator<T> : Comparator<T> {
    override fun compare(lhs: T?, rhs: T?): Int {
        return compareValues(
            FolderItem.collationKey((lhs as FileEntry).name), FolderItem.collationKey(
                (rhs as FileEntry).name
            )
        )
    }
}
