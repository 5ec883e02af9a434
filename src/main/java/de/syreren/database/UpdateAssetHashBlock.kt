/*
 * Saves an asset's hash keyed by url, inserting when no stored hash is found and updating
 * otherwise.
 */
package de.syreren.database

import android.content.ContentValues
import org.sqlite.database.sqlite.SQLiteDatabase

suspend fun updateAssetHashBlock(url: String, hash: String?, database: Database, writableDb: SQLiteDatabase) {
    val cv = ContentValues()
    cv.put("url", url)
    cv.put("hash", hash)
    if (database.getAssetHash(url) == null)
        writableDb.insert("_assets", null, cv)
    else
        writableDb.update("_assets", cv, "url = ?", arrayOf(url))
}
