/*
 * Deletes the meta row whose url matches tableName.
 */
package de.syreren.database

import com.orhanobut.logger.Logger
import org.sqlite.database.sqlite.SQLiteDatabase

fun removeListHashBlock(writeDb: SQLiteDatabase, tableName: String): Any {
    return try {
        writeDb.delete("meta", "url = ?", arrayOf(tableName))
    } catch (e: Exception) {
        Logger.e(e, "Error removing list hash")
        // Failure yields Unit rather than a deleted-row count.
        Unit
    }
}
