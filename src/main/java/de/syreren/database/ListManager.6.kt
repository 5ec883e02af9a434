package de.syreren.database

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import okhttp3.Request

/**
 * Decides once which lists the server is asked to send, and then sends each request header at most
 * once for the life of this instance.
 */
class ListManager(
    private var forceClearAll: Boolean,
    private val database: Database,
    private val coroutineScope: CoroutineScope,
    private val coroutineContext: CoroutineContext
) {

    /**
     * Adds the correct headers for the requested information to the current [request]
     */
    suspend fun addHeaders(request: Request.Builder) = withContext(coroutineContext) {
        // The database is only read on the first call. Later calls reuse the flags computed here,
        // so hashes stored later are not seen by this instance.
        if (firstNode) {
            firstNode = false

            // A list is requested when all lists are forced or no hash is stored for it yet
            shouldAppendLayout = forceClearAll || database.getListHash(0) == null
            shouldAppendTemplate = forceClearAll || database.getListHash(1) == null
            shouldAppendBeacon = forceClearAll || database.getListHash(2) == null
            shouldAppendLayerStyles = forceClearAll || database.getListHash(3) == null
            shouldAppendLayerStyleConditions = forceClearAll || database.getListHash(4) == null
            shouldAppendTranslations = forceClearAll || database.getListHash(5) == null
            shouldAppendEvents = forceClearAll || database.getListHash(6) == null
            shouldAppendStartConfigs = forceClearAll || database.getListHash(7) == null
            shouldAppendViews = forceClearAll || database.getListHash(11) == null
            shouldAppendContext = forceClearAll || database.getListHash(8) == null
            shouldAppendStyles = forceClearAll || database.getListHash(9) == null

            // Cleared after use, so the forced request applies to this one pass over the flags
            // only.
            forceClearAll = false
        }

        // Each flag is reset before its header is added. Only the first request built through this
        // manager carries a header, and later requests carry none unless the flag is set again.
        if (shouldAppendLayout) {
            shouldAppendLayout = false
            // header() replaces any earlier value with the same name, so calling this twice on one
            // builder still sends a single header.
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
}
