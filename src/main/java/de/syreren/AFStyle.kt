package de.syreren

import de.syreren.enums.TabbarLocation

/**
 * The style of a node of the older generation (AFNode, AFView and the views beside them): the
 * node's "style" object. Its "content" block styles the node's own view, its "preview" block the
 * node's entry in navbars and menus. Each block holds a "default" entry and may hold "portrait"
 * and "landscape" entries; a key of the current orientation wins over the default one.
 */
class AFStyle(json: JSON? = null) {

    /**
     * A null style becomes an empty object, so merge and the getters need no null checks of their
     * own.
     */
    private val json: JSON = json ?: JSON()

    /**
     * A layout name given to the node directly, in place of one in its style.
     */
    var layout: String? = null

    /**
     * Lays other over this style in place: keys of other win, nested blocks are merged key by key.
     */
    fun merge(other: AFStyle?) {
        // A null style changes nothing.
        other ?: return
        JSON.recursiveMerge(json, other.json)
        // A layout of other replaces this one; a null layout of other keeps the current one.
        other.layout?.let { layout = it }
    }

    /**
     * The entry of block ("content" or "preview") that holds key: the orientation's one, else
     * "default".
     */
    private fun getBlock(block: String, key: String, isLandscape: Boolean): JSON? {
        val orientation = json.getJSON(block, if (isLandscape) "landscape" else "portrait")
        // The orientation entry wins only if it holds this very key; otherwise default is read.
        // For example, landscape {backgroundColor} and default {backgroundColor, backgroundImage}
        // give the landscape colour and the default image.
        return if (orientation?.getEntry(key) != null) orientation else json.getJSON(block, "default")
    }

    fun getString(block: String, key: String, isLandscape: Boolean): String? =
        getBlock(block, key, isLandscape)?.getString(key)

    fun getBoolean(block: String, key: String, isLandscape: Boolean): Boolean? =
        getBlock(block, key, isLandscape)?.getBoolean(key)

    fun getDouble(block: String, key: String, isLandscape: Boolean): Double? =
        getBlock(block, key, isLandscape)?.getDouble(key)

    fun getContentBackgroundColor(isLandscape: Boolean) = getString("content", "backgroundColor", isLandscape)

    fun getContentBackgroundImage(isLandscape: Boolean) = getString("content", "backgroundImage", isLandscape)

    fun getContentFullScreen(isLandscape: Boolean) = getBoolean("content", "fullScreen", isLandscape)

    fun getContentLoadingSpinnerColor(isLandscape: Boolean) = getString("content", "loadingSpinnerColor", isLandscape)

    fun getContentNavbarDisabled(isLandscape: Boolean) = getBoolean("content", "navbarDisabled", isLandscape)

    fun getContentSplashScreenImage(isLandscape: Boolean) = getString("content", "splashScreenImage", isLandscape)

    fun getContentTabbarHighlightColor(isLandscape: Boolean) = getString("content", "tabbarHighlightColor", isLandscape)

    /**
     * Read through getAFTabbarLocation, not getString, so the result comes as a TabbarLocation.
     */
    fun getContentTabbarLocation(isLandscape: Boolean): TabbarLocation? =
        getBlock("content", "tabbarLocation", isLandscape)?.getAFTabbarLocation("tabbarLocation")

    fun getPreviewLayout(isLandscape: Boolean) = getString("preview", "layout", isLandscape)

    fun getPreviewBackgroundColor(isLandscape: Boolean) = getString("preview", "backgroundColor", isLandscape)

    fun getPreviewForegroundColor(isLandscape: Boolean) = getString("preview", "foregroundColor", isLandscape)

    fun getPreviewTitleForegroundColor(isLandscape: Boolean) = getString("preview", "titleForegroundColor", isLandscape)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AFStyle) return false
        return json == other.json && layout == other.layout
    }

    /**
     * Uses the same two fields as equals, so equal styles hash alike.
     */
    override fun hashCode(): Int = 31 * json.hashCode() + (layout?.hashCode() ?: 0)
}
