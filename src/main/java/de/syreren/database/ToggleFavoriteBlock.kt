/*
 * Flips whether an id is in _favorites: it inserts the id with its custom value when absent and
 * deletes it when present.
 */
package de.syreren.database

import android.content.ContentValues
import org.sqlite.database.sqlite.SQLiteDatabase

fun toggleFavoriteBlock(writableDb: SQLiteDatabase, id: String, custom: String?): DatabaseResult {
    val exists = writableDb.query(
            "_favorites",
            arrayOf("id"),
            "id = ?",
            arrayOf(id),
            null,
            null,
            null,
    ).use { it.moveToFirst() }

    if (!exists) {
        val values = ContentValues(1)
        values.put("id", id)
        values.put("custom", custom)
        writableDb.insert("_favorites", "", values)
    } else {
        writableDb.delete("_favorites", "id = ?", arrayOf(id))
    }
    // Reports success and names _favorites as the changed table, whichever branch ran.
    return DatabaseResult(true, null, listOf("_favorites"))
}
