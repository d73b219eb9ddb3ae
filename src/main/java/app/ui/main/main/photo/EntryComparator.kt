/*
 * Orders entries by name, after casting both arguments to FileEntry. A null or non-FileEntry
 * argument makes the cast throw.
 */
package app.ui.main.main.photo

import java.util.Comparator
import app.data.db.entity.FileEntry

class EntryComparator<T> : Comparator<T?> {
    override fun compare(e1: T?, e2: T?): Int {
        val fileEntry1: FileEntry = e1 as FileEntry
        val fileEntry2: FileEntry = e2 as FileEntry
        return compareValues(fileEntry1.name, fileEntry2.name)
    }
}
