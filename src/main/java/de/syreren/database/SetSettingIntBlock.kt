/*
 * Saves an integer setting, then tells setting listeners that this key changed.
 */
package de.syreren.database

import android.content.ContentValues
import org.sqlite.database.sqlite.SQLiteDatabase

suspend fun setSettingIntBlock(key: String, value: Int, writableDb: SQLiteDatabase, database: Database) {
    val cv = ContentValues()
    cv.put("key", key)
    cv.put("int", value)
    // On a key conflict the old row is replaced, not merged.
    writableDb.insertWithOnConflict("_settings", "", cv, SQLiteDatabase.CONFLICT_REPLACE)
    database.informSettingListeners(key)
}
