package de.syreren.net

import android.content.Context
import android.util.Base64

import com.orhanobut.logger.Logger

import de.syreren.utils.SystemHelper

import java.io.File
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Helper class to get media objects (images, fonts, ...) from cache or (if its not there) from url
 */
class MediaManager(private val context: Context, private val systemHelper: SystemHelper, internal val networkManager: NetworkManager, internal val diskCache: DiskCache) {

    /**
     * The scope has no dispatcher or job, so launched work runs on the default dispatcher and is
     * never cancelled as a group.
     */
    private val scope = CoroutineScope(EmptyCoroutineContext)

    /**
     * Checks if data is in cache and returns it if yes
     *
     * @param mediaUrl The url of the data
     * @return data from cache or null if not
     */
    suspend fun lookupCache(mediaUrl: String): ByteArray? {
        val url = systemHelper.prepareUrl(context, mediaUrl) ?: return null
        return diskCache.getData(url, DiskCache.Type.Image)?.content
    }

    /**
     * Gets media from cache or from url
     *
     * @param options      Options to indicate the url of the data
     * @param callback     Callback with the data
     * @param wantProgress If progress for download is wanted
     * @return A MediaRequest object to cancel the request, or null if the url is missing or invalid
     */
    fun getMedia(options: NetworkOptions, callback: MediaCallback, wantProgress: Boolean): MediaRequest? {
        val mediaUrl = options.url ?: return null
        // Asset files are read on the calling thread; only the callback runs in the coroutine.
        if (options.url?.startsWith("asset://") == true) {
            val file = assetFile(mediaUrl) ?: return null
            val bytes = file.readBytes()
            scope.launch {
                callback.gotMedia(bytes, mediaUrl)
            }
            return MediaRequest(mediaUrl)
        }

        // Check if Url is a Base64 String
        if (mediaUrl.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?\$".toRegex())) {
            val image = Base64.decode(mediaUrl, Base64.DEFAULT)
            scope.launch {
                callback.gotMedia(image, mediaUrl)
            }

            return MediaRequest(mediaUrl)
        }

        val url = systemHelper.prepareUrl(context, mediaUrl) ?: return null
        // The prepared url replaces the caller's url in options, so callbacks receive the prepared
        // form rather than the one passed in.
        options.url = url

        val request = MediaRequest(url)

        scope.launch {
            var cacheEntry = if (options.ignoreCache) {
                null
            } else {
                diskCache.getData(url, DiskCache.Type.Image)
            }

            val lastModifiedKey = cacheEntry?.meta?.headers?.keys?.firstOrNull {
                it.lowercase(Locale.ENGLISH) == "last-modified"
            }

            // A cached entry without Last-Modified cannot be revalidated, so it is returned as is
            // and no network request is made.
            if (cacheEntry != null && lastModifiedKey == null) {
                callback.gotMedia(cacheEntry.content, options.url)
                return@launch
            } else if (lastModifiedKey != null) {
                if (options.headers == null) {
                    options.headers = HashMap()
                }
                // The stored Last-Modified value is sent back so the server can answer 304 and the
                // cached bytes are reused; the header name is matched case-insensitively above.
                options.headers?.put("If-Modified-Since", cacheEntry?.meta?.headers?.get(lastModifiedKey) ?: "")

            }

            // Checked after the cache lookup so a cancel issued meanwhile stops the download
            // before it starts.
            if (request.cancelled) {
                return@launch
            }
            request.request = networkManager.getData(options, object : NetworkManager.DataCallback() {
                override suspend fun gotData(data: ByteArray?, encoding: String?, mime: String?, expires: Date?, statusCode: Int, headers: Map<String, String>?, expiresIn: Long?) {
                    if (data != null && statusCode >= 200 && statusCode < 300) {
                        // if its on the whitelist, save the image.
                        if (SystemHelper.urlInWhiteList(request.url)) {
                            val entry = NetworkCacheEntry(request.url, data, expires, null, null, null, "Image", headers)
                            diskCache.putToCache(entry, DiskCache.Type.Image)
                        }

                        callback.gotMedia(data, options.url)
                    } else if (statusCode == 304) {
                        if (callback.gotNothing(options.url)) {
                            callback.gotMedia(cacheEntry?.content, options.url)
                        }
                    } else {
                        callback.gotMedia(null, options.url)
                    }
                }

                override fun wantProgress(): Boolean {
                    return wantProgress
                }

                override suspend fun progress(progress: Float) {
                    callback.progress(progress)
                }

                // Lets the network layer stop the transfer once cancel() has been called on the
                // returned request.
                override fun isCancelled(): Boolean {
                    return request.cancelled
                }
            })
        }
        return request
    }

