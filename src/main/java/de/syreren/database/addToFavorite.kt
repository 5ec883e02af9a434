/*
 * Adds an id with its custom value to _favorites only when no row with that id exists, then
 * reports _favorites as the changed table.
 */
package de.syreren.database

import android.content.ContentValues
import org.sqlite.database.sqlite.SQLiteDatabase

internal suspend fun addToFavorite(writableDb: SQLiteDatabase, id: String, custom: String?
): DatabaseResult {
    // moveToFirst is true only when a row matched, so duplicate ids insert nothing.
    val rowExists = writableDb.query(
        "_favorites",
        arrayOf("id"),
        "id = ?",
        arrayOf(id),
        null,
        null,
        null
    ).use { exCursor ->
        exCursor.moveToFirst()
    }

    if (!rowExists) {
        val cv = ContentValues(1).apply {
            put("id", id)
            put("custom", custom)
        }
        writableDb.insert("_favorites", "", cv)
    }

    return DatabaseResult(true, null, listOf("_favorites"))
}
