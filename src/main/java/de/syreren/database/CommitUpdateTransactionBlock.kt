/*
 * Commits the transaction already begun on db: it is marked successful first, then ended.
 */
package de.syreren.database

import org.sqlite.database.sqlite.SQLiteDatabase

internal class CommitUpdateTransactionBlock(
    private val db: SQLiteDatabase
) {
    operator fun invoke() {
        db.setTransactionSuccessful()
        db.endTransaction()
    }
}
