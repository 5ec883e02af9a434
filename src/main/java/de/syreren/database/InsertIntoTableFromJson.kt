/*
 * Inserts a list of JSON rows into the table registered under the given name, turning any
 * exception into a logged failure result.
 */
package de.syreren.database

import com.orhanobut.logger.Logger
import de.syreren.JSON
import org.sqlite.database.sqlite.SQLiteDatabase

internal fun insertIntoTableFromJson(name: String, writableDb: SQLiteDatabase, data: List<JSON>, type: Int, mapping: Map<String, String>?): DatabaseResult? {
    var result: DatabaseResult? = null
    try {
        // An unregistered name returns null, not a failure result, so callers can tell the two
        // cases apart.
        val table = Database.tables[name]

        if (table != null) {
            result = table.insertData(writableDb, data, type, mapping)
        }
    }
    catch (e: Exception) {
        Logger.e(e, "Error inserting data")
        result = DatabaseResult(false, null, emptyList())
    }

    return result
}
