/*
 * Wraps one SQLite table described by a JSON definition: it creates or upgrades the schema,
 * bulk-loads rows from a streamed JsonReader or a list of JSON objects, and runs named queries
 * whose rows come back as JSON maps. Each query run by name and arguments stores a rolling hash of
 * its rows, so a later run with a different hash can call the listeners registered for that key,
 * while informListeners calls every listener without checking. Schema changes post a TableUpdate
 * through tableLiveData. Global listeners are weak references, updated on a single-thread
 * dispatcher. Before running custom SQL, prepareQuery rewrites distance(...) calls to add the last
 * known location.
 */
package de.syreren.database

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Looper
import android.util.JsonReader
import android.util.JsonToken
import androidx.lifecycle.MutableLiveData
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.utils.FormatHelper
import de.syreren.utils.GeoHelper
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteStatement

/**
 * All settings are read from jsonObject once at construction and never change afterwards;
 * queryHashes, queryListeners and globalQueryListeners are replaced by new immutable collections
 * on every update rather than mutated in place.
 */
class Table(
    jsonObject: JSON,
    val context: Context
) {
    class Query(
        json: JSON
    ) {
        internal var where: String? = json.getString("where")
        /**
         * When "order" is absent, the definition's "orderBy" key is used instead.
         */
        internal var order: String? = json.getString("order") ?: json.getString("orderBy")
        internal var limit: String? = json.getString("limit")
        internal var custom: String? = json.getString("custom")

        /** The tables this query reads: [table], or for a custom query, which may read several, those named in its SQL. */
        internal fun tables(table: String): List<String> = custom?.let { Database.getTables(it) } ?: listOf(table)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Query

            if (custom != other.custom) return false
            if (where != other.where) return false
            if (order != other.order) return false
            if (limit != other.limit) return false

            return true
        }

        override fun hashCode(): Int {
            var result = custom?.hashCode() ?: 0
            result = 31 * result + (where?.hashCode() ?: 0)
            result = 31 * result + (order?.hashCode() ?: 0)
            result = 31 * result + (limit?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Identifies one run of a named query by name and arguments, keying queryHashes and
     * queryListeners; contentEquals and contentHashCode make two separate arrays holding the same
     * strings map to the same entry, which array identity would not.
     */
    class QueryKey {
        var queryName: String? = null
        var args: Array<String>? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as QueryKey

            if (queryName != other.queryName) return false
            if (!args.contentEquals(other.args)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = queryName?.hashCode() ?: 0
            result = 31 * result + args.contentHashCode()
            return result
        }
    }

    /**
     * Double quotes are stripped because the name is spliced between double quotes in every SQL
     * statement below, where a quote inside it would end the identifier.
     */
    val name: String = jsonObject.getString("name")?.replace("\"", "") ?: "unnamed"
    private val fields: List<Field> = jsonObject.getTableFields("fields") ?: listOf()
    private val queries: Map<String, Query> = jsonObject.getMapTableQueries("queries") ?: mapOf()
    private val primaryKey: List<String> = jsonObject.getListString("primaryKey") ?: listOf()
    internal val uploadUrl: String? = jsonObject.getString("uploadUrl")
    val requiredOnRootNode = jsonObject.getBoolean("requiredOnRootNode") == true
    val requiredOnFirstStart = jsonObject.getBoolean("requiredOnFirstStart") == true
    val version: Int? = jsonObject.getInteger("version")
    /**
     * With "structure" priority, an upgrade drops and recreates the table even when both versions
     * are known, unless the alter statements for the old version succeed.
     */
    private val isVersionUpgradePriorityStructure: Boolean = jsonObject.getString("versionUpgradePriority") == "structure"
    /**
     * Keyed by the old version as text, each entry holding the SQL statements that upgrade the
     * table from that version.
     */
    private val alter: Map<String, List<String>>? = jsonObject.getMapStringListString("alter")

    var tableLiveData = MutableLiveData<TableUpdate>()

    /**
     * Hash of the last result of each query key, compared by query to detect that the result
     * changed.
     */
    private var queryHashes: Map<QueryKey, Int> = mapOf()
    private var queryListeners: Map<QueryKey, Set<(() -> Unit)>> = mapOf()
    /**
     * Weak references let owners of these callbacks be collected; cleared entries are skipped by
     * informListeners and dropped by unregisterQueryListener.
     */
    var globalQueryListeners: List<WeakReference<(() -> Unit)>> = listOf()

    /**
     * Returns true when the table was altered, dropped and recreated, or override is false, and
     * the CREATE succeeded. Example: override true, oldVersion 3, version 4, no alter entry for
     * "3" and no structure priority, so nothing is dropped, CREATE IF NOT EXISTS does nothing and
     * the result is false, meaning the existing table was kept unchanged.
     */
    internal fun createTable(db: SQLiteDatabase, override: Boolean, oldVersion: Int?): Boolean {
        // A definition without fields issues no SQL, only posts the LiveData update, and counts as
        // success.
        if (fields.isEmpty()) {
            setLiveData()
            return true
        }

        var overridden = !override
        if (override) {
            // Alter statements are looked up only for a known old version, by its text, e.g.
            // oldVersion 3 reads alter["3"].
            val alterStatements: List<String>? = if (oldVersion != null) alter?.get(oldVersion.toString()) else null
            // Dropping is the default when either version is unknown, or under structure priority.
            var removeTable = (oldVersion == null || version == null) || isVersionUpgradePriorityStructure

            if (alterStatements != null) {
                // The savepoint lets a failing statement undo the earlier statements in the list
                // without ending an enclosing transaction.
                db.execSQL("SAVEPOINT versionAlter")

                try {
                    for (alterStatement in alterStatements) {
                        db.execSQL(alterStatement)
                    }

                    // Only when every alter statement succeeded is the table kept, even under
                    // structure priority.
                    removeTable = false
                    overridden = true
                    db.execSQL("RELEASE versionAlter")
                } catch (e: Throwable) {
                    Logger.e(e, "Error upgrading table")
                    // The leading ';' keeps Android 7 to 8.1 from taking ROLLBACK TO for an abort
                    // that ends the session's transaction.
                    db.execSQL(";ROLLBACK TO versionAlter")
                    // ROLLBACK TO leaves the savepoint on the stack, so it must still be released;
                    // removeTable keeps its earlier value, so the table is dropped only if
                    // versions were unknown or priority is structure.
                    db.execSQL("RELEASE versionAlter")
                }
            }

            if (removeTable) {
                overridden = true
                // Dropping first makes the following CREATE IF NOT EXISTS build the new schema
                // instead of doing nothing.
                db.execSQL("DROP TABLE IF EXISTS \"$name\"", arrayOf())
            }
        }

        val createStatement = StringBuilder("CREATE TABLE IF NOT EXISTS \"$name\" (")

        var first = true
        for (field in fields) {
            if (first) {
                first = false
            } else {
                createStatement.append(",")
            }

            // Primary key columns get NOT NULL in addition to their own definition.
            createStatement.append(field.columnDef)
            if (primaryKey.contains(field.name)) {
                createStatement.append(" NOT NULL")
            }
        }

        // Builds a composite key, e.g. primaryKey [a, b] appends ", CONSTRAINT primary_key PRIMARY
        // KEY (`a`,`b`)".
        if (primaryKey.isNotEmpty()) {
            createStatement.append(", CONSTRAINT primary_key PRIMARY KEY (")
            first = true
            for (key in primaryKey) {
                if (first) {
                    first = false
                } else {
                    createStatement.append(",")
                }
                createStatement.append("`$key`")
            }
            createStatement.append(")")
        }

        createStatement.append(");")

        val successful = try {
            db.execSQL(createStatement.toString())
            overridden
        } catch (e: Exception) {
            Logger.e(e, "Error creating table")
            false
        }

        // LiveData is posted whether or not the CREATE succeeded.
        setLiveData()
        return successful
    }

    internal fun dropTable(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS \"$name\"")
        setLiveData()
    }

    /**
     * Binds the value for one field at 1-based index i. The JSON path comes from mapping for the
     * field name, else field.query, else field.name, split at dots into nested keys; trailing
     * empty parts are removed, e.g. "a.b." becomes ["a", "b"]. A missing value binds NULL, and an
     * inner type outside 1 to 4 binds nothing.
     */
    private fun addJsonField(i: Int, field: Field, insert: SQLiteStatement, json: JSON, mapping: Map<String, String>?) {
        val dataKey: List<String> = ((mapping?.get(field.name) ?: field.query ?: field.name)?.split("\\.".toRegex())
            ?: listOf(field.name.orEmpty()))
        val filteredKey = dataKey
            .take(dataKey.indexOfLast { it.isNotEmpty() } + 1)
            .toTypedArray()

        // Inner types: 1 integer, 2 real, 3 text, 4 numeric
        when (field.innerType) {
            1 -> json.getLong(*filteredKey)
                ?.let { insert.bindLong(i, it) }
                ?: insert.bindNull(i)

            2 -> json.getDouble(*filteredKey)
                ?.let { insert.bindDouble(i, it) }
                ?: insert.bindNull(i)

            3 -> json.getString(*filteredKey)
                ?.let {
                    if (field.type.equals("datetime", true)) {
                        // Values of "datetime" fields go through
                        // FormatHelper.getUniversalDateTimeString before binding; other text is
                        // bound as is.
                        insert.bindString(i, FormatHelper.getUniversalDateTimeString(it))
                    } else {
                        insert.bindString(i, it)
                    }
                }
                ?: insert.bindNull(i)

            // Numeric fields are read and bound as doubles, the same as real fields.
            4 -> json.getDouble(*filteredKey)
                ?.let { insert.bindDouble(i, it) }
                ?: insert.bindNull(i)
        }
    }

    /**
     * Loads the whole stream in one transaction; a row that fails is logged and skipped without
     * undoing the rest. Delta data is an object with "update" and "deleted" arrays, and every
     * other type is a bare array. The result always names this table, even on failure.
     */
    internal fun insertData(db: SQLiteDatabase, data: JsonReader, type: Int, mapping: Map<String, String>?): DatabaseResult {
        var successful = false
        try {
            db.beginTransaction()

            if (type == TableSource.TYPE_DELTA) {
                // Key names are read in order: the first must be "update" and the second
                // "deleted". A key that doesn't match in its position has its value skipped, so a
                // delta with the keys reversed applies nothing.
                if (data.peek() == JsonToken.BEGIN_OBJECT) {
                    data.beginObject()

                    if (data.nextName() == "update" && data.peek() == JsonToken.BEGIN_ARRAY) {
                        data.beginArray()

                        val insertStatement = StringBuilder()
                        insertStatement.append("INSERT OR REPLACE INTO \"$name\" (")
                        // Columns are quoted and one placeholder is added per field, e.g. three
                        // fields give "VALUES (?,?,?)".
                        insertStatement.append(fields.joinToString(", ") { "\"" + it.name + "\"" })
                        insertStatement.append(") VALUES (?")
                        val fieldSize = fields.size
                        for (i in 1 until fieldSize) {
                            insertStatement.append(",?")
                        }
                        insertStatement.append(");")

                        val insert = db.compileStatement(insertStatement.toString())
                        while (data.hasNext()) {
                            if (data.peek() == JsonToken.BEGIN_OBJECT) {
                                try {
                                    val json = JSON(data)

                                    // Clearing first keeps values of the previous row out of
                                    // columns this row doesn't bind.
                                    insert.clearBindings()

                                    for ((i, field) in fields.withIndex()) {
                                        addJsonField(i + 1, field, insert, json, mapping)
                                    }

                                    insert.execute()
                                } catch (e: Exception) {
                                    Logger.e(e, "Error inserting line")
                                }
                            } else {
                                // Array entries that aren't objects are skipped, so the loop still
                                // advances.
                                data.skipValue()
                            }
                        }

                        data.endArray()
                    } else {
                        data.skipValue()
                    }

                    if (data.nextName() == "deleted" && data.peek() == JsonToken.BEGIN_ARRAY) {
                        data.beginArray()

                        // Deletion matches only the first primary key column, so a delete needs a
                        // non-empty primaryKey; with an empty one, primaryKey[0] throws into the
                        // outer catch and nothing is committed.
                        val deleteStatement = "DELETE FROM \"$name\" WHERE ${primaryKey[0]} IN("
                        val values = mutableListOf<String>()
                        while (data.hasNext()) {
                            // nextString also accepts JSON numbers and returns their text, so
                            // numeric ids work too.
                            values.add(data.nextString())
                        }

                        data.endArray()

                        try {
                            // One placeholder per deleted key
                            val delete = db.compileStatement(deleteStatement + values.joinToString(",") { "?" } + ");")
                            values.forEachIndexed { index, value -> delete.bindString(index + 1, value) }
                            delete.execute()
                        } catch (e: Exception) {
                            Logger.e(e, "Error deleting entries")
                        }
                    } else {
                        data.skipValue()
                    }
                } else {
                    // Returning from inside the try still runs endTransaction, which without
                    // setTransactionSuccessful commits nothing.
                    return DatabaseResult(false, null, listOf())
                }
            } else {
                if (data.peek() == JsonToken.BEGIN_ARRAY) {
                    data.beginArray()
                } else {
                    return DatabaseResult(false, null, listOf())
                }

                // Deleting inside the same transaction means a load that fails leaves the old rows
                // in place.
                if (type == TableSource.TYPE_REPLACE) {
                    db.compileStatement("DELETE FROM \"$name\";").execute()
                }

                val insertStatement = StringBuilder()
                // Insert-or-update replaces rows whose primary key already exists; with plain
                // INSERT a duplicate key fails only that row, which is logged and skipped.
                if (type == TableSource.TYPE_INSERT_OR_UPDATE) {
                    insertStatement.append("INSERT OR REPLACE INTO \"")
                } else {
                    insertStatement.append("INSERT INTO \"")
                }
                insertStatement.append("$name\" (")
                insertStatement.append(fields.joinToString(", ") { "\"" + it.name + "\"" })
                insertStatement.append(") VALUES (?")
                val fieldSize = fields.size
                for (i in 1 until fieldSize) {
                    insertStatement.append(",?")
                }
                insertStatement.append(");")

                val insert = db.compileStatement(insertStatement.toString())
                while (data.hasNext()) {
                    if (data.peek() == JsonToken.BEGIN_OBJECT) {
                        try {
                            val json = JSON(data)

                            insert.clearBindings()

                            for ((i, field) in fields.withIndex()) {
                                addJsonField(i + 1, field, insert, json, mapping)
                            }

                            insert.execute()
                        } catch (e: Exception) {
                            Logger.e(e, "Error inserting line")
                        }
                    } else {
                        data.skipValue()
                    }
                }
            }

            // The commit is marked only after every row was processed; the closing array or object
            // is read afterwards.
            db.setTransactionSuccessful()
            successful = true

            if (type == TableSource.TYPE_DELTA) {
                data.endObject()
            } else {
                data.endArray()
            }
        } catch (e: Exception) {
            Logger.e(e, "Error inserting data in $name")
        } finally {
            db.endTransaction()
        }

        return DatabaseResult(successful, null, listOf(name))
    }

    /**
     * Same as the array branch of the streaming variant, but over objects already in memory, with
     * no check on the data's shape; delta is treated like a plain INSERT here.
     */
    internal fun insertData(db: SQLiteDatabase, data: List<JSON>, type: Int, mapping: Map<String, String>?): DatabaseResult {
        var successful = false
        try {
            db.beginTransaction()

            if (type == TableSource.TYPE_REPLACE) {
                db.compileStatement("DELETE FROM \"$name\";").execute()
            }

            val insertStatement = StringBuilder()
            if (type == TableSource.TYPE_INSERT_OR_UPDATE) {
                insertStatement.append("INSERT OR REPLACE INTO \"")
            } else {
                insertStatement.append("INSERT INTO \"")
            }
            insertStatement.append("$name\" (")
            insertStatement.append(fields.joinToString(", ") { "\"" + it.name + "\"" })
            insertStatement.append(") VALUES (?")
            val fieldSize = fields.size
            for (i in 1 until fieldSize) {
                insertStatement.append(",?")
            }
            insertStatement.append(");")

            val insert = db.compileStatement(insertStatement.toString())
            for (json in data) {
                try {
                    insert.clearBindings()

                    for ((i, field) in fields.withIndex()) {
                        addJsonField(i + 1, field, insert, json, mapping)
                    }

                    insert.execute()
                } catch (e: Exception) {
                    Logger.e(e, "Error inserting line")
                }
            }

            db.setTransactionSuccessful()
            successful = true
        } catch (e: Exception) {
            Logger.e(e, "Error inserting data in $name")
        } finally {
            db.endTransaction()
        }

        return DatabaseResult(successful, null, listOf(name))
    }

    /**
     * Calls every registered listener whether or not any result changed; cleared weak references
     * are skipped.
     */
    fun informListeners() {
        for (listeners in queryListeners.values) {
            for (listener in listeners) {
                listener.invoke()
            }
        }

        for (weakListener in globalQueryListeners) {
            weakListener.get()?.invoke()
        }
    }

    /**
     * Runs a named query: custom SQL goes through prepareQuery and rawQuery, otherwise where,
     * order and limit drive a plain table query, both with args. An unknown name returns an empty
     * list but still records hash 0. Rows hash as a rolling sum, e.g. rows hashing 5 and 7 give 5
     * * 31 + 7 = 162. Errors are logged and the rows read so far are returned.
     */
    fun query(db: SQLiteDatabase, queryName: String?, args: Array<String>?, locationNeeded: () -> Unit, emptyLocation: () -> Unit): List<JSON> {
        val result = mutableListOf<JSON>()

        var hash = 0
        if (queries.containsKey(queryName)) {
            val query = queries[queryName]
            try {
                (query?.custom?.let {
                    db.rawQuery(prepareQuery(it, locationNeeded, emptyLocation, context), args)
                } ?: db.query("\"$name\"", null, query?.where, args, null, null, query?.order, query?.limit)).use { cursor ->
                    if (cursor.moveToFirst()) {
                        hash = getHashFromRow(cursor)
                        result.add(getJSONObjectFromRow(cursor))
                    }
                    while (cursor.moveToNext()) {
                        hash = hash * 31 + getHashFromRow(cursor)
                        result.add(getJSONObjectFromRow(cursor))
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Error during query")
            }
        }

        val queryKey = getQueryKey(queryName, args)
        // Listeners fire only when a previous hash exists for this key, it differs, and listeners
        // are registered; the first run only records its hash. Listeners run on the calling thread
        // before the result is returned.
        if (queryHashes.containsKey(queryKey) && queryHashes[queryKey] != hash && queryListeners.containsKey(queryKey)) {
            queryHashes = queryHashes + (queryKey to hash)
            for (listener in queryListeners[queryKey] ?: setOf()) {
                listener.invoke()
            }
        } else {
            queryHashes = queryHashes + (queryKey to hash)
        }

        return result
    }

    /**
     * Paged variant returning null for an unknown name; it keeps no hash and calls no listeners,
     * and query errors propagate to the caller. Paging applies only when limit > 0 and skip >= 0,
     * e.g. limit 20 and skip 40 give SQLite's "LIMIT 40,20", offset 40 and count 20.
     */
    fun query(db: SQLiteDatabase, queryName: String, args: Array<String>, limit: Int, skip: Int, locationNeeded: () -> Unit, emptyLocation: () -> Unit): List<JSON>? {
        val result = mutableListOf<JSON>()

        if (queries.containsKey(queryName)) {
            val query = queries[queryName] ?: return null

            var queryString = query.custom
            // The trailing semicolon must go because the custom SQL is wrapped as a subquery
            // below.
            if (queryString != null && queryString.endsWith(";")) {
                queryString = queryString.substring(0, queryString.length - 1)
            }

            (queryString?.let {
                val queryPaged = if (limit > 0 && skip >= 0) "SELECT * FROM ($queryString) LIMIT $skip,$limit" else queryString
                db.rawQuery(prepareQuery(queryPaged, locationNeeded, emptyLocation, context), args)
            } ?: db.query(
                "\"$name\"", null,
                query.where, args,
                null, null,
                query.order,
                if (limit > 0 && skip >= 0) "$skip,$limit" else null
            )).use { cursor ->
                if (cursor.moveToFirst()) {
                    result.add(getJSONObjectFromRow(cursor))
                }

                while (cursor.moveToNext()) {
                    result.add(getJSONObjectFromRow(cursor))
                }
            }
        } else {
            return null
        }

        return result
    }

    /**
     * Tables a named query reads; an unknown name gives an empty list.
     */
    internal fun getTables(queryName: String): List<String> = queries[queryName]?.tables(name) ?: listOf()

    private fun getQueryKey(queryName: String?, args: Array<String>?): QueryKey {
        val key = QueryKey()
        key.queryName = queryName
        key.args = args

        return key
    }

    /**
     * Constructs a JSON object from the data contained in the given cursor.
     *
     * @param cursor A cursor containing data needed.
     * @return A JSON object from data contained in the given cursor.
     */
    internal fun getJSONObjectFromRow(cursor: Cursor): JSON {
        val data: MutableMap<String, Any?> = mutableMapOf()
        // With duplicate column names, as from a join, only the first column's value is kept.
        val handledColumns: MutableList<String> = mutableListOf()
        for (i in 0 until cursor.columnCount) {
            val columnName = cursor.getColumnName(i)
            val columnType = cursor.getType(i)

            if (!handledColumns.contains(columnName)) {
                handledColumns.add(columnName)
                // Blob columns match no branch, so they are left out of the map entirely.
                if (cursor.isNull(i) || columnType == Cursor.FIELD_TYPE_NULL) {
                    data[columnName] = null
                } else {
                    when (columnType) {
                        Cursor.FIELD_TYPE_INTEGER -> data[columnName] = cursor.getLong(i)
                        Cursor.FIELD_TYPE_FLOAT -> data[columnName] = cursor.getDouble(i)
                        Cursor.FIELD_TYPE_STRING -> data[columnName] = cursor.getString(i)
                    }
                }
            }
        }
        return JSON(data)
    }

    /**
     * Combines per-field hashes in definition order. Reals are scaled by 1000 and truncated, so
     * 1.2345 contributes 1234 and changes below 0.001 don't alter the hash. Fields missing from
     * the cursor, as in custom queries selecting other columns, make getColumnIndexOrThrow throw
     * and are skipped.
     */
    private fun getHashFromRow(cursor: Cursor): Int {
        var result = 0
        for (field in fields) {
            if (field.innerType == 1 || field.innerType == 2 || field.innerType == 3 || field.innerType == 4) {
                try {
                    result = result * 31 + when (field.innerType) {
                        1 -> cursor.getInt(cursor.getColumnIndexOrThrow(field.name))
                        2, 4 -> (cursor.getDouble(cursor.getColumnIndexOrThrow(field.name)) * 1000).toInt()
                        else -> cursor.getString(cursor.getColumnIndexOrThrow(field.name)).hashCode()
                    }
                } catch (e: Exception) {
                    // Columns that can't be read leave the hash unchanged.
                }
            }
        }

        return result
    }

    /**
     * postValue can be called from any thread; posts made before the main thread delivers them are
     * merged, so observers see only the latest.
     */
    fun setLiveData() {
        tableLiveData.postValue(TableUpdate(this, Date()))
    }

    /**
     * Ignored if any argument is null; args must equal a later query's args exactly for the
     * listener to fire, and adding the same lambda instance twice keeps it once.
     */
    internal fun registerQueryListener(queryName: String?, args: Array<String>?, listener: (() -> Unit)?) {
        if (queryName != null && args != null && listener != null) {
            val queryKey = getQueryKey(queryName, args)
            queryListeners = queryListeners + (queryKey to ((queryListeners[queryKey] ?: setOf()) + listener))
        }
    }

    /**
     * Running on the single-thread dispatcher serializes read-modify-write of the list, so
     * concurrent adds and removes don't lose each other's updates.
     */
    internal suspend fun registerQueryListener(listener: WeakReference<(() -> Unit)>) {
        withContext(globalQueryListenersLock) {
            globalQueryListeners = globalQueryListeners + listener
        }
    }

    internal suspend fun unregisterQueryListener(listener: () -> Unit) {
        withContext(globalQueryListenersLock) {
            // Removes entries equal to listener and also drops cleared references.
            globalQueryListeners = globalQueryListeners.filter {
                val l = it.get()
                if (l != null) {
                    l != listener
                } else {
                    false
                }
            }
        }
    }

    /**
     * Equality uses only name, fields and primaryKey, so definitions differing in queries, version
     * or other settings compare equal; hashCode uses the same three values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Table

        if (name != other.name) return false
        if (fields != other.fields) return false
        if (primaryKey != other.primaryKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + fields.hashCode()
        result = 31 * result + primaryKey.hashCode()
        return result
    }

    companion object {
        private val globalQueryListenersLock = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        /**
         * Returns null for null. On the main thread the query is returned unchanged and neither
         * callback runs.
         */
        fun prepareQuery(query: String?, locationNeeded: () -> Unit, emptyLocation: () -> Unit, context: Context): String? {
            if (query == null) {
                return null
            }

            var preparedQuery: String? = query
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Captures the first two arguments lazily up to the first ")", and matches
                // "distance (" with whitespace too, which the plain contains check misses.
                val distanceRegex = Regex("""distance\s*\((.+?),(.+?)\)""", RegexOption.IGNORE_CASE)
                if (query.contains("distance(", true) ||
                    (query.contains("distance", true) && distanceRegex.containsMatchIn(query))) {
                    // The query contains a distance function call.
                    // Without a location permission the caller is told that location information is needed.
                    if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Missing permission is reported, but the rewrite below still uses a last
                        // location if one is known.
                        locationNeeded.invoke()
                    }

                    // Formatting with Locale.ENGLISH keeps "." as the decimal separator in the
                    // SQL, e.g. 1.5 becomes "1.500000".
                    val latLng = GeoHelper.lastLocation?.let {
                        Pair(
                            String.format(Locale.ENGLISH, "%f", it.latitude),
                            String.format(Locale.ENGLISH, "%f", it.longitude)
                        )
                    }

                    // Appends the location as two more arguments, e.g. "distance(a.lat,a.lng)"
                    // becomes "distance(a.lat,a.lng, 1.500000, -2.250000)".
                    preparedQuery = if (latLng != null) {
                        distanceRegex.replace(query) {
                            "distance(${it.groups[1]?.value},${it.groups[2]?.value}, ${latLng.first}, ${latLng.second})"
                        }
                    } else {
                        // No known location: report it and replace the distance calls with a placeholder.
                        emptyLocation.invoke()
                        // Every distance call is replaced by the string literal '-'.
                        distanceRegex.replace(query) { "'-'" }
                    }
                }
            }

            return preparedQuery
        }
    }
}
