/*
 * Saves a floating-point setting in the real column, replacing the row on a key conflict, and then
 * notifies listeners for that key.
 */
package de.syreren.database

import android.content.ContentValues
import org.sqlite.database.sqlite.SQLiteDatabase

suspend fun setSettingRealBlock(key: String, value: Double, writableDb: SQLiteDatabase, database: Database) {
    val cv = ContentValues()
    cv.put("key", key)
    cv.put("real", value)
    writableDb.insertWithOnConflict("_settings", "", cv, SQLiteDatabase.CONFLICT_REPLACE)
    database.informSettingListeners(key)
}
