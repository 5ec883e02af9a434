/*
 * Loads AFNode trees for a URL from the disk cache, the network or bundled data, and writes parsed
 * nodes back to the disk cache. getNodeSync suspends and returns the node, while getNode launches
 * coroutines on the supplied scope and reports through a NodeCallback, with NodeRequest used to
 * cancel. Network bytes are parsed as JSON whose "response" object becomes the node, with
 * "expires" and "serverTime" setting its cache dates. cache() stores each node as
 * parcel-marshalled JSON under its prepared URL, and nodeFromCache/nodeFromNce read it back. URLs
 * go through prepareUrl before any lookup, so cache keys match the ones cache() writes.
 */
package de.syreren.net

import android.content.Context
import android.os.Parcel
import com.orhanobut.logger.Logger
import de.syreren.AFBundle
import de.syreren.AFNode
import de.syreren.JSON
import de.syreren.database.ListManager
import de.syreren.utils.SystemHelper
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NodeManager(
    private val context: Context,
    private val systemHelper: SystemHelper,
    private val listManager: ListManager,
    private val networkManager: NetworkManager,
    private val diskCache: DiskCache,
    private val scope: CoroutineScope
) {
    /**
     * Handle returned by getNode; the cancelled flag is checked before each gotNode call, so a
     * cancelled request gets no further node callbacks.
     */
    class NodeRequest(url: String) {
        internal var url: String = url
        private var innerRequest: NetworkManager.NetworkRequest? = null
        /**
         * Holds the cache-check coroutine first and is then replaced by the network coroutine
         * launched from it, so cancel() reaches whichever was stored last; volatile because it is
         * written on an IO thread and read by the caller of cancel().
         */
        @Volatile internal var job: Job? = null
        @Volatile internal var cancelled = false

        fun cancel() {
            cancelled = true
            job?.cancel()
            innerRequest?.cancel()
        }
    }

    /**
     * Failure reaches gotNode as null: gotError logs the exception and then forwards null.
     */
    abstract class NodeCallback {
        fun progress(progress: Float) {}

        abstract fun gotNode(node: AFNode?)

        internal fun gotError(e: Exception) {
            Logger.e(e, "Error during getNode: ${e.message}")
            gotNode(null)
        }

        internal fun wantProgress(): Boolean {
            return false
        }
    }

    /**
     * Tries the cache, then the network, then the cache again, so it returns null only when all
     * three give nothing.
     */
    suspend fun getNodeSync(options: NetworkOptions): AFNode? = withContext(Dispatchers.IO) {
        options.url = systemHelper.prepareUrl(context, options.url)
        options.addUpdateHeaders = true
        if (!options.ignoreCache) {
            // Here existOnly follows useInvalid and ignoreInvalid is false; getNode passes the two
            // flags the other way round.
            val node = nodeFromCache(options.url, false, !options.useInvalid)
            if (node != null) {
                return@withContext node
            }
        }
        val nce = networkManager.getDataSynchronous(options)
        if (nce != null) {
            try {
                val node = nodeFromData(nce.content, options.url)
                if (node != null) {
                    return@withContext node
                }
            } catch (e: Exception) {
                Logger.e(e, "Node error")
            }
        }
        // Runs even when ignoreCache is set, so a failed download still falls back to any stored
        // copy.
        nodeFromCache(options.url, false, false)
    }

    fun getNode(options: NetworkOptions, callback: NodeCallback): NodeRequest {
        options.url = systemHelper.prepareUrl(context, options.url)
        options.addUpdateHeaders = true
        // An empty string is used when the prepared URL is null; cancel() on the returned request
        // stops its coroutines and suppresses any further callbacks.
        val request = NodeRequest(options.url ?: "")
        // A null or empty URL calls gotNode(null) at once, on the caller's thread, with no
        // coroutine started.
        if (options.url.isNullOrEmpty()) {
            callback.gotNode(null)
            return request
        }
        // Serves the node from cache when allowed, otherwise starts the network request
        val checkTask: suspend () -> Unit = checkTask@{
            if (!options.ignoreCache) {
                // A cache hit ends the task here, so no network request is made.
                val node = nodeFromCache(options.url, !options.useInvalid, true)
                if (node != null) {
                    if (!request.cancelled) callback.gotNode(node)
                    return@checkTask
                }
            }
            val innerTask = suspend {
                networkManager.getData(options, object : NetworkManager.DataCallback() {
                    // Set by gotError and reported through errorSent(), so NetworkManager can tell
                    // whether this callback already handled an error.
                    private var isErrorSent = false

                    override fun wantProgress(): Boolean {
                        return callback.wantProgress()
                    }

                    override suspend fun progress(progress: Float) {
                        callback.progress(progress)
                    }

                    override suspend fun gotData(
                        data: ByteArray?,
                        encoding: String?,
                        mime: String?,
                        expires: Date?,
                        statusCode: Int,
                        headers: Map<String, String>?,
                        expiresIn: Long?
                    ) {
                        // nodeFromData returns a cached node when data is null, so a response
                        // without a body can still deliver a node, or null.
                        val node = nodeFromData(data, options.url)
                        if (!request.cancelled) callback.gotNode(node)
                    }

                    override fun errorSent(): Boolean {
                        return isErrorSent
                    }

                    override suspend fun gotError(e: Exception) {
                        isErrorSent = true
                        Logger.e(e, "Error during get Node")
                        if (request.cancelled) return
                        // A cached copy is preferred over reporting the error; only when none
                        // exists does the callback get null through gotError.
                        val node = nodeFromCache(options.url, false, false)
                        if (node != null) {
                            callback.gotNode(node)
                        } else {
                            callback.gotError(e)
                        }
                        return
                    }
                })
            }
            if (options.highPriority) {
                Logger.d("High priority: ${options.url}")
                request.job = scope.launch { withContext(Dispatchers.IO) { innerTask() } }
            } else {
                request.job = scope.launch { withContext(Dispatchers.IO) { innerTask() } }
            }
        }
        // Starts the check on Dispatchers.IO; getNode returns before any callback fires, except in
        // the empty-URL case.
        request.job = scope.launch { withContext(Dispatchers.IO) { checkTask() } }
        return request
    }

    /**
     * Recursively caches complete child nodes with delta 0 and no request URL, so each child is
     * stored only under its own URL; an incomplete child and its whole subtree are skipped.
     */
    private suspend fun analyzeNode(node: AFNode?, expires: Date?, delta: Long) {
        if (node != null) {
            for (n in node.nodes) {
                if (n.isComplete) {
                    cache(n, expires, delta, null)
                    analyzeNode(n, expires, delta)
                }
            }
        }
    }

    private suspend fun nodeFromData(data: ByteArray?, requestUrl: String?): AFNode? {
        if (data == null) {
            return nodeFromCache(requestUrl, false, false)
        }
        return try {
            val s = String(data)
            val json = JSON(s)
            // The parsed JSON is passed to listManager.checkResult before the node is built.
            listManager.checkResult(json)

            var expire: Date? = null
            try {
                val response = json.getJSON("response")
                if (response != null) {
                    // "expires" and "serverTime" are read from the top-level JSON, not from
                    // "response"; a missing "expires" gives now plus 86400000 ms.
                    val exStr = json.getString("expires")
                    val formatter = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
                    expire = if (exStr != null) {
                        // A malformed date string throws inside parse, which the catch below turns
                        // into a null result.
                        formatter.parse(exStr) ?: Date(Date().time + 86400000)
                    } else {
                        Date(Date().time + 86400000)
                    }
                    val node = AFNode(response)
                    // Delta is device time minus server time: if the server reports 10:00:00 while
                    // the device reads 10:00:30, delta is 30000 ms, and cache() adds it to the
                    // stored dates.
                    var delta = 0L
                    val serverTime = json.getString("serverTime")
                    if (serverTime != null) {
                        val parsed = formatter.parse(serverTime)
                        val now = Date().time
                        val time = parsed?.time ?: now
                        delta = now - time
                    }
                    // Children are cached first, then the root with the delta and the request URL.
                    analyzeNode(node, expire, 0)
                    cache(node, expire, delta, requestUrl)
                    return node
                }
            } catch (e: Exception) {
                Logger.e(e, "Error during generating node")
            }
            // JSON without a "response" object yields null without a cache fallback.
            null
        } catch (e: Exception) {
            Logger.e(e, "Error during generating node")
            null
        }
    }

    /**
     * Reads the disk cache first and falls back to the AFBundle entry, which is then written to
     * the disk cache so the next lookup hits there.
     */
    private suspend fun nodeFromCache(urlString: String?, ignoreInvalid: Boolean, existOnly: Boolean): AFNode? {
        if (urlString == null) return null
        // The third argument is existOnly OR ignoreInvalid.
        val nce = diskCache.getData(urlString, DiskCache.Type.Web, existOnly || ignoreInvalid)
        if (nce != null) {
            Logger.d("Node from cache")
            return nodeFromNce(nce)
        }
        // NCE not available
        if (AFBundle.contains(context, systemHelper, urlString, existOnly)) {
            val entry = AFBundle.get(context, systemHelper, urlString, existOnly)
            if (entry != null) {
                try {
                    val content = entry.content ?: return null
                    var json = JSON(String(content, Charsets.UTF_8))
                    // Bundle content may wrap the node in "response" or be the node object itself.
                    json = json.getJSON("response") ?: json
                    val node = AFNode(json)
                    // Re-caches the bundle node, with now as the expiry base unless its extras
                    // already carry cachingExpires.
                    cache(node, Date(), 0, urlString)
                    return node
                } catch (e: UnsupportedEncodingException) {
                    Logger.e(e, "Data from bundle invalid")
                    return null
                }
            }
        }
        return null
    }

    /**
     * Reverses cache(): unmarshalls the stored bytes into a Parcel, rewinds it and reads the JSON
     * back; any read error is logged and yields null.
     */
    private fun nodeFromNce(nce: NetworkCacheEntry?): AFNode? {
        return if (nce == null) null else try {
            val content = nce.content ?: return null
            val parcel = Parcel.obtain()
            parcel.unmarshall(content, 0, content.size)
            parcel.setDataPosition(0)
            val node = AFNode(JSON.readFromParcel(parcel))
            parcel.recycle()
            node
        } catch (e: Exception) {
            Logger.e(e, "Error reading node from cache.")
            null
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Caching
    ////////////////////////////////////////////////////////////////////////
    suspend fun cache(
        node: AFNode?, additionalExpire: Date?, timeDelta: Long, requestUrl: String?
    ) {
        // Expiry comes from the node's own cachingExpires, else additionalExpire, else now, then
        // shifted by timeDelta. Example: base 12:00:00 with delta 30000 ms gives 12:00:30.
        if (node == null) return
        val url = systemHelper.prepareUrl(context, node.url) ?: return
        val creation = node.extras.cachingExpires ?: additionalExpire ?: Date()
        val livetime = node.extras.cachingDeleteAfter
        val expire = Date(creation.time + timeDelta)
        val deleteAfter = if (livetime != null) Date(livetime.time + timeDelta) else null
        // The shifted dates go both into the in-memory extras and into the original JSON, so the
        // stored parcel carries them too.
        node.extras.cachingExpires = expire
        node.extras.cachingDeleteAfter = deleteAfter
        // A node without original JSON is not stored, although its extras were already changed
        // above.
        val json = node.orig ?: return
        json.put(expire, "extras", "cachingExpires")
        if (deleteAfter != null) {
            json.put(deleteAfter, "extras", "cachingDeleteAfter")
        }
        val parcel = Parcel.obtain()
        json.writeToParcel(parcel)
        val bytearray = parcel.marshall()
        parcel.recycle()
        val nce = NetworkCacheEntry(url, bytearray, expire, deleteAfter, null, null, DiskCache.Type.Web.name, null)
        diskCache.putToCache(nce, DiskCache.Type.Web)
        // When the request URL differs from the node's prepared URL, the same bytes are stored
        // again under the request URL, so a later lookup under either key hits the cache.
        if (requestUrl != null && !url.equals(requestUrl)) {
            Logger.d("Saved node under request URL $requestUrl")
            val nceRequestUrl = NetworkCacheEntry(requestUrl, bytearray, expire, deleteAfter, null, null, DiskCache.Type.Web.name, null)
            diskCache.putToCache(nceRequestUrl, DiskCache.Type.Web)
        }
    }
}
