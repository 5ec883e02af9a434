/*
 * Handles the response of a URL request for an InsertLayerView: a successful JSON body is parsed,
 * the list at the view's source path goes to onQueryResult, and Last-Modified and ETag values are
 * stored on the view.
 */
package de.syreren.views.layer

import de.syreren.JSON
import de.syreren.net.NetworkManager
import java.util.Date
import java.util.Locale

class UrlDataCallback(private val view: InsertLayerView):NetworkManager.DataCallback() {
    override suspend fun gotData(data: ByteArray?, encoding: String?, mime: String?, expires: Date?, statusCode: Int, headers: Map<String, String>?, expiresIn: Long?) {
        // Non-2xx responses, null bodies and any MIME type other than exactly application/json
        // leave the view unchanged.
        if(statusCode in 200..299 && data!=null && mime=="application/json"){
            val json= JSON(data.toString(Charsets.UTF_8))
            // the list of items is read from the configured source path
            val pathParts = view.sourcePath?.split(".")?.filter { it.isNotEmpty() } ?: listOf()
            // A path such as "a..b" reads a then b; a null path gives no parts.
            val data=json.getListJSON(*pathParts.toTypedArray())
            view.onQueryResult(data)
            // Header names match case-insensitively, and the first match wins.
            headers?.entries?.firstOrNull { it.key.lowercase(Locale.ENGLISH)=="last-modified" }?.let{
                view.urlLastModified=it.value
            }
            headers?.entries?.firstOrNull { it.key.lowercase(Locale.ENGLISH)=="etag" }?.let{
                view.eTag=it.value
            }
        }
    }
}
