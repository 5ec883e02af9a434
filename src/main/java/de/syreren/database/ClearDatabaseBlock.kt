/*
 * Drops every registered table and resets the shared table registry and write scopes. Depending on
 * the flags, it then empties the _favorites and _read tables and asks the list manager to check
 * for updates, passing the callback through.
 */
package de.syreren.database

import org.sqlite.database.sqlite.SQLiteDatabase

internal class ClearDatabaseBlock(
    private val database: Database,
    private val includeFavorites: Boolean,
    private val writableDb: SQLiteDatabase,
    private val includeRead: Boolean,
    private val reload: Boolean,
    private val callBack: (insertedItems: Int, updatedItems: Int, deletedItems: Int) -> Unit,
) {
    operator fun invoke() {
        // Keys are looked up again in the same map, so entries are normally non-null; a null one
        // is skipped by the safe call.
        for (table in Database.tables.keys.map { Database.tables[it] }) {
            table?.dropTable(writableDb)
        }
        // The maps are reset only after all drops run, so the loop still sees the full registry.
        Database.tables = emptyMap()
        database.tableWriteScope = emptyMap()
        if (includeFavorites) {
            writableDb.execSQL("DELETE FROM _favorites;")
        }
        if (includeRead) {
            writableDb.execSQL("DELETE FROM _read;")
        }
        if (reload) {
            // With no list manager there is no reload and the callback is never called.
            database.backendService.listManager?.run {
                startCheckingForUpdates(
                    appStart = false,
                    callBack = callBack
                )
            }
        }
    }
}
