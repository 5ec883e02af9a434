package de.syreren

import android.content.Context
import android.content.res.AssetManager
import android.util.JsonReader
import de.syreren.net.NetworkCacheEntry
import de.syreren.utils.SystemHelper

object AFBundle {

    /**
     * This method checks whether the bundle folder contains any files
     *
     * @param context Context
     * @return true if the bundle folder is not empty
     */
    fun checkForPreloadBundle(context: Context): Boolean {
        return context.assets.list("bundle")?.size ?: 0 > 0
    }

    /**
     * This method validates the preloaded bundle
     *
     * @param context the apps context
     * @return true if the bundle contains an update.json and false if not
     */
    fun validatePreloadBundle(context: Context): Boolean {
        // Only checks that bundle/update.json is listed; its content is not read.
        return context.assets.list("bundle")?.contains("update.json") ?: false
    }

    /**
     * The caller must close the reader; opening throws if bundle/update.json is absent.
     */
    fun getUpdateJsonFromPreloadBundle(context: Context): JsonReader {
        return JsonReader(
            context.assets.open("bundle/update.json", AssetManager.ACCESS_STREAMING)
                .bufferedReader()
        )
    }

    // Read once from bundle/description.json: one AFBundleDescription per bundled file
    private var descriptions: List<AFBundleDescription>? = null

    private fun getDescription(context: Context, systemHelper: SystemHelper, url: String): AFBundleDescription? {
        val list = descriptions ?: (try {
            JSON(context.assets.open("bundle/description.json").bufferedReader().use { it.readText() }).toListJSON()
                .map { AFBundleDescription(it.getString("url"), it.getString("filename"), it.getString("encoding"), it.getString("mime")) }
        } catch (e: Exception) {
            // A bundle without a description file holds no files to look up
            emptyList()
        }).also { descriptions = it }
        // Bundled urls are prepared like requested ones, so a relative url matches under the base url
        return list.firstOrNull { it.filename != null && systemHelper.prepareUrl(context, it.url) == url }
    }

    /**
     * Whether the preloaded bundle holds a file for the prepared url. Bundled files carry no expiry
     * and are cached as expiring at once, so a caller that takes valid entries only (existOnly) finds
     * none here.
     */
    fun contains(context: Context, systemHelper: SystemHelper, url: String, existOnly: Boolean): Boolean {
        return !existOnly && getDescription(context, systemHelper, url) != null
    }

    /**
     * The bundled file for the prepared url as a cache entry, or null as in contains.
     */
    fun get(context: Context, systemHelper: SystemHelper, url: String, existOnly: Boolean): NetworkCacheEntry? {
        if (existOnly) return null
        val description = getDescription(context, systemHelper, url) ?: return null
        val content = context.assets.open("bundle/${description.filename}").use { it.readBytes() }
        return NetworkCacheEntry(url, content, description.encoding, description.mime)
    }
}
