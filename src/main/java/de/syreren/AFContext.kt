/*
 * Holds the app's configuration as a flat set of nullable settings, built either empty or from a
 * JSON object and turned back into JSON with toJSON. The JSON constructor reads each setting by
 * key, converting the string values for tamper reaction and update behavior into the companion
 * constants and the UpdateBehavior enum; a missing or unrecognized value leaves null. equals,
 * hashCode and toJSON each go over the same settings, so two contexts compare equal only when
 * every setting matches. A new setting has to be added to the constructor, equals, hashCode and
 * toJSON together, or comparisons and serialization will silently ignore it.
 */
package de.syreren

import de.syreren.database.Table
import de.syreren.enums.BeaconMode
import de.syreren.enums.LogLevel
import de.syreren.enums.UpdateBehavior

/**
 * The empty primary constructor leaves every setting at its declared default: null for most, true
 * for the two kiosk capture flags and LogLevel.error for the kiosk log level.
 */
class AFContext()
{
    /**
     * Integer codes stored in tamperedReaction, chosen by the JSON constructor from the strings
     * "none", "message" and "close".
     */
    companion object
    {
        const val TAMPERED_REACTION_NONE = 0
        const val TAMPERED_REACTION_MESSAGE = 1
        const val TAMPERED_REACTION_CLOSE = 2
    }
    /**
     * Each setting is nullable, so null stands for "not configured" and callers must supply their
     * own fallback for it.
     */
    var enablePush: Boolean? = null
    var pushUrl: String? = null
    var updateOnlyNewPushTokens: Boolean? = null
    var cachedUrls: String? = null
    var jsonCacheSize: Int? = null
    var webCacheSize: Int? = null
    var imageCacheSize: Int? = null
    var beaconMode: BeaconMode? = null
    var splashMinSeconds: Int? = null
    var baseUrl: String? = null
    var updateUrl: String? = null
    var updateInterval: Int? = null
    var favoriteUploadUrl: String? = null
    var pushHistoryUploadUrl: String? = null
    var pushHistoryQueries: Map<String, Table.Query>? = null
    var readUploadUrl: String? = null
    var settingsUploadUrl: String? = null
    var notificationSounds: Map<String, String>? = null
    /**
     * Holds one of the TAMPERED_REACTION_* codes, or null when the JSON gave no value or a string
     * other than the three known ones.
     */
    var tamperedReaction: Int? = null
    var tamperedTitle: String? = null
    var tamperedText: String? = null
    var fontUrl: String? = null
    var matomoTrackingUrl: String? = null
    var matomoTrackingId: Int? = null
    var kioskModeUrl: String? = null
    var kioskModeInterval: Int? = null
    var kioskModeLogsInterval: Int? = null
    var kioskModeMotionEvent: String? = null
    var kioskModeMotionDebounce: Int? = null
    /**
     * These three non-null defaults survive only through the empty constructor or a null JSON
     * argument; the JSON constructor overwrites them with whatever it reads.
     */
    var kioskModeCaptureScreen: Boolean? = true
    var kioskModeCaptureCamera: Boolean? = true
    var kioskModeLogLevel: LogLevel? = LogLevel.error
    var videoPlayerCount: Int? = null
    var pushHistoryEnabled: Boolean? = null
    var pushHistoryMaxAge: Int? = null
    var pushHistorySavePayload: Boolean? = null
    var pingUrl: String? = null
    var pingInterval: Int? = null
    /**
     * Set from the strings "directly", "manual" or "popUp"; any other string leaves it null.
     */
    var updateBehavior: UpdateBehavior? = null
    var updatePopUpText: String? = null
    var updatePopUpUpdateButtonText: String? = null
    var updatePopUpLaterButtonText: String? = null
    var updatePopUpLaterButtonEnabled: Boolean? = null
    var updatePopUpLaterButtonDelay: Int? = null
    var updatePopUpLaterButtonMax: Int? = null
    var updatePopUpUpdateInBackground: Boolean? = null
    var updatePopUpUpdateInBackgroundDelay: Int? = null
    var updateErrorBehavior: String? = null

