/*
 * Deletes the _push_history row with the given id, then passes that table name to
 * database.checkAll, suspending until it returns.
 */
package de.syreren.database

import org.sqlite.database.sqlite.SQLiteDatabase

class PushHistoryRemover(
    private val writableDb: SQLiteDatabase,
    private val id: String,
    private val database: Database
) {
    
    suspend fun removeFromPushHistory() {
        writableDb.delete("_push_history", "id = ?", arrayOf(id))
        database.checkAll(listOf("_push_history"))
    }
}
