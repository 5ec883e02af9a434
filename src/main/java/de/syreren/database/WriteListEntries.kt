/*
 * Writes named binary entries into a table. A given hash also records that hash in meta and
 * replaces the table's whole content.
 */
package de.syreren.database

import android.content.ContentValues
import org.sqlite.database.sqlite.SQLiteDatabase

internal fun writeListEntries(
    hash: String?,
    tableName: String,
    database: SQLiteDatabase,
    data: Map<String, ByteArray?>
) {
    // With a non-null hash, meta stores it under the table name and the table is emptied, so data
    // becomes its full content; with null, the entries are merged into the existing rows.
    if (hash != null) {
        val values = ContentValues()
        values.put("url", tableName)
        values.put("hash", hash)
        database.insertWithOnConflict("meta", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        database.delete(tableName, null, null)
    }
    for (name in data.keys) {
        val values = ContentValues(2)
        values.put("name", name)
        values.put("data", data[name])
        // If name is a unique or primary key, an existing row with that name is replaced; a null
        // value stores NULL in data.
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