    /**
     * Delegates to the empty constructor first, so every setting starts at its default before
     * being replaced by the value read under its key.
     */
    constructor(jsonParameter: JSON?) : this()
    {
        // With no JSON at all, the object keeps the defaults of the empty constructor, including
        // the true capture flags and the error log level.
        if(jsonParameter == null)
            return

        // Settings may be nested under "settings" or be given at the top level
        val json: JSON = jsonParameter.getJSON("settings") ?: jsonParameter

        // Each assignment replaces the field's default outright with the getter's result, even for
        // the kiosk flags and log level that start non-null.
        enablePush = json.getBoolean("enablePush")
        pushUrl = json.getString("pushUrl")
        updateOnlyNewPushTokens = json.getBoolean("updateOnlyNewPushTokens")
        cachedUrls = json.getString("cachedUrls")
        jsonCacheSize = json.getInteger("jsonCacheSize")
        webCacheSize = json.getInteger("webCacheSize")
        imageCacheSize = json.getInteger("imageCacheSize")
        beaconMode = json.getBeaconMode("beaconMode")
        splashMinSeconds = json.getInteger("splashMinSeconds")
        baseUrl = json.getString("baseUrl")
        updateUrl = json.getString("updateUrl")
        updateInterval = json.getInteger("updateInterval")
        favoriteUploadUrl = json.getString("favoritesUploadUrl")
        pushHistoryUploadUrl = json.getString("pushHistoryUploadUrl")
        pushHistoryQueries = json.getMapTableQueries("pushHistoryQueries")
        readUploadUrl = json.getString("readUploadUrl")
        settingsUploadUrl = json.getString("settingsUploadUrl")
        notificationSounds = json.getMapStringString("notificationSounds")
        // Converts the string form into an integer code: "message" gives 1 and "close" gives 2,
        // while an unknown string such as "ignore" falls to the else branch and yields null rather
        // than TAMPERED_REACTION_NONE.
        tamperedReaction = when(json.getString("tamperedReaction"))
        {
            "none" -> TAMPERED_REACTION_NONE
            "message" -> TAMPERED_REACTION_MESSAGE
            "close" -> TAMPERED_REACTION_CLOSE
            else -> null
        }
        tamperedTitle = json.getString("tamperedTitle")
        tamperedText = json.getString("tamperedText")
        fontUrl = json.getString("fontUrl")
        matomoTrackingUrl = json.getString("matomoTrackingUrl")
        matomoTrackingId = json.getInteger("matomoTrackingId")
        kioskModeUrl = json.getString("kioskModeUrl")
        kioskModeInterval = json.getInteger("kioskModeInterval")
        kioskModeLogsInterval = json.getInteger("kioskModeLogsInterval")
        kioskModeMotionEvent = json.getString("kioskModeMotionEvent")
        kioskModeMotionDebounce = json.getInteger("kioskModeMotionDebounce")
        // Unlike the empty constructor, this path gives the capture flags no true fallback of its
        // own; the result is whatever getBoolean returns for the key.
        kioskModeCaptureScreen = json.getBoolean("kioskModeCaptureScreen")
        kioskModeCaptureCamera = json.getBoolean("kioskModeCaptureCamera")
        kioskModeLogLevel = json.getLogLevel("kioskModeLogLevel")
        videoPlayerCount = json.getInteger("videoPlayerCount")
        pushHistoryEnabled = json.getBoolean("pushHistoryEnabled")
        pushHistoryMaxAge = json.getInteger("pushHistoryMaxAge")
        pushHistorySavePayload = json.getBoolean("pushHistorySavePayload")
        pingUrl = json.getString("pingUrl")
        pingInterval = json.getInteger("pingInterval")
        // Maps the exact, case-sensitive enum names to UpdateBehavior values, so "PopUp" or
        // "popup" would not match and would leave the field null.
        updateBehavior = when(json.getString("updateBehavior"))
        {
            "directly" -> UpdateBehavior.directly
            "manual" -> UpdateBehavior.manual
            "popUp" -> UpdateBehavior.popUp
            else -> null
        }
        updatePopUpText = json.getString("updatePopUpText")
        updatePopUpUpdateButtonText = json.getString("updatePopUpUpdateButtonText")
        updatePopUpLaterButtonText = json.getString("updatePopUpLaterButtonText")
        updatePopUpLaterButtonEnabled = json.getBoolean("updatePopUpLaterButtonEnabled")
        updatePopUpLaterButtonDelay = json.getInteger("updatePopUpLaterButtonDelay")
        updatePopUpLaterButtonMax = json.getInteger("updatePopUpLaterButtonMax")
        updatePopUpUpdateInBackground = json.getBoolean("updatePopUpUpdateInBackground")
        updatePopUpUpdateInBackgroundDelay = json.getInteger("updatePopUpUpdateInBackgroundDelay")
        updateErrorBehavior = json.getString("updateErrorBehavior")
    }

