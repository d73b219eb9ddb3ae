/*
 * Keeps FileEntry records in one SQLite table, turning each entry into column values and each
 * cursor row back into an entry. Every public call is a suspend function whose database work
 * happens inside withContext(Dispatchers.IO). All three queries share one select helper that
 * returns rows in id order. insert also fills in the entry's size before writing and its id
 * afterwards.
 */
package app.data.db.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.data.db.entity.FileEntry
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** The document records in SQLite ("documents" table); every call runs on the IO dispatcher. */
class FileEntryDao(context: Context) : SQLiteOpenHelper(context, "documents.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE documents (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, time INTEGER," +
                " type INTEGER, folder INTEGER, child_json TEXT, pending INTEGER, status INTEGER," +
                " path TEXT, data TEXT, size INTEGER, position INTEGER, checked INTEGER," +
                " content_type INTEGER, card_type TEXT)"
        )
    }

    /**
     * The database stays at version 1 and this does nothing, so the table keeps the columns it was
     * created with.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Stores the record (a record with the same id is replaced), a document with the total size of
     * its page files, and returns its row id, which the entry then carries as its id.
     */
    suspend fun insert(entry: FileEntry): Long = withContext(Dispatchers.IO) {
        // data holds a JSON array of page paths, and size becomes the sum of their file lengths. A
        // missing file counts as 0 bytes. For example, pages of 200 and 300 bytes give 500. When
        // data is null, size keeps its current value.
        entry.data?.let { entry.size = Gson().fromJson(it, Array<String>::class.java).sumOf { path -> File(path).length() } }
        // insertWithOnConflict returns the new row id, or -1 on error, and the entry's id is set
        // to that value.
        writableDatabase.insertWithOnConflict("documents", null, values(entry), SQLiteDatabase.CONFLICT_REPLACE)
            .also { entry.id = it.toInt() }
    }

    /**
     * Writes every column to the row whose id equals entry.id. It returns how many rows changed,
     * which is 0 when no row has that id.
     */
    suspend fun update(entry: FileEntry): Int = withContext(Dispatchers.IO) {
        writableDatabase.update("documents", values(entry), "id = ?", arrayOf(entry.id.toString()))
    }

    /**
     * Returns the number of rows removed, which is 0 when the id is not stored.
     */
    suspend fun delete(entry: FileEntry): Int = withContext(Dispatchers.IO) {
        writableDatabase.delete("documents", "id = ?", arrayOf(entry.id.toString()))
    }

    /**
     * Returns the first row for the id, or null when none matches.
     */
    suspend fun query(id: Int): FileEntry? = select("id = ?", id).firstOrNull()

    suspend fun queryAll(): List<FileEntry> = select(null, null)

    suspend fun queryByType(type: Int): List<FileEntry> = select("type = ?", type)

    /**
     * where and arg go together, so a null where comes with a null arg. The cursor is read to its
     * last row and then closed by use.
     */
    private suspend fun select(where: String?, arg: Int?) = withContext(Dispatchers.IO) {
        readableDatabase.query("documents", null, where, arg?.let { arrayOf(it.toString()) }, null, null, "id")
            .use { c -> generateSequence { if (c.moveToNext()) entry(c) else null }.toList() }
    }

    private fun values(e: FileEntry) = ContentValues().apply {
        // An id of 0 is left out so SQLite assigns the next AUTOINCREMENT id. Any other id is
        // written, which lets insert replace the row holding that id.
        if (e.id != 0) put("id", e.id)
        put("name", e.name)
        put("time", e.time)
        put("type", e.type)
        put("folder", e.isFolder)
        put("child_json", e.childJson)
        put("pending", e.isPending)
        put("status", e.status)
        put("path", e.path)
        put("data", e.data)
        put("size", e.size)
        put("position", e.position)
        put("checked", e.isCheck)
        put("content_type", e.contentType)
        put("card_type", e.cardType)
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter, and a missing
     * column throws.
     */
    private fun entry(c: Cursor) = FileEntry().apply {
        id = c.getInt(c.getColumnIndexOrThrow("id"))
        name = c.getString(c.getColumnIndexOrThrow("name"))
        time = c.getLong(c.getColumnIndexOrThrow("time"))
        type = c.getInt(c.getColumnIndexOrThrow("type"))
        // Booleans are stored as 1 or 0 and read back with != 0.
        isFolder = c.getInt(c.getColumnIndexOrThrow("folder")) != 0
        childJson = c.getString(c.getColumnIndexOrThrow("child_json"))
        isPending = c.getInt(c.getColumnIndexOrThrow("pending")) != 0
        status = c.getInt(c.getColumnIndexOrThrow("status"))
        path = c.getString(c.getColumnIndexOrThrow("path"))
        data = c.getString(c.getColumnIndexOrThrow("data"))
        size = c.getLong(c.getColumnIndexOrThrow("size"))
        position = c.getInt(c.getColumnIndexOrThrow("position"))
        isCheck = c.getInt(c.getColumnIndexOrThrow("checked")) != 0
        contentType = c.getInt(c.getColumnIndexOrThrow("content_type"))
        cardType = c.getString(c.getColumnIndexOrThrow("card_type"))
    }
}
