/*
 * Drops the table from the writable db; a null table does nothing and yields null.
 */
package de.syreren.database

import org.sqlite.database.sqlite.SQLiteDatabase

internal class DropTableBlock(
    private val table: Table?,
    private val writeAbleDb: SQLiteDatabase
) {
    operator fun invoke() = table?.dropTable(db = writeAbleDb)
}
