/*
 * Turns a fetch request into a WebView resource response, trying the web disk cache first unless
 * the options say to skip it, then falling back to a synchronous network fetch on the IO
 * dispatcher. Only fetched entries whose URL passes the whitelist check are written back to the
 * cache. Any entry with content becomes a response with a wildcard CORS header. No URL, or no
 * content, yields null.
 */
package de.syreren.net

import android.content.Context
import android.webkit.WebResourceResponse
import de.syreren.utils.SystemHelper
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WebManager (
    private val context: Context,
    private val networkManager: NetworkManager,
    private val diskCache: DiskCache) {

    suspend fun getData(options: NetworkOptions): WebResourceResponse? = withContext(Dispatchers.IO) {
        val urlString = options.url ?: return@withContext null
        var returnValue: NetworkCacheEntry? = if (options.ignoreCache) { null }
            else { diskCache.getData(urlString, DiskCache.Type.Web, true) }

        if (returnValue == null) {
            // This sets the flag on the caller's own options object before the fetch, so the
            // change is still there after the call returns.
            options.followRedirects = true
            returnValue = networkManager.getDataSynchronous(options, null)

            if (SystemHelper.urlInWhiteList(urlString)) {
                returnValue?.let {
                    diskCache.putToCache(it, DiskCache.Type.Web)
                }
            }
        }

        if (returnValue?.content != null) {
            val inputStream: InputStream = ByteArrayInputStream(returnValue.content)
            val response = WebResourceResponse(returnValue.meta.mime, returnValue.meta.encoding, inputStream)
            // The status is set to 200 for every entry that has content, whether it came from the
            // cache or from the network.
            response.setStatusCodeAndReasonPhrase(200, "OK")
            var returnHeader: Map<String, String> = returnValue.meta.headers ?: emptyMap()
            if (returnHeader.keys.none { it.lowercase() == "access-control-allow-origin" }) {
                returnHeader = returnHeader + ("Access-Control-Allow-Origin" to "*")
            }
            response.setResponseHeaders(returnHeader)
            return@withContext response
        }

        return@withContext null
    }
}
