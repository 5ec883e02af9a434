/*
 * Starts a transaction on the given database; does nothing when it is null.
 */
package de.syreren.database

import org.sqlite.database.sqlite.SQLiteDatabase

internal suspend fun beginExternalUpdateTransaction(writableDb: SQLiteDatabase?) {
    writableDb?.beginTransaction()
}
