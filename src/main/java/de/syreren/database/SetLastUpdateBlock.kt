/*
 * Records when a meta row's source was last updated, keyed by url. It reads the row first. With no
 * row, it inserts one holding only url and time. Otherwise it rewrites the row with the hash,
 * json, source and timestamp it just read, plus the new time.
 */
package de.syreren.database

import android.content.ContentValues
import org.sqlite.database.sqlite.SQLiteDatabase

fun setLastUpdateBlock(writableDb: SQLiteDatabase, url: String, time: Long) {
    val cursor = writableDb.query(
            "meta",
            arrayOf("hash", "json", "source", "sourceTimeStamp"),
            "url = ?",
            arrayOf(url),
            null,
            null,
            null,
    )
    cursor.use { c ->
        if (!c.moveToFirst()) {
            // No meta row exists yet, so the new one gets only url and sourceLastUpdate and leaves
            // the other columns unset.
            val cv = ContentValues()
            cv.put("url", url)
            cv.put("sourceLastUpdate", time)
            writableDb.insert("meta", null, cv)
        } else {
            val hashIdx = c.getColumnIndex("hash")
            val jsonIdx = c.getColumnIndex("json")
            val sourceCol = c.getColumnIndex("source")
            val sourceTimeStamp = c.getColumnIndex("sourceTimeStamp")

            val hash: String?
            val json: String?
            val source: String?
            val sourceTs: String?
            // Rewrite the existing row with its current values and the new update time
            if (hashIdx >= 0 && jsonIdx >= 0 && sourceCol >= 0 && sourceTimeStamp >= 0) {
                hash = c.getString(hashIdx)
                json = c.getString(jsonIdx)
                source = c.getString(sourceCol)
                sourceTs = c.getString(sourceTimeStamp)
                val cv = ContentValues()
                cv.put("url", url)
                cv.put("hash", hash)
                cv.put("json", json)
                cv.put("source", source)
                cv.put("sourceTimeStamp", sourceTs)
                cv.put("sourceLastUpdate", time)
                writableDb.update("meta", cv, "url = ?", arrayOf(url))
            }
        }
    }
}
