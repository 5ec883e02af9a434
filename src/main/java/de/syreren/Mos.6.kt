package de.syreren

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.multidex.MultiDexApplication
import com.orhanobut.logger.Logger
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.FCMService
import de.syreren.utils.LocationActionManager
import de.syreren.utils.MosPermissions
import de.syreren.utils.NotificationHelper
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper
import java.io.File
import java.lang.ref.WeakReference
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.matomo.sdk.Matomo
import org.matomo.sdk.Tracker
import org.matomo.sdk.TrackerBuilder
import org.matomo.sdk.extra.TrackHelper

/**
 * Application class: tracker setup, root detection, push initialisation,
 * the ping request and screen and event tracking.
 */
class Mos : MultiDexApplication(), LocationActionManager, LowMemoryApplication {
    /**
     * Work launched here runs on the IO dispatcher unless a call passes another dispatcher, as the
     * root alert does with Main.
     */
    private val eventsScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    private var matomoTracker: Tracker? = null
    private var trackerDisabled: Boolean? = null
    private var lastScreenTracking: String? = null

    private fun createMatomoTracker(matomoTrackingUrl: String, matomoTrackingId: Int) {
        // Builds the tracker at most once; later calls with another URL or id are ignored.
        if (matomoTracker == null) {
            TrackerBuilder.createDefault(matomoTrackingUrl, matomoTrackingId)
                .build(Matomo.getInstance(this)).also {
                    matomoTracker = it
                    // Applies an opt-out chosen through disableTracking before the tracker
                    // existed, so an earlier opt-out still holds.
                    it?.setOptOut(trackerDisabled ?: false)
                }
        }
    }

    var systemHelper: SystemHelper? = null

    private var pushActivity: WeakReference<PermissionLauncher>? = null

    // Ping

    private var pingUrl: String? = null
    private var pingInterval: Int = 0

    // Push

    private var pushUrl: String? = null
    private var pushRegistered = false
    private var updateOnlyNewPushTokens = false

    private var initialized = false

    // Retries the push setup once the notification permission has been granted
    private val pushPermissionListener: (permissions: Array<String>?, grantResults: IntArray?) -> Unit =
        { _, grantResults ->
            if (grantResults?.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                // Retries only when the first result is a grant; a denial or an empty result
                // leaves push uninitialised.
                pushActivity?.get()?.let { initializePush(it) }
            }
        }