    /**
     * Gets media from cache or from url and returns the data directly
     *
     * @param options Options to indicate the url of the data
     * @return The media data or null
     */
    suspend fun getMediaSync(options: NetworkOptions): ByteArray? {
        val mediaUrl = options.url ?: return null
        if (options.url?.startsWith("asset://") == true) {
            val file = assetFile(mediaUrl) ?: return null
            return file.readBytes()
        }

        // Check if Url is a Base64 String
        if (mediaUrl.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?\$".toRegex())) {
            return Base64.decode(mediaUrl, Base64.DEFAULT)
        }

        val url = systemHelper.prepareUrl(context, options.url ?: return null) ?: return null
        options.url = url
        val request = MediaRequest(url)

        var cacheEntry = if (options.ignoreCache) {
            null
        } else {
            diskCache.getData(url, DiskCache.Type.Image)
        }

        val lastModifiedKey = cacheEntry?.meta?.headers?.keys?.firstOrNull {
            it.lowercase(Locale.ENGLISH) == "last-modified"
        }

        if (cacheEntry != null && lastModifiedKey == null) {
            return cacheEntry!!.content
        } else if (lastModifiedKey != null) {
            if (options.headers == null) {
                options.headers = HashMap()
            }
            options.headers?.put("If-Modified-Since", cacheEntry?.meta?.headers?.get(lastModifiedKey) ?: "")
        }

        // cancel() can only be called on a MediaRequest returned to a caller; this one is created
        // locally and never returned.
        if (request.cancelled) {
            return null
        }

        val data = networkManager.getDataSynchronous(options)
        // On 304 the cached bytes are returned; a usable response is stored and returned, and any
        // other result falls back to the cached entry, which may be null.
        if (data?.meta != null && data.meta?.statusCode == 304) {
            return cacheEntry?.content
        } else if (data?.isUsable == true) {
            // The validUntil from the response meta becomes the expiry of the new cache entry.
            cacheEntry = NetworkCacheEntry(request.url, data.content, Date(data.meta!!.validUntil), null, null, null, "Image", data.meta?.headers)
            diskCache.putToCache(cacheEntry!!, DiskCache.Type.Image)

            return data.content
        }

        return cacheEntry?.content
    }

    private fun assetFile(mediaUrl: String): File? {
        val base = context.getDir("assets", Context.MODE_PRIVATE)
        val file = File(base, mediaUrl.split("asset://")[1])
        val basePath = base.canonicalPath + File.separator
        return if (file.canonicalPath.startsWith(basePath)) file else null
    }

    /**
     * For cancelling requests of media
     */
    class MediaRequest(internal var url: String) {
        internal var cancelled = false
        internal var request: NetworkManager.NetworkRequest? = null

        /**
         * Cancels the request
         */
        fun cancel() {
            Logger.d("Request canceled")
            // The flag is set before the network request is cancelled, so code that reads it stops
            // even if no request is attached yet.
            cancelled = true
            if (request != null) {
                request?.cancel()
            }
        }
    }

    /**
     * Callback of MediaManager
     */
    abstract class MediaCallback {
        /**
         * Notification that a request is done
         * @param media The media data, or null
         * @param url The url of the media
         */
        abstract suspend fun gotMedia(media: ByteArray?, url: String?)

        /**
         * Returning true lets a 304 deliver the cached bytes through gotMedia; overriding to
         * return false suppresses that call.
         */
        open fun gotNothing(url: String?): Boolean {
            return true
        }

        /**
         * Gives a number representing how much of the data we have already got.
         *
         * @param progress a number between 0 and 1
         */
        abstract suspend fun progress(progress: Float)
    }

}
