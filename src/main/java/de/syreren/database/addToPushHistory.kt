/*
 * Inserts one push message into _push_history and then calls checkAll with that table name.
 */
package de.syreren.database

import android.content.ContentValues
import org.sqlite.database.sqlite.SQLiteDatabase

internal suspend fun Database.addToPushHistory(
    id: String?,
    title: String?,
    text: String?,
    image: String?,
    category: String?,
    payload: String?,
    date: String,
    sortDate: String,
    read: Int?, writableDb: SQLiteDatabase
) {
    // Every column is put, so null arguments are stored as SQL NULL.
    ContentValues(1).apply {
        put("id", id)
        put("title", title)
        put("text", text)
        put("image", image)
        put("category", category)
        put("payload", payload)
        put("date", date)
        put("sortDate", sortDate)
        put("read", read)
    }.let { cv ->
        writableDb.insert("_push_history", "", cv)
        // Called only after the insert, naming _push_history as the changed table.
        checkAll(listOf("_push_history"))
    }
}
