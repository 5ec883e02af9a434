package de.syreren.events.actions

import android.app.Activity
import android.content.Context
import android.webkit.MimeTypeMap
import de.syreren.BackendService
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.net.FileWrapper
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.Executors
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Action class that performs requests to an url or sends data over a websocket.
 */
class RequestAction: BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(
                ActionType.request,
                RequestAction()
            )
        }

        /**
         * Performs a request to the specified endpoint and waits for its result.
         *
         * @param ctx Current activity context.
         * @param url Url to request to.
         * @param post Post data for request in JSON.
         * @param method Request method.
         * @param contentType Data type for post body.
         * @param additionalHeaders Additional header data.
         * @param queryMap Database queries whose results are added to the post data.
         * @param postBinaries Local files to upload.
         * @param appendMosHeader Append MOS information as headers.
         * @param appendMosGetParams Append MOS information as URL parameters.
         * @param maxRetries Maximum number of retries in case of an error.
         * @param retryDelay Delay in seconds between each retry.
         * @param showRetry Show the retry count on the activity.
         * @param complexResponse Return an object containing status code and headers.
         * @param currentRetry Current retry number (used if retries are applied).
         * @return Result of the operation and a JSON object containing the response.
         */
        suspend fun performRequestSync(ctx: Context, url: String, post: JSON?, method: String?, contentType: String?, additionalHeaders: List<JSON>?, queryMap: List<JSON>?, postBinaries: Map<String, List<Pair<String, FileWrapper>>>, appendMosHeader: Boolean, appendMosGetParams: Boolean, maxRetries: Int, retryDelay: Int, showRetry: Boolean, complexResponse: Boolean, currentRetry: Int = 0): RequestResult {
            // Without a Mos application or its systemHelper, the call fails with null data and no
            // request is made.
            val mos = ctx.applicationContext as? Mos ?: return RequestResult(false, null)
            val systemHelper = mos.systemHelper ?: return RequestResult(false, null)

            return suspendCoroutine { continuation ->
                (ctx.applicationContext as? Mos)?.let{ it.eventsScope?.launch {
                    val backendService = mos.backendService
                    // The post body starts as an empty object so query results can be merged in.
                    // hasPost becomes true once any query row is written, even when no post was
                    // given.
                    val data = post ?: JSON("{}")
                    var hasPost = post != null

                    queryMap?.let { qm ->
                        backendService.database?.let { db ->
                            qm.forEach {
                                val table = it.getString("table")
                                val query = it.getString("query")
                                val field = it.getString("field")
                                val queryParams = it.getListString("queryParams")

                                if (table != null && query != null && field != null && ctx is Activity) {
                                    val params = queryParams?.toTypedArray()
                                    // Entries are skipped when ctx is not an Activity.
                                    val list = db.query(table, query, params, ctx)

                                    // The field is passed as path segments. For example,
                                    // "user.items" becomes "user", "items".
                                    data.put(list, *field.split(".").toTypedArray())
                                    hasPost = true
                                }
                            }
                        }
                    }

                    var requestUrl = url
                    if (appendMosGetParams) {
                        // If prepareUrl returns null, the unmodified url is used.
                        systemHelper.prepareUrl(ctx, url)?.let {
                            requestUrl = it
                        }
                    }

                    val o = NetworkOptions(requestUrl, hasPost, data, postBinaries, highPriority = true)
                    o.method = method
                    // The content type is compared without regard to case, so "JSON" and "json"
                    // both select JSON encoding.
                    o.isJson = contentType?.lowercase() == "json"
                    if (additionalHeaders != null) {
                        o.additionalHeaders = NetworkOptions.AdditionalHeader.fromJson(additionalHeaders)
                    }

                    o.addMosHeaders = appendMosHeader

                    val ab = AtomicBoolean(false)
                    backendService.networkManager?.getData(o, object : NetworkManager.DataCallback() {
                        override suspend fun gotData(data: ByteArray?, encoding: String?, mime: String?, expires: Date?, statusCode: Int, headers: Map<String, String>?, expiresIn: Long?) {
                            // The network callbacks may fire more than once or both fire. Only the
                            // first one resumes the continuation, because resuming a continuation
                            // a second time throws IllegalStateException.
                            if (!ab.compareAndSet(false, true)) return

                            // Any status from 200 to 399 counts as success, including redirects
                            // that reach this callback.
                            if (statusCode in 200..399) {
                                // Without a readable body only the status, and headers in a
                                // complex response, are returned.
                                fun statusOnly() = if (complexResponse) {
                                    JSON(mapOf(
                                        "statusCode" to statusCode,
                                        "headers" to headers
                                    ))
                                } else JSON(mapOf(
                                    "_statusCode" to statusCode
                                ))

                                if (data != null) {
                                    try {
                                        var json = JSON(String(data, Charset.forName("UTF-8")).trim())

                                        if (complexResponse) {
                                            json = JSON(mapOf(
                                                "statusCode" to statusCode,
                                                "response" to JSON(json),
                                                "headers" to headers
                                            ))
                                        } else if (json.toMap() != null) {
                                            // _statusCode is added only when the body parsed to an
                                            // object. Array or scalar bodies are returned
                                            // unchanged.
                                            json.put(statusCode, "_statusCode")
                                        }

                                        continuation.resume(RequestResult(true, json))
                                    } catch (e: UnsupportedEncodingException) {
                                        continuation.resume(RequestResult(true, statusOnly()))
                                    }
                                } else {
                                    continuation.resume(RequestResult(true, statusOnly()))
                                }
                            } else {
                                // currentRetry starts at 0, so maxRetries = 3 allows up to four
                                // attempts in total. The delay is in seconds: retryDelay = 5 waits
                                // 5000 ms. The Long multiplication keeps large values from
                                // overflowing Int.
                                if (maxRetries > currentRetry) {
                                    // Retry
                                    delay(retryDelay * 1000L)

                                    if (showRetry) {
                                        (ctx as? MosActivity)?.setRetryCount(currentRetry + 1, maxRetries)
                                    }

                                    // The retry starts again from the original url and post, so
                                    // query results and URL parameters are rebuilt on every
                                    // attempt. The nested result then completes this call's
                                    // continuation.
                                    val result = performRequestSync(ctx, url, post, method, contentType, additionalHeaders, queryMap, postBinaries, appendMosHeader, appendMosGetParams, maxRetries, retryDelay, showRetry, complexResponse, currentRetry + 1)
                                    continuation.resume(result)
                                } else {
                                    // On failure, the body is kept only when it looks like a JSON
                                    // object, meaning it is non-empty and wrapped in braces.
                                    // Anything else becomes an empty object, so failed responses
                                    // always carry non-null data.
                                    var json = try {
                                        data?.let {
                                            String(it, Charset.forName("UTF-8")).trim()
                                        }
                                    } catch (e: Exception) {
                                        null
                                    }?.let { str ->
                                        if (str.isNotEmpty() && str.startsWith("{") && str.endsWith("}")) {
                                            JSON(str)
                                        } else null
                                    } ?: JSON(emptyMap<String, Any>())

                                    if (complexResponse) {
                                        json = JSON(mapOf(
                                            "statusCode" to statusCode,
                                            "response" to JSON(json),
                                            "headers" to headers
                                        ))
                                    } else {
                                        json.put(statusCode, "_statusCode")
                                    }

                                    continuation.resume(RequestResult(false, json))
                                }
                            }
                        }

                        // Transport errors end with a failure and null data. Retries apply only to
                        // responses whose status is outside 200..399.
                        override suspend fun gotError(e: Exception) {
                            if (!ab.compareAndSet(false, true)) return
                            continuation.resume(RequestResult(false, null))
                        }

                    }) ?: continuation.resume(RequestResult(false, null))
                } }
            }
        }

        /**
         * Gets the corresponding file for a specified file url. It may be an url or a local internal file.
         *
         * @param uri The uri to retrieve the file from.
         * @param ctx The current activity context.
         * @param backendService The current backend service.
         * @return A File object or null if the file could not be retrieved.
         */
        suspend fun getFileForUri(uri: String, ctx: Context, backendService: BackendService): File? {
            if (uri.startsWith("local://")) {
                val dir = ctx.getDir("images", Context.MODE_PRIVATE)
                val fileName = uri.substring("local://".length)
                val file = File(dir, fileName)

                return if (file.exists()) file else null
            } else {
                // The whole remote content is downloaded before any file is written. Missing
                // content yields null.
                val data = backendService.networkManager?.getDataSynchronous(NetworkOptions(uri))?.content ?: return null

                return suspendCoroutine {
                    Executors.ioExecutors.execute {
                        // The temp file is created in filesDir and is deleted only when the JVM
                        // exits normally.
                        val file = File.createTempFile("file", "", ctx.filesDir)
                        file.deleteOnExit()

                        // Any failure to open, write or close the stream returns null. After a
                        // failed write, close is still attempted so the stream is released.
                        fun writeFile(): File? {
                            var fos: FileOutputStream? = null
                            fos = try {
                                FileOutputStream(file)
                            } catch (e: Throwable) {
                                return null
                            }

                            try {
                                fos.write(data)
                            } catch (e: Throwable) {
                                try {
                                    fos.close()
                                } catch (e: Throwable) {
                                    // Ignore
                                }

                                return null
                            }

                            try {
                                fos.close()
                            } catch (e: Throwable) {
                                return null
                            }

                            return file
                        }

                        it.resume(writeFile())
                    }
                }
            }
        }

        /**
         * Get mime type for an uri.
         *
         * @param uri URI for the file.
         * @param ctx The current activity context.
         * @return The mimetype.
         */
        fun getMimeTypeForUri(uri: String, ctx: Context): String? {
            if (uri.startsWith("local://")) {
                val dir = ctx.getDir("images", Context.MODE_PRIVATE)
                val fileName = uri.substring("local://".length)
                val mimeFile = File(dir, "$fileName.mime")

                // A sidecar "<name>.mime" file takes precedence. If it exists but cannot be read,
                // the result is null and there is no fallback to the extension.
                if (mimeFile.exists()) {
                    return try {
                        mimeFile.readText()
                    } catch (t: Throwable) {
                        null
                    }
                }
            }

            // This is also the fallback for local uris that have no sidecar file.
            val ext = MimeTypeMap.getFileExtensionFromUrl(uri)
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        }

        /**
         * Gets the extension to a file identified by the given uri.
         *
         * @param uri URI for the file.
         * @param ctx The current activity context.
         */
        fun getFileExtensionForUri(uri: String, ctx: Context): String? {
            val mimeType = getMimeTypeForUri(uri, ctx) ?: return null

            return getFileExtensionForMimeType(mimeType)
        }

        /**
         * Gets a file extension for a mime type.
         *
         * @param mimeType The mime type.
         * @return A file extension or null if the extension was not found.
         */
        fun getFileExtensionForMimeType(mimeType: String?): String? {
            if (mimeType == null) return null

            // Only JPEG, PNG and GIF map to an extension. Every other type gives null, and the
            // upload name then stays without an extension.
            return when(mimeType) {
                "image/jpeg" -> "jpg"
                "image/png" -> "png"
                "image/gif" -> "gif"
                else -> null
            }
        }
    }

    override suspend fun perform(ctx: EventContext): Boolean {
        val parameter = JSON(ctx.parameter)
        val url = parameter.getString("url")
        val webSocket = parameter.getString("webSocket")
        val post = parameter.getJSON("post")
        val method = parameter.getString("method")
        val contentType = parameter.getString("contentType")
        val additionalHeaders = parameter.getListJSON("additionalHeaders")
        val queryMap = parameter.getListJSON("queryMap")
        val localImages = parameter.getListString("localImages")
        val appendMosHeader = parameter.getBoolean("appendMosHeader") ?: false
        val appendMosGetParams = parameter.getBoolean("appendMosGetParams") ?: false
        val filesTable = parameter.getString("filesTable")
        val filesQuery = parameter.getString("filesQuery")
        val filesQueryParams = parameter.getListString("filesQueryParams") ?: emptyList()
        val maxRetries = parameter.getInteger("maxRetries") ?: 0
        val retryDelay = parameter.getInteger("retryDelay") ?: 0
        val showRetry = parameter.getBoolean("showRetry") ?: false
        val complexResponse = parameter.getBoolean("complexResponse") ?: false
        val ctxo = ctx.ctx
        val activity = ctxo as? Activity

        // Local images
        val images = localImages?.let { li ->
            val dir = ctxo.getDir("images", Context.MODE_PRIVATE)

            // Listed images whose file is missing are dropped silently. Each image is keyed by its
            // name, and the upload name gains an extension from its sidecar MIME: "photo" with
            // image/png becomes "photo.png".
            li.mapNotNull {
                val f = File(dir, it)
                val m = File(dir, "$it.mime")

                if (f.exists()) {
                    var mime: String? = null
                    if (m.exists()) {
                        mime = try {
                            m.readText()
                        } catch (t: Throwable) {
                            null
                        }
                    }

                    val ext = getFileExtensionForMimeType(mime)

                    it to listOf(
                        it to FileWrapper(File(dir, it), null, if (ext != null) "$it.$ext" else null, mime, null, null, null, false)
                    )
                } else null
            }.toMap().toMutableMap()
        } ?: mutableMapOf()

        // Add uri's if specified
        if (filesTable != null && filesQuery != null && activity != null) {
            // Returns true without sending the request and without reporting success or error.
            val app = activity.application as? Mos ?: return true
            val backend = app.backendService ?: return true
            val data = backend.database?.query(filesTable, filesQuery, filesQueryParams.toTypedArray(), activity as Activity) ?: emptyList()
            val dataMapped = data.mapNotNull {
                val name = it.getString("name")
                val uri = it.getString("uri")

                if (name != null && uri != null) name to uri else null
            }
            // Rows without both a name and a uri were already dropped above. Here, a row fails
            // only when its file could not be fetched.
            val mapped = dataMapped.mapNotNull {
                val file = getFileForUri(it.second, activity, backend)

                if (file != null) {
                    val mime = getMimeTypeForUri(it.second, activity)
                    val ext = getFileExtensionForUri(it.second, activity)

                    it.first to listOf(
                        it.first to FileWrapper(file, null, if (ext != null) "${it.first}.$ext" else null, mime, null, null, null, false)
                    )
                } else null
            }

            // If any queried file could not be retrieved, the action reports an error before any
            // request is sent.
            if (mapped.size < dataMapped.size) {
                return error(ctx, null)
            }

            // Queried files replace local images that share the same name.
            images.putAll(mapped)
        }

        // A url takes precedence over webSocket. If neither is given, the action returns true
        // without reporting success or error.
        if (!url.isNullOrEmpty()) {
            val result = performRequestSync(ctx.ctx, url, post, method, contentType, additionalHeaders, queryMap, images, appendMosHeader, appendMosGetParams, maxRetries, retryDelay, showRetry, complexResponse)

            return if (!result.success) {
                error(ctx, result.data)
            } else {
                success(ctx, result.data)
            }
        } else if (!webSocket.isNullOrEmpty()) {
            return sendWS(ctx, webSocket, post)
        } else return true
    }

    /**
     * Sends a string message over a specified websocket connection.
     *
     * @param ctx The event context object.
     * @param webSocket The name of the websocket.
     * @param post Stringifiable data object.
     * @param retry Retry if fail (and specified).
     *
     * @return result of op.
     */
    private suspend fun sendWS(ctx: EventContext, webSocket: String, post: JSON?, retry: Boolean = true): Boolean {
        (ctx.ctx.applicationContext as? Mos)?.let {
            val backendService = it.backendService
            // An unknown websocket name returns true without reporting success or error.
            val ws = backendService?.webSocketManager?.getWebSocket(webSocket) ?: return true
            // A null post is sent as the string "null", because Kotlin's toString on a null
            // receiver returns that text.
            return if (ws.webSocket?.send(post.toString()) == true) {
                success(ctx, null)
            } else if (ws.reconnect && retry) {
                backendService?.webSocketManager?.restartWebSocket(webSocket)
                sendWS(ctx, webSocket, post, false)
            } else {
                error(ctx, null)
            }
        }

        // This is reached only when the application context is not Mos.
        return true
    }

    /**
     * data is null when no response was received or when the app state was unavailable.
     */
    data class RequestResult(val success: Boolean, val data: JSON?)
}
