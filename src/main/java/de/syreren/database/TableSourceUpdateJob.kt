/*
 * Fetches a table source's JSON over the network and writes it into the local database. The
 * constructor turns the source's request and update settings into NetworkOptions, a JSON path and
 * an update type, and marks the job cancelled when the source cannot be fetched. run checks
 * cancellation, Wi-Fi and foreground state, adds conditional request headers from the stored
 * timestamp, then fetches either through an asynchronous callback or synchronously. Both fetch
 * paths end in handleDataResponse, which inserts the data, stores timestamps, reports through
 * restart and callback, and can schedule a later restart. The cancelled flag is only read and
 * written inside the single-thread lock context.
 */
package de.syreren.database

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.JsonReader
import android.util.JsonToken
import de.syreren.BackendService
import de.syreren.ReplaceHelperLite
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.SystemHelper
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Objects of this class are used to run the actual update of a table source. While it does not hold object's lifecycle
 * it does contain the logic and runs off the update.
 **/
class TableSourceUpdateJob
{
    private val context: Context

    private val backendService: BackendService

    // Scope on the single lockExecutor thread; the constructor uses it to launch cancel(), because
    // a constructor cannot call a suspend function.
    private val lockScope: CoroutineScope

    // cancel and isCancelled switch into this context, so every access to the cancelled flag runs
    // on the one lock thread.
    private val lock: CoroutineContext

    // Set to true by cancel and never reset here, so a cancelled job stays cancelled; run and
    // handleDataResponse return false once it is set.
    private var cancelled: Boolean = false

    internal val database: Database

    private val networkManager: NetworkManager

    private val options: NetworkOptions

    // Receives true after a successful or unchanged load and after an expiry delay, and false
    // after a failed insert or exception.
    internal val restart: (Boolean) -> Unit

    // Awaited right after restart with the same outcome value.
    internal val callback: suspend (Boolean) -> Unit

    // Segments of dataQuery used to walk into the JSON before inserting. Trailing empty segments
    // are dropped, so "data.items." gives ["data","items"], while "." gives an empty array.
    internal val queryArray: Array<String>

    // Update type passed to insertIntoTable; a null value falls back to TYPE_REPLACE there.
    internal var type: Int? = null

    // Pending delayed restart scheduled from a response's expiry; it is cancelled when the next
    // response arrives.
    private var job: Job? = null

    internal val name: String

