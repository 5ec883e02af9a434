/*
 * Holds a bundle of optional display, map, web-view, tab and caching settings, each left null
 * until set, plus a non-null AFContext. Instances are built empty or from a JSON object through
 * the secondary constructor, where an unknown enum name leaves its field null instead of failing.
 * merge then lays another instance over this one, so merging several layers in turn lets the last
 * non-null value of each field win. equals and hashCode compare the same fields, leaving out both
 * caching dates.
 */
package de.syreren

import de.syreren.enums.MapMarkerType
import de.syreren.enums.ReloadMode
import de.syreren.enums.TargetView
import java.util.Date

class AFExtras() {

    /**
     * Delegating to the empty primary constructor runs every property initializer first, so the
     * assignments below are not reset by the null defaults declared further down.
     */
    constructor(json: JSON) : this() {
        testId = json.getString("testId")
        allowShowNode = json.getBoolean("allowShowNode")
        allowSwipeBetweenTabs = json.getBoolean("allowSwipeBetweenTabs")
        containerHandlesTouch = json.getBoolean("containerHandlesTouch")
        dataContent = json.getJSON("dataContent")
        dataUrl = json.getString("dataUrl")
        hideBackButton = json.getBoolean("hideBackButton")
        latitude = json.getDouble("latitude")
        longitude = json.getDouble("longitude")
        // Enum fields are read as strings and converted by name; a missing string skips
        // conversion, and an unknown name such as "FOO" makes valueOf throw, which is caught so
        // the field keeps null and the rest of the object still loads.
        val markerTypeString = json.getString("mapMarkerType")
        if ( markerTypeString != null ) {
            try {
                mapMarkerType = MapMarkerType.valueOf(markerTypeString)
            } catch (e: Exception) {}
        }
        nodePurpose = json.getString("nodePurpose")
        preloadPageCount = json.getInteger("preloadPageCount")
        subTitle = json.getString("subTitle")
        val targetString = json.getString("target")
        if (targetString != null) {
            try {
                target = TargetView.valueOf(targetString)
            } catch (e: Exception) {}
        }
        webViewBaseUrl = json.getString("webViewBaseUrl")
        webViewUrlParameter = json.getString("webViewUrlParameter")
        activeTab = json.getInteger("activeTab")
        // The two-argument reads take the settings kept under the "caching" key, paired with the
        // name of each setting inside it.
        val reloadModeString = json.getString("caching", "reloadMode")
        if (reloadModeString != null) {
            try {
                cachingReloadMode = ReloadMode.valueOf(reloadModeString)
            } catch (e: Exception) {}
        }
        cachingReloadWithoutViewUpdate = json.getBoolean("caching", "reloadWithoutViewUpdate")
        // Both caching dates are read here but play no part in equals or hashCode.
        cachingExpires = json.getDate("caching", "expires")
        cachingDeleteAfter = json.getDate("caching", "deleteAfter")
        cachingClearOnDeleted = json.getBoolean("caching", "clearOnDeleted")
        // Whatever getJSON returns for "context" is passed straight to AFContext, so context is
        // always replaced here rather than left at its default.
        context = AFContext(json.getJSON("context"))
        rootOnTabChange = json.getBoolean("rootOnTabChange")
        manualKeyboardMode = json.getBoolean("manualKeyboardMode")
        keepAwake = json.getBoolean("keepAwake")
    }

    var testId: String? = null
    var allowShowNode: Boolean? = null
    var allowSwipeBetweenTabs: Boolean? = null
    var containerHandlesTouch: Boolean? = null
    var dataContent: JSON? = null
    var dataUrl: String? = null
    var hideBackButton: Boolean? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var mapMarkerType: MapMarkerType? = null
    var nodePurpose: String? = null
    var preloadPageCount: Int? = null
    var subTitle: String? = null
    var target: TargetView? = null
    var webViewBaseUrl: String? = null
    var webViewUrlParameter: String? = null
    var activeTab: Int? = null
    var cachingReloadMode: ReloadMode? = null
    var cachingReloadWithoutViewUpdate: Boolean? = null
    var cachingExpires: Date? = null
    var cachingDeleteAfter: Date? = null
    var cachingClearOnDeleted: Boolean? = null
    /**
     * The only non-nullable field; it starts as an empty AFContext so callers never need a null
     * check.
     */
    var context: AFContext = AFContext()

    var rootOnTabChange: Boolean? = null
    var manualKeyboardMode: Boolean? = null
    var keepAwake: Boolean? = null


