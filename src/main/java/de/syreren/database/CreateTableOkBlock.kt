/*
 * Registers a newly available table in the shared maps, under innerName and, if present, its url.
 * It then clears the table's last-update record, creates the table, and replays queries that were
 * queued for innerName while it did not exist. It returns false if clearing or creating throws, or
 * if creation fails with no known oldVersion. Otherwise it returns true, including when no open
 * writable db is available.
 */
package de.syreren.database

import com.orhanobut.logger.Logger
import de.syreren.JSON
import kotlinx.coroutines.CoroutineScope
import org.sqlite.database.sqlite.SQLiteDatabase
import kotlin.jvm.internal.Ref

internal class CreateTableOkBlock(
    private val innerName: String,
    private val table: Table,
    private val name: String?,
    private val writableDb: SQLiteDatabase?,
    private val database: Database,
    private val writableInternalDb: SQLiteDatabase,
    private val scope: CoroutineScope,
    private val oldVersion: Ref.ObjectRef<Int?>,
    private val tableJson: JSON
) {
    suspend operator fun invoke(): Boolean {
        // Registration comes before any database work, so the table stays registered even when
        // this returns false.
        Database.tables = Database.tables + (innerName to table)
        name?.let { Database.urlsToTables = Database.urlsToTables + (it to table.name) }
        (writableDb ?: database.getWritableDb())?.takeIf { it.isOpen }?.let { db ->
            try {
                database.clearLastUpdate(
                    tableUrl = innerName,
                    writableInternalDb = writableInternalDb,
                    scope = scope
                )
            } catch (e: Exception) {
                Logger.e(e, "Error creating table")
                // A failed clear aborts before createTable is attempted.
                return false
            }
            try {
                if (!table.createTable(db, override = true, oldVersion.element)) {
                    // If creation reports false, a known oldVersion is put into tableJson with
                    // "version" and processing continues; with no oldVersion the method returns
                    // false.
                    oldVersion.element?.let { tableJson.put(it, "version") } ?: return false
                }
                // Replay queries that were requested before this table existed
                if (Database.waitingQueries.containsKey(innerName)) {
                    for (query in Database.waitingQueries[innerName].orEmpty()) {
                        table.registerQueryListener(
                            query.queryName,
                            query.args,
                            Database.waitingQuerylisteners[query]?.get()
                        )
                        Database.waitingQuerylisteners = Database.waitingQuerylisteners - query
                        table.query(
                            db,
                            query.queryName,
                            query.args,
                            database.locationNeeded,
                            database.emptyLocation
                        )
                    }
                    // The queue for innerName is cleared only after every query ran; an exception
                    // leaves it queued and returns false.
                    Database.waitingQueries = Database.waitingQueries - innerName
                }
            } catch (e: Exception) {
                Logger.e(e, "Error creating table")
                return false
            }
        }
        return true
    }
}
