/*
 * Sets the sourceTimeStamp of the meta row for a url, and inserts a row holding just the url and
 * the timestamp when none exists.
 */
package de.syreren.database

import android.content.ContentValues
import org.sqlite.database.sqlite.SQLiteDatabase

internal fun updateTimeStamp(writableDb: SQLiteDatabase, url: String, timeStamp: String?) {
    writableDb.query(
        "meta", arrayOf(
            "hash", "json",
            "source"
        ),
        "url = ?", arrayOf(url), null, null, null
    ).use { c ->
        if (c.moveToFirst()) {
            val hashIndex = c.getColumnIndex("hash")
            val jsonIndex = c.getColumnIndex("json")
            val sourceIndex = c.getColumnIndex("source")
            // getColumnIndex returns -1 for a column it cannot find; if any of the three is
            // missing, nothing is written.
            if (hashIndex >= 0 && jsonIndex >= 0 && sourceIndex >= 0) {
                val hash = c.getString(hashIndex)
                val json = c.getString(jsonIndex)
                val source = c.getString(sourceIndex)

                val values = ContentValues()
                values.put("url", url)
                values.put("hash", hash)
                values.put("json", json)
                values.put("source", source)
                values.put("sourceTimeStamp", timeStamp)
                // The row's own hash, json and source are copied back, so only sourceTimeStamp
                // changes in effect; every row with this url receives the first row's values.
                writableDb.update("meta", values, "url = ?", arrayOf(url))
            }
        } else {
            val values = ContentValues()
            values.put("url", url)
            values.put("sourceTimeStamp", timeStamp)
            // A null timeStamp is stored as NULL, just as it is in the update branch.
            writableDb.insert("meta", null, values)
        }
    }
}
