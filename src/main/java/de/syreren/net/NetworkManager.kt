/*
 * Runs HTTP requests through OkHttp for the app and hands results back either through a
 * DataCallback or as a NetworkCacheEntry. getData and getDataSynchronous copy NetworkOptions into
 * a NetworkRequest, let getDataFromWeb fill a private NetworkResult, then append a RequestLog
 * entry capped at 100. getDataFromWeb builds the request (headers, method, multipart or JSON body,
 * optional time-based secret header) and runs the blocking call on Executors.ioExecutors inside
 * suspendCoroutine. It can retry once the clock offset to the server has been corrected, follow
 * one redirect, and work out expiry, MIME type, headers and body. setListManager must be called
 * before update headers can be added, because listManager starts as null.
 */
package de.syreren.net

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.ParcelFileDescriptor
import android.util.Base64
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.database.ListManager
import de.syreren.utils.Executors
import de.syreren.utils.SystemHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class NetworkManager(private val context: Context, private val systemHelper: SystemHelper,
                          val scope: CoroutineScope) {

    /**
     * Optional; while it is null, requests with addUpdateHeaders get no extra headers.
     */
    private var listManager: ListManager? = null

    /** saves history on request calls */
    var requestList = listOf<RequestLog>()
        /**
         * Each log write replaces the whole immutable list, so a reader holding the old list keeps
         * an unchanged snapshot.
         */
        private set

    /** time difference (in ms) to server */
    private var serverDelta = 0

    /** shared secret, hashed into the x-mos-secret header */
    private var secret = context.getString(R.string.mos_secret)

    fun setListManager(listManager: ListManager) {
        this.listManager = listManager
    }

    fun getListManager(): ListManager? {
        return listManager
    }

    /** Network request container data */
    data class NetworkRequest(internal var url: String?, internal var isPost: Boolean, internal var postParameter: JSON?, internal var postBinaries: Map<String, List<Pair<String, FileWrapper>>>?, internal var followRedirects: Boolean, internal var addUpdateHeaders: Boolean, internal var method : String?, internal var addMosHeaders : Boolean, internal var headers : Map<String, String>?, internal var additionalHeaders :List<NetworkOptions.AdditionalHeader>?, internal var isJson: Boolean, internal var callback: DataCallback?, internal var timeout: Int? = null, internal var addSecret: Boolean = false) {
        /**
         * Checked only when getDataFromWeb starts, so a request that is already in flight is not
         * stopped by it.
         */
        internal val cancelled = AtomicBoolean(false)

        fun cancel() {
            cancelled.set(true)
        }
    }

    /** Request log structure */
    data class RequestLog(val status: Int, val timeStamp: Long, val url: String?, val method: String, val headers: Map<String, String>?, val responseHeaders: Map<String, String>?)

    /** Abstract class for network calls, allows cancel and progress */
    abstract class DataCallback() {
        /**
         * Set only by the base gotError, and exposed through errorSent so that getData does not
         * deliver a second null result.
         */
        private var isErrorSent = false

        /** called when data has been received */
        abstract suspend fun gotData(data: ByteArray?, encoding: String?, mime: String?, expires: Date?, statusCode: Int, headers: Map<String, String>? = null, expiresIn: Long? = 0L)

        /** called on error */
        open suspend fun gotError(e: Exception) {
            // The null gotData below lets implementations treat a failure like an empty response,
            // with all fields null and status code 0.
            isErrorSent = true
            if (e !is CancellationException) {
                Logger.e(e, "Error during network connection")
            }
            gotData(null, null, null, null, 0)
        }

        /** progress of loading */
        open suspend fun progress(progress: Float) {} //0 - 1

        /** true if [gotError] has been called */
        open fun errorSent() = isErrorSent

        /** if true the operation will be canceled */
        open fun isCancelled(): Boolean {
            return false
        }

        /** if true [progress] will be called */
        open fun wantProgress(): Boolean {
            return false
        }

    }

    /** Get and callback data. [NetworkOptions.url] need to be set */
    suspend fun getData(options: NetworkOptions, callback: DataCallback?): NetworkRequest {
        // Copies every option field into a new request, so changing the options afterwards does
        // not affect this call.
        val request = NetworkRequest(options.url, options.isPost, options.postParameter, options.postBinaries,
            options.followRedirects, options.addUpdateHeaders, options.method, options.addMosHeaders, options.headers, options.additionalHeaders, options.isJson, callback, options.timeout, options.addSecret)
        val networkResult = NetworkResult()
        getDataFromWeb(request, networkResult)
        // A failed request is still logged, using NetworkResult's default status 0 and null
        // response headers.
        requestList = requestList + RequestLog(networkResult.statusCode, System.currentTimeMillis(), request.url, request.method ?: "GET", request.headers,
            networkResult.headers)
        trimRequestLog()
        val cb = request.callback
        if (cb != null) {
            // If getDataFromWeb ended through gotError, errorSent is true and no second null
            // gotData is sent here.
            if(networkResult.success)
                cb.gotData(networkResult.data, networkResult.encoding, networkResult.mime, networkResult.expires, networkResult.statusCode, networkResult.headers, networkResult.expiresIn)
            else if(!cb.errorSent())
                cb.gotData(null, null, null, null, 0)
        }
        return request
    }

    /** Get data and return it as [NetworkCacheEntry]; null if [NetworkOptions.url] is not set or the download failed */
    suspend fun getDataSynchronous(options: NetworkOptions, progressCallback: ((Float) -> Unit)? = null): NetworkCacheEntry? {
        // The URL is checked first so that the returned cache entry can take a non-null URL.
        val url = options.url ?: return null
        val request = NetworkRequest(url, options.isPost, options.postParameter, options.postBinaries,
            options.followRedirects, options.addUpdateHeaders, options.method, options.addMosHeaders, options.headers, options.additionalHeaders, options.isJson,
            object : DataCallback() {
                // Results are read from NetworkResult instead, so this callback exists only to
                // pass progress through.
                override suspend fun gotData(data: ByteArray?, encoding: String?, mime: String?, expires: Date?, statusCode: Int, headers: Map<String, String>?, expiresIn: Long?) {}

                override fun wantProgress(): Boolean {
                    return progressCallback != null
                }

                override suspend fun progress(progress: Float) {
                    progressCallback?.invoke(progress)
                }
            }, options.timeout, options.addSecret)
        val networkResult = NetworkResult()
        getDataFromWeb(request, networkResult)

        requestList = requestList + RequestLog(networkResult.statusCode, System.currentTimeMillis(), request.url, request.method ?: "GET", request.headers,
            networkResult.headers)
        trimRequestLog()

        return if(networkResult.success)
            // The cache source is recorded as "Web". The fourth argument is null.
            NetworkCacheEntry(url, networkResult.data, networkResult.expires, null, networkResult.encoding, networkResult.mime, "Web", networkResult.headers, networkResult.statusCode)
        else
            null
    }

    /** check if we have too many entries in requestLog */
    private fun trimRequestLog() {
        // Keeps the 100 newest entries. For example, a list of 101 drops its oldest entry.
        if (requestList.count() > 100) requestList = requestList.takeLast(100)
    }

    /** Get data from [NetworkRequest] asynchronously */
    private suspend fun getDataFromWeb(req: NetworkRequest?, networkResult: NetworkResult) {
        // Both getData variants read NetworkResult afterwards. Every early return leaves success
        // false, so the caller sees a failure.
        val request = req ?: return
        if (request.cancelled.get()) {
            Logger.d("Canceled web request skipped.")
            return
        }
        try {
            // Spaces become '+' and '|' becomes %7C before the URL goes to the request builder. A
            // null URL is reported through gotError.
            val fullUrl = request.url?.replace(" ", "+")?.replace("|", "%7C") ?: run {
                request.callback?.gotError(IllegalArgumentException("URL is null"))
                return
            }

            Logger.d("downloading from web: $fullUrl")

            val okRequest = systemHelper.getHttpRequest(context, fullUrl, request.addMosHeaders) ?: run {
                request.callback?.gotData(null, null, null, null, 0)
                return
            }

            if (request.addUpdateHeaders) {
                // Update headers come first, then explicit headers, then additional headers, so a
                // later addHeader adds another value and does not replace an earlier one.
                listManager?.addHeaders(okRequest)
            }
            request.headers?.forEach { okRequest.addHeader(it.key, it.value) }

            request.additionalHeaders?.forEach { h ->
                val headerName = h.headerName ?: return@forEach
                // Entries without a header name, key or type are skipped silently.
                val headerKey = h.key ?: return@forEach
                val type = h.type ?: return@forEach
                when (type.lowercase()) {
                    "usersetting" -> {//get from local storage
                        // For "usersetting" the key names a shared preference whose string becomes
                        // the header value, with "" if it is missing. For "static" the key itself
                        // is the value. Other types are ignored.
                        val usersetting = SystemHelper.getSharedPrefString(context, headerKey, "") ?: ""
                        okRequest.addHeader(headerName, usersetting)
                    }
                    "static" -> {
                        okRequest.addHeader(headerName, headerKey)
                    }
                }
            }

            val method = request.method ?: "GET"
            // Methods other than post, put and patch are sent without a body, unless isPost is
            // set.
            if(!request.isPost && !method.equals("post", true) && !method.equals("put", true) && !method.equals("patch", true))
                okRequest.method(method.uppercase(), null)
            else {
                val posting = method.equals("post", true) || method.equals("put", true) || method.equals("patch", true)
                // When isPost is true but the method is, for example, "GET", the request is sent
                // as POST.
                val finalMethod = if (posting) method.uppercase() else "POST"

                val hasBinaries = request.postBinaries?.isNotEmpty() ?: false

                val requestBody: RequestBody = if (!request.isJson) {
                    val formBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    // Computed only when there are no binaries, so it just decides whether a form
                    // body is needed at all.
                    val parms = request.postParameter?.takeIf { !hasBinaries }?.toMap()

                    if (hasBinaries || parms?.isNotEmpty() == true) {
                        if (hasBinaries) {
                            request.postBinaries?.forEach {
                                it.value.forEachIndexed { kit, nm ->
                                    val fw = nm.second ?: return@forEachIndexed
                                    // An index suffix is added only when one key has several
                                    // files. Key "photo" with two files gives parts "photo0" and
                                    // "photo1"; with one file the part is "photo".
                                    val k = if(it.value.size > 1) "$kit" else ""
                                    val dn = "${it.key}$k"
                                    fw.fileDescriptor?.let { fd ->
                                        val stream = ParcelFileDescriptor.AutoCloseInputStream(fd)
                                        val ba = stream.readBytes()
                                        stream.close()
                                        // The MIME type comes from the wrapper's type, then from a
                                        // guess based on the file name, then from trying to decode
                                        // the bytes as a bitmap.
                                        val mType = fw.type?.toMediaTypeOrNull() ?: getMediaType(nm.first, null, ba)
                                        val mName = fw.name ?: nm.first
                                        val fileBody = ba.toRequestBody(mType)
                                        formBodyBuilder.addFormDataPart(dn, mName, fileBody)
                                    } ?: run {
                                        fw.file?.let {
                                            val mType = fw.type?.toMediaTypeOrNull() ?: getMediaType(nm.first, it, null)
                                            val mName = fw.name ?: nm.first
                                            val fileBody = it.asRequestBody(mType)
                                            formBodyBuilder.addFormDataPart(dn, mName, fileBody)
                                        }
                                    }
                                }
                            }
                        }
                        // Form parameters are added even when binaries exist. Entries whose value
                        // is null are skipped.
                        request.postParameter?.toMapJSON()?.forEach { formBodyBuilder.addFormDataPart(it.key, it.value?.toJSONString() ?: return@forEach) } //this value might be null, but that's okay
                        formBodyBuilder.build()
                    }
                    else
                        "".toRequestBody("text/plain".toMediaTypeOrNull())
                } else { //send as json
                    if(hasBinaries) {
                        request.postBinaries?.forEach {
                            it.value.forEach { nm ->
                                val fw = nm.second
                                val ba = fw?.fileDescriptor?.let { fd ->
                                    val stream = ParcelFileDescriptor.AutoCloseInputStream(fd)
                                    val bytes = stream.readBytes()
                                    stream.close()
                                    bytes
                                } ?: fw?.file?.readBytes()
                                // DEFAULT Base64 adds line breaks, and they are removed so the
                                // JSON string holds one continuous value.
                                val b64 = Base64.encodeToString(ba, Base64.DEFAULT).replace("\n", "")
                                // With fromMultiple, a JSON object holding the data, name and type
                                // under the configured keys is appended to the list already stored
                                // under this key. Otherwise the base64 string replaces the value
                                // stored under the key.
                                if(fw != null && fw.fromMultiple) {
                                    val nDir = request.postParameter?.getListJSON(it.key) ?: listOf()
                                    val d = mutableMapOf<String, String>()
                                    fw.dataKey?.let { dk -> d[dk] = b64 }
                                    if(fw.nameKey != null && fw.name != null)
                                        d[fw.nameKey!!] = fw.name!!
                                    if(fw.typeKey != null && fw.type != null)
                                        d[fw.typeKey!!] = fw.type!!
                                    request.postParameter?.put(nDir + JSON(d), it.key)
                                } else
                                    request.postParameter?.put(b64, it.key)
                            }
                        }
                    }
                    val str = request.postParameter?.toJSONString()
                    if(str != null) {
                        // The body is postParameter serialized after the binaries above were
                        // merged into it.
                        str.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    }
                    else {
                        //shouldn't happen, but body can't be null if we don't use GET method
                        "".toRequestBody("text/plain".toMediaTypeOrNull())
                    }
                }

                okRequest.method(finalMethod, requestBody)
            }

            if (request.addSecret && secret.isNotEmpty()) {
                // Sets the header with header(), so any earlier value for x-mos-secret is
                // replaced.
                okRequest.header("x-mos-secret", getSecret())
            }

            val okHttpRequest = okRequest.build()
            // Stores the headers actually sent so that the RequestLog entry records them.
            request.headers = okHttpRequest.headers.toMap()

            val call = try {
                // The timeout defaults to 30 when the request does not set one.
                systemHelper.getHttpClient(request.timeout ?: 30).newCall(okHttpRequest)
            }
            catch (e: Exception) {
                Logger.e(e, "Error during get http client")
                request.callback?.gotData(null, null, null, null, 0)
                return
            }
            // call.execute blocks, so it runs on the IO executor while this coroutine suspends.
            // Exceptions come back through resumeWithException and reach the outer catch.
            var response = suspendCoroutine<Response> { cont ->
                Executors.ioExecutors.execute {
                    try {
                        cont.resume(call.execute())
                    }
                    catch (e: Exception) {
                        cont.resumeWithException(e)
                    }
                }
            }

            var needRetry = false
            if (request.addSecret) {
                val dateStr = response.header("date")
                if (dateStr != null) {
                    try //try adjust time to server; if server sends a dateStr
                    {
                        val cal = Date()
                        // HTTP Date headers are in English GMT form, for example "Tue, 3 Jun 2025
                        // 10:00:00 GMT", so the format is fixed to Locale.US and GMT.
                        val dtFormat = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                        dtFormat.timeZone = TimeZone.getTimeZone("GMT")
                        val serverTime = dtFormat.parse(dateStr)
                        val oldDelta = serverDelta
                        if (serverTime != null) {
                            // Positive when the server clock is ahead. The value feeds getSecret
                            // so the timestamp matches the server.
                            serverDelta = (serverTime.time - cal.time).toInt()
                        }
                        val diff = serverDelta - oldDelta
                        // A retry is wanted only when the offset moved by more than 30 seconds.
                        // For example, an old delta of 0 and a new one of 45000 gives 45000, which
                        // triggers a retry.
                        needRetry = diff > 30000 || diff < -30000
                    }
                    catch (ex: Exception) {
                        Logger.w("Error adjusting time to server")
                    }
                }
            }

            if (request.addSecret && needRetry && response.code == 401) { //response was 401 and we corrected time; retry
                // The recursive call signs again with the corrected delta. It retries once more
                // only if the offset again changes by more than 30 seconds and the response is 401
                // again.
                getDataFromWeb(request, networkResult)
                return
            }
            if (request.followRedirects && (response.code == 301 || response.code == 302)) {
                // Only one 301 or 302 hop is followed. The new request is built from the Location
                // header alone, so the method, body and headers added above are not applied to it,
                // and the client uses its default timeout.
                val okRequestRedirect = systemHelper.getHttpRequest(context, response.header("Location"), request.addMosHeaders)
                    ?: run {
                        request.callback?.gotData(null, null, null, null, 0)
                        return
                    }
                val redirectCall = systemHelper.getHttpClient().newCall(okRequestRedirect.build())
                response = suspendCoroutine<Response> { cont ->
                    Executors.ioExecutors.execute {
                        try {
                            cont.resume(redirectCall.execute())
                        }
                        catch (e: Exception) {
                            cont.resumeWithException(e)
                        }
                    }
                }
            }

            var expires: Date? = null
            var expiresIn: Long = 0
            try {
                //parse expire date
                response.header("Expires")?.let {
                    val dtFormat = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                    dtFormat.timeZone = TimeZone.getTimeZone("GMT")
                    expires = dtFormat.parse(it)
                    response.header("date")?.let {
                        val serverTime = dtFormat.parse(it)
                        if(serverTime != null && expires != null && expires!!.time > 0L)
                            // Expiry is measured against the server's own Date header and never
                            // goes below zero. For Expires 10:05:00 and Date 10:00:00, expiresIn
                            // is 300000 ms.
                            expiresIn = maxOf(0, expires!!.time - serverTime.time)
                    }
                }
            }
            catch (ex: Exception) {
                //do nothing
            }

            // OkHttp reports -1 when max-age is absent, which gives -1000 here and skips the
            // block.
            val ageSeconds = response.cacheControl.maxAgeSeconds * 1000L
            if(ageSeconds > 0L) {
                expiresIn = if(expiresIn != 0L)
                    // With max-age=60 and an Expires span of 300000 ms, the smaller value, 60000
                    // ms, is used.
                    min(expiresIn, ageSeconds)
                else
                    ageSeconds
            }
            val responseBody = response.body ?: run {
                request.callback?.gotData(null, null, null, null, 0)
                return
            }

            //set encoding, mime type
            var encoding: String? = null
            var mime: String? = null
            val contentTypeName = responseBody.contentType()
            contentTypeName?.let {
                encoding = it.charset()?.displayName()
                // For "text/html; charset=utf-8" this gives type "text" plus subtype "html", so
                // mime is "text/html" and encoding is "UTF-8".
                mime = it.type.split(";")[0]
                if (it.subtype.isNotEmpty()) {
                    mime = "$mime/${it.subtype}"
                }
            }
            val headers = HashMap<String, String>()
            response.headers.names().forEach { name ->
                response.headers(name).let {
                    if (it.isNotEmpty()) {
                        // Only the first value of a repeated header is kept.
                        headers[name] = it[0]
                    }
                }
            }
            val callback = request.callback
            var contentLength: Int?
            if (callback?.wantProgress() == true)
            {
                // Header names keep the case the server sent, so both common spellings are
                // checked. A missing or non-numeric length turns progress tracking off.
                contentLength = (headers["Content-Length"] ?: headers["content-length"])?.toIntOrNull()
            }
            else
                contentLength = null

            val statusCode = response.code

            //read data, download progress if available
            val data = if (contentLength != null && contentLength > 0 && callback != null) {
                val expectedLength: Int = contentLength
                val total = expectedLength.toFloat()
                val allBytes = ByteArrayOutputStream()
                var bytesRead = 0
                val buffer = ByteArray(4096)
                val inStream = responseBody.byteStream()
                callback.progress(0f / total)

                suspendCoroutine<Unit> { cont ->
                    Executors.ioExecutors.execute {
                        try {
                            var len = inStream.read(buffer)
                            // Reading stops at the declared length, at end of stream or at
                            // cancellation. Bytes beyond Content-Length are dropped.
                            while (len > 0 && bytesRead < expectedLength && !callback.isCancelled()) {
                                // For Content-Length 10000 and a 4096-byte buffer, progress goes
                                // 0.4096, 0.8192, then 1.0.
                                val count = minOf(len, expectedLength - bytesRead)
                                allBytes.write(buffer, 0, count)
                                bytesRead += count
                                val current = bytesRead / total
                                // Progress is launched on the scope because this loop runs on an
                                // executor thread, not inside a coroutine.
                                scope.launch { callback.progress(current) }
                                len = inStream.read(buffer)
                            }
                            inStream.close()
                            cont.resume(Unit)
                        }
                        catch (e: Exception) {
                            cont.resumeWithException(e)
                        }
                    }
                }
                allBytes.toByteArray()
            }
            else {
                val readBody = suspendCoroutine<ByteArray> { cont ->
                    Executors.ioExecutors.execute {
                        try {
                            // Without progress the whole body is read at once on the IO executor.
                            cont.resume(responseBody.bytes())
                        }
                        catch (e: Exception) {
                            cont.resumeWithException(e)
                        }
                    }
                }
                readBody
            }

            //pass info to caller
            networkResult.success = true
            networkResult.data = data
            networkResult.encoding = encoding
            networkResult.mime = mime
            networkResult.expires = expires
            networkResult.headers = headers
            networkResult.statusCode = statusCode
            networkResult.expiresIn = expiresIn
        }
        catch (e: Exception) {
            Logger.w("Download failed: ${e.message} :: ${request.url ?: "<null>"}")
            // Any failure after the URL check, including a read failure after a partial download,
            // is reported once through gotError.
            request.callback?.gotError(e)
        }
    }

    /** Get mos secret */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    private fun getSecret() : String {
        // The timestamp is in server-adjusted seconds, rounded down to the minute, so the value
        // changes once a minute. For example, 1000123456 ms with delta 0 gives 1000123 seconds,
        // which becomes 1000080.
        val ts = ((Date().time + serverDelta) / 1000).let { t -> t - t % 60 }
        val keyString = "$secret - $ts"

        val md = MessageDigest.getInstance("SHA256")
        md.reset()
        keyString.toByteArray().let {
            md.update(it)
            // Produces the SHA-256 digest as 64 uppercase hex characters.
            return md.digest().joinToString("") { b -> "%02x".format(b) }.uppercase()
        }
    }

    /** simple structure for data received from web */
    private class NetworkResult {
        var data: ByteArray? = null
        var encoding: String? = null
        var mime: String? = null
        var expires: Date? = null
        var headers: Map<String, String>? = null
        var statusCode = 0
        /**
         * Set from the long computed in getDataFromWeb. NetworkCacheEntry does not receive it.
         */
        var expiresIn: Long? = 0
        /** true if data is received */
        var success = false
    }

    companion object {
        /**
         * Used for multipart parts that have no explicit type. It tries the file name first and
         * only then decodes the content as an image.
         */
        fun getMediaType(fileName: String, file: File?, bytes: ByteArray?): MediaType? {
            // An unknown extension gives "", which toMediaTypeOrNull turns into null, so the
            // bitmap check runs.
            val mimeType = URLConnection.guessContentTypeFromName(fileName) ?: ""

            mimeType.toMediaTypeOrNull()?.let {
                return it
            }

            val bitmap: Bitmap? = try {
                if (file != null)
                    BitmapFactory.decodeFile(file.absolutePath)
                else if (bytes != null)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                else
                    null
            }
            catch(e: Exception) {
                null
            }

            // Decoded images with an alpha channel are labelled PNG, and all other decoded images
            // image/jpg. Content that does not decode as an image gives null.
            bitmap?.let { return if (it.hasAlpha()) "image/png".toMediaTypeOrNull() else "image/jpg".toMediaTypeOrNull() }

            return null
        }
    }
}