    /**
     * Compares every setting with Kotlin ==, which handles nulls on either side and uses each
     * value's own equals, returning false at the first mismatch.
     */
    override fun equals(other: Any?): Boolean
    {
        // Same instance is trivially equal, which skips the field-by-field comparison.
        if(this === other) return true
        // Requires the exact same runtime class, so a subclass instance is never equal to a plain
        // AFContext even with identical settings; a null other also fails here.
        if(javaClass != other?.javaClass) return false
        // Smart-cast is safe after the class check above, which rules out both null and other
        // types.
        other as AFContext
        if(enablePush != other.enablePush) return false
        if(pushUrl != other.pushUrl) return false
        if(updateOnlyNewPushTokens != other.updateOnlyNewPushTokens) return false
        if(cachedUrls != other.cachedUrls) return false
        if(jsonCacheSize != other.jsonCacheSize) return false
        if(webCacheSize != other.webCacheSize) return false
        if(imageCacheSize != other.imageCacheSize) return false
        if(beaconMode != other.beaconMode) return false
        if(splashMinSeconds != other.splashMinSeconds) return false
        if(baseUrl != other.baseUrl) return false
        if(updateUrl != other.updateUrl) return false
        if(updateInterval != other.updateInterval) return false
        if(favoriteUploadUrl != other.favoriteUploadUrl) return false
        if(pushHistoryUploadUrl != other.pushHistoryUploadUrl) return false
        // Map equality compares entries by key and value, so this relies on Table.Query's own
        // equals to decide whether two query maps match.
        if(pushHistoryQueries != other.pushHistoryQueries) return false
        if(readUploadUrl != other.readUploadUrl) return false
        if(settingsUploadUrl != other.settingsUploadUrl) return false
        if(notificationSounds != other.notificationSounds) return false
        if(tamperedReaction != other.tamperedReaction) return false
        if(tamperedTitle != other.tamperedTitle) return false
        if(tamperedText != other.tamperedText) return false
        if(fontUrl != other.fontUrl) return false
        if(matomoTrackingUrl != other.matomoTrackingUrl) return false
        if(matomoTrackingId != other.matomoTrackingId) return false
        if(kioskModeUrl != other.kioskModeUrl) return false
        if(kioskModeInterval != other.kioskModeInterval) return false
        if(kioskModeLogsInterval != other.kioskModeLogsInterval) return false
        if(kioskModeMotionEvent != other.kioskModeMotionEvent) return false
        if(kioskModeMotionDebounce != other.kioskModeMotionDebounce) return false
        if(kioskModeCaptureScreen != other.kioskModeCaptureScreen) return false
        if(kioskModeCaptureCamera != other.kioskModeCaptureCamera) return false
        if(kioskModeLogLevel != other.kioskModeLogLevel) return false
        if(videoPlayerCount != other.videoPlayerCount) return false
        if(pushHistoryEnabled != other.pushHistoryEnabled) return false
        if(pushHistoryMaxAge != other.pushHistoryMaxAge) return false
        if(pushHistorySavePayload != other.pushHistorySavePayload) return false
        if(pingUrl != other.pingUrl) return false
        if(pingInterval != other.pingInterval) return false
        if(updateBehavior != other.updateBehavior) return false
        if(updatePopUpText != other.updatePopUpText) return false
        if(updatePopUpUpdateButtonText != other.updatePopUpUpdateButtonText) return false
        if(updatePopUpLaterButtonText != other.updatePopUpLaterButtonText) return false
        if(updatePopUpLaterButtonEnabled != other.updatePopUpLaterButtonEnabled) return false
        if(updatePopUpLaterButtonDelay != other.updatePopUpLaterButtonDelay) return false
        if(updatePopUpLaterButtonMax != other.updatePopUpLaterButtonMax) return false
        if(updatePopUpUpdateInBackground != other.updatePopUpUpdateInBackground) return false
        if(updatePopUpUpdateInBackgroundDelay != other.updatePopUpUpdateInBackgroundDelay) return false
        if(updateErrorBehavior != other.updateErrorBehavior) return false
        return true
    }

