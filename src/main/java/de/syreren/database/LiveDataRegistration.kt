/*
 * Builds a MediatorLiveData that reruns a named query whenever any table the query reads reports
 * an update, then posts the rows. register() first looks up the query's source tables and attaches
 * one shared observer to each table's update LiveData. That observer skips repeated timestamps and
 * runs the query in the database scope. On the normal path it posts only results whose hash
 * differs from the last one posted.
 */
package de.syreren.database

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import de.syreren.JSON

import java.lang.ref.WeakReference
import java.util.Date

import kotlinx.coroutines.launch

class LiveDataRegistration(
    private val tableName: String,
    private val database: Database,
    private val queryName: String,
    private val activity: Activity,
    private val queryParams: Array<String>?
) {
    
    /**
     * Returns null when tableName is in neither the public nor the internal table map, and
     * otherwise returns the MediatorLiveData. Its sources are only observed while it has active
     * observers.
     */
    fun register(): MediatorLiveData<List<JSON>>? {
        val map = Database.tables + Database.internalTables
        if (map.containsKey(tableName)) {
            val data = MediatorLiveData<List<JSON>>()
            // lastHash and lastTime are captured by the observer and kept between its calls, so
            // deduplication applies per registration.
            var lastHash: String? = null
            var lastTime: Long? = null
            val observer = Observer<TableUpdate> {
                // ignore repeated updates carrying the same timestamp
                if (lastTime == null || lastTime != it.time.time) {
                    lastTime = it.time.time
                    database.scope.launch {
                        val table = map[tableName]
                        val db = database.getReadableDb()
                        // The activity is held through a WeakReference, so this reference on the
                        // database does not keep it alive.
                        database.currentActivity = WeakReference(activity)
                        database.currentTable = tableName
                        database.locationRequested = false
                        // _push_history is answered by pushHistoryQuery instead of the table's
                        // query. That path skips the open-database check and the hash comparison.
                        if (tableName != "_push_history") {
                            // A missing or closed readable database posts an empty list, and so
                            // does any exception thrown by the query below.
                            if (db != null && db.isOpen) {
                                try {
                                    val list = table?.query(
                                        db, queryName, queryParams ?: arrayOf(),
                                        database.locationNeeded, database.emptyLocation
                                    )?.toList() ?: emptyList()
                                    // only post when the result has changed
                                    val hash = JSON.CREATOR.hashJsonList(list)
                                    // For example, if a table updates but the query returns the
                                    // same rows, the hash matches and nothing is posted.
                                    if (lastHash == null || hash != lastHash) {
                                        lastHash = hash
                                        data.postValue(list)
                                    }
                                } catch (e: Exception) {
                                    data.postValue(emptyList())
                                }
                            } else {
                                data.postValue(emptyList())
                            }
                        } else {
                            data.postValue(database.pushHistoryQuery(queryName, queryParams))
                        }
                    }
                }
            }
            
            // Set when a source is none of _distance, _settings or a known table, because such a
            // source has no update stream to subscribe to.
            var unknownTable = false
            val queryTables = database.getTables(tableName, queryName)
            queryTables?.let { tables ->
                tables.forEach { table ->
                    if (table == "_distance") {
                        // _distance and _settings are matched before the map lookup and are
                        // subscribed through the dedicated distanceLiveData and settingsLiveData
                        // on Database.
                        data.addSource(Database.distanceLiveData, observer)
                    } else if (table == "_settings") {
                        data.addSource(Database.settingsLiveData, observer)
                    } else if (map.containsKey(table)) { // if table exists
                        map[table]?.let {
                            if (it.tableLiveData is LiveData<TableUpdate>) {
                                data.addSource(it.tableLiveData, observer)
                            }
                        }
                    } else {
                        unknownTable = true
                    }
                }
            }
            // When a source is unknown or the query names no tables, the observer is called once
            // directly with the dummy table and the current time. This computes a first result
            // without waiting for an update.
            if (unknownTable || queryTables.isNullOrEmpty()) {
                observer.onChanged(TableUpdate(database.dummyTable, Date()))
            }
            return data
        }
        return null
    }
}
