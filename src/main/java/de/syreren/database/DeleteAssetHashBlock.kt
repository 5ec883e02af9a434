/*
 * Deletes the _assets rows whose url equals name and returns how many were removed.
 */
package de.syreren.database

import org.sqlite.database.sqlite.SQLiteDatabase

internal class DeleteAssetHashBlock(private val writableDb: SQLiteDatabase, private val name: String) {
    operator fun invoke(): Int = writableDb.delete(
        "_assets",
        "url = ?",
        arrayOf(name)
    )
}