    /**
     * Combines the same settings that equals compares, so contexts that are equal also produce
     * equal hashes, keeping them usable as keys in hash-based maps and sets.
     */
    override fun hashCode(): Int
    {
        // Each step multiplies the running value by 31 and adds the field's hash, with a null
        // field contributing 0; Int arithmetic wraps on overflow instead of failing.
        var hash = 0
        // Example: with enablePush true (Boolean hash 1231) and pushUrl null, hash becomes 31 * 0
        // + 1231 = 1231, then 31 * 1231 + 0 = 38161.
        hash = 31 * hash + (enablePush?.hashCode() ?: 0)
        hash = 31 * hash + (pushUrl?.hashCode() ?: 0)
        hash = 31 * hash + (updateOnlyNewPushTokens?.hashCode() ?: 0)
        hash = 31 * hash + (cachedUrls?.hashCode() ?: 0)
        hash = 31 * hash + (jsonCacheSize?.hashCode() ?: 0)
        hash = 31 * hash + (webCacheSize?.hashCode() ?: 0)
        hash = 31 * hash + (imageCacheSize?.hashCode() ?: 0)
        hash = 31 * hash + (beaconMode?.hashCode() ?: 0)
        hash = 31 * hash + (splashMinSeconds?.hashCode() ?: 0)
        hash = 31 * hash + (baseUrl?.hashCode() ?: 0)
        hash = 31 * hash + (updateUrl?.hashCode() ?: 0)
        hash = 31 * hash + (updateInterval?.hashCode() ?: 0)
        hash = 31 * hash + (favoriteUploadUrl?.hashCode() ?: 0)
        // pushHistoryQueries is folded in before pushHistoryUploadUrl here, the reverse of the
        // declaration order; the order changes the hash value but not its agreement with equals.
        hash = 31 * hash + (pushHistoryQueries?.hashCode() ?: 0)
        hash = 31 * hash + (pushHistoryUploadUrl?.hashCode() ?: 0)
        hash = 31 * hash + (readUploadUrl?.hashCode() ?: 0)
        hash = 31 * hash + (settingsUploadUrl?.hashCode() ?: 0)
        hash = 31 * hash + (notificationSounds?.hashCode() ?: 0)
        hash = 31 * hash + (tamperedReaction?.hashCode() ?: 0)
        hash = 31 * hash + (tamperedTitle?.hashCode() ?: 0)
        hash = 31 * hash + (tamperedText?.hashCode() ?: 0)
        hash = 31 * hash + (fontUrl?.hashCode() ?: 0)
        hash = 31 * hash + (matomoTrackingUrl?.hashCode() ?: 0)
        hash = 31 * hash + (matomoTrackingId?.hashCode() ?: 0)
        hash = 31 * hash + (kioskModeUrl?.hashCode() ?: 0)
        hash = 31 * hash + (kioskModeInterval?.hashCode() ?: 0)
        hash = 31 * hash + (kioskModeLogsInterval?.hashCode() ?: 0)
        hash = 31 * hash + (kioskModeMotionEvent?.hashCode() ?: 0)
        hash = 31 * hash + (kioskModeMotionDebounce?.hashCode() ?: 0)
        hash = 31 * hash + (kioskModeCaptureScreen?.hashCode() ?: 0)
        hash = 31 * hash + (kioskModeCaptureCamera?.hashCode() ?: 0)
        hash = 31 * hash + (kioskModeLogLevel?.hashCode() ?: 0)
        hash = 31 * hash + (videoPlayerCount?.hashCode() ?: 0)
        hash = 31 * hash + (pushHistoryEnabled?.hashCode() ?: 0)
        hash = 31 * hash + (pushHistoryMaxAge?.hashCode() ?: 0)
        hash = 31 * hash + (pushHistorySavePayload?.hashCode() ?: 0)
        hash = 31 * hash + (pingUrl?.hashCode() ?: 0)
        hash = 31 * hash + (pingInterval?.hashCode() ?: 0)
        hash = 31 * hash + (updateBehavior?.hashCode() ?: 0)
        hash = 31 * hash + (updatePopUpText?.hashCode() ?: 0)
        hash = 31 * hash + (updatePopUpUpdateButtonText?.hashCode() ?: 0)
        hash = 31 * hash + (updatePopUpLaterButtonText?.hashCode() ?: 0)
        hash = 31 * hash + (updatePopUpLaterButtonEnabled?.hashCode() ?: 0)
        hash = 31 * hash + (updatePopUpLaterButtonDelay?.hashCode() ?: 0)
        hash = 31 * hash + (updatePopUpLaterButtonMax?.hashCode() ?: 0)
        hash = 31 * hash + (updatePopUpUpdateInBackground?.hashCode() ?: 0)
        hash = 31 * hash + (updatePopUpUpdateInBackgroundDelay?.hashCode() ?: 0)
        hash = 31 * hash + (updateErrorBehavior?.hashCode() ?: 0)
        return hash
    }

