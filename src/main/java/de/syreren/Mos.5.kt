package de.syreren

import android.content.Context
import androidx.core.content.edit
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import de.syreren.custom.ExoPlayerHolder
import de.syreren.enums.LogLevel
import de.syreren.enums.UpdateBehavior
import de.syreren.utils.BeaconManager
import de.syreren.utils.LocationActionManager
import de.syreren.utils.NotificationHelper
import de.syreren.utils.SystemHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class Mos : MultiDexApplication(), LocationActionManager, LowMemoryApplication {
    private var appStart = false
    private var initialized = false
    private var lowMemoryShown = false
    private var pingUrl: String? = null
    var pushHistorySavePayload = false
        private set
    private var pushUrl: String? = null
    private var shouldRegisterPush = false
    private var systemHelper: SystemHelper? = null
    private var unlicensed = false
    private var updateAvailable = false
    private var updateOnlyNewPushTokens = false
    private var updatePopUpLaterButtonCurrent = 0
    private var updatePopUpLaterButtonText = ""
    private var updatePopUpText = ""
    private var updatePopUpUpdateButtonText = ""
    private var pingInterval = 0
    private var baseUrl: String? = null
    var pushHistoryEnabled = false
        private set
    private var pushHistoryMaxAge = 0
    private val backendService: BackendService
    private val beaconManager: BeaconManager
    private val eventsScope: CoroutineScope
    private var updateBehavior: UpdateBehavior = UpdateBehavior.popUp
    private var updateAvailableSince = ""
    private var updatePopUpLaterButtonEnabled = false
    private var updatePopUpLaterButtonMax = 0
    private var updatePopUpLaterButtonDelay = 0
    private var updatePopUpUpdateInBackground = false
    private var updatePopUpUpdateInBackgroundDelay = 0
    private val updateAvailableListener: suspend () -> Unit

    companion object {
        var isTv = false
            private set
    }

    // Applies the settings of the loaded root node, stores them in the "STATE" preferences
    // and starts the background services. Returns false when checkRoot reports the device.
    suspend fun initAfterRootNode(context: AFContext): Boolean {
        initialized = true
        updateAvailable = false
        // Each new root node resets the update state: no pending update, "0" as its since-value,
        // and the later-button press count back to 0.
        updateAvailableSince = "0"
        pushUrl = context.pushUrl
        pingUrl = context.pingUrl
        // Defaults apply only where the root node leaves a field null: 24 for the ping interval, 3
        // later-button presses, 600 and 300 for the later and background delays.
        pingInterval = context.pingInterval ?: 24
        updateOnlyNewPushTokens = context.updateOnlyNewPushTokens ?: false
        updateBehavior = context.updateBehavior ?: UpdateBehavior.popUp
        updatePopUpText = context.updatePopUpText ?: resources.getString(de.syreren.R.string.updateAvailable)
        updatePopUpUpdateButtonText = context.updatePopUpUpdateButtonText ?: resources.getString(R.string.updateNow)
        updatePopUpLaterButtonText = context.updatePopUpLaterButtonText ?: resources.getString(R.string.updateLater)
        updatePopUpLaterButtonEnabled = context.updatePopUpLaterButtonEnabled ?: true
        updatePopUpLaterButtonMax = context.updatePopUpLaterButtonMax ?: 3
        updatePopUpLaterButtonDelay = context.updatePopUpLaterButtonDelay ?: 600
        updatePopUpUpdateInBackground = context.updatePopUpUpdateInBackground ?: true
        updatePopUpUpdateInBackgroundDelay = context.updatePopUpUpdateInBackgroundDelay ?: 300
        updatePopUpLaterButtonCurrent = 0

        // The base URL is handed to systemHelper here and again below when it is non-null, and
        // then to backendService further down.
        context.baseUrl?.let { systemHelper?.setBaseUrl(it) }
        val baseUrl = context.baseUrl
        if (baseUrl != null) {
            this.baseUrl = baseUrl
            systemHelper?.setBaseUrl(baseUrl)
        }

        val updateErrorBehavior = context.updateErrorBehavior
        val updateUrl = context.updateUrl
        val updateInterval = context.updateInterval ?: 60
        val favoriteUploadUrl = context.favoriteUploadUrl
        val pushHistoryUploadUrl = context.pushHistoryUploadUrl
        val readUploadUrl = context.readUploadUrl
        val settingsUploadUrl = context.settingsUploadUrl
        val tamperedReaction = context.tamperedReaction ?: -1
        val tamperedTitle = context.tamperedTitle
        val tamperedText = context.tamperedText

        val fontUrl = context.fontUrl
        val matomoTrackingUrl = context.matomoTrackingUrl
        val matomoTrackingId = context.matomoTrackingId ?: -1
        val kioskModeUrl = context.kioskModeUrl
        val kioskModeInterval = context.kioskModeInterval ?: 600
        val kioskModeLogsInterval = context.kioskModeLogsInterval ?: 60
        val kioskModeMotionEvent = context.kioskModeMotionEvent
        val kioskModeMotionDebounce = context.kioskModeMotionDebounce ?: 10
        val kioskModeCaptureScreen = context.kioskModeCaptureScreen ?: true
        val kioskModeCaptureCamera = context.kioskModeCaptureCamera ?: true
        val kioskModeLogLevel = context.kioskModeLogLevel ?: LogLevel.error
        val videoPlayerCount = context.videoPlayerCount ?: 5
        pushHistoryEnabled = context.pushHistoryEnabled ?: true
        pushHistoryMaxAge = context.pushHistoryMaxAge ?: -1
        pushHistorySavePayload = context.pushHistorySavePayload ?: false
        // clearPushHistory gets the disabled flag and the max age before the new values are
        // persisted, so stored history is trimmed to the current settings; -1 is the default age
        // when the root node omits it.
        backendService.database?.clearPushHistory(!pushHistoryEnabled, pushHistoryMaxAge)
        backendService.database?.setPushHistoryQueries(context.pushHistoryQueries)

        val prefs = getSharedPreferences("STATE", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("PUSH_HISTORY_ENABLED", pushHistoryEnabled)
        editor.putInt("PUSH_HISTORY_MAX_AGE", pushHistoryMaxAge)
        editor.putBoolean("PUSH_HISTORY_SAVE_PAYLOAD", pushHistorySavePayload)
        editor.putString("PUSH_URL", pushUrl)
        editor.putString("PING_URL", pingUrl)
        editor.putInt("PING_INTERVAL", pingInterval)
        editor.putBoolean("UPDATE_ONLY_NEW", updateOnlyNewPushTokens)
        editor.putString("BASE_URL", baseUrl)
        editor.putString("UPDATE_URL", updateUrl)
        editor.putInt("UPDATE_INTERVAL", updateInterval)
        editor.putString("FAVORITE_UPLOAD", favoriteUploadUrl)
        editor.putString("PUSH_HISTORY_UPLOAD", pushHistoryUploadUrl)
        editor.putString("READ_UPLOAD", readUploadUrl)
        editor.putString("SETTINGS_UPLOAD", settingsUploadUrl)
        editor.putInt("TAMPERED_REACTION", tamperedReaction)
        editor.putString("TAMPERED_TITLE", tamperedTitle)
        editor.putString("TAMPERED_TEXT", tamperedText)
        editor.putString("FONT_URL", fontUrl)
        editor.putString("MATOMO_TRACKING_URL", matomoTrackingUrl)
        editor.putInt("MATOMO_TRACKING_ID", matomoTrackingId)
        editor.putString("KIOSK_MODE_URL", kioskModeUrl)
        editor.putInt("KIOSK_MODE_INTERVAL", kioskModeInterval)
        editor.putInt("KIOSK_MODE_LOGS_INTERVAL", kioskModeLogsInterval)
        editor.putString("KIOSK_MODE_MOTION_EVENT", kioskModeMotionEvent)
        editor.putInt("KIOSK_MODE_MOTION_DEBOUNCE", kioskModeMotionDebounce)
        editor.putBoolean("KIOSK_MODE_CAPTURE_SCREEN", kioskModeCaptureScreen)
        editor.putBoolean("KIOSK_MODE_CAPTURE_CAMERA", kioskModeCaptureCamera)
        editor.putString("KIOSK_MODE_LOG_LEVEL", kioskModeLogLevel.name)
        editor.putInt("VIDEO_PLAYER_COUNT", videoPlayerCount)
        editor.putString("UPDATE_BEHAVIOR", updateBehavior.toString())
        editor.putString("UPDATE_ERROR_BEHAVIOR", updateErrorBehavior)
        // Stores the license state as it is when this runs; unlicensed is not changed anywhere in
        // this method.
        editor.putBoolean("LAST_LICENSE_STATE", !unlicensed)
        editor.apply()
        // checkRoot runs after editor.apply(), so the tampered reaction, title and text are
        // already queued into "STATE" when it reads or acts on them.
        val isTampered = checkRoot(tamperedReaction, tamperedTitle, tamperedText)

        backendService.apply {
            if (baseUrl != null) {
                setBaseUrl(baseUrl)
            }

            val listManagerLocal = listManager
            listManagerLocal?.setUpdateInterval(updateInterval)
            listManagerLocal?.registerUpdateAvailableListener(updateAvailableListener)

            val webCacheSize = context.webCacheSize
            val imageCacheSize = context.imageCacheSize
            diskCache?.setCacheSize(webCacheSize, imageCacheSize)

            uploader?.let {
                it.setFavoriteUploadUrl(favoriteUploadUrl)
                it.setPushHistoryUploadUrl(pushHistoryUploadUrl)
                it.setReadUploadUrl(readUploadUrl)
                it.setSettingsUploadUrl(settingsUploadUrl)
                it.start()
            }

            typefaceManager?.setFontUrl(fontUrl)

            // Update checks start only after the interval and the update listener have been set,
            // so the first check already uses both.
            listManagerLocal?.startCheckingForUpdates(false)
        }

        context.notificationSounds?.let {
            eventsScope.launch {
                loadNotificationSounds(it)
            }
        }

        val pushEnabled = if (context.enablePush == true)
            true
        else {
            val tmpPrefs = getSharedPreferences(resources.getString(de.syreren.R.string.pref_name), Context.MODE_PRIVATE)
            // "_push_enabled" may be stored as a boolean or as a string; getBoolean throws on a
            // string value, and the fallback then accepts "1" or "true" in any case, treating
            // every other value, including a missing key, as disabled.
            try {
                tmpPrefs.getBoolean("_push_enabled", false)
            } catch (ex: Exception) {
                val res = tmpPrefs.getString("_push_enabled", "")
                res == "1" || res?.lowercase() == "true"
            }
        }
        // Registration needs an activity with a mosView; without one the request is only flagged
        // through shouldRegisterPush, so push is not registered yet at this point.
        if (pushEnabled) {
            currentActivity?.let {
                if (it.mosView == null) {
                    shouldRegisterPush = true
                } else {
                    initializePush(it)
                }
            } ?: run {
                shouldRegisterPush = true
            }
        }

        context.cachedUrls?.let {
            SystemHelper.setUpWhiteList(it + "::af://.*::https://mos/.*")
        }

        beaconManager.setBeaconMode(context.beaconMode)
        beaconManager.loadBeacons(backendService.beaconStore?.getAllBeacons()?.values?.toList())

        appStart = true

        // lowMemoryShown limits this block to one pass per process, even when initAfterRootNode
        // runs again for a reloaded root node.
        if (lowMemory && !lowMemoryShown) {
            lowMemoryShown = true
            if (resources.getBoolean(de.syreren.R.bool.showLowMemory)) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                // Counts down across launches that start with low memory: 0 shows the notification
                // and resets to 4, so it appears once and is then skipped on the next four such
                // starts (0, 4, 3, 2, 1, 0...).
                val showMemory = preferences.getInt("showMemory", 0)
                if (showMemory == 0) NotificationHelper.showNotification(this, getString(de.syreren.R.string.lowMemory), getString(de.syreren.R.string.lowMemoryText), null, null, NotificationHelper.Type.PUSH, null, "Info")
                preferences.edit { putInt("showMemory", if (showMemory == 0) 4 else showMemory - 1) }
            }
        }

        // -1 is the default when no tracking id is given, so the tracker is created only when both
        // the URL and a real id come from the root node.
        if (matomoTrackingUrl != null && matomoTrackingId != -1)
            createMatomoTracker(matomoTrackingUrl, matomoTrackingId)

        // The player pool is sized from the root node, 5 when it gives no count.
        ExoPlayerHolder.init(videoPlayerCount)

        if (!isTampered) {
            // Only a false result from checkRoot lets initialization report success; the steps
            // above still run in full either way, so preferences, services and players are set up
            // even when the device is reported.
            return true
        }
        return false
    }
}
