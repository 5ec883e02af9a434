/*
 * Gives the rest of the app access to two SQLite databases: a managed one with content and
 * internal tables, and an internal one with meta rows, list tables and asset hashes. Most
 * operations get a database handle first and return an empty, null or failed result when it cannot
 * be opened. They then run their SQL through onScope, on a single-thread dispatcher or on the
 * scope of an update, so each transaction stays on one thread. Table objects live in companion
 * maps that initJob fills from meta rows. Writes report affected table names, and checkAll turns
 * them into live-data posts and listener calls.
 */
package de.syreren.database

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.JsonReader
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.orhanobut.logger.Logger
import de.syreren.BackendService
import de.syreren.JSON
import de.syreren.net.NetworkManager
import de.syreren.utils.PermissionLauncher
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase

/**
 * The app's data. Content tables (from table definitions) and the tables _settings, _favorites,
 * _push_history and _read live in the managed database ([DatabaseOpenHelper]); the meta rows, the
 * lists (layouts, templates, ...) and the asset hashes in the internal one
 * ([DatabaseOpenHelperInternal]).
 *
 * Work on the databases runs on [executeSqlScope] unless the caller passes the scope of an update,
 * whose transactions belong to the single thread of that scope.
 */
class Database(context: Context, val backendService: BackendService, networkManager: NetworkManager, val scope: CoroutineScope) {