    /**
     * Builds a JSON object with one entry per setting, keyed by the field name, and no "settings"
     * wrapper, so the constructor's top-level fallback is the path that applies when this output
     * is parsed again.
     */
    fun toJSON(): JSON
    {
        // mapOf keeps entries whose value is null, so unset settings still appear in the map with
        // a null value rather than being left out.
        val json = JSON(mapOf(
                "enablePush" to enablePush,
                "pushUrl" to pushUrl,
                "updateOnlyNewPushTokens" to updateOnlyNewPushTokens,
                "cachedUrls" to cachedUrls,
                "jsonCacheSize" to jsonCacheSize,
                "webCacheSize" to webCacheSize,
                "imageCacheSize" to imageCacheSize,
                "beaconMode" to beaconMode,
                "splashMinSeconds" to splashMinSeconds,
                "baseUrl" to baseUrl,
                "updateUrl" to updateUrl,
                "updateInterval" to updateInterval,
                "favoriteUploadUrl" to favoriteUploadUrl,
                "pushHistoryUploadUrl" to pushHistoryUploadUrl,
                "pushHistoryQueries" to pushHistoryQueries,
                "readUploadUrl" to readUploadUrl,
                "settingsUploadUrl" to settingsUploadUrl,
                "notificationSounds" to notificationSounds,
                "tamperedReaction" to tamperedReaction,
                "tamperedTitle" to tamperedTitle,
                "tamperedText" to tamperedText,
                "fontUrl" to fontUrl,
                "matomoTrackingUrl" to matomoTrackingUrl,
                "matomoTrackingId" to matomoTrackingId,
                "kioskModeUrl" to kioskModeUrl,
                "kioskModeInterval" to kioskModeInterval,
                "kioskModeLogsInterval" to kioskModeLogsInterval,
                "kioskModeMotionEvent" to kioskModeMotionEvent,
                "kioskModeMotionDebounce" to kioskModeMotionDebounce,
                "kioskModeCaptureScreen" to kioskModeCaptureScreen,
                "kioskModeCaptureCamera" to kioskModeCaptureCamera,
                "kioskModeLogLevel" to kioskModeLogLevel,
                "videoPlayerCount" to videoPlayerCount,
                "pushHistoryEnabled" to pushHistoryEnabled,
                "pushHistoryMaxAge" to pushHistoryMaxAge,
                "pushHistorySavePayload" to pushHistorySavePayload,
                "pingUrl" to pingUrl,
                "pingInterval" to pingInterval,
                "updateBehavior" to updateBehavior?.name,
                "updatePopUpText" to updatePopUpText,
                "updatePopUpUpdateButtonText" to updatePopUpUpdateButtonText,
                "updatePopUpLaterButtonText" to updatePopUpLaterButtonText,
                "updatePopUpLaterButtonEnabled" to updatePopUpLaterButtonEnabled,
                "updatePopUpLaterButtonDelay" to updatePopUpLaterButtonDelay,
                "updatePopUpLaterButtonMax" to updatePopUpLaterButtonMax,
                "updatePopUpUpdateInBackground" to updatePopUpUpdateInBackground,
                "updatePopUpUpdateInBackgroundDelay" to updatePopUpUpdateInBackgroundDelay,
                "updateErrorBehavior" to updateErrorBehavior
        ))
        // A new JSON object is built on every call, so changing the returned value does not alter
        // this context's fields.
        return json
    }
}
