/*
 * Deletes the meta rows keyed by the table name and, when given, by url. It then removes the table
 * from the shared tables, url and write-scope maps.
 */
package de.syreren.database

import org.sqlite.database.sqlite.SQLiteDatabase

internal class DeleteFromMetaBlock(
    private val writableDb: SQLiteDatabase,
    private val table: String,
    private val url: String?,
    private val database: Database
) {
    operator fun invoke() {
        writableDb.delete("meta", "url = ?", arrayOf(table))
        url?.let {
            writableDb.delete("meta", "url = ?", arrayOf(it))
        }
        Database.tables = Database.tables - table
        url?.let {
            Database.urlsToTables = Database.urlsToTables - it
        }
        database.tableWriteScope = database.tableWriteScope - table
    }
}
