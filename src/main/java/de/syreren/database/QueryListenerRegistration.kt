/*
 * Registers a suspend callback for every table a named query reads, adding one
 * Database.QueryListener under each source table in the shared queryListeners map. Nothing is
 * registered when the table is unknown, when no activity reference is given, or when the listener
 * has already been garbage collected.
 */
package de.syreren.database

import android.app.Activity

import java.lang.ref.WeakReference

import kotlinx.coroutines.withContext

class QueryListenerRegistration(
    private val tableName: String,
    private val activity: WeakReference<Activity>?,
    private val listener: WeakReference<suspend () -> Boolean>,
    private val database: Database,
    private val queryName: String,
    private val queryParams: Array<String>?
) {
    
    suspend fun run() {
        if (Database.tables.keys.contains(tableName) || Database.internalTables.contains(tableName)) {
            activity?.let {
                listener.get()?.let { listener ->
                    val queryListener = Database.QueryListener(
                        tableName,
                        database,
                        queryName,
                        queryParams,
                        activity,
                        this.listener,
                        database.locationNeeded,
                        database.emptyLocation
                    )
                    // The same QueryListener instance is shared by every source table of the
                    // query.
                    database.getTables(tableName, queryName)?.forEach { table ->
                        val list = Database.queryListeners[table] ?: emptyList()
                        var newListener = true
                        // A listener counts as already present only if the same function object is
                        // registered with the same queryName. Query parameters are not compared.
                        list.forEach { existingListener ->
                            if (existingListener.listener.get() == listener && existingListener.queryName == queryName) {
                                newListener = false
                            }
                        }
                        if (newListener) {
                            // The table's entry is replaced with a new list holding the earlier
                            // listeners plus this one, inside Database.internalLock.
                            withContext(Database.internalLock) {
                                Database.queryListeners += table to (list + queryListener)
                            }
                        }
                    }
                }
            }
        }
    }
}
