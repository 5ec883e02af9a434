/*
 * Runs the content update of the app. A request to the update url returns list objects with their
 * hashes, plus an update list of database tables and assets. The lists are streamed into temporary
 * files, and each table and asset whose hash changed is downloaded. All of it is written inside
 * one update transaction on two databases, after which the required content is loaded and the
 * asset files are written. The `updating` flag lets only one run proceed at a time, and `job`
 * holds the next scheduled run. `firstNode`, `reset` and the shouldAppend flags decide which list
 * headers addHeaders puts on the next request. Background checks start only after a call of
 * startCheckingForUpdates with appStart set.
 */
package de.syreren.database

import android.content.Context
import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import android.webkit.URLUtil
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.layers.LayoutStore
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jws
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Jwks
import io.jsonwebtoken.security.PublicJwk
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.security.PublicKey
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.sqlite.database.sqlite.SQLiteDatabase

/**
 * Takes one store per list kind, so each parsed list file goes to its own store. The context is
 * held weakly: once it is collected, readJson, prepareAssetUpdate, getDeletedAssets and
 * deleteOldAssets fall back to null, an empty set or false.
 */
class ListManager(
    private val networkManager: NetworkManager,
    private val database: Database,
    private val layoutStore: LayoutStore,
    private val templateStore: TemplateStore,
    private val layerStyleStore: LayerStyleStore,
    private val translationStore: TranslationStore,
    private val beaconStore: BeaconStore,
    private val eventStore: EventStore,
    private val startConfigStore: StartConfigStore,
    private val viewStore: ViewStore,
    private val configStore: ConfigStore,
    private val styleStore: StyleStore,
    val scope: CoroutineScope,
    private val ctx: WeakReference<Context>
) {
    /**
     * While this is null, startCheckingForUpdates starts nothing and update returns a fatal error
     * with code 1. checkSignature also requires the signature's "url" claim to equal this value.
     */
    var updateUrl: String? = null
        private set
    /**
     * Prepended to a table or asset url that URLUtil does not accept as a full url, in
     * prepareDatabaseUpdate and prepareAssetUpdate.
     */
    var baseUrl: String? = null
        private set
    var updateErrorBehavior: String? = null
    /**
     * Called whenever checkSignature fails during a run with the licence check, whether or not the
     * run then stops.
     */
    var invalidSignatureCallback: (() -> Unit)? = null
    /**
     * When true, a failed signature check ends the run with a fatal error, code 7, before anything
     * is parsed. When false, the update goes on after the callback.
     */
    var stopOnInvalidSignature: Boolean = false

    /**
     * Delay in milliseconds before the next background run is scheduled. The default is one
     * minute.
     */
    private var updateInterval = 60 * 1000L
    /**
     * Set by compareAndSet at the start of a run and cleared in its finally block. A second caller
     * does not wait; it gets ERROR_NORMAL with code 1 at once.
     */
    private val updating = AtomicBoolean(false)
    /**
     * A context backed by one thread, so calls of addHeaders run one after another. Reading and
     * clearing the shouldAppend flags cannot interleave between two requests.
     */
    private val lock =
        CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher()).coroutineContext
    /**
     * Becomes true after the first synchronous app start run. Until then, background requests to
     * startCheckingForUpdates do nothing.
     */
    private var startCheckingRan = false
    /**
     * While true, the next addHeaders call recomputes every shouldAppend flag from the stored list
     * hashes and sets this back to false.
     */
    var firstNode: Boolean = true

    /**
     * Each flag is set by addHeaders and cleared once its header has been added. Each list header
     * is therefore sent on one request only, until firstNode is set again.
     */
    var shouldAppendLayout = false
    var shouldAppendTemplate = false
    var shouldAppendBeacon = false
    var shouldAppendLayerStyles = false
    var shouldAppendLayerStyleConditions = false
    var shouldAppendTranslations = false
    var shouldAppendEvents = false
    var shouldAppendStartConfigs = false
    var shouldAppendViews = false
    var shouldAppendContext = false
    var shouldAppendStyles = false

    /**
     * Listeners are held only weakly. A listener no longer referenced elsewhere can be collected,
     * after which it is silently skipped.
     */
    private var updateAvailableListeners = listOf<WeakReference<suspend () -> Unit?>>()

    /**
     * The background run or the scheduled delayed run. Each call of startCheckingForUpdates
     * cancels it first, so at most one chain of periodic runs is kept.
     */
    private var job: Job? = null
    /**
     * The licence key is cached after its first successful fetch. Any failed fetch or failed
     * verification sets this back to null, so the next check fetches the key again.
     */
    private var cachedJwks: PublicJwk<*>? = null

    private var lastActive: Long = 0
    private var liveUpdates = false

    fun setUpdateUrl(url: String?) {
        updateUrl = url
    }

    fun setBaseUrl(url: String?) {
        baseUrl = url
    }

    /**
     * The interval is given in seconds; for example, 30 becomes 30000 milliseconds.
     */
    fun setUpdateInterval(interval: Int) {
        this.updateInterval = (interval * 1000).toLong()
    }

    /**
     * When true, the next recomputation in addHeaders requests every list, whatever hashes are
     * stored. It is cleared right after that recomputation.
     */
    private var reset: Boolean = false
    /**
     * Set to the useDelta value of a successful checked run. wasActive then starts one full
     * background check and clears it.
     */
    private var usedDelta = false

    /**
     * Makes the next request recompute its list headers. With reset true, all lists are requested;
     * otherwise only those with no stored hash.
     */
    fun resetFirstNode(reset: Boolean = false) {
        firstNode = true
        this.reset = reset
    }

    // With appStart set, the update runs synchronously and its result is returned;
    // otherwise a background check is started once the initial check has run.
    fun startCheckingForUpdates(
        appStart: Boolean,
        withAssets: Boolean = false,
        callBack: ((Int, Int, Int) -> Unit)? = null,
        singleRequest: Boolean = false,
        updateFromBundle: List<UpdateFile>? = null,
        progressListener: ((String, Int, Int) -> Unit)? = null
    ): UpdateError {
        // The splash screen's listener takes a message, the progress and its maximum; the phase
        // passed as third value to callBack is not shown there.
        val progress = callBack ?: progressListener?.let { listener ->
            { value: Int, max: Int, _: Int -> listener("", value, max) }
        }
        // Any pending background or scheduled run is cancelled before a new one is started.
        job?.cancel()
        job = null

        if (updateUrl != null) {
            if (appStart) {
                // runBlocking holds the calling thread until the whole run, downloads and database
                // writes included, has finished.
                val result = runBlocking {
                    // This run passes appStart true, so it schedules no follow-up run; periodic
                    // checking only starts with a later background call.
                    updateRunnable(
                        checkForLicense = true,
                        appStart = true,
                        isFirstStart = withAssets,
                        callBack = progress,
                        useDelta = true,
                        checkDelta = true,
                        didPreload = singleRequest,
                        preloadDatabaseUpdateFiles = updateFromBundle
                    )() as UpdateError
                }
                // The background branch below launches only after this flag is set, so a call with
                // appStart false before any call with appStart true starts nothing.
                startCheckingRan = true
                // The result of the start run is returned to the caller unchanged, including fatal
                // errors.
                return result
            }
            if (startCheckingRan) {
                // This run passes appStart false. When it ends, it schedules the next run after
                // updateInterval, which keeps the periodic chain going.
                job = scope.launch {
                    updateRunnable(
                        checkForLicense = false,
                        isFirstStart = withAssets,
                        callBack = progress
                    )()
                }
            }
        }

        // Returned for a missing update url and for background starts alike, since the background
        // result is not awaited.
        return UpdateError(UpdateError.ERROR_NONE, "", 0)
    }

    /**
     * Builds one update run: the `_update` request (its list headers come from [addHeaders]), the
     * licence check of its signature when asked for, the download of the tables and assets of the
     * answer whose hash changed, and [applyUpdates]. A run that is not part of the app start
     * schedules the next one after [updateInterval], which makes the periodic update.
     */
    fun updateRunnable(
        checkForLicense: Boolean = false,
        afterError: Boolean = false,
        appStart: Boolean = false,
        isFirstStart: Boolean = false,
        callBack: ((Int, Int, Int) -> Unit)? = null,
        useDelta: Boolean = false,
        checkDelta: Boolean = false,
        didPreload: Boolean = false,
        preloadDatabaseUpdateFiles: List<UpdateFile>? = null
    ): suspend () -> UpdateError = {
        val result = if (!updating.compareAndSet(false, true)) {
            // The busy case still reaches the scheduling step below. A run started while another
            // is in progress therefore schedules its own follow-up unless appStart is set.
            UpdateError(UpdateError.ERROR_NORMAL, "An update is already running.", 1)
        } else try {
            update(checkForLicense, afterError, appStart, isFirstStart, callBack, didPreload, preloadDatabaseUpdateFiles)
        } finally {
            // The flag is cleared in finally, so an exception thrown by update does not block all
            // later runs.
            updating.set(false)
        }
        // Tables loaded as deltas during the start are checked in full once the app was active.
        if (checkDelta && result.type == UpdateError.ERROR_NONE) usedDelta = useDelta
        if (!appStart) job = scope.launch { delayedUpdate(this@ListManager, updateInterval) }
        result
    }

    private suspend fun update(
        checkForLicense: Boolean,
        afterError: Boolean,
        appStart: Boolean,
        isFirstStart: Boolean,
        callBack: ((Int, Int, Int) -> Unit)?,
        didPreload: Boolean,
        preloadDatabaseUpdateFiles: List<UpdateFile>?
    ): UpdateError {
        // With no url, the run fails as fatal with code 1 and no request is sent.
        val url = updateUrl ?: return UpdateError(UpdateError.ERROR_FATAL, "No update url.", 1)
        val options = NetworkOptions(url)
        options.addUpdateHeaders = true
        options.addSecret = true
        options.ignoreCache = true
        val response = networkManager.getDataSynchronous(options)
        val content = response?.content
        // A missing answer or missing content counts as a normal error with code 2.
        if (response == null || content == null) {
            // After a failed request the lists are asked for again by the next one.
            if (afterError) firstNode = true
            // Nothing has been parsed or written at this point, so stores and databases are
            // untouched.
            return UpdateError(UpdateError.ERROR_NORMAL, "Error while loading the update.", 2)
        }
        if (checkForLicense) {
            // The header is found by a case-insensitive name match; only the value of the first
            // match is used.
            val signature = response.meta.headers?.entries?.firstOrNull { it.key.equals(SIGNATURE_HEADER, true) }?.value
            if (!checkSignature(signature)) {
                invalidSignatureCallback?.invoke()
                if (stopOnInvalidSignature) return UpdateError(UpdateError.ERROR_FATAL, "Invalid signature.", 7)
            }
        }
        // Parsing runs on the IO dispatcher, because readJson and readJsonContext write a
        // temporary file for each list object.
        val (updateList, updateFiles) = withContext(Dispatchers.IO) {
            updateFromReader(JsonReader(InputStreamReader(ByteArrayInputStream(content))))
        }
        // An answer without an update list yields no entries, so no table or asset is downloaded.
        // The deletion sets below stay empty.
        val entries = updateList?.entries ?: emptyList()
        val databaseEntries = entries.filter { it.type == UpdateFile.DATABASE_TYPE }
        val assetEntries = entries.filter { it.type == UpdateFile.ASSET_TYPE }
        val files = updateFiles.toMutableList()
        // The table name is the last path segment of the entry url; for example,
        // "data/tables/users" gives "users". An entry without hash or url is skipped by
        // checkDatabase.
        for (entry in databaseEntries) {
            if (!checkDatabase(entry)) continue
            val name = entry.url?.substringAfterLast("/") ?: continue
            // The first table that fails to download ends the whole run with code 8, before any
            // transaction is opened.
            val file = prepareDatabaseUpdate(entry.url, null)
                ?: return UpdateError(UpdateError.ERROR_NORMAL, "Error while loading table $name.", 8)
            files.add(UpdateFile(UpdateFile.DATABASE_TYPE, name, file, entry.hash))
        }
        // The index and the full asset entry list go to AssetProgressFirstStep together with the
        // callback.
        for ((index, entry) in assetEntries.withIndex()) {
            if (!checkAsset(entry)) continue
            // Each changed asset is downloaded into its own file; the first failure ends the run
            // with code 9.
            val file = prepareAssetUpdate(entry.url, null, AssetProgressFirstStep(callBack, index, assetEntries))
                ?: return UpdateError(UpdateError.ERROR_NORMAL, "Error while loading asset ${entry.url}.", 9)
            files.add(UpdateFile(UpdateFile.ASSET_TYPE, entry.url, file, entry.hash))
        }
        // Tables and assets are removed only when the answer carries its update list.
        val deletedTables = if (updateList == null) emptySet() else
            Database.urlsToTables.keys - databaseEntries.mapNotNull { it.url?.substringAfterLast("/") }.toSet()
        // Every file in the private assets folder whose name is not in the update list is deleted.
        // For example, with only "a.png" listed and a folder holding "a.png" and "b.png", the set
        // is {"b.png"}.
        val deletedAssets = if (updateList == null) emptySet() else
            getDeletedAssets(assetEntries.mapNotNull { it.url?.substringAfterLast("/") })
        // A background run with nothing to write ends here. A start run always goes through
        // applyUpdates, so the required content is loaded on every start.
        if (!appStart && files.isEmpty() && deletedTables.isEmpty() && deletedAssets.isEmpty()) {
            return UpdateError(UpdateError.ERROR_NONE, "", 0)
        }
        val result = applyUpdates(
            files, isFirstStart, deletedTables, deletedAssets, didPreload, preloadDatabaseUpdateFiles,
            UpdateProgressSecondStep(callBack)
        )
        // Table hashes are stored only after a successful apply, so a table whose update failed is
        // downloaded again on the next run.
        if (result.type == UpdateError.ERROR_NONE) {
            files.filter { it.type == UpdateFile.DATABASE_TYPE }.forEach { file ->
                file.url?.let { database.updateHash(it, file.hash) }
            }
            // Listeners are told about new content only after background runs, not after the start
            // run.
            if (!appStart) notifyUpdateAvailableListeners()
        }
        return result
    }

    /**
     * Reads the list hashes that an answer carries beside its content (or under "response"); a
     * hash that differs from the stored one starts an update check.
     */
    suspend fun checkResult(json: JSON) {
        // Hashes nested under "response" are read from there; otherwise they are read from the top
        // level.
        val answer = json.getJSON("response") ?: json
        // A present hash that differs from the stored one marks a change; for example, layoutHash
        // "a" against a stored "b" for type 0. A key missing from the answer counts as unchanged.
        val changed = LIST_HASH_KEYS.any { (key, type) ->
            answer.getString(key)?.let { it != database.getListHash(type) } ?: false
        }
        // This starts a background run, which only happens once the start run has completed.
        if (changed) startCheckingForUpdates(false)
    }

    /**
     * Applies a bundled preload answer. Its lists go straight into their stores through
     * updateFromReaderForPreload. Each listed table is read from bundle/db_table/<name>.json in
     * the app assets, inserted with null database arguments, and written to a temp file returned
     * as a database update file with a null hash. Each asset is copied from bundle/asset into the
     * private assets folder along with its hash. Input that is empty or not an object returns true
     * with an empty list; any exception returns false with an empty list.
     */
    suspend fun updateWithPreloadFile(
            reader: JsonReader
    ): Pair<Boolean, List<UpdateFile>> {
        return try {
            val updateFiles = mutableListOf<UpdateFile>()
            if (reader.hasNext()) {
                val token = reader.peek()
                if (token == JsonToken.BEGIN_OBJECT) {
                    val updateList: UpdateList? = updateFromReaderForPreload(reader)
                    val entryList = updateList?.entries ?: listOf()

                    val tables = entryList.filter { it.type == UpdateFile.DATABASE_TYPE }
                    val assets = entryList.filter { it.type == UpdateFile.ASSET_TYPE }

                    tables.forEach { entry ->
                        val url = entry.url ?: return@forEach
                        val table = url.substringAfterLast("/")
                        val jsonFileName = "$table.json"
                        // Opening a bundled file that does not exist throws, which ends the whole
                        // preload with false.
                        val jsonString =
                                ctx.get()?.assets?.open("bundle/db_table/$jsonFileName")?.bufferedReader()
                                        ?.use { it.readText() }
                        jsonString?.encodeToByteArray()?.let {
                            database.insertDataFromBytes(table, it, null, null, null)
                        }
                        val bundledJsonFile =
                                File.createTempFile("json", ".json", ctx.get()?.filesDir)
                        bundledJsonFile.deleteOnExit()
                        val writer = FileWriter(bundledJsonFile)
                        writer.write(jsonString)
                        writer.close()
                        // Type 3 is DATABASE_TYPE. The table name stands in the url field so
                        // applyUpdates can match it against downloaded tables of the same name.
                        updateFiles.add(UpdateFile(3, table, bundledJsonFile, null))
                    }

                    assets.forEach { entry ->
                        val url = entry.url ?: return@forEach
                        val hash = entry.hash ?: return@forEach

                        val assetName = url.substringAfterLast("/")

                        val filename = File(ctx.get()?.getDir("assets", 0), assetName)
                        ctx.get()?.assets?.open("bundle/asset/$assetName")?.use { inputStream ->
                            FileOutputStream(filename).use { outputStream ->
                                inputStream.copyTo(outputStream, 1024)
                                // The asset hash is stored only after the copy has finished inside
                                // the open output stream.
                                database.updateAssetHash(assetName, hash)
                            }
                        }
                    }

                    true to updateFiles
                } else true to updateFiles
            } else true to updateFiles
        } catch (ex: Exception) {
            false to emptyList()
        }
    }

    /**
     * Streams the update answer. Each list object is spooled into a temporary file, each list hash
     * is collected, and the "update" value becomes the UpdateList. Only lists that arrive with
     * both content and hash become UpdateFile objects, typed with the UpdateFile constants. The
     * reader is consumed and closed.
     */
    private fun updateFromReader(reader: JsonReader): Pair<UpdateList?, List<UpdateFile>> {
        val updateFiles = mutableListOf<UpdateFile>()
        var updateList: UpdateList? = null
        var layoutsFile: File? = null
        var layoutsHash: String? = null
        var templatesFile: File? = null
        var templatesHash: String? = null
        var layerStylesFile: File? = null
        var layerStylesHash: String? = null
        var layerStyleConditionsFile: File? = null
        var layerStyleConditionsHash: String? = null
        var translationsFile: File? = null
        var translationsHash: String? = null
        var globalEventsFile: File? = null
        var globalEventsHash: String? = null
        var beaconsFile: File? = null
        var beaconsHash: String? = null
        var startConfigsFile: File? = null
        var startConfigsHash: String? = null
        var contextFile: File? = null
        var contextHash: String? = null
        var stylesFile: File? = null
        var stylesHash: String? = null
        var viewsFile: File? = null
        var viewsHash: String? = null
        // Counts the "response" objects that were entered, so their closing brace is consumed and
        // the keys after them are read on.
        var responseDepth = 0

        reader.beginObject()

        // The loop continues past the end of an inner object while responseDepth is positive. The
        // outer object's remaining keys are then read as well.
        while (reader.hasNext() || responseDepth > 0) {
            if (!reader.hasNext()) {
                // The end of an entered "response" object; reading goes on with the outer keys.
                reader.endObject()
                responseDepth--
                continue
            }
            when (val name = reader.nextName()) {
                "context" -> contextFile = readJsonContext(reader)
                "response" -> {
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        reader.beginObject()
                        responseDepth++
                    } else {
                        reader.skipValue()
                    }
                }
                "contextHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        contextHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "layouts" -> layoutsFile = readJson(reader)
                "layoutHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        layoutsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "templates" -> templatesFile = readJson(reader)
                "templateHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        templatesHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "layerStyles" ->
                        layerStylesFile = readJson(reader)
                "layerStyleHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        layerStylesHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "layerStyleConditions" ->
                        layerStyleConditionsFile = readJson(reader)
                "layerStyleConditionHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        layerStyleConditionsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "translations" ->
                        translationsFile = readJson(reader)
                "translationHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        translationsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "globalEvents" ->
                        globalEventsFile = readJson(reader)
                "globalEventsHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        globalEventsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "beacons" -> beaconsFile = readJson(reader)
                "beaconHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        beaconsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "startConfigs" ->
                        startConfigsFile = readJson(reader)
                "startConfigHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        startConfigsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "styles" -> stylesFile = readJson(reader)
                "styleHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        stylesHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "update" -> updateList = JSON(reader).let { json -> UpdateList(json) }
                "views" -> viewsFile = readJson(reader)
                "viewHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        viewsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                else -> {
                    // Unknown keys are logged and their value skipped, so new server fields do not
                    // break parsing.
                    Logger.e("unknown: $name")
                    reader.skipValue()
                }
            }
        }

        // The reader is closed here, and with it the stream over the response bytes.
        reader.close()

        // A list without its hash, or a hash without its list, is dropped. For example, "layouts"
        // without "layoutHash" produces no file, and the layout store is left untouched.
        if (layoutsFile != null && layoutsHash != null) {
            // 0 is LAYOUT_TYPE; the numbers below match the UpdateFile constants that applyUpdates
            // dispatches on.
            updateFiles.add(UpdateFile(0, null, layoutsFile!!, layoutsHash))
        }
        if (templatesFile != null && templatesHash != null) {
            updateFiles.add(UpdateFile(2, null, templatesFile!!, templatesHash))
        }
        if (layerStylesFile != null && layerStylesHash != null) {
            updateFiles.add(UpdateFile(4, null, layerStylesFile!!, layerStylesHash))
        }
        if (layerStyleConditionsFile != null && layerStyleConditionsHash != null) {
            updateFiles.add(
                    UpdateFile(
                            5,
                            null,
                            layerStyleConditionsFile!!,
                            layerStyleConditionsHash
                    )
            )
        }
        if (translationsFile != null && translationsHash != null) {
            updateFiles.add(UpdateFile(6, null, translationsFile!!, translationsHash))
        }
        if (globalEventsFile != null && globalEventsHash != null) {
            updateFiles.add(UpdateFile(7, null, globalEventsFile!!, globalEventsHash))
        }
        if (beaconsFile != null && beaconsHash != null) {
            updateFiles.add(UpdateFile(1, null, beaconsFile!!, beaconsHash))
        }
        if (startConfigsFile != null && startConfigsHash != null) {
            updateFiles.add(UpdateFile(8, null, startConfigsFile!!, startConfigsHash))
        }
        if (contextFile != null && contextHash != null) {
            updateFiles.add(UpdateFile(9, null, contextFile!!, contextHash))
        }
        if (stylesFile != null && stylesHash != null) {
            updateFiles.add(UpdateFile(10, null, stylesFile!!, stylesHash))
        }
        if (viewsFile != null && viewsHash != null) {
            // 12 is VIEW_TYPE; 3 and 11 never appear here, because tables and assets come only
            // through the update list.
            updateFiles.add(UpdateFile(12, null, viewsFile!!, viewsHash))
        }

        return updateList to updateFiles
    }

    /**
     * Loads the sections provided in one preload JSON as files and merges them into the app database
     */
    private suspend fun updateFromReaderForPreload(reader: JsonReader): UpdateList? {

        var ret: UpdateList? = null

        var layoutsFile: File? = null
        var layoutHash: String? = null
        var templatesFile: File? = null
        var templateHash: String? = null
        var layerStylesFile: File? = null
        var layerStyleHash: String? = null
        var layerStyleConditionsFile: File? = null
        var layerStyleConditionHash: String? = null
        var translationsFile: File? = null
        var translationHash: String? = null
        var globalEventsFile: File? = null
        var globalEventsHash: String? = null
        var beaconsFile: File? = null
        var beaconHash: String? = null
        var startConfigsFile: File? = null
        var startConfigHash: String? = null
        var viewsFile: File? = null
        var viewHash: String? = null
        var contextFile: File? = null
        var contextHash: String? = null
        var stylesFile: File? = null
        var styleHash: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (val name = reader.nextName()) {
                // the entries of a "response" object are read as if they were on the top level
                "response" -> if (reader.peek() == JsonToken.BEGIN_OBJECT) reader.beginObject() else reader.skipValue()

                "update" -> {
                    // The update list is returned to the caller for the bundled tables and assets
                    // and is not applied here.
                    ret = UpdateList(JSON(reader))
                }

                "layouts" -> layoutsFile = readJson(reader)

                "layoutHash" -> if (reader.peek() == JsonToken.STRING) layoutHash = reader.nextString() else reader.skipValue()

                "templates" -> templatesFile = readJson(reader)

                "templateHash" -> if (reader.peek() == JsonToken.STRING) templateHash = reader.nextString() else reader.skipValue()

                "layerStyles" -> layerStylesFile = readJson(reader)

                "layerStyleHash" -> if (reader.peek() == JsonToken.STRING) layerStyleHash = reader.nextString() else reader.skipValue()

                "layerStyleConditions" -> layerStyleConditionsFile = readJson(reader)

                "layerStyleConditionHash" -> if (reader.peek() == JsonToken.STRING) layerStyleConditionHash = reader.nextString() else reader.skipValue()

                "translations" -> translationsFile = readJson(reader)

                "translationHash" -> if (reader.peek() == JsonToken.STRING) translationHash = reader.nextString() else reader.skipValue()

                "globalEvents" -> globalEventsFile = readJson(reader)

                "globalEventsHash" -> if (reader.peek() == JsonToken.STRING) globalEventsHash = reader.nextString() else reader.skipValue()

                "beacons" -> beaconsFile = readJson(reader)

                "beaconHash" -> if (reader.peek() == JsonToken.STRING) beaconHash = reader.nextString() else reader.skipValue()

                "startConfigs" -> startConfigsFile = readJson(reader)

                "startConfigHash" -> if (reader.peek() == JsonToken.STRING) startConfigHash = reader.nextString() else reader.skipValue()

                "views" -> viewsFile = readJson(reader)

                "viewHash" -> if (reader.peek() == JsonToken.STRING) viewHash = reader.nextString() else reader.skipValue()

                "context" -> contextFile = readJsonContext(reader)

                "contextHash" -> if (reader.peek() == JsonToken.STRING) contextHash = reader.nextString() else reader.skipValue()

                "styles" -> stylesFile = readJson(reader)

                "styleHash" -> if (reader.peek() == JsonToken.STRING) styleHash = reader.nextString() else reader.skipValue()

                else -> {
                    Logger.e("unknown: " + name)
                    reader.skipValue() // ignore unknown object
                }
            }
        }

        // Everything is parsed before any store is written, so a parse error leaves all stores
        // untouched.
        reader.close()

        // writing preloads
        // layouts
        if (layoutsFile != null && layoutHash != null)
            // Called with only file and hash, unlike applyUpdates, which also passes the two
            // update databases and the update scope.
            layoutStore.addLayouts(layoutsFile, layoutHash)

        // templates
        if (templatesFile != null && templateHash != null)
            templateStore.addTemplate(templatesFile, templateHash)

        // layerStyles
        if (layerStylesFile != null && layerStyleHash != null)
            layerStyleStore.addLayerStyles(layerStylesFile, layerStyleHash)

        // layerStyleConditions
        if (layerStyleConditionsFile != null && layerStyleConditionHash != null)
            layerStyleStore.addLayerStyleConditions(layerStyleConditionsFile, layerStyleConditionHash)

        // translations
        if (translationsFile != null && translationHash != null)
            translationStore.addTranslations(translationsFile, translationHash)

        // globalEventStore
        if (globalEventsFile != null && globalEventsHash != null)
            eventStore.addEvents(globalEventsFile, globalEventsHash)

        // beaconStore
        if (beaconsFile != null && beaconHash != null)
            beaconStore.addBeacons(beaconsFile, beaconHash)

        // start Configs
        if (startConfigsFile != null && startConfigHash != null)
            startConfigStore.addStartConfig(startConfigsFile, startConfigHash)

        // views
        if (viewsFile != null && viewHash != null)
            viewStore.addViews(viewsFile, viewHash)

        // context
        if (contextFile != null && contextHash != null)
            configStore.addConfig(contextFile, contextHash)

        // styles
        if (stylesFile != null && styleHash != null)
            styleStore.addStyle(stylesFile, styleHash)

        // Null when the preload answer has no "update" key.
        return ret
    }

    /**
     * Inserts the static data of the given update files, loads the content required on first start
     * and before the root node can be displayed, then starts the table update jobs.
     *
     * Returns an [UpdateError] describing success or the failed step.
     */
    suspend fun addTableSources(databases: List<UpdateFile>, isFirstStart: Boolean, callback: (Float) -> Unit): UpdateError {
        // insert static content
        if (!database.insertStaticData(databases) { callback.invoke(it / 8f) }) return UpdateError(UpdateError.ERROR_FATAL, "Error while inserting required data.", 21)

        // insert content for tables, which must be loaded on first start
        if (!database.loadContentForRequiredOnFirstStart(isFirstStart) { callback.invoke((1f + (it / 8f))) }) return UpdateError(UpdateError.ERROR_FATAL, "Error while inserting required data.", 22)

        // update content for tables, which must be loaded before root node can be displayed
        if (!database.loadContentForRequiredOnRootNode(isFirstStart) { callback.invoke((2f + (it / 8f))) }) return UpdateError(UpdateError.ERROR_FATAL, "Error while inserting required data.", 23)

        // start the update jobs for the tables
        database.startTableUpdateJobs(isFirstStart)
        // The same error codes 21 to 23 are used by applyUpdates for the same three steps.
        return UpdateError(UpdateError.ERROR_NONE, "", 0)
    }

    /**
     * Copies a JSON object into a temp file while keeping only members whose values are objects or
     * arrays. For example, {"a":{},"b":1,"c":[]} is written as {"a":{},"c":[]}. A value that is
     * not an object is skipped and null is returned.
     */
    private fun readJson(jsonReader: JsonReader): File? {
        var firstRun = true

        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            // Skip if not an object
            jsonReader.skipValue()
            return null
        }

        val itemDir = ctx.get()?.getFilesDir() ?: return null
        val itemList = File.createTempFile("json", ".json", itemDir)
        // The file is only marked for deletion at VM exit; it is not removed after being applied.
        itemList.deleteOnExit()

        val itemFile = FileWriter(itemList)
        itemFile.write("{")

        jsonReader.beginObject()

        while (jsonReader.hasNext()) {
            val name = jsonReader.nextName()

            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT && jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
                // Skip if neither an object nor an array
                jsonReader.skipValue()
                continue
            }

            // Building JSON from the reader consumes the member's whole value, leaving the reader
            // at the next name.
            val json = JSON(jsonReader)

            // A comma is written before every kept member except the first, so skipped members
            // leave no stray commas.
            if (firstRun) {
                firstRun = false
            } else {
                itemFile.write(",")
            }

            itemFile.write("\"$name\":")
            itemFile.write(json.toJSONString())
        }

        jsonReader.endObject()

        itemFile.write("}")
        itemFile.close()

        return itemList
    }

    /**
     * Writes the whole object unfiltered to a temp file; a non-object value is skipped and gives
     * null.
     */
    private fun readJsonContext(jsonReader: JsonReader): File? {
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            // Skip if not an object
            jsonReader.skipValue()
            return null
        }

        val itemDir = ctx.get()?.getFilesDir() ?: return null
        val itemList = File.createTempFile("json", ".json", itemDir)
        itemList.deleteOnExit()

        val itemFile = FileWriter(itemList)

        val json = JSON(jsonReader);
        itemFile.write(json.toJSONString())

        itemFile.close()

        return itemList
    }

    /**
     * Writes a downloaded table answer unfiltered to a temp file. applyDatabaseUpdates later reads
     * it back whole.
     */
    private fun readJsonDatabase(jsonReader: JsonReader): File? {
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            // Skip if not an object
            jsonReader.skipValue()
            return null
        }

        val itemDir = ctx.get()?.getFilesDir() ?: return null
        val itemList = File.createTempFile("json", ".json", itemDir)
        itemList.deleteOnExit()

        val itemFile = FileWriter(itemList)

        val json = JSON(jsonReader);
        itemFile.write(json.toJSONString())

        itemFile.close()

        return itemList
    }

    /**
     * True means the table must be downloaded. An entry without hash or url never counts as
     * changed.
     */
    private suspend fun checkDatabase(entry: UpdateEntry): Boolean {
        val hash = entry.hash ?: return false
        val name = entry.url?.substringAfterLast("/") ?: return false
        return !database.isUpToDate(name, hash)
    }

    /**
     * True means the asset must be downloaded, by the same rule as checkDatabase with the asset
     * hash store.
     */
    private suspend fun checkAsset(entry: UpdateEntry): Boolean {
        val hash = entry.hash ?: return false
        val name = entry.url?.substringAfterLast("/") ?: return false
        return !database.isAssetUpToDate(name, hash)
    }

    /**
     * Downloads one table answer and spools it into a temp file. It returns null when the url is
     * null, when the request gives no content, or when the answer is not an object.
     */
    private suspend fun prepareDatabaseUpdate(url: String?, timeout: Int?) : File? {
        if (url == null) {
            return null
        }

        val validUrl = if (!URLUtil.isValidUrl(url)) {
            baseUrl + url
        } else {
            url
        }

        val options = NetworkOptions(validUrl)
        options.timeout = timeout
        options.addSecret = true

        networkManager.getDataSynchronous(options)?.content?.let {
            return readJsonDatabase(
                JsonReader(InputStreamReader(ByteArrayInputStream(it, 0, it.size)))
            )
        }

        return null
    }

    /**
     * Downloads one asset into a new file in the files dir, passing progressCallback to the
     * request. The file is created before the request and is left behind when the request returns
     * nothing.
     */
    private suspend fun prepareAssetUpdate(url: String?, timeout: Int?, progressCallback: ((Float) -> Unit)?): File? {
        val validUrl = if (url == null) {
            return null;
        } else if (!URLUtil.isValidUrl(url)) {
            baseUrl + url
        } else {
            url
        }

        val assetDir = ctx.get()?.filesDir ?: return null
        val assetFile = withContext(Dispatchers.IO) {
            createAssetFile(assetDir)
        }

        val options = NetworkOptions(validUrl)
        options.timeout = timeout
        options.addSecret = true

        // The raw response bytes are written unchanged. They are only copied into the assets
        // folder later, by applyAssetUpdates.
        networkManager.getDataSynchronous(options, progressCallback)?.let { entry ->
            val content = entry.content
            val stream = FileOutputStream(assetFile)
            stream.use {
                it.write(content)
            }
            return assetFile
        }

        return null
    }

    /**
     * Adds the correct headers for the requested information to the current [request]
     */
    suspend fun addHeaders(request: Request.Builder) = withContext(lock) {
        // Only the first call after firstNode was set recomputes the flags. Later calls only send
        // the flags still set.
        if (firstNode) {
            firstNode = false

            // A list is requested when all lists are forced or no hash is stored for it yet
            shouldAppendLayout = reset || database.getListHash(0) == null
            // These indices follow the list types of LIST_HASH_KEYS, not the UpdateFile constants;
            // templates are 1 here but TEMPLATE_TYPE is 2.
            shouldAppendTemplate = reset || database.getListHash(1) == null
            shouldAppendBeacon = reset || database.getListHash(2) == null
            shouldAppendLayerStyles = reset || database.getListHash(3) == null
            shouldAppendLayerStyleConditions = reset || database.getListHash(4) == null
            shouldAppendTranslations = reset || database.getListHash(5) == null
            shouldAppendEvents = reset || database.getListHash(6) == null
            shouldAppendStartConfigs = reset || database.getListHash(7) == null
            shouldAppendViews = reset || database.getListHash(11) == null
            shouldAppendContext = reset || database.getListHash(8) == null
            shouldAppendStyles = reset || database.getListHash(9) == null

            // Cleared so that only one recomputation requests every list.
            reset = false
        }

        // Each header carries "1" and its flag is cleared at once, so the following requests leave
        // the header off.
        if (shouldAppendLayout) {
            shouldAppendLayout = false
            request.header("X-MOS-LAYOUT", "1");
        }
        if (shouldAppendTemplate) {
            shouldAppendTemplate = false
            request.header("X-MOS-TEMPLATE", "1");
        }
        if (shouldAppendBeacon) {
            shouldAppendBeacon = false
            request.header("X-MOS-BEACON", "1");
        }
        if (shouldAppendLayerStyles) {
            shouldAppendLayerStyles = false
            request.header("X-MOS-LAYER-STYLE", "1");
        }
        if (shouldAppendLayerStyleConditions) {
            shouldAppendLayerStyleConditions = false
            request.header("X-MOS-LAYER-STYLE-CONDITION", "1");
        }
        if (shouldAppendTranslations) {
            shouldAppendTranslations = false
            request.header("X-MOS-TRANSLATION", "1");
        }
        if (shouldAppendEvents) {
            shouldAppendEvents = false
            request.header("X-MOS-EVENT", "1");
        }
        if (shouldAppendStartConfigs) {
            shouldAppendStartConfigs = false
            request.header("X-MOS-START-CONFIG", "1");
        }
        if (shouldAppendViews) {
            shouldAppendViews = false
            request.header("X-MOS-VIEW", "1");
        }
        if (shouldAppendContext) {
            shouldAppendContext = false
            request.header("X-MOS-CONTEXT", "1");
        }
        if (shouldAppendStyles) {
            shouldAppendStyles = false
            request.header("X-MOS-STYLE", "1");
        }
    }

    /**
     * Writes each update file into its store inside an update transaction on both databases,
     * commits or rolls back, then loads the static and required content, starts the table update
     * jobs, clears old assets and writes the asset files.
     */
    private suspend fun applyUpdates(
        relevantFiles: List<UpdateFile>,
        isFirstStart: Boolean,
        deletedDatabaseTables: Set<String>,
        deletedAssets: Set<String>,
        updateDownloadedBeforeDecision: Boolean,
        updateFilesForRequiredData: List<UpdateFile>?,
        progress: (Float) -> Unit
    ): UpdateError {
        // Returns the internal update database and the scope used by every store and table write
        // of this apply.
        val (internalUpdateDb, nodeUpdateScope) = database.beginInternalUpdateTransaction()
        if (internalUpdateDb == null) {
            return UpdateError(
                UpdateError.ERROR_NORMAL,
                "Could not open database.",
                3
            )
        }
        // If this transaction cannot start, the internal transaction already begun is rolled back
        // before the method returns.
        val nodeUpdateDb = database.beginExternalUpdateTransaction(nodeUpdateScope)
            ?: run {
                database.rollbackUpdateTransaction(internalUpdateDb, nodeUpdateScope)
                return UpdateError(
                    UpdateError.ERROR_NORMAL,
                    "Could not start update transaction.",
                    4
                )
            }

        try {
            // Files without a hash are skipped here, among them the bundled table files.
            // DATABASE_TYPE and ASSET_TYPE have no store and fall through to else.
            for (updateFile in relevantFiles) {
                val hash = updateFile.hash ?: continue
                val file = updateFile.file
                when (updateFile.type) {
                    UpdateFile.LAYOUT_TYPE -> layoutStore.addLayouts(file, hash, internalUpdateDb, nodeUpdateScope)
                    UpdateFile.BEACON_TYPE -> beaconStore.addBeacons(file, hash, internalUpdateDb, nodeUpdateScope)
                    UpdateFile.TEMPLATE_TYPE -> templateStore.addTemplate(file, hash, internalUpdateDb, nodeUpdateScope)
                    UpdateFile.LAYER_STYLE_TYPE -> layerStyleStore.addLayerStyles(file, hash, internalUpdateDb, nodeUpdateScope)
                    UpdateFile.LAYER_STYLE_CONDITION_TYPE -> layerStyleStore.addLayerStyleConditions(file, hash, internalUpdateDb, nodeUpdateScope)
                    UpdateFile.TRANSLATION_TYPE -> translationStore.addTranslations(file, hash, internalUpdateDb, nodeUpdateScope)
                    UpdateFile.EVENT_TYPE -> eventStore.addEvents(file, hash, internalUpdateDb, nodeUpdateScope)
                    UpdateFile.START_CONFIG_TYPE -> startConfigStore.addStartConfig(file, hash, internalUpdateDb, nodeUpdateScope)
                    UpdateFile.CONFIG_TYPE -> configStore.addConfig(file, hash, internalUpdateDb, nodeUpdateScope)
                    UpdateFile.STYLE_TYPE -> styleStore.addStyle(file, hash, internalUpdateDb, nodeUpdateScope)
                    UpdateFile.VIEW_TYPE -> viewStore.addViews(file, hash, internalUpdateDb, nodeUpdateScope)
                    else -> Unit
                }
            }

            // Type 3 marks database update files
            val databaseUpdates = relevantFiles.filter { it.type == UpdateFile.DATABASE_TYPE }
            // Tables are inserted into the external update database, with the internal one passed
            // alongside.
            applyDatabaseUpdates(databaseUpdates, nodeUpdateDb, internalUpdateDb, nodeUpdateScope)
            database.deleteTablesByName(deletedDatabaseTables, nodeUpdateDb, internalUpdateDb, nodeUpdateScope)
            // The internal transaction is committed first, then the external one.
            database.commitUpdateTransaction(internalUpdateDb, nodeUpdateScope)
            database.commitUpdateTransaction(nodeUpdateDb, nodeUpdateScope)
        } catch (e: Exception) {
            database.rollbackUpdateTransaction(internalUpdateDb, nodeUpdateScope)
            database.rollbackUpdateTransaction(nodeUpdateDb, nodeUpdateScope)
            return UpdateError(UpdateError.ERROR_NORMAL, e.message, 5)
        }

        // Picks the tables whose required content is loaded. After a normal download, these are
        // the downloaded tables. After a preload, they are the bundled tables minus removed ones,
        // each replaced by a downloaded table of the same name, plus downloaded tables not in the
        // bundle. For example, bundle {a, b}, downloads {b', c} and removed {a} give [b', c].
        val updatesRequiredDataFiles = if (!updateDownloadedBeforeDecision) {
            relevantFiles.filter { it.type == UpdateFile.DATABASE_TYPE }
        } else if (updateFilesForRequiredData != null) {
            val oldUpdateFiles = updateFilesForRequiredData
                .filter { !deletedDatabaseTables.contains(it.url) }
                .map { relevantFiles.firstOrNull { new -> new.type == UpdateFile.DATABASE_TYPE && new.url == it.url } ?: it }
            val newUpdateFiles = relevantFiles
                .filter { updateFile -> updateFile.type == UpdateFile.DATABASE_TYPE && !updateFilesForRequiredData.any { it.url == updateFile.url } }
            oldUpdateFiles + newUpdateFiles
        } else {
            emptyList()
        }

        // These steps run after the commit, so a failure here returns a fatal error while the
        // committed lists and tables stay in place.
        if (!database.insertStaticData(updatesRequiredDataFiles, progress)) {
            return UpdateError(UpdateError.ERROR_FATAL, "Error while inserting required data.", 21)
        }
        if (!database.loadContentForRequiredOnFirstStart(isFirstStart, progress)) {
            return UpdateError(UpdateError.ERROR_FATAL, "Error while inserting required data.", 22)
        }
        if (!database.loadContentForRequiredOnRootNode(isFirstStart, progress)) {
            return UpdateError(UpdateError.ERROR_FATAL, "Error while inserting required data.", 23)
        }
        // Any exception from starting the table jobs becomes a fatal error with code 24.
        try {
            database.startTableUpdateJobs(isFirstStart)
        } catch (e: Exception) {
            return UpdateError(UpdateError.ERROR_FATAL, "Error while stating table update.", 24)
        }
        if (!deleteOldAssets(deletedAssets)) {
            // A failed cleanup of old assets should not prevent the app from opening
            return UpdateError(UpdateError.ERROR_NONE, "", 0)
        }
        // Asset files are copied only after the database work has succeeded.
        if (!applyAssetUpdates(relevantFiles)) {
            return UpdateError(UpdateError.ERROR_FATAL, "Error while writing assets.", 6)
        }
        return UpdateError(UpdateError.ERROR_NONE, "", 0)
    }

    /**
     * For each asset file, stores the hash under the last url segment and then copies the file
     * into the private assets folder, overwriting an existing one. The first exception is logged
     * and returns false; assets copied before it stay in place.
     */
    private suspend fun applyAssetUpdates(files: List<UpdateFile>): Boolean {
        return try {
            files.forEach { updateFile ->
                val url = updateFile.url
                if (url != null && updateFile.type == UpdateFile.ASSET_TYPE) {
                    val idx = url.substringAfterLast("/")
                    database.updateAssetHash(idx, updateFile.hash)
                    val dest = File(ctx.get()?.getDir("assets", Context.MODE_PRIVATE), idx)
                    updateFile.file.copyTo(dest, true)
                }
            }
            true
        } catch (ex: Exception) {
            Logger.e("Error while applying asset updates: ${ex.message}")
            false
        }
    }

    /**
     * Reads each table file fully into memory and inserts it by name. An IOException propagates
     * into the catch block of applyUpdates, which rolls back both transactions.
     */
    @Throws(IOException::class)
    private suspend fun applyDatabaseUpdates(
        listUpdates: List<UpdateFile>,
        db: SQLiteDatabase,
        readonly: SQLiteDatabase,
        scope: CoroutineScope
    ) {
        listUpdates.forEach { updateFile ->
            if (updateFile.url != null && updateFile.type == UpdateFile.DATABASE_TYPE) {
                val json = updateFile.file.readBytes()
                database.insertDataFromBytes(updateFile.url, json, db, readonly, scope)
            }
        }
    }

    /**
     * Returns the names in the assets folder minus the given names. A missing context or an
     * unreadable folder gives an empty set.
     */
    private fun getDeletedAssets(assets: List<String>): Set<String> {
        val assetsFolder = ctx.get()?.getDir("assets", Context.MODE_PRIVATE)
        return if (assetsFolder == null) emptySet() else assetsFolder.list()?.toSet()
            ?.minus(assets.toSet()) ?: emptySet()
    }

    /**
     * Removes each asset's stored hash, then its file. The return inside runCatching leaves the
     * method with false when there is no context. An exception gives false, and assets handled
     * before it stay deleted.
     */
    private suspend fun deleteOldAssets(filenames: Set<String>): Boolean {
        return kotlin.runCatching {
            val assetsFolder =
                ctx.get()?.getDir("assets", Context.MODE_PRIVATE) ?: return false
            filenames.forEach {
                database.deleteAssetHash(it)
                File("${assetsFolder.absolutePath}/$it").delete()
            }
        }.isSuccess
    }

    /**
     * After a start run that loaded tables as deltas, the first activity triggers one full
     * background check. Clearing the flag first keeps this to one check.
     */
    fun wasActive() {
        lastActive = Date().time
        if (usedDelta) {
            usedDelta = false
            startCheckingForUpdates(false)
        }
    }

    /**
     * Rebuilds the list from the listeners still alive and adds the new one unless an equal
     * listener is already present.
     */
    fun registerUpdateAvailableListener(listener: suspend () -> Unit?) {
        val listeners = updateAvailableListeners.mapNotNull { it.get() }
        updateAvailableListeners =
            (if (!listeners.contains(listener)) listeners + listener else listeners)
                .map { WeakReference(it) }
    }

    /**
     * Each live listener runs in its own coroutine in scope, so a slow or failing listener does
     * not hold back the others.
     */
    private suspend fun notifyUpdateAvailableListeners() {
        updateAvailableListeners.forEach { l ->
            scope.launch {
                l.get()?.invoke()
            }
        }
    }

    // The signature's payload carries a key signed with the license key; that key
    // must in turn verify the signature itself, which has to name the update URL.
    private suspend fun checkSignature(signature: String?): Boolean {
        // A missing or blank signature fails at once, without fetching the licence key.
        if (signature.isNullOrBlank()) return false
        val jwks: PublicJwk<*>? = try {
            getLicenseJwks()
        } catch (ex: Exception) {
            Logger.e(ex, "Error verifying signature.")
            cachedJwks = null
            return false
        }
        return try {
            if (jwks == null) return false
            // The signature is a compact JWS of header, payload and signature joined by dots; its
            // second part is the payload.
            val claims = signature.split(".").getOrNull(1) ?: return false
            // The payload's "signedKey" is itself a JWS, whose claims are checked with the licence
            // key.
            val signedKey = JSON(Base64.decode(claims, Base64.DEFAULT)).getString("signedKey")
            val claimsJws: Jws<Claims> =
                Jwts.parser().verifyWith(jwks.toKey() as PublicKey).build()
                    .parseSignedClaims(signedKey)
            val builder = mutableMapOf<String, Any?>()
            // The verified claims are copied into a map and parsed as a JWK. A result that is not
            // a public key fails the check.
            claimsJws.payload.forEach { t, u -> builder[t] = u }
            val jwk = Jwks.parser().build().parse(JSON(builder).toJSONString()) as? PublicJwk<*>
                ?: return false
            // The outer signature must verify with that key and carry a "url" claim equal to
            // updateUrl. Any exception, including a mismatch, lands in the catch block.
            Jwts.parser().require("url", updateUrl)
                .verifyWith(jwk.toKey() as PublicKey).build().parse(signature)
            true
        } catch (ex: Exception) {
            Logger.e(ex, "Error verifying signature.")
            cachedJwks = null
            false
        }
    }

    /**
     * Returns the cached key when set. Otherwise it fetches the key set and parses its first key.
     * A failed request, an empty "keys" list or a key that is not public gives null, which leaves
     * the cache empty.
     */
    private suspend fun getLicenseJwks(): PublicJwk<*>? {
        cachedJwks?.let { return it }
        val url = LICENSE_SERVER_JWKS_URL
        val cacheEntry = networkManager.getDataSynchronous(NetworkOptions(url))
        return cacheEntry?.content?.let { content ->
            val keys = JSON(content).getListJSON("keys")
            keys?.firstOrNull()?.let {
                val jwk = Jwks.parser().build().parse(it.toJSONString()) as? PublicJwk<*>
                cachedJwks = jwk
                jwk
            }
        }
    }

    /**
     * type is one of the constants below. url holds the table or asset name for DATABASE_TYPE and
     * ASSET_TYPE, and null for lists. hash is null for bundled table files.
     */
    data class UpdateFile(val type: Int, val url: String?, val file: File, val hash: String?) {
        companion object {
            const val LAYOUT_TYPE = 0
            const val BEACON_TYPE = 1
            const val TEMPLATE_TYPE = 2
            const val DATABASE_TYPE = 3
            const val LAYER_STYLE_TYPE = 4
            const val LAYER_STYLE_CONDITION_TYPE = 5
            const val TRANSLATION_TYPE = 6
            const val EVENT_TYPE = 7
            const val START_CONFIG_TYPE = 8
            const val CONFIG_TYPE = 9
            const val STYLE_TYPE = 10
            const val ASSET_TYPE = 11
            const val VIEW_TYPE = 12
        }
    }

    /**
     * type is one of the ERROR_ constants, and errorCode names the failing step. Success always
     * uses ERROR_NONE with code 0 and an empty message.
     */
    data class UpdateError(val type: Int, val message: String?, val errorCode: Int) {
        companion object {
            const val ERROR_NORMAL = 0
            const val ERROR_FATAL = 1
            const val ERROR_NONE = 2
        }
    }



    /**
     * A payload without an "update" list is taken as the list itself, with one UpdateEntry per
     * element.
     */
    private class UpdateList(data: JSON) {
        // Without an "update" key the whole payload is taken as the list
        val list : List<JSON> = data.getListJSON("update") ?: data.toListJSON()
        val entries = list.map { UpdateEntry(it) }
    }

    /**
     * The init blocks run in declaration order, so type is set before the second block reads it to
     * decide on the url. An unknown or missing type stays -1, and such entries are filtered out by
     * every type check.
     */
    internal class UpdateEntry(json: JSON) {
        var type = -1
        init {
            // Both "start_config" and "startConfig" map to START_CONFIG_TYPE, and "context" maps
            // to CONFIG_TYPE.
            val typeName = json.getString("type")
            if(typeName != null) {
                when (typeName) {
                    "view" -> type = UpdateFile.VIEW_TYPE
                    "layout" -> type = UpdateFile.LAYOUT_TYPE
                    "template" -> type = UpdateFile.TEMPLATE_TYPE
                    "layer_style" -> type = UpdateFile.LAYER_STYLE_TYPE
                    "layer_style_condition" -> type = UpdateFile.LAYER_STYLE_CONDITION_TYPE
                    "beacon" -> type = UpdateFile.BEACON_TYPE
                    "translation" -> type = UpdateFile.TRANSLATION_TYPE
                    "database" -> type = UpdateFile.DATABASE_TYPE
                    "asset" -> type = UpdateFile.ASSET_TYPE
                    "start_config" -> type = UpdateFile.START_CONFIG_TYPE
                    "context" -> type = UpdateFile.CONFIG_TYPE
                    "event" -> type = UpdateFile.EVENT_TYPE
                    "style" -> type = UpdateFile.STYLE_TYPE
                    "startConfig" -> type = UpdateFile.START_CONFIG_TYPE
                }
            }
        }

        var url : String? = null
        var hash = json.getString("hash")

        init {
            // Only databases and assets carry a download url
            if(type == UpdateFile.DATABASE_TYPE || type == UpdateFile.ASSET_TYPE) {
                url = json.getString("url")
            }
        }

        /**
         * Same values as the UpdateFile constants, which are the ones the shown code compares
         * against.
         */
        companion object {
            const val LAYOUT_TYPE = 0
            const val BEACON_TYPE = 1
            const val TEMPLATE_TYPE = 2
            const val DATABASE_TYPE = 3
            const val LAYER_STYLE_TYPE = 4
            const val LAYER_STYLE_CONDITION_TYPE = 5
            const val TRANSLATION_TYPE = 6
            const val EVENT_TYPE = 7
            const val START_CONFIG_TYPE = 8
            const val CONFIG_TYPE = 9
            const val STYLE_TYPE = 10
            const val ASSET_TYPE = 11
            const val VIEW_TYPE = 12
        }

    }

    data class SyncStatus(
        val type: String,
        val synced: Int,
        val total: Int
    )

    companion object {
        /**
         * Only the first key of the "keys" list fetched from here is used, and it is cached in
         * cachedJwks.
         */
        private val LICENSE_SERVER_JWKS_URL = "https://license.api.vendor.example/api/signature/jwks"
        // The update answer carries its signature in this header.
        private const val SIGNATURE_HEADER = "X-MOS-SIGNATURE"
        // The hashes of the lists in an answer and the list types they are stored under.
        private val LIST_HASH_KEYS = listOf(
            "layoutHash" to 0, "templateHash" to 1, "beaconHash" to 2, "layerStyleHash" to 3,
            "layerStyleConditionHash" to 4, "translationHash" to 5, "globalEventsHash" to 6,
            "startConfigHash" to 7, "contextHash" to 8, "styleHash" to 9, "viewHash" to 11
        )

        const val PROGRESS_TYPE_STRUCTURE = 0
        const val PROGRESS_TYPE_MEDIA = 1
        const val PROGRESS_TYPE_DATA = 2
    }

}
