/*
 * Serializable metadata stored in ".index" files, with times in epoch milliseconds and deleteAfter
 * 0 meaning no deletion limit.
 */
package de.syreren.net

import java.io.Serializable

internal class NetworkCacheEntryMeta : Serializable {
    var deleteAfter: Long = 0
    var encoding: String = "UTF-8"
    var headers: Map<String, String>? = null
    var lastAccess: Long = 0
    var mime: String = "text/html"
    var statusCode: Int = 0
    var type: String? = null
    var url: String? = null
    var validUntil: Long = 0
}
