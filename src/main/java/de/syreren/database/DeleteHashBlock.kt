/*
 * Deletes the meta rows whose url matches url and returns the deleted row count.
 */
package de.syreren.database

import org.sqlite.database.sqlite.SQLiteDatabase

internal class DeleteHashBlock(private val writableDb: SQLiteDatabase, private val url: String) {
    operator fun invoke(): Int = writableDb.delete("meta", "url = ?", arrayOf(url))
}
