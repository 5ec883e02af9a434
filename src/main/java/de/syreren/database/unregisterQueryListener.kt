/*
 * Removes the listener from the named table; table names not in Database.tables are ignored.
 */
package de.syreren.database

internal suspend fun unregisterQueryListener(tableName: String, listener: () -> Unit) {
    if (Database.tables.containsKey(tableName)) {
        Database.tables[tableName]?.unregisterQueryListener(listener)
    }
}
