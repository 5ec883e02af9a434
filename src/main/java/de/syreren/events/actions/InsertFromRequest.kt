package de.syreren.events.actions

import android.app.Activity
import android.content.Context
import android.util.JsonReader
import android.util.JsonToken
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.net.FileWrapper
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.context.EventContext
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Performs an HTTP request described by the event's JSON parameter and inserts the response, or
 * one part of it, into a local database table, retrying on failure when configured.
 */
class InsertFromRequest : BaseAction() {

    companion object {

        /**
         * Registers a new instance with AFEventHandling under ActionType.insertFromRequest, so
         * events of that type are dispatched to this class.
         */
        fun init() {
            AFEventHandling.registerAction(ActionType.insertFromRequest, InsertFromRequest())
        }

    }

    /**
     * Suspends until the request callback resumes it with a Boolean, which is either true, the
     * result of success or error, or the result of a nested retry.
     */
    override suspend fun perform(context: EventContext): Boolean {
        // {
        //  "url" : "",
        //  "method" : "", // optional
        //  "contentType" : "" // optional; "json" sends the post data as JSON
        //  "post" : null // optional post data
        //  "additionalHeaders" : [] // optional list of additional headers
        //  "appendMosHeader" : false, // optional
        //  "appendMosGetParams" : false, // optional
        //  "appendDataToEvent": false, // optional
        //  "filesTable": "" // optional, together with filesQuery attaches the files found by the query
        //  "filesQuery": "" // optional
        //  "filesQueryParams": [] // optional query params for filesQuery
        //  "queryMap": [
        //      "table": "", // query database and post the result to json field
        //      "query": "",
        //      "queryParams": [], // params for sql
        //      "field": "" // field of the post data that gets the result
        //  ]
        //  "localImages": ["image1", ...] // optional local images to attach
        //  "maxRetries" : 2 // optional configure the max retries in case of error (default 0)
        //  "retryDelay": 5 // optional retry delay in seconds (default 0)
        //  "showRetry": false // optional show retry count
        //  "_currentRetry": 0 // optional current retry counter
        //  "table" : "...",
        //  "insertType" : "insert", // insert or insertOrUpdate
        //  "query" : "", // path to the data in the response, separated with dots
        //  "dataMapping" : null // optional mapping passed to the insert
        // }
        val json = JSON(context.parameter)
        val appendDataToEvent = json.getBoolean("appendDataToEvent") ?: false
        // A missing url ends the action at once with true, without any request or call to error; a
        // missing table below does the same.
        val url = json.getString("url") ?: return true
        val post = json.getJSON("post")
        val method = json.getString("method")
        val contentType = json.getString("contentType")
        val additionalHeaders = json.getListJSON("additionalHeaders")
        val queryMap = json.getListJSON("queryMap")
        val localImages = json.getListString("localImages")
        val appendMosHeader = json.getBoolean("appendMosHeader") ?: false
        val appendMosGetParams = json.getBoolean("appendMosGetParams") ?: false
        val filesTable = json.getString("filesTable")
        val filesQuery = json.getString("filesQuery")
        val filesQueryParams = json.getListString("filesQueryParams") ?: listOf()
        val maxRetries = json.getInteger("maxRetries") ?: 0
        val retryDelay = json.getInteger("retryDelay") ?: 0
        val showRetry = json.getBoolean("showRetry") ?: false
        // Only retries write this value; a first run starts at 0, so maxRetries 2 allows up to
        // three requests in all.
        val currentRetry = json.getInteger("_currentRetry") ?: 0
        val table = json.getString("table") ?: return true
        // 1 = insert or update, 2 = insert
        val insertType = if (json.getString("insertType") == "insertOrUpdate") 1 else 2
        val query = json.getString("query")
        val dataMapping = json.getMapStringString("dataMapping")


        val ctx = context.ctx
        val mos = ctx.applicationContext as? Mos ?: return true
        val helper = mos.systemHelper ?: return true
        val backend = mos.backendService

        // add local images as files
        val files = if (localImages != null) {
            val directory = context.ctx.getDir("images", Context.MODE_PRIVATE)

            // Each name is looked up in the app-private "images" directory. An optional sidecar
            // "<name>.mime" holds its MIME type. Example: ["a.jpg"] with a.jpg and a.jpg.mime
            // present gives {"a.jpg": [("a.jpg", wrapper with that mime)]}. Names whose file is
            // missing are dropped.
            localImages.map {
                val file = File(directory, it)
                val fileMime = File(directory, "$it.mime")

                if (file.exists()) {
                    var mime: String? = null
                    if (fileMime.exists()) {
                        // A failed read leaves the MIME type null instead of aborting the action.
                        mime = kotlin.runCatching { fileMime.readText() }.getOrNull()
                    }
                    it to listOf(it to FileWrapper(File(directory, it), null, null, mime, null, null, null, false))
                } else null
            }.filterNotNull().toMap().toMutableMap()
        } else mutableMapOf<String, List<Pair<String, FileWrapper>>>()

        // The request counts as having post data when "post" is given or when any queryMap entry
        // below writes into postObject.
        var hasPost = post != null
        val postObject = post ?: JSON("{}")

        if (queryMap != null) {
            // Without a database, the whole queryMap step is skipped and the post data stays as
            // given.
            backend.database?.let { database ->
                for (entry in queryMap) {
                    val tableQuery = entry.getString("table")
                    val queryQuery = entry.getString("query")
                    val field = entry.getString("field")
                    val queryParams = entry.getListString("queryParams")
                    // Entries missing table, query or field are skipped, as are all entries when ctx is not an Activity.
                    if (ctx is Activity && tableQuery != null && queryQuery != null && field != null) {
                        val result = database.query(tableQuery, queryQuery, queryParams?.toTypedArray(), ctx)
                        // Puts the query result into postObject under the entry's field name, so a
                        // later entry with the same field replaces an earlier one.
                        postObject.put(result, field)
                        hasPost = true
                    }
                }
            }
        }

        if (filesTable != null && filesQuery != null && ctx is Activity) {
            // query the files to attach
            val fileRows = backend.database?.query(filesTable, filesQuery, filesQueryParams.toTypedArray(), ctx) ?: listOf()

            // Rows lacking a name or uri are dropped here, so they never count as missing files in
            // the size check below.
            val urisWithName = fileRows.map {
                val name = it.getString("name")
                val uri = it.getString("uri")
                if (name != null && uri != null) {
                    Pair(name, uri)
                } else null
            }.filterNotNull()

            val filesByUri = urisWithName.mapNotNull {
                // Each uri is resolved to a local file through RequestAction; uris that give no
                // file are left out of filesByUri.
                val file = RequestAction.getFileForUri(it.second, ctx, backend)
                if (file != null) {
                    val mime = RequestAction.getMimeTypeForUri(it.second, ctx)
                    it.first to listOf(it.first to FileWrapper(file, null, null, mime, null, null, null, false))
                } else null
            }

            // all files should be there
            if (filesByUri.size < urisWithName.size) {
                // Example: three rows, one without uri, give two pairs. If one of those cannot be
                // resolved, 1 < 2 and the action fails before any request is sent.
                return error(context, null)
            }

            // A queried file whose name matches a local image name replaces that image's entry,
            // since both maps use the name as key.
            files.putAll(filesByUri)
        }

        val usedUrl = if (appendMosGetParams) {
            // Falls back to the plain url when prepareUrl returns null.
            helper.prepareUrl(ctx, url) ?: url
        } else url
        val options = NetworkOptions(usedUrl, hasPost, postObject, files, true)
        options.method = method
        // Matches "json" case-insensitively; any other or missing contentType leaves isJson false.
        options.isJson = contentType?.lowercase() == "json"
        options.addMosHeaders = appendMosHeader
        if (additionalHeaders != null) {
            options.additionalHeaders = NetworkOptions.AdditionalHeader.CREATOR.fromJson(additionalHeaders)
        }


        val eventsScope = mos.eventsScope ?: return error(context, null)
        val networkManager = backend.networkManager ?: return error(context, null)

        // The resumed flag lets only the first of gotData or gotError resume the continuation,
        // since a continuation may be resumed only once. The request runs in the application's
        // eventsScope, not in the caller's coroutine.
        return suspendCoroutine { continuation ->

            val resumed = AtomicBoolean(false)

            // run in the events scope of the application
            eventsScope.launch {

                networkManager.getData(options, object : NetworkManager.DataCallback() {
                    override suspend fun gotData(
                        data: ByteArray?,
                        encoding: String?,
                        mime: String?,
                        expires: Date?,
                        statusCode: Int,
                        headers: Map<String, String>?,
                        expiresIn: Long?
                    ) {

                         // Builds the JSON handed to success or error. The response body is parsed
                         // only when appendDataToEvent is set and the trimmed UTF-8 text starts
                         // with "{" and ends with "}". Otherwise the object is empty. _statusCode
                         // is always added, so a 201 with no appended data gives
                         // {"_statusCode":201}.
                         fun statusJson(): JSON {
                             val statusJson = if (appendDataToEvent) {
                                 val text = data?.let { it1 ->
                                     try {
                                         String(
                                             it1,
                                             Charset.forName("UTF-8")
                                         ).trim()
                                     } catch (e: Exception) {
                                         null
                                     }
                                 }

                                 if (text != null && text.isNotEmpty() && text.startsWith("{") && text.endsWith("}")) {
                                     JSON(text)
                                 } else {
                                     JSON(emptyMap())
                                 }
                             } else JSON(mutableMapOf())
                             statusJson.put(statusCode, "_statusCode")
                             return statusJson
                         }

                        // A 2xx or 3xx status with no body yields true directly, without calling
                        // success or inserting anything.
                        val result = if (statusCode in 200..399 && data == null) {
                            // no response body, nothing to insert
                            true
                        } else if (statusCode in 200..399 && data != null) {
                            // The body is streamed through a lenient JsonReader so the database
                            // insert can read it from the position reached after walking the query
                            // path.
                            val errorDataInput = InputStreamReader(
                                ByteArrayInputStream(
                                    data,
                                    0,
                                    data.size
                                )
                            )

                            val errorData = JsonReader(errorDataInput)
                            errorData.isLenient = true


                            val dotArray = query?.split(".") ?: listOf()
                            val startDotValue = dotArray.firstOrNull()
                            if (startDotValue != null && startDotValue.isNotBlank()) {

                                // continue to dot value
                                withContext(Dispatchers.IO) {
                                    try {
                                        // Walks the reader one path segment at a time. Example:
                                        // query "data.items" on {"meta":{},"data":{"items":[...]}}
                                        // skips "meta", stops after the name "data", then stops
                                        // after the name "items", leaving the reader at the array.
                                        // If no name matches, the loop ends once that object's
                                        // values are all skipped.
                                        for (el in dotArray) {
                                            if (errorData.hasNext()) {
                                                if (errorData.peek() == JsonToken.BEGIN_OBJECT) {
                                                    errorData.beginObject()
                                                    while (errorData.hasNext()) {
                                                        if (errorData.nextName() == el) {
                                                            break
                                                        } else errorData.skipValue()
                                                    }

                                                } else if (errorData.peek() == JsonToken.BEGIN_ARRAY) {
                                                    errorData.beginArray()
                                                    // In an array the segment is an index. "results.2"
                                                    // skips two elements, so the reader is left at the
                                                    // third. A non-numeric segment throws here, and the
                                                    // catch below logs it.
                                                    var count = el.toInt()
                                                    while (count-- > 0) {
                                                        errorData.skipValue()
                                                    }
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // Parse errors are only logged. The insert below still
                                        // runs from wherever the reader stopped.
                                        Logger.e(e, "Error during parse table source: " + options.url)
                                    }
                                }
                            }
                            // insertIntoTable consumes the reader from its current position. A
                            // null database gives a null result, which ends in error below.
                            val result = backend.database?.insertIntoTable(table, errorData, insertType, dataMapping)
                            withContext(Dispatchers.IO) {
                                errorData.close()
                            }

                            // notify changes
                            context.addAffectedTables(result?.affectedTables)

                            // successfully done
                            if (result?.success == true) {
                                success(context, statusJson())
                            } else {
                                error(context, statusJson())
                            }
                        } else if (maxRetries > currentRetry) {
                            // retry request
                            delay(retryDelay * 1000L)
                            retryRequest()
                        } else {
                            error(context, statusJson())
                        }

                        if (resumed.compareAndSet(false, true)) {
                            continuation.resume(result)
                        }
                    }

                    override suspend fun gotError(e: Exception) {
                        // Transport errors follow the same retry rule as failing statuses but pass
                        // null, not a status JSON, to error.
                        val result = if (maxRetries > currentRetry) {
                            delay(retryDelay * 1000L)
                            retryRequest()
                        } else {
                            error(context, null)
                        }
                        if (resumed.compareAndSet(false, true)) {
                            continuation.resume(result)
                        }
                    }


                    // Runs the whole action again and returns its final result, so the outer call
                    // resumes only after every nested attempt has finished.
                    private suspend fun retryRequest(): Boolean {
                        // The retry count is shown only when showRetry is set and ctx is a
                        // MosActivity. It is shown as the next attempt number, for example 1 of 2.
                        if (showRetry)
                            (ctx as? MosActivity)?.setRetryCount(currentRetry + 1, maxRetries)

                        // This writes into the same JSON object this call parsed. The next run
                        // reads the raised counter from the serialized parameter.
                        json.put(currentRetry + 1, "_currentRetry")
                        // copy the context for the retry
                        val newContext = EventContext(context)
                        newContext.parameter = json.toJSONString()
                        return perform(newContext)
                    }

                })
            }
        }

    }
}
