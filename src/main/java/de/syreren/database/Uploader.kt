/*
 * Uploads local database tables to configured URLs every five minutes, sending a table only when a
 * hash of its rows differs from the hash last stored for it. start raises a job counter and
 * launches uploadAll, which walks Database.tables and then the four underscore-named tables whose
 * URL properties are set. uploadHash reads rows from the readable database, folds their values'
 * hash codes into one Int, and compares its text form with the row keyed by table name in the
 * internal uploadHash table. The new hash is written back with replace-on-conflict only after a
 * non-null network response, so a failed upload is retried on the next pass.
 */
package de.syreren.database

import android.content.ContentValues
import android.database.Cursor
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.sqlite.database.sqlite.SQLiteDatabase

class Uploader(
    private val database: Database,
    private val networkManager: NetworkManager,
    private val scope: CoroutineScope
) {
    /**
     * These four URL properties are read again on each pass, so a value set between passes takes
     * effect at the next cycle; a null one skips its table.
     */
    var readUploadUrl: String? = null
    var favoriteUploadUrl: String? = null
    var settingsUploadUrl: String? = null
    var pushHistoryUploadUrl: String? = null

    private suspend fun uploadHash(table: String, uploadUrl: String) {
        // A null database, or either database not being open, ends the call without uploading or
        // logging anything.
        val readableDb = database.getReadableDb() ?: return
        val writableDb = database.getWritableInternalDb() ?: return
        if (readableDb.isOpen && writableDb.isOpen) {
            // Any exception in this block, including network or write errors, is caught by the
            // outer catch and logged, and the stored hash stays unchanged.
            readableDb.query(table, null, null, null, null, null, null).use { cursor ->
                try {
                    if (cursor.moveToFirst()) {
                        // Read every row into a column-name to value map
                        val data = (1..cursor.count).map {
                            val rowData = (0 until cursor.columnCount).map { columnIndex ->
                                cursor.getColumnName(columnIndex) to getValue(cursor, columnIndex)
                            }.toMap()
                            cursor.moveToNext()
                            rowData
                        }
                        // Each row folds its values' hash codes as h*2+v, and the row results are
                        // then folded the same way. For example, rows with codes [3,5] and [4]
                        // give 11 and 4, and then 11*2+4 = 26. Int arithmetic wraps on overflow. A
                        // row with no columns makes reduce throw, which is caught and logged.
                        val hash = data.asSequence().map { rowData ->
                            rowData.values.map {
                                it.hashCode()
                            }.reduce { hash: Int, i: Int ->
                                hash * 2 + i
                            }
                        }.reduce { hash: Int, i: Int ->
                            hash * 2 + i
                        }
                        var oldHash: String?
                        writableDb.query(
                            "uploadHash",
                            arrayOf("hash"),
                            "name = ?",
                            arrayOf(table),
                            null,
                            null,
                            null
                        ).use { oldHashCursor ->
                            try {
                                // When no stored row exists, the result is null, which never
                                // equals a hash string, so the first pass for a table always
                                // uploads.
                                oldHash = if (oldHashCursor.moveToFirst()) {
                                    oldHashCursor.getString(0)
                                } else {
                                    null
                                }
                            } catch (e: Exception) {
                                Logger.e(e, "Error getting old hash")
                                oldHash = null
                            }
                        }
                        val oldHashTemp = oldHash
                        if (hash.toString() != oldHashTemp) {
                            val networkOptions = NetworkOptions(
                                uploadUrl,
                                true,
                                JSON(mapOf("data" to JSON(data))),
                                null,
                                false
                            )
                            // The hash is saved only if this returns non-null, so an upload that
                            // yields nothing is retried five minutes later.
                            val responseData = networkManager.getDataSynchronous(networkOptions)
                            // write to DB
                            if (responseData != null) {
                                val values = ContentValues()
                                values.put("name", table)
                                values.put("hash", hash.toInt())
                                writableDb.insertWithOnConflict(
                                    "uploadHash",
                                    null,
                                    values,
                                    SQLiteDatabase.CONFLICT_REPLACE
                                )
                            }
                        }
                    } else {
                        // Empty table
                        val hash = 0
                        var oldHash: String?
                        writableDb.query(
                            "uploadHash",
                            arrayOf("hash"),
                            "name = ?",
                            arrayOf(table),
                            null,
                            null,
                            null
                        ).use { oldHashCursor ->
                            try {
                                oldHash = if (oldHashCursor.moveToFirst()) {
                                    oldHashCursor.getString(0)
                                } else {
                                    null
                                }
                            } catch (e: Exception) {
                                Logger.e(e, "Error getting old hash")
                                oldHash = null
                            }
                        }
                        val oldHashTemp = oldHash
                        if (hash.toString() != oldHashTemp) {
                            val networkOptions = NetworkOptions(
                                uploadUrl,
                                true,
                                JSON(mapOf("data" to JSON(emptyList<Map<String, Any?>>()))),
                                null,
                                false
                            )
                            val responseData = networkManager.getDataSynchronous(networkOptions)
                            // write to DB
                            if (responseData != null) {
                                val values = ContentValues()
                                values.put("name", table)
                                values.put("hash", hash.toString())
                                writableDb.insertWithOnConflict(
                                    "uploadHash",
                                    null,
                                    values,
                                    SQLiteDatabase.CONFLICT_REPLACE
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(e, "Error sending table")
                }
            }
        }
    }

    private suspend fun uploadTable(table: String) {
        // A table with no entry or with a null uploadUrl is skipped.
        Database.tables[table]?.uploadUrl?.let {
            uploadHash(table, it)
        }
    }

    private suspend fun uploadAll(job: Int) {
        while (true) {
            // A later start() raises currentJob, so this loop exits at its next check. That check
            // can come up to one full delay (300000 ms) after the new job begins.
            if (job == currentJob) {
                val tables = Database.tables.keys
                for (table in tables) {
                    uploadTable(table)
                }
                favoriteUploadUrl?.let { uploadHash("_favorites", it) }
                pushHistoryUploadUrl?.let { uploadHash("_push_history", it) }
                readUploadUrl?.let { uploadHash("_read", it) }
                settingsUploadUrl?.let { uploadHash("_settings", it) }
                delay(5 * 60 * 1000)
            } else {
                // Detected another upload operation started, terminating
                break
            }
        }
    }

    /**
     * This counter is only ever incremented. Each launched loop compares its own value with it to
     * tell whether it is still the newest.
     */
    private var currentJob = 0
    fun start() {
        currentJob++
        scope.launch {
            uploadAll(currentJob)
        }
    }

    /**
     * Integers are read as Long and floats as Float. SQL NULL and unknown types map to null.
     */
    private fun getValue(cursor: Cursor, index: Int): Any? {
        // The values returned here feed both the JSON payload and the hash, so changing the type
        // mapping changes every table's hash and triggers a re-upload.
        return if (cursor.isNull(index)) {
            null
        } else {
            when(cursor.getType(index)) {
                Cursor.FIELD_TYPE_NULL -> null
                Cursor.FIELD_TYPE_STRING -> cursor.getString(index)
                Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(index)
                Cursor.FIELD_TYPE_FLOAT -> cursor.getFloat(index)
                Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(index)
                else -> null
            }
        }
    }
}
