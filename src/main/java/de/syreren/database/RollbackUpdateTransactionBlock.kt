/*
 * Ends the current transaction; unless it was marked successful elsewhere, its changes roll back.
 */
package de.syreren.database

import org.sqlite.database.sqlite.SQLiteDatabase

fun rollbackUpdateTransactionBlock(db: SQLiteDatabase) {
    db.endTransaction()
}
