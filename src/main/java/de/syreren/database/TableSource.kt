/*
 * Turns one table-source JSON object into read-only settings: a data query, a load type, sorted
 * delta times, and optional request and update blocks. SourceRequest and SourceUpdate are built
 * only when their JSON object exists, so request and update are otherwise null. Unrecognised codes
 * stay null at the outer level, while the nested classes fall back to GET and polling.
 */
package de.syreren.database

import android.content.Context
import de.syreren.JSON
import de.syreren.net.NetworkOptions
import de.syreren.utils.SystemHelper

class TableSource(json: JSON, context: Context) {

    companion object {
        private const val TYPE_INSERT = 0
        const val TYPE_INSERT_OR_UPDATE = 1
        const val TYPE_REPLACE = 2
        const val TYPE_DELTA = 4
        private const val TYPE_FIREBASE = 3

        /**
         * Matching ignores case, so "InsertOrUpdate" gives TYPE_INSERT_OR_UPDATE. A missing or
         * unknown string yields null, and type has no default.
         */
        private fun getType(type: String?) = type?.lowercase()?.let {
            when (it) {
                "insert" -> TYPE_INSERT
                "insertorupdate" -> TYPE_INSERT_OR_UPDATE
                "replace" -> TYPE_REPLACE
                "firebase" -> TYPE_FIREBASE
                "delta" -> TYPE_DELTA
                else -> null
            }
        }
    }

    val dataQuery = json.getString("dataQuery")
    val type = getType(json.getString("type"))
    /**
     * A missing list becomes empty. Values are sorted ascending, so [30, 5] becomes [5, 30].
     */
    val deltaTimes = (json.getListInteger("deltaTimes") ?: listOf()).sorted()

    val request = json.getJSON("request")?.let { SourceRequest(it, context) }
    val update = json.getJSON("update")?.let { SourceUpdate(it) }

    class SourceRequest(json: JSON, context: Context) {
        companion object {
            const val METHOD_GET = 0
            const val METHOD_POST = 1
            const val METHOD_PUT = 2

            fun getMethod(method: String?) = method?.lowercase()?.let {
                when (it) {
                    "get" -> METHOD_GET
                    "post" -> METHOD_POST
                    "put" -> METHOD_PUT
                    else -> null
                }
            }
        }

        private val methodValue = getMethod(json.getString("method"))
        /**
         * Falls back to METHOD_GET when the method string is absent or is not get, post or put.
         */
        val method get() = methodValue ?: METHOD_GET

        private val appendMosHeaderValue = json.getBoolean("appendMosHeader")
        val appendMosHeader get() = appendMosHeaderValue ?: false

        val header = json.getMapStringString("header")?.toMutableMap()
        val additionalHeaders = NetworkOptions.AdditionalHeader.CREATOR.fromJson(json.getListJSON("additionalHeaders"))
        val timeoutDuringStart = json.getInteger("timeoutDuringStart")

        /**
         * The url goes through SystemHelper.prepareUrl only when appendMosGetParams is exactly
         * true. False or absent leaves the raw string.
         */
        val url = if (json.getBoolean("appendMosGetParams") == true) {
            SystemHelper(context).prepareUrl(context, json.getString("url"))
        } else {
            json.getString("url")
        }
    }

    class SourceUpdate(json: JSON) {
        companion object {
            const val TYPE_POLLING = 0

            fun getType(type: String?) = type?.lowercase()?.let {
                when (it) {
                    "polling" -> TYPE_POLLING
                    else -> null
                }
            }
        }

        private val typeValue = getType(json.getString("type"))
        val type get() = typeValue ?: TYPE_POLLING

        val durations = json.getMapStringInteger("durations")
        private val standardDuration = json.getString("standardDuration")
        /**
         * Starts as the standardDuration string. It is the only var here, so callers can change it
         * after construction.
         */
        var currentDuration = standardDuration
    }
}