    constructor(context: Context, backendService: BackendService, database: Database, name: String, source: TableSource, networkManager: NetworkManager, restart: (Boolean) -> Unit, callback: suspend (Boolean) -> Unit, first: Boolean = false)
    {
        this.backendService = backendService
        this.context = context
        this.database = database
        this.restart = restart
        this.callback = callback
        this.name = name
        this.networkManager = networkManager

        // lockExecutor belongs to the companion, so every job shares the same single lock thread.
        val lockContext = lockExecutor
        lockScope = CoroutineScope(lockContext.asCoroutineDispatcher())
        this.lock = lockScope.coroutineContext

        val update = source.update
        val request = source.request
        // Without a request there is nothing to fetch: the options get an empty URL and the job
        // cancels itself.
        if(request == null) {
            options = NetworkOptions("")
            queryArray = emptyArray()
            lockScope.launch { cancel() }
        }
        else if(update != null) {
            val durations = update.durations
            val currentDurationId = update.currentDuration
            val url = request.url?.let { ReplaceHelperLite.replaceInString(context, it, true, false) }
            queryArray = source.dataQuery?.takeIf { it.isNotEmpty() }?.split(".")?.run { this.slice(0..this.indexOfLast { it.isNotEmpty() }) }?.toTypedArray() ?: arrayOf()

            // The current polling duration is looked up in the durations map by its id; a missing
            // id or entry yields null and leads to the cancelling branch at the bottom.
            val currentDuration = if(currentDurationId != null) durations?.get(currentDurationId) else null
            // Polling is configured only for a positive duration and a non-empty resolved URL;
            // anything else falls through to the cancelling branch.
            if(update.type == TableSource.SourceUpdate.TYPE_POLLING && currentDurationId != null && currentDuration != null && currentDuration > 0 && url != null && url.isNotEmpty()) {
                this.options = NetworkOptions(url)
                // The start-up timeout applies only to the first run; later runs have no timeout
                // set here.
                this.options.timeout = if(first) request.timeoutDuringStart else null
                this.options.addUpdateHeaders = false
                this.options.ignoreCache = true
                this.options.addMosHeaders = request.appendMosHeader
                this.options.headers = request.header
                this.options.additionalHeaders = request.additionalHeaders
                // A missing user-setting header cancels the job, but the options are still
                // completed.
                if(!headersReady(this.options.additionalHeaders, this.context)) {
                    lockScope.launch { cancel() }
                }
                when(request.method) {
                    TableSource.SourceRequest.METHOD_GET -> { this.options.method = "GET" }
                    TableSource.SourceRequest.METHOD_POST -> { this.options.method = "POST" }
                    TableSource.SourceRequest.METHOD_PUT -> { this.options.method = "PUT" }
                }
                this.type = source.type
                // Delta handling starts when the source is a delta type or lists delta times.
                // delta is the number of whole minutes since the last stored update.
                if((source.type != null && source.type == TableSource.TYPE_DELTA) || !source.deltaTimes.isEmpty()) {
                    val last = runBlocking { database.getSourceLastUpdate(name) }
                    val delta = (Date().time - last) / 60000

                    var dT = -1
                    // Picks the first delta time larger than the elapsed minutes. For example,
                    // with 12 minutes elapsed and deltaTimes [5, 15, 60], dT becomes 15; if no
                    // entry is larger, dT stays -1.
                    for (deltaTime in source.deltaTimes) {
                        if(delta < deltaTime) {
                            dT = deltaTime
                            break
                        }
                    }
                    // A last update of 0 means the table was never loaded, so a full
                    // insert-or-update is forced even when a delta time matched.
                    if(last == 0L) {
                        this.type = TableSource.TYPE_INSERT_OR_UPDATE
                        dT = -1
                    }
                    if(dT != -1) {
                        this.type = TableSource.TYPE_DELTA
                        val builder = StringBuilder(this.options.url ?: "")
                        // Inserts "dT." four characters before the end of the URL, so "list.json"
                        // with dT 15 becomes "list.15.json".
                        builder.insert(url.length - 4, "$dT.")
                        this.options.url = builder.toString()
                    }
                    else {
                        this.type = TableSource.TYPE_INSERT_OR_UPDATE
                    }
                }
            } else {
                this.options = NetworkOptions("")
                lockScope.launch { cancel() }
            }
        } else {
            // Sources without update settings are loaded once with their request settings. No
            // polling check or start-up timeout applies, and type is copied unchanged.
            val url = request.url?.let { ReplaceHelperLite.replaceInString(context, it, true, false) }
            queryArray = source.dataQuery?.takeIf { it.isNotEmpty() }?.split(".")?.run { this.slice(0..this.indexOfLast { it.isNotEmpty() }) }?.toTypedArray() ?: arrayOf()
            if(url != null) {
                this.options = NetworkOptions(url)
                this.options.addUpdateHeaders = false
                this.options.ignoreCache = true
                this.options.addMosHeaders = request.appendMosHeader
                this.options.headers = request.header
                this.options.additionalHeaders = request.additionalHeaders
                if(!headersReady(this.options.additionalHeaders, this.context)) {
                    lockScope.launch { cancel() }
                }
                when(request.method) {
                    TableSource.SourceRequest.METHOD_GET -> { this.options.method = "GET" }
                    TableSource.SourceRequest.METHOD_POST -> { this.options.method = "POST" }
                    TableSource.SourceRequest.METHOD_PUT -> { this.options.method = "PUT" }
                }
                this.type = source.type
            } else {
                this.options = NetworkOptions("")
                lockScope.launch { cancel() }
            }
        }
    }

    suspend fun cancel()
    {
        withContext(lock) {
            cancelled = true
        }
    }

    private suspend fun isCancelled(): Boolean
    {
        return withContext(lock) {
            cancelled
        }
    }

