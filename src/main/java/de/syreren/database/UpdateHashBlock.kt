/*
 * Writes url, hash, json and source to the meta table, updating the row when metaTableExists
 * reports one for url and inserting otherwise.
 */
package de.syreren.database

import android.content.ContentValues
import kotlinx.coroutines.CoroutineScope
import org.sqlite.database.sqlite.SQLiteDatabase

suspend fun updateHashBlock(
    url: String,
    hash: String?,
    json: String,
    source: String?,
    database: Database,
    writableDb: SQLiteDatabase,
    scope: CoroutineScope?
) {
    val cv = ContentValues()
    cv.put("url", url)
    cv.put("hash", hash)
    cv.put("json", json)
    cv.put("source", source)
    // Without a caller scope, the check runs in the database's executeSqlScope.
    val s = scope ?: database.executeSqlScope
    val tableExist = database.metaTableExists(url, writableDb, s)
    if (!tableExist)
        writableDb.insert("meta", null, cv)
    else
        writableDb.update("meta", cv, "url = ?", arrayOf(url))
}
