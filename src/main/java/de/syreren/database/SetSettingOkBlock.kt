/*
 * Saves a string setting and reports success as a Boolean instead of throwing.
 */
package de.syreren.database

import android.content.ContentValues
import com.orhanobut.logger.Logger
import org.sqlite.database.sqlite.SQLiteDatabase

fun setSettingOkBlock(key: String, value: String, writableDb: SQLiteDatabase): Boolean {
    return try {
        val cv = ContentValues()
        cv.put("key", key)
        cv.put("string", value)
        writableDb.insertWithOnConflict("_settings", "", cv, SQLiteDatabase.CONFLICT_REPLACE)
        // Unlike the int and real variants, this does not notify setting listeners.
        true
    } catch (e: Exception) {
        Logger.e(e, "Error during set setting")
        false
    }
}