    /**
     * This function actually runs the job. It returns a boolean indicating whether everything went fine (true) or needs further investigation (false).
     * @param progressCallback Callback Function, showing progress to completion.
     */
    suspend fun run(progressCallback: ((Float) -> Unit)? = null, required: Boolean = false): Boolean {
        // A cancelled job does no network work and reports false.
        if(isCancelled()) return false

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // isNetwork is true only for a Wi-Fi transport. The older activeNetworkInfo is consulted
        // only when there is no active Network object.
        val nw = connectivityManager.activeNetwork
        val isNetwork = if (nw != null) {
            val actNw = connectivityManager.getNetworkCapabilities(nw)
            when {
                actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                else -> false
            }
        } else {
            connectivityManager.activeNetworkInfo?.run {
                when(type) {
                    ConnectivityManager.TYPE_WIFI -> {
                        connectivityManager.activeNetworkInfo?.isConnected ?: false
                    }
                    else -> false
                }
            } ?: false
        }

        val isForeground = backendService.isAppInForeground()
        val lastUpdated = database.getSourceLastUpdate(name)

        // When there is no Wi-Fi, the app is in the background and the table has been loaded
        // before, the fetch is skipped and reported as fine.
        if(!isNetwork && !isForeground && lastUpdated != 0L) {
            return true
        }

        // The stored timestamp has the form "lastModified@@etag", as written by
        // handleDataResponse; the split limit of 2 keeps any later "@@" inside the ETag part.
        val ts = database.getListTimeStamp(name)
        if(ts != null) {
            val split = ts.split("@@".toRegex(), 2).toTypedArray()
            // The headers are copied into a mutable map, so the source's header map is not
            // modified, and the copy is stored back on the options.
            val headers = options.headers?.toMutableMap() ?: HashMap()
            options.headers = headers
            // Only values shaped like an HTTP date are sent as If-Modified-Since; any second part
            // is sent as If-None-Match.
            if(split[0].matches("[A-Z][a-z]+, [0-9]+ [A-Z][a-z]+ [0-9]+ [0-9]+:[0-9]+:[0-9]+ GMT".toRegex())) {
                headers["If-Modified-Since"] = split[0]
            }
            if(split.size > 1) {
                headers["If-None-Match"] = split[1]
            }
        }
        // In non-required mode the request is only dispatched. The true return value does not mean
        // the data was stored; the outcome arrives later through handleDataResponse, restart and
        // callback.
        if(!required) {
            networkManager.getData(options, object: NetworkManager.DataCallback()
            {
                override suspend fun gotData(
                    data: ByteArray?,
                    encoding: String?,
                    mime: String?,
                    expires: Date?,
                    statusCode: Int,
                    headers: Map<String, String>?,
                    expiresIn: Long?
                ) {
                    handleDataResponse(data, statusCode, headers, expiresIn)
                }

                override fun wantProgress(): Boolean {
                    return progressCallback != null
                }

                override suspend fun progress(progress: Float) {
                    progressCallback?.invoke(progress)
                }
            })
            return true
        }
        // The synchronous fetch always runs without a timeout, and the configured timeout is
        // restored afterwards for later runs.
        val timeout = options.timeout
        options.timeout = null
        val response = networkManager.getDataSynchronous(options, progressCallback)
        options.timeout = timeout
        // A missing response returns false without calling restart or callback.
        if(response == null) return false
        val dat = response.content
        val stat = response.meta.statusCode
        val head = response.meta.headers
        // The expiry is converted from an absolute time into the milliseconds remaining, which
        // handleDataResponse uses to schedule a delayed restart.
        val validFor = response.meta.validUntil - System.currentTimeMillis()
        return handleDataResponse(dat, stat, head, validFor)
    }