    /**
     * The application context outlives any activity, so the helpers and tables built from it hold
     * no activity; the current activity is kept only weakly below.
     */
    internal val ctx: Context = context.applicationContext
    private val openHelper = DatabaseOpenHelper(ctx)
    private val openHelperInternal = DatabaseOpenHelperInternal(ctx)
    /**
     * One worker thread that queues, one at a time, every statement that gets no explicit scope.
     */
    val executeSqlScope = CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher())
    /**
     * A second single thread handed out by beginInternalUpdateTransaction, so an update's
     * statements stay on the thread that began its transaction while ordinary calls keep using
     * executeSqlScope.
     */
    private val updateScope = CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher())
    val tableSourceManager = TableSourceManager(networkManager, this, ctx, backendService)
    /**
     * When a table has an entry here, insertIntoTable runs on that scope; otherwise onScope falls
     * back to executeSqlScope.
     */
    internal var tableWriteScope: Map<String, CoroutineScope> = emptyMap()
    private var uploader: Uploader? = null
    /**
     * Named queries set through setPushHistoryQueries; query() and getTables send _push_history
     * here rather than to a Table object.
     */
    private var pushHistoryQueries: Map<String, Table.Query> = emptyMap()
    /**
     * Weak references let handed-out live data be collected; dead entries are pruned on each
     * registerLiveData call.
     */
    private var registeredLiveData: List<WeakReference<LiveData<List<JSON>>>> = emptyList()

    /**
     * State of the query now running: the activity that can ask for a permission, the table, and
     * whether the permission was already requested. query() and the iterable observer reset these
     * before each run.
     */
    internal var currentActivity: WeakReference<Activity>? = null
    internal var currentTable: String? = null
    internal var locationRequested = false
    internal var emptyLocationRunning = false

    /** A query needs the location permission; it is asked for once per query run. */
    internal val locationNeeded: () -> Unit = {
        if (!locationRequested) {
            // The flag is set before asking, so further rows or tables in the same run do not
            // stack requests. The cast skips the request when the activity is gone or is not a
            // PermissionLauncher.
            locationRequested = true
            (currentActivity?.get() as? PermissionLauncher)?.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        }
    }

    /** A query needs the location and none is known; one search runs at a time. */
    internal val emptyLocation: () -> Unit = {
        if (!emptyLocationRunning) {
            // Set before launching, so a callback arriving before the search starts does not
            // launch a second one.
            emptyLocationRunning = true
            // Launched on the outer scope, not on the SQL thread that is still running the query
            // that fired this callback, so the search does not queue behind it.
            scope.launch { emptyLocationSearch() }
        }
    }

    /**
     * Table built from an empty definition; it converts cursor rows and is the table carried by
     * updates that belong to no real table, such as distance changes.
     */
    internal val dummyTable = Table(JSON("{}"), ctx)

    /**
     * Keys of the shared content-table map at the moment of the call; initJob replaces that map as
     * it loads tables.
     */
    val tableNames: List<String> get() = tables.keys.toList()

    /**
     * Kotlin runs initializers in declaration order, so this block runs before initJob is started
     * and the internal tables exist even if opening the databases fails.
     */
    init {
        // Kept in the companion object, so every instance and every QueryListener see the same
        // four tables.
        internalTables = mapOf(
            "_settings" to Table(JSON(DatabaseOpenHelper.SETTINGS_JSON), ctx),
            "_favorites" to Table(JSON(DatabaseOpenHelper.FAVORITES_JSON), ctx),
            "_push_history" to Table(JSON(DatabaseOpenHelper.PUSH_HISTORY_JSON), ctx),
            "_read" to Table(JSON(DatabaseOpenHelper.READ_JSON), ctx)
        )
        // Live data that queries observe start with a value, so a first query runs at once.
        internalTables.values.forEach { it.setLiveData() }
        settingsLiveData.postValue(TableUpdate(internalTables.getValue("_settings"), Date()))
        // The dummy table stands in because a distance change belongs to no table; the observers
        // in registerIterableLiveData look only at the update's time.
        distanceLiveData.postValue(TableUpdate(dummyTable, Date()))
    }

    /** Opens both databases and loads the table definitions of the meta rows. */
    val initJob: Deferred<Unit> = scope.async {
        // The managed database is opened first so its helper can create or upgrade it; its null
        // result is not checked, only a failing internal database stops the loading.
        withContext(executeSqlScope.coroutineContext) {
            getWritableDb()
            val db = getWritableInternalDb() ?: return@withContext
            // Only meta rows that hold a definition become tables; rows with only a hash or a
            // source are skipped.
            db.query("meta", arrayOf("url", "json"), "json IS NOT NULL", null, null, null, null).use { c ->
                while (c.moveToNext()) {
                    val table = Table(JSON(c.getString(1)), ctx)
                    // Each row replaces the map with a copy, so a reader still holding the
                    // previous map keeps an unchanged snapshot.
                    tables = tables + (table.name to table)
                    // Column 0 is the update entry's name; tableSources, insertStaticData and
                    // deleteTablesByName use this map to reach the table name.
                    urlsToTables = urlsToTables + (c.getString(0) to table.name)
                    table.setLiveData()
                }
            }
        }
    }

    /**
     * Opening errors are logged and become null, and each caller turns null into its own empty or
     * failed result.
     */
    fun getWritableDb(): SQLiteDatabase? = try {
        openHelper.writableDatabase
    } catch (e: Exception) {
        Logger.e(e, "Error opening database")
        null
    }

    fun getReadableDb(): SQLiteDatabase? = try {
        openHelper.readableDatabase
    } catch (e: Exception) {
        Logger.e(e, "Error opening database")
        null
    }

    fun getWritableInternalDb(): SQLiteDatabase? = try {
        openHelperInternal.writableDatabase
    } catch (e: Exception) {
        Logger.e(e, "Error opening internal database")
        null
    }

    fun setUploader(uploader: Uploader) {
        this.uploader = uploader
    }

    fun shutDown() {
        openHelper.close()
        openHelperInternal.close()
    }

    /**
     * Switches to the scope's dispatcher and suspends until the block finishes; a null scope means
     * executeSqlScope. Passing an update's scope keeps its statements on the thread that holds the
     * open transaction.
     */
    private suspend fun <T> onScope(scope: CoroutineScope?, block: suspend () -> T): T =
        withContext((scope ?: executeSqlScope).coroutineContext) { block() }

    /**
     * Delegates to the dummy table, so rows of any query can be converted, including push history
     * rows that have no Table.
     */
    internal fun getJSONObjectFromRow(cursor: Cursor): JSON = dummyTable.getJSONObjectFromRow(cursor)

    // ---- queries

    /** Runs the named query of a table; null args count as none. */
    suspend fun query(table: String, queryName: String, args: Array<String>?, activity: Activity?): List<JSON> {
        // Checked first because the push history is in neither table map; its queries come from
        // pushHistoryQueries.
        if (table == "_push_history") return pushHistoryQuery(queryName, args)
        // In the merged map an internal table wins on a name clash; an unknown table gives an
        // empty list.
        val t = (tables + internalTables)[table] ?: return emptyList()
        val db = getReadableDb() ?: return emptyList()
        return onScope(null) {
            // Set on the SQL thread just before the query, so the location callbacks it fires see
            // this run's activity. Resetting locationRequested allows one permission request per
            // run.
            currentActivity = activity?.let { WeakReference(it) }
            currentTable = table
            locationRequested = false
            t.query(db, queryName, args ?: arrayOf(), locationNeeded, emptyLocation)
        }
    }

    /** Runs a plain SELECT. */
    suspend fun query(sql: String, args: Array<String>): List<JSON> {
        val db = getReadableDb() ?: return emptyList()
        // queryRows reports through these holders instead of returning. success is not read here,
        // so a failed query shows up as an empty list.
        val success = Ref.BooleanRef()
        val result = Ref.ObjectRef<List<JSON>?>()
        onScope(null) { queryRows(db, sql, args, success, result) }
        return result.element ?: emptyList()
    }

    /** Runs a statement; a distance query without a known location waits for one first. */
    suspend fun executeSql(sql: String, params: Array<String>): DatabaseResult? {
        val db = getWritableDb() ?: return null
        // Filled only when prepareQuery calls the empty-location callback; the statement is then
        // not run now, and the result comes from awaiting the retry.
        val tryAgain = Ref.ObjectRef<Deferred<DatabaseResult?>?>()
        val success = Ref.BooleanRef()
        onScope(null) {
            // A null from prepareQuery means the SQL text is used as given.
            val prepared = Table.prepareQuery(sql, locationNeeded, { startWaitForDistanceSql(tryAgain, sql, params) }, ctx) ?: sql
            if (tryAgain.element == null) executeSqlLogged(db, prepared, params, success)
        }
        // Awaited outside onScope, so the single SQL thread stays free while the location is
        // waited for.
        tryAgain.element?.let { return it.await() }
        // Affected tables come from the original text; for example, UPDATE items SET x = 1 WHERE
        // id IN (SELECT id FROM tags) gives items and tags for checkAll.
        return DatabaseResult(success.element, null, Database.getTables(sql))
    }

    /** Runs a query and returns its rows; a distance query without a location waits for one. */
    suspend fun executeQuerySql(sql: String, params: Array<String>): DatabaseResult? {
        val db = getReadableDb() ?: return null
        val tryAgain = Ref.ObjectRef<Deferred<DatabaseResult?>?>()
        val success = Ref.BooleanRef()
        val result = Ref.ObjectRef<List<JSON>?>()
        onScope(null) {
            val prepared = Table.prepareQuery(sql, locationNeeded, { startWaitForDistanceQuery(tryAgain, sql, params) }, ctx) ?: sql
            if (tryAgain.element == null) queryRows(db, prepared, params, success, result)
        }
        tryAgain.element?.let { return it.await() }
        // A query is reported with its rows and with no affected tables.
        return DatabaseResult(success.element, result.element, emptyList())
    }

    /** The tables that a table's named query reads; the push history's queries are the context's. */
    fun getTables(tableName: String, queryName: String): List<String>? =
        if (tableName == "_push_history") pushHistoryQueries[queryName]?.tables(tableName).orEmpty()
        else (tables + internalTables)[tableName]?.getTables(queryName)

    // ---- content tables

    suspend fun insertIntoTable(name: String, data: JsonReader, type: Int, mapping: Map<String, String>? = null): DatabaseResult {
        // Without a database the insert fails with no affected tables; otherwise it runs on the
        // table's write scope when one is registered.
        val db = getWritableDb() ?: return DatabaseResult(false, null, emptyList())
        return onScope(tableWriteScope[name]) { insertIntoTableFromReader(name, db, data, type, mapping) }
            ?: DatabaseResult(false, null, emptyList())
    }

    suspend fun insertIntoTable(name: String, data: List<JSON>?, type: Int, mapping: Map<String, String>? = null): DatabaseResult {
        val db = getWritableDb() ?: return DatabaseResult(false, null, emptyList())
        // A null row list counts as a failure, not as an empty insert.
        val rows = data ?: return DatabaseResult(false, null, emptyList())
        return onScope(tableWriteScope[name]) { insertIntoTableFromJson(name, db, rows, type, mapping) }
            ?: DatabaseResult(false, null, emptyList())
    }

    /** Creates a table from its definition (the `table` of addDataSource); null on failure. */
    suspend fun createTable(tableJson: JSON): Table? = createTable(tableJson, null, null, null, null)

    /**
     * Shared by the public overload and insertDataFromBytes. An update passes its handles and
     * scope here; otherwise fresh handles and executeSqlScope are used.
     */
    private suspend fun createTable(tableJson: JSON, url: String?, writableDb: SQLiteDatabase?, writableInternalDb: SQLiteDatabase?, scope: CoroutineScope?): Table? {
        val table = Table(tableJson, ctx)
        // Fails before anything runs if the internal database cannot be opened.
        val internalDb = writableInternalDb ?: getWritableInternalDb() ?: return null
        val oldVersion = Ref.ObjectRef<Int?>()
        // The version of a table already loaded under this name, or null for a new name, goes to
        // the create block together with the new definition.
        oldVersion.element = tables[table.name]?.version
        // The block runs on this scope and also receives it as an argument.
        val s = scope ?: executeSqlScope
        val created = onScope(s) {
            CreateTableOkBlock(table.name, table, url, writableDb, this, internalDb, s, oldVersion, tableJson)()
        }
        // Only a true result from the block returns the table object; false becomes null.
        return if (created) table else null
    }

    /**
     * Applies a `database` entry of an update: the bytes are `{table, source}`, the shape that the
     * addDataSource action takes. The table is created (or altered) and its definition and source
     * are stored in the meta row of [url].
     */
    suspend fun insertDataFromBytes(url: String, bytes: ByteArray, writableDb: SQLiteDatabase?, writableInternalDb: SQLiteDatabase?, scope: CoroutineScope?): Boolean {
        val json = JSON(bytes)
        // A payload without a table entry is rejected before anything is written.
        val tableJson = json.getJSON("table") ?: return false
        // The meta row is written only after creation succeeded, so a failed create returns false
        // without writing it.
        createTable(tableJson, url, writableDb, writableInternalDb, scope) ?: return false
        val internalDb = writableInternalDb ?: getWritableInternalDb() ?: return false
        val s = scope ?: executeSqlScope
        onScope(s) {
            // Stores a null hash, the definition text (or {} if it cannot be serialised) and the
            // source text (or null) under the update entry url.
            updateHashBlock(url, null, tableJson.toJSONString() ?: "{}", json.getJSON("source")?.toJSONString(), this, internalDb, s)
        }
        return true
    }

    /** Drops the tables that an update no longer lists (by their update names) with their sources. */
    suspend fun deleteTablesByName(names: Set<String>, writableDb: SQLiteDatabase, writableInternalDb: SQLiteDatabase, scope: CoroutineScope) {
        for (url in names) {
            // Update names map to table names where known; otherwise the name is taken as the
            // table name itself.
            val name = urlsToTables[url] ?: url
            // The drop and the meta delete run on the update's thread with the update's handles;
            // the Table object is removed afterwards in the caller's coroutine.
            onScope(scope) {
                DropTableBlock(tables[name], writableDb)()
                DeleteFromMetaBlock(writableInternalDb, name, url, this)()
            }
            DeleteTableBlock(this, name)()
        }
    }

    /** Inserts the rows that update files carry under "data", replacing the tables' content. */
    suspend fun insertStaticData(files: List<ListManager.UpdateFile>, progress: (Float) -> Unit): Boolean {
        return try {
            // Each file's url picks the table. Files without a mapped table or a data list are
            // skipped but still count toward progress.
            files.forEachIndexed { index, file ->
                val name = file.url?.let { urlsToTables[it] }
                val data = JSON(file.file.readBytes()).getListJSON("data")
                if (name != null && data != null) {
                    val result = insertIntoTable(name, data, TableSource.TYPE_REPLACE)
                    // The first failing insert returns false. Tables filled before it stay filled
                    // and have already been announced through checkAll.
                    if (!result.success) return false
                    checkAll(result.affectedTables)
                }
                // The fraction done after each file; with 4 files it reports 0.25, 0.5, 0.75 and
                // 1.0. An empty list reports nothing.
                progress((index + 1f) / files.size)
            }
            true
        } catch (e: Exception) {
            Logger.e(e, "Error inserting static data")
            false
        }
    }

    /**
     * When it is not the first start, this counts as success without loading anything.
     */
    suspend fun loadContentForRequiredOnFirstStart(isFirstStart: Boolean, progress: (Float) -> Unit): Boolean =
        !isFirstStart || loadRequired(progress) { it.requiredOnFirstStart }

    suspend fun loadContentForRequiredOnRootNode(isFirstStart: Boolean, progress: (Float) -> Unit): Boolean =
        loadRequired(progress) { it.requiredOnRootNode }

    /** Fetches the sources of the matching tables now; false when one of them fails. */
    private suspend fun loadRequired(progress: (Float) -> Unit, filter: (Table) -> Boolean): Boolean {
        // tableSources reads the meta rows on the SQL thread; the filter then keeps tables by
        // their required flag.
        val required = tableSources().filter { filter(it.first) }
        required.forEachIndexed { index, (table, source) ->
            try {
                // One source reports its own fraction, and adding the index spreads it over all
                // tables: with 3 tables, half of the second gives (1 + 0.5) / 3 = 0.5.
                tableSourceManager.registerTableSource(table.name, source, true, { progress((index + it) / required.size) })
            } catch (e: Exception) {
                Logger.e(e, "Error loading required table")
                // The first failure ends the loop, so later tables are not fetched.
                return false
            }
        }
        return true
    }

    /** Registers the sources of all tables, which sets their update timers. */
    suspend fun startTableUpdateJobs(isFirstStart: Boolean) {
        for ((table, source) in tableSources()) {
            tableSourceManager.registerTableSource(table.name, source, false)
        }
    }

    /**
     * Pairs each meta row that has a source with its loaded table; the source JSON is parsed again
     * on every call.
     */
    private suspend fun tableSources(): List<Pair<Table, TableSource>> = onScope(null) {
        val result = mutableListOf<Pair<Table, TableSource>>()
        getWritableInternalDb()?.query("meta", arrayOf("url", "source"), "source IS NOT NULL", null, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                // Rows whose url is not mapped, or whose table is not loaded, are skipped without
                // notice.
                urlsToTables[c.getString(0)]?.let { tables[it] }?.let { table ->
                    result.add(table to TableSource(JSON(c.getString(1)), ctx))
                }
            }
        }
        result
    }

    suspend fun updateTable(name: String, ignoreSince: Boolean, callback: (suspend (Boolean) -> Unit)?) {
        // A forced update sets the stored last update time to 0 and the timestamp to null before
        // the source manager runs.
        if (ignoreSince) {
            clearLastUpdate(name)
            updateTimeStamp(name, null)
        }
        tableSourceManager.updateTable(name, callback)
    }

    suspend fun restartTimer(name: String) = tableSourceManager.restartTimer(name)

    /** Drops all content tables (and favourites or read marks), then updates again if asked. */
    suspend fun clear(reload: Boolean, includeFavorites: Boolean, includeRead: Boolean) {
        val db = getWritableDb() ?: return
        // The block gets this instance and the flags; the trailing callback discards the three
        // values passed to it.
        onScope(null) { ClearDatabaseBlock(this, includeFavorites, db, includeRead, reload) { _, _, _ -> }() }
    }

    // ---- listeners

    /** Tells everything that reads the given tables of a change. */
    suspend fun checkAll(tables: List<String>?) {
        // Null means nothing to tell. For each name, the special names post to their shared live
        // data, a known table refreshes its live data and listeners, and the query listeners
        // registered under the name rerun their queries.
        tables?.forEach { name ->
            when (name) {
                "_distance" -> distanceLiveData.postValue(TableUpdate(dummyTable, Date()))
                "_settings" -> settingsLiveData.postValue(TableUpdate(internalTables["_settings"] ?: dummyTable, Date()))
            }
            (Database.tables[name] ?: internalTables[name])?.let {
                it.setLiveData()
                it.informListeners()
            }
            // Each listener reruns its query and calls back only when the hash of the rows
            // changed.
            queryListeners[name]?.forEach { it.inform() }
        }
    }

    fun registerLiveData(table: String, query: String, params: Array<String>?, lifecycleOwner: Activity?): MediatorLiveData<List<JSON>>? {
        // Without an activity as lifecycle owner nothing is registered and null is returned.
        val activity = lifecycleOwner ?: return null
        val data = LiveDataRegistration(table, this, query, activity, params).register() ?: return null
        // Drops collected entries and appends the new data, so the list holds only data that is
        // still alive plus this one.
        registeredLiveData = registeredLiveData.filter { it.get() != null } + WeakReference<LiveData<List<JSON>>>(data)
        return data
    }

    /** Removes the observer from every live data handed out by [registerLiveData]. */
    fun unregisterLiveData(observer: Observer<List<JSON>>) {
        // Entries already collected are skipped; observers on other live data are left in place.
        registeredLiveData.forEach { it.get()?.removeObserver(observer) }
    }

    /**
     * Live data of the query result in pages of [limit] rows (all rows for a limit below 1); a
     * new iterator is posted on every change of a table that the query reads, and at once when
     * [isFiltered] (the query's arguments changed).
     */
    fun registerIterableLiveData(table: String, query: String, args: Array<String>?, limit: Int, lifecycleOwner: Activity?, isFiltered: Boolean = false): LiveData<Iterator<List<JSON>>>? {
        val activity = lifecycleOwner ?: return null
        val tableObject = (tables + internalTables)[table] ?: return null
        val data = MediatorLiveData<Iterator<List<JSON>>>()
        // Shared by all sources of this data; an update whose time equals the last one handled,
        // such as a value delivered again, is ignored.
        var lastTime: Long? = null
        val observer = Observer<TableUpdate> {
            if (lastTime != it.time.time) {
                lastTime = it.time.time
                // Set for each run as in query(), so the iterator's first fetch can ask for a
                // location in this activity.
                currentActivity = WeakReference(activity)
                currentTable = table
                locationRequested = false
                // A new iterator restarts paging from the first row; postValue allows the call
                // from off the main thread.
                data.postValue(IterableLiveDataIterator(this, tableObject, query, args, limit))
            }
        }
        // Maps each table the query reads to the live data that changes with it: the two special
        // names to the shared ones, other names to the table's own. Unknown names drop out.
        val sources = getTables(table, query).orEmpty().mapNotNull { name ->
            when (name) {
                "_distance" -> distanceLiveData
                "_settings" -> settingsLiveData
                else -> (tables + internalTables)[name]?.tableLiveData
            }
        }
        sources.forEach { data.addSource(it, observer) }
        // With no source nothing would ever fire, so the first iterator is posted at once. A
        // changed filter also needs a result now rather than at the next table change.
        if (isFiltered || sources.isEmpty()) observer.onChanged(TableUpdate(dummyTable, Date()))
        return data
    }

    // ---- settings

    suspend fun getSettingString(key: String): String? {
        val db = getReadableDb() ?: return null
        return onScope(null) {
            // COALESCE returns the first non-null typed column, so a setting stored as a number
            // also comes back as text; a row with string null and int 5 yields "5".
            db.rawQuery("SELECT COALESCE(string, int, real) FROM _settings WHERE `key` = ?", arrayOf(key)).use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
        }
    }

    /** Stores a setting and tells its listeners, but [listener] (the writer's own). */
    suspend fun setSetting(key: String, value: String, listener: (suspend () -> Unit)? = null): DatabaseResult {
        val db = getWritableDb() ?: return DatabaseResult(false, null, emptyList())
        val ok = onScope(null) { setSettingOkBlock(key, value, db) }
        // Listeners are told only after a successful write, but _settings is reported as affected
        // in both cases.
        if (ok) informSettingListeners(key, listener)
        return DatabaseResult(ok, null, listOf("_settings"))
    }

    internal suspend fun informSettingListeners(key: String, except: (suspend () -> Unit)? = null) {
        // Collected listeners drop out, and the writer's own callback is skipped by equality, so
        // it is not told of its own change. The live data is posted whatever key changed.
        settingsListeners[key].orEmpty().mapNotNull { it.get() }.filter { it != except }.forEach { it() }
        settingsLiveData.postValue(TableUpdate(internalTables["_settings"] ?: dummyTable, Date()))
    }

    // ---- favourites

    suspend fun addToFavorite(id: String, custom: String?): DatabaseResult? {
        val db = getWritableDb() ?: return null
        return onScope(null) { de.syreren.database.addToFavorite(db, id, custom) }
    }

    suspend fun removeFromFavorite(id: String): DatabaseResult? {
        val db = getWritableDb() ?: return null
        return onScope(null) { FavoriteRemover(db, id).removeFromFavorite() }
    }

    suspend fun toggleFavorite(id: String, custom: String?): DatabaseResult? {
        val db = getWritableDb() ?: return null
        return onScope(null) { toggleFavoriteBlock(db, id, custom) }
    }

    // ---- push history

    /** Stores a received push as unread. */
    suspend fun addToPushHistory(id: String?, title: String?, text: String?, image: String?, category: String?, payload: String?, date: String, sortDate: String) {
        val db = getWritableDb() ?: return
        onScope(null) { addToPushHistory(id, title, text, image, category, payload, date, sortDate, 0, db) }
    }

    /** Deletes the whole history when it is disabled, else the entries older than [maxAge] days. */
    suspend fun clearPushHistory(disabled: Boolean, maxAge: Int) {
        val db = getWritableDb() ?: return
        onScope(null) {
            if (disabled) {
                // A negative maxAge with history enabled deletes nothing.
                db.delete("_push_history", null, null)
            } else if (maxAge >= 0) {
                // The cutoff is now minus maxAge days as text, and 24L keeps the product in Long;
                // in Int, the milliseconds of 25 days already pass 2^31. With maxAge 30, rows
                // whose sortDate sorts before the moment 30 days ago are removed.
                val limit = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(Date(System.currentTimeMillis() - maxAge * 24L * 60 * 60 * 1000))
                db.delete("_push_history", "sortDate < ?", arrayOf(limit))
            }
        }
        // Announced after the delete, even when no row matched.
        checkAll(listOf("_push_history"))
    }

    fun setPushHistoryQueries(queries: Map<String, Table.Query>?) {
        // Null clears all queries, and pushHistoryQuery then returns empty lists.
        pushHistoryQueries = queries ?: emptyMap()
    }

    /** Runs one of the push history queries that the context defines. */
    suspend fun pushHistoryQuery(queryName: String, params: Array<String>?): List<JSON> {
        val query = pushHistoryQueries[queryName] ?: return emptyList()
        val db = getReadableDb() ?: return emptyList()
        return onScope(null) {
            // A custom SQL text takes precedence over the query's where, order and limit parts;
            // the params go to whichever form runs.
            try {
                (query.custom?.let { db.rawQuery(it, params) }
                    ?: db.query("_push_history", null, query.where, params, null, null, query.order, query.limit)).use { c ->
                    val rows = mutableListOf<JSON>()
                    while (c.moveToNext()) rows.add(getJSONObjectFromRow(c))
                    rows
                }
            } catch (e: Exception) {
                Logger.e(e, "Error during push history query")
                emptyList()
            }
        }
    }

    suspend fun getPushPayloadById(id: String): String? {
        val db = getReadableDb() ?: return null
        return onScope(null) {
            db.query("_push_history", arrayOf("payload"), "id = ?", arrayOf(id), null, null, null).use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
        }
    }

    // ---- meta: table hashes, sources and their update times

    private suspend fun readMeta(url: String, column: String): String? {
        // Every meta read goes through the writable handle of the internal database.
        val db = getWritableInternalDb() ?: return null
        return onScope(null) {
            db.query("meta", arrayOf(column), "url = ?", arrayOf(url), null, null, null).use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
        }
    }

    /**
     * Runs with the caller's handle on its update scope, so the check sees rows written earlier on
     * that connection in the same transaction.
     */
    suspend fun metaTableExists(url: String, writableDb: SQLiteDatabase, scope: CoroutineScope): Boolean = onScope(scope) {
        writableDb.query("meta", arrayOf("url"), "url = ?", arrayOf(url), null, null, null).use { it.moveToFirst() }
    }

    /**
     * A missing row gives null, which never equals the non-null hash, so an unknown entry is never
     * up to date.
     */
    suspend fun isUpToDate(name: String, hash: String): Boolean = readMeta(name, "hash") == hash

    suspend fun updateHash(url: String, hash: String?) {
        val db = getWritableInternalDb() ?: return
        onScope(null) {
            val values = ContentValues()
            values.put("hash", hash)
            // An update only; with no meta row for url nothing is written.
            db.update("meta", values, "url = ?", arrayOf(url))
        }
    }

    /**
     * A missing or non-numeric value reads as 0.
     */
    suspend fun getSourceLastUpdate(name: String): Long = readMeta(name, "sourceLastUpdate")?.toLongOrNull() ?: 0L

    suspend fun updateLastUpdate(name: String) {
        val db = getWritableInternalDb() ?: return
        onScope(null) { setLastUpdateBlock(db, name, Date().time) }
    }

    suspend fun clearLastUpdate(name: String) {
        val db = getWritableInternalDb() ?: return
        clearLastUpdate(name, db, executeSqlScope)
    }

    suspend fun clearLastUpdate(tableUrl: String, writableInternalDb: SQLiteDatabase, scope: CoroutineScope) {
        // Writes 0, the same value that getSourceLastUpdate returns for a missing row.
        onScope(scope) { setLastUpdateBlock(writableInternalDb, tableUrl, 0) }
    }

    suspend fun getListTimeStamp(name: String): String? = readMeta(name, "sourceTimeStamp")

    suspend fun updateTimeStamp(name: String, timeStamp: String?) {
        val db = getWritableInternalDb() ?: return
        onScope(null) { de.syreren.database.updateTimeStamp(db, name, timeStamp) }
    }

    // ---- lists (layouts, templates, ...) by list type

    private fun listTable(type: Int): String = LIST_TABLES[type] ?: throw IllegalArgumentException("Unknown list type $type")

    suspend fun writeListEntries(type: Int, entries: Map<String, ByteArray?>, hash: String?, db: SQLiteDatabase? = null, scope: CoroutineScope? = null) {
        val writableDb = db ?: getWritableInternalDb() ?: return
        // listTable runs inside the block, so an unknown type throws on the SQL thread and reaches
        // the caller through withContext.
        onScope(scope) { de.syreren.database.writeListEntries(hash, listTable(type), writableDb, entries) }
    }

    suspend fun getListEntry(type: Int, name: String): ByteArray? {
        val db = getWritableInternalDb() ?: return null
        return onScope(null) {
            db.query(listTable(type), arrayOf("data"), "name = ?", arrayOf(name), null, null, null).use { c ->
                if (c.moveToFirst()) c.getBlob(0) else null
            }
        }
    }

    suspend fun getListEntryLike(type: Int, pattern: String): List<ListLikeResult> {
        val db = getWritableInternalDb() ?: return emptyList()
        return onScope(null) {
            db.query(listTable(type), arrayOf("name", "data"), "name LIKE ?", arrayOf(pattern), null, null, null).use { c ->
                val result = mutableListOf<ListLikeResult>()
                while (c.moveToNext()) result.add(ListLikeResult(c.getString(0), c.getBlob(1)))
                result
            }
        }
    }

    /**
     * % matches every name, so the data of all entries is read just to collect their names.
     */
    suspend fun getListNames(type: Int): Set<String> = getListEntryLike(type, "%").map { it.name }.toSet()

    /**
     * List hashes sit in meta under the list table's name; type 0 reads the row with url _layouts.
     */
    suspend fun getListHash(type: Int): String? = readMeta(listTable(type), "hash")

    suspend fun removeListHash(type: Int) {
        val db = getWritableInternalDb() ?: return
        onScope(null) { removeListHashBlock(db, listTable(type)) }
    }

    // ---- assets

    suspend fun getAssetHash(url: String): String? {
        val db = getWritableInternalDb() ?: return null
        return onScope(null) {
            db.query("_assets", arrayOf("hash"), "url = ?", arrayOf(url), null, null, null).use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
        }
    }

    suspend fun isAssetUpToDate(name: String, hash: String): Boolean = getAssetHash(name) == hash

    suspend fun updateAssetHash(name: String, hash: String?) {
        val db = getWritableInternalDb() ?: return
        onScope(null) { updateAssetHashBlock(name, hash, this, db) }
    }

    suspend fun deleteAssetHash(name: String) {
        val db = getWritableInternalDb() ?: return
        onScope(null) { DeleteAssetHashBlock(db, name)() }
    }

    // ---- update transactions: both run on the single thread of the returned scope

    suspend fun beginInternalUpdateTransaction(): Pair<SQLiteDatabase?, CoroutineScope> {
        // The handle may be null and is passed on anyway. The caller must hand the returned scope
        // to the later calls so every statement runs on the thread that began the transaction.
        val db = getWritableInternalDb()
        onScope(updateScope) { de.syreren.database.beginInternalUpdateTransaction(db) }
        return db to updateScope
    }

    suspend fun beginExternalUpdateTransaction(scope: CoroutineScope): SQLiteDatabase? {
        val db = getWritableDb()
        // Runs on the scope passed in, normally the one from beginInternalUpdateTransaction, so
        // one thread holds both transactions.
        onScope(scope) { de.syreren.database.beginExternalUpdateTransaction(db) }
        return db
    }

    suspend fun commitUpdateTransaction(db: SQLiteDatabase, scope: CoroutineScope) {
        onScope(scope) { CommitUpdateTransactionBlock(db)() }
    }

    suspend fun rollbackUpdateTransaction(db: SQLiteDatabase, scope: CoroutineScope) {
        onScope(scope) { rollbackUpdateTransactionBlock(db) }
    }

    class ListLikeResult(val name: String, val data: ByteArray)

    /** A listener of a table's query, told when the query's result changed. */
    class QueryListener(
        val tableName: String,
        private val database: Database,
        val queryName: String,
        private val queryParams: Array<String>?,
        private val activity: WeakReference<Activity>?,
        val listener: WeakReference<suspend () -> Boolean>,
        private val locationNeeded: () -> Unit,
        private val emptyLocation: () -> Unit
    ) {
        /**
         * Starts null, so the first inform calls the listener unless the hash itself is null.
         */
        private var lastHash: String? = null

        internal suspend fun inform() {
            // Once the activity has been collected, no query runs and the listener is not called.
            if (activity?.get() == null) return
            val db = database.getReadableDb() ?: return
            // Runs in the caller's coroutine, not on executeSqlScope; an unknown table ends the
            // call without a result.
            val rows = (tables + internalTables)[tableName]?.query(db, queryName, queryParams ?: arrayOf(), locationNeeded, emptyLocation) ?: return
            val hash = JSON.CREATOR.hashJsonList(rows)
            // Only a changed hash calls the listener; the Boolean it returns is not used.
            if (hash != lastHash) {
                lastHash = hash
                // A collected listener is skipped, but the new hash is kept anyway.
                listener.get()?.invoke()
            }
        }
    }

    /**
     * Shared by every instance and by QueryListener, which reads the table maps without a Database
     * reference.
     */
    companion object {
        /** Content tables by name. */
        var tables: Map<String, Table> = emptyMap()
        /** Table names by the name of their update entry. */
        var urlsToTables: Map<String, String> = emptyMap()
        var internalTables: Map<String, Table> = emptyMap()
        var waitingQueries: Map<String, List<Table.QueryKey>> = emptyMap()
        var waitingQuerylisteners: Map<Table.QueryKey, WeakReference<() -> Unit>> = emptyMap()
        var globalQueryListeners: Map<String, List<WeakReference<() -> Unit>>> = emptyMap()
        var settingsListeners: Map<String, List<WeakReference<suspend () -> Unit>>> = emptyMap()
        var queryListeners: Map<String, List<QueryListener>> = emptyMap()
        /**
         * A single-thread dispatcher: blocks switched onto it run one at a time.
         */
        val internalLock: CoroutineContext = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
        val distanceLiveData = MutableLiveData<TableUpdate>()
        val settingsLiveData = MutableLiveData<TableUpdate>()

        /**
         * The keys are list types; 10 has no entry, so listTable throws for it.
         */
        private val LIST_TABLES = mapOf(
            0 to "_layouts", 1 to "_templates", 2 to "_beacons", 3 to "_layer_style",
            4 to "_layer_style_conditions", 5 to "_translations", 6 to "_events",
            7 to "_startConfigs", 8 to "_configs", 9 to "_styles", 11 to "_views"
        )
        /**
         * Captures the word after FROM, JOIN, INTO or UPDATE, skipping one opening backtick, quote
         * or bracket; SELECT * FROM `items` JOIN tags gives items and tags.
         */
        private val TABLE_REGEX = Regex("""\b(?:from|join|into|update)\s+[`"\[]?(\w+)""", RegexOption.IGNORE_CASE)

        /** The tables that an SQL text reads or writes; "_distance" when it calls distance(). */
        fun getTables(sql: String): List<String> {
            // A set drops repeats, so a table named twice is listed once.
            val names = TABLE_REGEX.findAll(sql).map { it.groupValues[1] }.toMutableSet()
            // Matched regardless of case, so DISTANCE( counts as well.
            if (sql.contains("distance(", true)) names.add("_distance")
            return names.toList()
        }

        suspend fun registerSettingsListener(settingName: String, listener: suspend () -> Unit) =
            de.syreren.database.registerSettingsListener(settingName, listener)

        suspend fun unregisterSettingsListener(settingName: String, listener: suspend () -> Unit) =
            de.syreren.database.unregisterSettingsListener(settingName, listener)
    }
}

/** Reads the next page of [iterator]'s query; a short page ends the paging. */
internal suspend fun fetchNext(database: Database, table: Table, queryName: String, queryParams: Array<String>?, limit: Int, iterator: IterableLiveDataIterator): List<JSON> {
    // skip advances even when the database cannot be opened. hasNext is true only for a full page:
    // with limit 20, 20 rows lead to a next call that skips 20, while 7 rows end the paging. A
    // limit below 1 ends the paging after one call.
    val db = database.getReadableDb()
    val rows = if (db == null) null else
        table.query(db, queryName, queryParams ?: arrayOf(), limit, iterator.skip, database.locationNeeded, database.emptyLocation)
    iterator.skip += limit
    iterator.hasNext = limit > 0 && rows != null && rows.size >= limit
    return rows ?: emptyList()
}