    /**
     * Overlays other onto this instance in place: each nullable field is copied only when other
     * has it set, so a null in other never erases a value here. For example, if this has dataUrl
     * "a" and other has dataUrl null and subTitle "b", the result keeps "a" and gains "b". The
     * order of calls matters, since a later merge wins for every field it sets. other is only
     * read.
     */
    fun merge(other: AFExtras) {
        if ( other.testId != null ) {
            testId = other.testId
        }
        if ( other.allowShowNode != null ) {
            allowShowNode = other.allowShowNode
        }
        if ( other.allowSwipeBetweenTabs != null ) {
            allowSwipeBetweenTabs = other.allowSwipeBetweenTabs
        }
        if ( other.containerHandlesTouch != null ) {
            containerHandlesTouch = other.containerHandlesTouch
        }
        if ( other.dataContent != null ) {
            dataContent = other.dataContent
        }
        if ( other.dataUrl != null ) {
            dataUrl = other.dataUrl
        }
        if ( other.hideBackButton != null ) {
            hideBackButton = other.hideBackButton
        }
        if ( other.latitude != null ) {
            latitude = other.latitude
        }
        if ( other.longitude != null ) {
            longitude = other.longitude
        }
        if ( other.mapMarkerType != null ) {
            mapMarkerType = other.mapMarkerType
        }
        if ( other.nodePurpose != null ) {
            nodePurpose = other.nodePurpose
        }
        if ( other.preloadPageCount != null ) {
            preloadPageCount = other.preloadPageCount
        }
        if ( other.subTitle != null ) {
            subTitle = other.subTitle
        }
        if ( other.target != null ) {
            target = other.target
        }
        if ( other.webViewBaseUrl != null ) {
            webViewBaseUrl = other.webViewBaseUrl
        }
        if ( other.webViewUrlParameter != null ) {
            webViewUrlParameter = other.webViewUrlParameter
        }
        if ( other.activeTab != null ) {
            activeTab = other.activeTab
        }
        if ( other.cachingReloadMode != null ) {
            cachingReloadMode = other.cachingReloadMode
        }
        if ( other.cachingReloadWithoutViewUpdate != null ) {
            cachingReloadWithoutViewUpdate = other.cachingReloadWithoutViewUpdate
        }
        if ( other.cachingExpires != null ) {
            cachingExpires = other.cachingExpires
        }
        if ( other.cachingDeleteAfter != null ) {
            cachingDeleteAfter = other.cachingDeleteAfter
        }
        if ( other.cachingClearOnDeleted != null ) {
            cachingClearOnDeleted = other.cachingClearOnDeleted
        }
        // context has no null state to test for, so it is always taken from other, and a default
        // AFContext in other replaces a filled one here.
        context = other.context

        if ( other.rootOnTabChange != null ) {
            rootOnTabChange = other.rootOnTabChange
        }
        if ( other.manualKeyboardMode != null ) {
            manualKeyboardMode = other.manualKeyboardMode
        }
        if ( other.keepAwake != null ) {
            keepAwake = other.keepAwake
        }

    }

    /**
     * Field-by-field value equality over every setting except cachingExpires and
     * cachingDeleteAfter, so two instances that differ only in those dates compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using an is check means an instance of a subclass never
        // equals an AFExtras, which keeps the relation symmetric.
        if (javaClass != other?.javaClass) return false

        other as AFExtras

        if (testId != other.testId) return false
        if (allowShowNode != other.allowShowNode) return false
        if (allowSwipeBetweenTabs != other.allowSwipeBetweenTabs) return false
        if (containerHandlesTouch != other.containerHandlesTouch) return false
        if (dataContent != other.dataContent) return false
        if (dataUrl != other.dataUrl) return false
        if (hideBackButton != other.hideBackButton) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (mapMarkerType != other.mapMarkerType) return false
        if (nodePurpose != other.nodePurpose) return false
        if (preloadPageCount != other.preloadPageCount) return false
        if (subTitle != other.subTitle) return false
        if (target != other.target) return false
        if (webViewBaseUrl != other.webViewBaseUrl) return false
        if (webViewUrlParameter != other.webViewUrlParameter) return false
        if (activeTab != other.activeTab) return false
        if (cachingReloadMode != other.cachingReloadMode) return false
        if (cachingReloadWithoutViewUpdate != other.cachingReloadWithoutViewUpdate) return false
        if (cachingClearOnDeleted != other.cachingClearOnDeleted) return false
        if (rootOnTabChange != other.rootOnTabChange) return false
        if (manualKeyboardMode != other.manualKeyboardMode) return false
        if (keepAwake != other.keepAwake) return false
        if (context != other.context) return false

        return true
    }

    /**
     * Folds the same fields that equals compares into one Int, multiplying the running value by 31
     * before adding each field, so equal instances always give equal hashes. A null field adds 0,
     * and the arithmetic wraps silently on Int overflow.
     */
    override fun hashCode(): Int {
        var result = testId?.hashCode() ?: 0
        result = 31 * result + (allowShowNode?.hashCode() ?: 0)
        result = 31 * result + (allowSwipeBetweenTabs?.hashCode() ?: 0)
        result = 31 * result + (containerHandlesTouch?.hashCode() ?: 0)
        result = 31 * result + (dataContent?.hashCode() ?: 0)
        result = 31 * result + (dataUrl?.hashCode() ?: 0)
        result = 31 * result + (hideBackButton?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + (mapMarkerType?.hashCode() ?: 0)
        result = 31 * result + (nodePurpose?.hashCode() ?: 0)
        result = 31 * result + (preloadPageCount?.hashCode() ?: 0)
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (target?.hashCode() ?: 0)
        result = 31 * result + (webViewBaseUrl?.hashCode() ?: 0)
        result = 31 * result + (webViewUrlParameter?.hashCode() ?: 0)
        result = 31 * result + (activeTab?.hashCode() ?: 0)
        result = 31 * result + (cachingReloadMode?.hashCode() ?: 0)
        result = 31 * result + (cachingReloadWithoutViewUpdate?.hashCode() ?: 0)
        result = 31 * result + (cachingClearOnDeleted?.hashCode() ?: 0)
        // context is never null, so its hash is added without a fallback. With every nullable
        // field null, the result is just context.hashCode() times 31 cubed, that is 29791, because
        // three more fields follow it.
        result = 31 * result + context.hashCode()
        result = 31 * result + (rootOnTabChange?.hashCode() ?: 0)
        result = 31 * result + (manualKeyboardMode?.hashCode() ?: 0)
        result = 31 * result + (keepAwake?.hashCode() ?: 0)
        return result
    }

}