    // Parses and stores a response, then reports the result through restart and callback and
    // returns it. A 304 only refreshes the last-update time. A non-delta response, or a delta
    // response whose X-Full header is not "false", is walked along queryArray before inserting. A
    // delta response marked as not full is inserted from the top of the document.
    suspend fun handleDataResponse(data: ByteArray?, statusCode: Int, headers: Map<String, String>?, expiresIn: Long?): Boolean
    {
        // A status code of 0 clears the timeout on the shared options, so every later request runs
        // without it.
        if(statusCode == 0) {
            options.timeout = null
        }
        // Dropping the previous delayed restart keeps at most one pending restart per job.
        job?.cancel()
        job = null
        if(isCancelled()) return false
        val ret = withContext(Dispatchers.IO) {
            if(isCancelled()) return@withContext false
            if(statusCode != 304) {
                val fullData = headers?.get("X-Full") ?: "false"

                // A missing X-Full header counts as "false", so a delta response without it takes
                // the delta branch at the bottom.
                if(type != TableSource.TYPE_DELTA || fullData != "false") {
                    if(fullData == "true") {
                        // X-Full "true" switches this job's type to replace for this and every
                        // later response.
                        type = TableSource.TYPE_REPLACE
                    }

                    try {
                        // Null or empty data skips the insert but still stores timestamps and
                        // reports success.
                        if(data != null) {
                            if(data.isNotEmpty()) {
                                val reader = JsonReader(InputStreamReader(ByteArrayInputStream(data, 0, data.size)))

                                reader.isLenient = true

                                // Go to the data
                                suspendCoroutine { cont ->
                                    de.syreren.utils.Executors.ioExecutors.execute {
                                        try {
                                            queryArray.forEach {
                                                if(reader.hasNext()) {
                                                    if(reader.peek() == JsonToken.BEGIN_OBJECT) {
                                                        reader.beginObject()

                                                        while (reader.hasNext()) {
                                                            // If no name matches, the loop ends at the end of
                                                            // the object without an error, and the insert reads
                                                            // from that position.
                                                            if(reader.nextName() == it) break
                                                            reader.skipValue()
                                                        }
                                                    } else if(reader.peek() == JsonToken.BEGIN_ARRAY) {
                                                        reader.beginArray()
                                                        var i = it.toInt()
                                                        while (i > 0) {
                                                            --i
                                                            reader.skipValue()
                                                        }
                                                    }
                                                }
                                            }
                                            cont.resume(Unit)
                                        } catch (e: Exception) {
                                            cont.resumeWithException(e)
                                        }
                                    }
                                }

                                // Delta jobs insert their data as insert-or-update on this path;
                                // other types are passed through, and null becomes replace.
                                val status = if(type == TableSource.TYPE_DELTA) database.insertIntoTable(name, reader, TableSource.TYPE_INSERT_OR_UPDATE) else database.insertIntoTable(name, reader, type ?: TableSource.TYPE_REPLACE)
                                // Closing the reader is handed to the I/O executor and not
                                // awaited.
                                de.syreren.utils.Executors.ioExecutors.execute {
                                    reader.close()
                                }
                                if(!status.success) {
                                    restart(false)
                                    callback(false)
                                    return@withContext false
                                }
                                // After a successful insert, every table the insert touched is
                                // checked.
                                database.checkAll(status.affectedTables)
                            }
                        }

                        // Header names are matched case-insensitively. Last-Modified and ETag are
                        // stored as "value@@etag", which run later splits into conditional
                        // headers; without Last-Modified, no timestamp is written.
                        val lastModified = headers?.keys?.firstOrNull { it.lowercase(Locale.ENGLISH) == "last-modified" }
                        val eTag = headers?.keys?.firstOrNull { it.lowercase(Locale.ENGLISH) == "etag" }
                        if(lastModified != null) {
                            database.updateTimeStamp(name, if(eTag != null) headers!![lastModified] + "@@" + headers[eTag] else headers!![lastModified])
                        }
                        database.updateLastUpdate(name)
                        restart(true)
                        callback(true)
                        return@withContext true
                    } catch (e: Exception) {
                        restart(false)
                        callback(false)
                        return@withContext false
                    }
                }

                try {
                    // Null data becomes an empty stream here, so the insert sees an empty document
                    // rather than a null reader.
                    val reader = JsonReader(InputStreamReader(ByteArrayInputStream(data, 0, data?.size ?: 0)))

                    reader.isLenient = true

                    // On this path type is still TYPE_DELTA and is passed through as such.
                    val status = database.insertIntoTable(name, reader, type ?: TableSource.TYPE_REPLACE)
                    de.syreren.utils.Executors.ioExecutors.execute {
                        try {
                            reader.close()
                        } catch (e: Throwable) {
                            // Closing failures are ignored
                        }
                    }
                    if(!status.success) {
                        restart(false)
                        callback(false)
                        return@withContext false
                    }

                    database.checkAll(status.affectedTables)

                    // Only this delta path refreshes the table's live data after the insert.
                    Database.tables[name]?.setLiveData()

                    val lastModified = headers?.keys?.firstOrNull { it.lowercase(Locale.ENGLISH) == "last-modified" }
                    val eTag = headers?.keys?.firstOrNull { it.lowercase(Locale.ENGLISH) == "etag" }
                    if(lastModified != null) {
                        database.updateTimeStamp(name, if(eTag != null) headers!![lastModified] + "@@" + headers[eTag] else headers!![lastModified])
                    }
                    database.updateLastUpdate(name)
                    restart(true)
                    callback(true)
                    return@withContext true
                } catch (e: Exception) {
                    restart(false)
                    callback(false)
                    return@withContext false
                }
            }
            // Reached only for 304: nothing is parsed, and only the last-update time is refreshed.
            database.updateLastUpdate(name)
            restart(true)
            callback(true)
            return@withContext true
        }
        // A positive expiry schedules restart(true) after that many milliseconds. Nothing is
        // scheduled when there is no list manager or scope, or when the expiry is not positive.
        if(expiresIn != null && expiresIn > 0) job = networkManager.getListManager()?.scope?.launch {
            delay(expiresIn)
            restart(true)
        }
        return ret
    }

    companion object
    {
        // A single thread serialises every job's access to its cancelled flag.
        private val lockExecutor = Executors.newFixedThreadPool(1)

        // Returns false as soon as any header of type "usersetting" (in any letter case) has no
        // stored shared-preference string under its key. A null list, entries with a null key or
        // type, and other header types all pass.
        private fun headersReady(additionalHeaders: List<NetworkOptions.AdditionalHeader>?, context: Context): Boolean
        {
            if(additionalHeaders == null) return true
            for (additionalHeader in additionalHeaders) {
                val element = additionalHeader.key
                val type = additionalHeader.type
                if (element != null && type != null) {
                    when (type.lowercase()) {
                        "usersetting" -> if (SystemHelper.getSharedPrefString(context, element, null) == null) {
                            return false
                        }

                        else -> {
                        }
                    }
                }
            }
            return true
        }
    }
}