    /**
     * Sets up Root-Check.
     * If reaction-parameter is 1 => Show notification
     * If reaction-parameter is 2 => Show alert until closed.
     *
     * @param reaction - 1 = Notification / 2 = Alert
     */
    private fun checkRoot(
        reaction: Int,
        tamperedTitle: String?,
        tamperedText: String?,
    ): Boolean {
        // Without PATH no directory can be searched, so the device counts as not rooted.
        val pathString = System.getenv("PATH") ?: return false
        val pathDirs = pathString.split(":")
        for (singlePath in pathDirs) {
            var path = singlePath
            // Adds a trailing slash so that "/system/bin" and "/system/bin/" both give ".../su".
            if (!path.endsWith("/")) path += "/"
            val suFile = File("${path}su")
            val superuserFile = File("${path}Superuser.apk")
            if (suFile.exists() || superuserFile.exists()) {
                when (reaction) {
                    1 -> {
                        val realTamperedTitle = tamperedTitle ?: getString(R.string.tamperedTitle)
                        val realTamperedText = tamperedText ?: getString(R.string.tamperedText)
                        NotificationHelper.showNotification(
                            context = this,
                            title = realTamperedTitle,
                            text = realTamperedText,
                            icon = null,
                            smallIcon = null,
                            priority = NotificationHelper.Type.PUSH,
                            onTap = null,
                            channel = "Info",
                            dismissiblePush = true,
                            checkPending = true,
                        )
                        return false
                    }
                    2 -> {
                        val realTamperedTitle = tamperedTitle ?: getString(R.string.tamperedTitle)
                        val realTamperedText = tamperedText ?: getString(R.string.tamperedText)
                        // Without a current activity no dialog can be shown, so this reports false
                        // and the alert is skipped.
                        val activity = currentActivity ?: return false
                        val builder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.mosAlertDialog))
                        builder.setTitle(realTamperedTitle)
                            .setMessage(realTamperedText)
                            .setIcon(R.drawable.ic_exclamation_mark)
                            .setNeutralButton(R.string.tamperedClose) { _, _ -> killApp() }
                            .setCancelable(false)
                        // The dialog has to be shown on the main thread, and the activity may have
                        // started finishing by the time this coroutine runs.
                        eventsScope.launch(Dispatchers.Main) {
                            if (!activity.isFinishing) builder.show()
                        }
                        // Returns true only when the blocking alert is scheduled; the notification
                        // case returns false.
                        return true
                    }
                    else -> {
                        /* No Reaction - As Planned*/
                        return false
                    }
                }
            }
        }
        return false
    }

    private fun killApp() {
        exitProcess(0)
    }

    fun initializePush(activity: PermissionLauncher) {
        // From API 33, POST_NOTIFICATIONS must be granted at runtime before push is set up.
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The activity is held weakly so the application does not keep it alive.
                // pushPermissionListener uses it to retry this method after the grant.
                pushActivity = WeakReference(activity)
                SystemHelper.registerPermissionRequestCallback(MosPermissions.PUSH, WeakReference(pushPermissionListener))
                val pushPermissions = arrayOf(MosPermissions.PUSH)
                val infoText = getString(R.string.pushPermissionQuestion)
                PermissionHelper.askForPermission(activity, pushPermissions, infoText)
                // Setup stops here and continues only through the permission callback;
                // pushRegistered stays false until then.
                return
            }
        }
        pushRegistered = true

        val deviceName = SystemHelper.getDeviceName()
        val androidVersion = SystemHelper.getAndroidVersion()
        val appVersion = systemHelper?.getAppVersion(this)
        val senderID = resources.getString(R.string.gcm_sender_id)
        val deviceID = SystemHelper.getDeviceID(this)

        // An empty sender id leaves FCM unset, but pushRegistered is already true.
        if (senderID.isNotEmpty()) {
            FCMService.setUpFcmService(
                applicationContext = this,
                backendUrl = pushUrl,
                senderID = senderID,
                pushChannel = resources.getString(R.string.gcm_app_name),
                appVersion = appVersion.toString(),
                languageCode = SystemHelper.getLanguage(this),
                deviceName = deviceName,
                androidVersion = androidVersion,
                deviceID = deviceID,
                updateOnlyNewPushTokens
            )
        }
    }


    private fun checkForPing() {
        val pUrl = pingUrl ?: return
        // Interval is in hours and converted to milliseconds in Int arithmetic; 24 gives
        // 86,400,000 ms. Values above about 596 overflow Int and turn negative. With the default
        // 0, a ping is due on every call.
        val update = pingInterval * 60 * 60 * 1000
        val time = System.currentTimeMillis()
        val prefs = getSharedPreferences("STATE", Context.MODE_PRIVATE)
        // The timestamp is stored only in onSuccess, so a failed request leaves the ping due and
        // it is retried on the next screen view.
        if (prefs.getLong("LAST_PING", 0) + update < time) {
            val url = systemHelper?.prepareUrl(this, pUrl, false) ?: pUrl
            val options = NetworkOptions(url)
            options.method = "POST"
            options.isAddMosHeaders = true
            eventsScope.launch {
                backendService.networkManager?.getData(options, object : NetworkManager.DataCallback {
                    override fun onSuccess(data: String?) {
                        prefs.edit().putLong("LAST_PING", time).apply()
                    }
                })
            }
        }
    }


    fun disableTracking(disabled: Boolean) {
        trackerDisabled = disabled
        // Stores the flag as well, so a tracker created later starts with the same opt-out.
        matomoTracker?.setOptOut(disabled)
    }

    fun trackScreenView(mosView: MosView?) {
        if (initialized) {
            isActive()
            checkForPing()
            // A null trackerDisabled means tracking was never switched off and counts as enabled;
            // only an explicit true stops tracking here.
            if (trackerDisabled == true || mosView == null) return
            val screenName = mosView.getTrackingKey() ?: ""
            if (screenName.isBlank()) return

            // The same screen is sent to the tracker only once in a row, but lastScreenTracking is
            // updated even when no tracker exists yet.
            if (lastScreenTracking != screenName) {
                matomoTracker?.also {
                    TrackHelper.track().screen("/NodeActivity").title(screenName).with(it)
                }
            }
            lastScreenTracking = screenName
            Logger.i("Tracking screen view: $screenName")
        }
    }

    fun trackEvent(action: String?, label: String?) {
        isActive()
        if (trackerDisabled == true) return
        matomoTracker?.also { tracker ->
            TrackHelper.track().event(action, label).with(tracker)
        }
        Logger.i("Tracking event: $action : $label")
    }

}
