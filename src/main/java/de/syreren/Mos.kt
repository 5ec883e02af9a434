/*
 * Runs as the process-wide Application that starts the app runtime and holds its shared state.
 * onCreate sets up logging, crash reporting, the backend service, every core action, the memory
 * check, network callbacks and the optional modules loaded by reflection, and restores saved
 * location actions and beacon events. Once the root node has loaded, initAfterRootNode applies
 * that node's settings, writes them into the "STATE" preferences, and starts uploads, update
 * checks, push, tracking and beacons. The maps of settings, form fields and global variables, with
 * their listeners, are replaced inside the single-threaded lockContext, while events and listener
 * calls are launched on eventsScope. Most listeners are kept as weak references, and a listener's
 * Boolean result decides whether it stays registered.
 */
package de.syreren

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.app.UiModeManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Log
import android.view.Surface
import android.view.View
import androidx.activity.ComponentActivity
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.CsvFormatStrategy
import com.orhanobut.logger.DiskLogAdapter
import com.orhanobut.logger.DiskLogStrategy
import com.orhanobut.logger.LogAdapter
import com.orhanobut.logger.Logger
import de.syreren.custom.ExoPlayerHolder
import de.syreren.database.StyleStore
import de.syreren.enums.ActionType
import de.syreren.enums.LogLevel
import de.syreren.enums.Orientation
import de.syreren.enums.UpdateBehavior
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.events.actions.AddCalendarAction
import de.syreren.events.actions.AddContactAction
import de.syreren.events.actions.AddDataSourceAction
import de.syreren.events.actions.AddGeofencesAction
import de.syreren.events.actions.AddUserSettingAction
import de.syreren.events.actions.AlertAction
import de.syreren.events.actions.AskUserAction
import de.syreren.events.actions.BackInHistoryAction
import de.syreren.events.actions.BackToRootAction
import de.syreren.events.actions.BeginNFCReading
import de.syreren.events.actions.CalibrateAccelerometer
import de.syreren.events.actions.CallAction
import de.syreren.events.actions.CancelTimeoutAction
import de.syreren.events.actions.CheckBiometryAction
import de.syreren.events.actions.CheckForInactivityAction
import de.syreren.events.actions.CleanGeofencesAction
import de.syreren.events.actions.ClearCacheAction
import de.syreren.events.actions.ClearCustomRootUrlAction
import de.syreren.events.actions.ClearDatabaseAction
import de.syreren.events.actions.ClearFormValueAction
import de.syreren.events.actions.ClearVariableAction
import de.syreren.events.actions.ClosePopUpAction
import de.syreren.events.actions.CloseViewAction
import de.syreren.events.actions.CloseWebSocketAction
import de.syreren.events.actions.CopyToClipboardAction
import de.syreren.events.actions.DecodeJWTAction
import de.syreren.events.actions.DecrementUserSetting
import de.syreren.events.actions.DecryptSettingsWithBiometryAction
import de.syreren.events.actions.DeleteAllLocalImagesAction
import de.syreren.events.actions.DeleteLocalImageAction
import de.syreren.events.actions.DeleteUserSettingAction
import de.syreren.events.actions.DisableCrashlyticsAction
import de.syreren.events.actions.DisableTrackingAction
import de.syreren.events.actions.DownloadFileAction
import de.syreren.events.actions.DownloadImageToGalleryAction
import de.syreren.events.actions.EnableCrashlyticsAction
import de.syreren.events.actions.EnableTrackingAction
import de.syreren.events.actions.EncryptSettingsWithBiometryAction
import de.syreren.events.actions.ExecutePushPayloadAction
import de.syreren.events.actions.ExecuteQuerySQLAction
import de.syreren.events.actions.ExecuteSQLAction
import de.syreren.events.actions.FacebookAction
import de.syreren.events.actions.FavoriteActions
import de.syreren.events.actions.FireEventAction
import de.syreren.events.actions.ForEachAction
import de.syreren.events.actions.GetLocationAction
import de.syreren.events.actions.HideLoadingOverlayAction
import de.syreren.events.actions.IfAction
import de.syreren.events.actions.IncrementUserSettingAction
import de.syreren.events.actions.InsertFromParams
import de.syreren.events.actions.InsertFromRequest
import de.syreren.events.actions.InvalidateCacheAction
import de.syreren.events.actions.LayerAction
import de.syreren.events.actions.LogAction
import de.syreren.events.actions.MailToAction
import de.syreren.events.actions.OpenAppSettingsAction
import de.syreren.events.actions.OpenBrowserAction
import de.syreren.events.actions.OpenWebSocketAction
import de.syreren.events.actions.OpenWifiSettingsAction
import de.syreren.events.actions.PauseAudioAction
import de.syreren.events.actions.PlayAudioAction
import de.syreren.events.actions.PlayNotificationSoundAction
import de.syreren.events.actions.PreLoadAction
import de.syreren.events.actions.RatingAction
import de.syreren.events.actions.ReadActions
import de.syreren.events.actions.RegisterPushAction
import de.syreren.events.actions.ReloadDatabaseTableAction
import de.syreren.events.actions.ReloadNodeAction
import de.syreren.events.actions.RemoveDataSourceAction
import de.syreren.events.actions.RemoveFromUserSetting
import de.syreren.events.actions.RemoveGeofencesAction
import de.syreren.events.actions.RemoveLocalReminderAction
import de.syreren.events.actions.ReplaceGeofencesAction
import de.syreren.events.actions.RequestAction
import de.syreren.events.actions.RequestPermission
import de.syreren.events.actions.ResetApp
import de.syreren.events.actions.ResetFormAction
import de.syreren.events.actions.RestartAction
import de.syreren.events.actions.ResumeAudioAction
import de.syreren.events.actions.ReturnAction
import de.syreren.events.actions.RevokePushAction
import de.syreren.events.actions.RouteAction
import de.syreren.events.actions.SaveImageLocallyAction
import de.syreren.events.actions.SendFormMailAction
import de.syreren.events.actions.SetCustomRootUrlAction
import de.syreren.events.actions.SetCustomStartAction
import de.syreren.events.actions.SetDataFromResultAction
import de.syreren.events.actions.SetDelimitersAction
import de.syreren.events.actions.SetFormValueAction
import de.syreren.events.actions.SetLocalReminderAction
import de.syreren.events.actions.SetParamsAction
import de.syreren.events.actions.SetTablePollingStateAction
import de.syreren.events.actions.SetTimeoutAction
import de.syreren.events.actions.SetValueToUserSettingAction
import de.syreren.events.actions.SetVariableAction
import de.syreren.events.actions.ShareAction
import de.syreren.events.actions.ShowBarcodeScannerAction
import de.syreren.events.actions.ShowDebugView
import de.syreren.events.actions.ShowLayoutAction
import de.syreren.events.actions.ShowLoadingOverlayAction
import de.syreren.events.actions.ShowMessageAction
import de.syreren.events.actions.ShowNodeAction
import de.syreren.events.actions.ShowOCRScannerAction
import de.syreren.events.actions.StartBeaconScanning
import de.syreren.events.actions.StartLocationTrackingAction
import de.syreren.events.actions.StartTrackingAction
import de.syreren.events.actions.StopAudioAction
import de.syreren.events.actions.StopLocationTrackingAction
import de.syreren.events.actions.StopNFCReading
import de.syreren.events.actions.StopTrackingAction
import de.syreren.events.actions.SubmitFormAction
import de.syreren.events.actions.SwitchAction
import de.syreren.events.actions.SwitchStateAction
import de.syreren.events.actions.SwitchTabAction
import de.syreren.events.actions.TrackEventAction
import de.syreren.events.actions.ValidateFormAction
import de.syreren.layers.Layer
import de.syreren.net.FileWrapper
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.BeaconManager
import de.syreren.utils.FCMService
import de.syreren.utils.GeofenceManager
import de.syreren.utils.IntentContainer
import de.syreren.utils.LocationActionManager
import de.syreren.utils.MosDiskLogStrategy
import de.syreren.utils.MosLifecycleObserver
import de.syreren.utils.MosPermissions
import de.syreren.utils.NotificationHelper
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.PlaybackManager
import de.syreren.utils.Quuppa
import de.syreren.utils.RefreshLocationStatus
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.form.FormLayerView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.WeakHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.toImmutableMap
import org.matomo.sdk.Matomo
import org.matomo.sdk.Tracker
import org.matomo.sdk.TrackerBuilder
import org.matomo.sdk.extra.TrackHelper

class Mos : MultiDexApplication(),
    LocationActionManager, LowMemoryApplication {

    /**
     * Read once in onCreate from the "display_log" preference. When it is true, onCreate adds a
     * log adapter that copies warnings and errors into logs, which is capped at 20 entries.
     */
    var displayLog = false
        get() {
            return field
        }
        private set
    /**
     * Read once in onCreate from the "display_layer_warnings" preference. Only this class can
     * change it.
     */
    var displayLayerWarnings: Boolean  = false
        private set

    /**
     * Set in onCreate when the device reports under 2 GiB of total memory. onForegroundChanged
     * starts the kill timer only when this is true.
     */
    var innerLowMemory = false
    override val lowMemory: Boolean get() = innerLowMemory
    /**
     * When true, going to the background starts the kill timer whatever the run time, and the
     * timer's delay drops from five minutes to one.
     */
    var memoryCritical = false
    /**
     * Makes the low-memory notice in initAfterRootNode run at most once per process, even when the
     * root node loads several times.
     */
    var lowMemoryShown = false

    /**
     * A single thread means work dispatched here runs one task at a time, in order.
     * This variable is used to serialize all read & edit accesses to the settings and form listeners. Because there
     * can be multiple events launched at once, this avoids two events changing the listeners at the same time.
     * Single-threaded context that serializes access to the listener and variable maps
     */
    val lockContext: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Process start time in wall-clock ms. onForegroundChanged compares it against a one-hour
     * limit.
     */
    private val startTime = System.currentTimeMillis()

    /**
     * Set by initAfterRootNode and cleared by closeApp. trackScreenView does nothing while this is
     * false.
     */
    var initialized = false
        private set
    /**
     * Comes from the include_kioskMode resource. It is also the default of the "preserve_log"
     * preference, so kiosk builds keep disk logs unless that preference turns them off.
     */
    var instantiateKioskMode = false

    /**
     * Set when push should be set up but no usable activity exists yet. The currentActivity setter
     * clears it and calls initializePush with the first non-null activity that follows.
     */
    private var shouldRegisterPush = false
    /**
     * Becomes true once initializePush gets past the notification permission check.
     */
    private var pushRegistered = false
    /**
     * Comes from the root node, is stored as "UPDATE_ONLY_NEW", and is passed through to
     * FCMService.setUpFcmService.
     */
    private var updateOnlyNewPushTokens = false
    /**
     * Created lazily and cached by getGeofenceClient.
     */
    private var geofencingClient: GeofencingClient? = null
    lateinit var geofenceManager: GeofenceManager
        private set

    /**
     * Created on first use. onCreate registers it with the process lifecycle, and the
     * currentActivity setter gives it a weak reference to each new activity.
     */
    private val lifecycleListener: MosLifecycleObserver by lazy { MosLifecycleObserver() }
    /**
     * Runs on the "mosHandler" background thread and uiHandler runs on the main looper. Both stay
     * null until the end of onCreate, so callers use ?. on them.
     */
    var handler: Handler? = null
    var uiHandler: Handler? = null

    /**
     * Set to four times the core count in onCreate; for example, 8 cores give 32.
     */
    private var maxDegreeOfParallelism = 1

    var routingLayerViewFactory: LayerView.Factory<LayerView, Layer>? = null
    var imageRoutingLayerViewFactory: LayerView.Factory<LayerView, Layer>? = null
    var handwritingLayerViewFactory: LayerView.Factory<LayerView, Layer>? = null

    /**
     * Set to true at the end of every initAfterRootNode and cleared by isAppStart, so it signals
     * once for each root-node load.
     */
    private var appStart = false

    /**
     * Returns true only on the first call after the app was started.
     */
    fun isAppStart(): Boolean {
        if (appStart) {
            appStart = false
            return true
        }
        return false
    }

    /**
     * The node-based form (NodeActivity): on the first check after the app was started, the
     * activity's root view fires its app-start events.
     */
    fun checkAppStart(activity: NodeActivity) {
        // The flag is used up even when rootView is null, and in that case the app-start events
        // for this load are skipped.
        if (isAppStart()) activity.rootView?.appStart()
    }

    /**
     * An explicit landscape or portrait lock decides the answer on its own. Every other value,
     * such as UNSPECIFIED (-1) or a sensor-free mode, falls back to the current resources
     * configuration, and an exception there yields false.
     */
    fun isLandscape(): Boolean {
        return when(currentOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE -> true
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT -> false
            else -> {
                try {
                    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }
    }

    /**
     * The default 0 has the same value as ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so
     * isLandscape reports true until this is assigned.
     */
    var currentOrientation: Int = 0

    /**
     * Ten fixed slots that hand intent payloads over by index. putIntentContainer fills the first
     * free slot, and clearContainer frees a slot again.
     */
    private val containers = arrayOfNulls<IntentContainer>(10)

    // Ping

    private var pingUrl: String? = null
    /**
     * Measured in hours; checkForPing converts it to milliseconds. Both the root node and onCreate
     * fall back to 24.
     */
    private var pingInterval: Int = 24
    /**
     * Restored from "BASE_URL" at the end of onCreate and handed to SystemHelper when init runs.
     * An empty string means that no base URL is stored.
     */
    private var baseUrl: String = ""

    // Push

    private var pushUrl: String? = null
    /**
     * Holds the launcher that asked for the notification permission, weakly so an activity that is
     * gone can be collected. pushPermissionListener clears it once the permission is granted.
     */
    private var pushActivity: WeakReference<PermissionLauncher>? = null
    var pushHistoryEnabled: Boolean = true
    var pushHistorySavePayload: Boolean = false
    /**
     * -1 is the default handed to clearPushHistory when neither the root node nor "STATE" supplies
     * a value.
     */
    private var pushHistoryMaxAge: Int = -1

    /**
     * Built at most once per process by createMatomoTracker.
     */
    private var matomoTracker: Tracker? = null
    /**
     * The last screen name sent to the tracker. A repeat of the same name is not sent again.
     */
    private var lastScreenTracking: String? = null

    var closing = false

    /**
     * The three update pop-up texts are set on every initAfterRootNode, from the root node or from
     * string resources, and go through translationStore when shown.
     */
    private var updatePopUpText = ""
    private var updatePopUpUpdateButtonText = ""
    private var updatePopUpLaterButtonText = ""
    /**
     * Counts presses of the "later" button. initAfterRootNode resets it to 0 and createUpdatePopUp
     * compares it with updatePopUpLaterButtonMax.
     */
    private var updatePopUpLaterButtonCurrent = 0
    /**
     * Wall-clock time of the last move to the background, set by appInBackground. 0 means the app
     * has not been in the background since start, which blocks the background restart in
     * appInForeground.
     */
    private var updatePopUpBackgroundLastBackground = 0L

    var lastPopup : WeakReference<Dialog>? = null
    var lastPopupName: String? = null

    private var currentActivityInner: MosActivity? = null
    var currentActivity: MosActivity?
        get() = currentActivityInner
        set(value) {
            // The lifecycle observer always gets the new value, wrapped weakly, including null.
            currentActivityInner = value
            lifecycleListener.currentActivity = WeakReference(value)
            // The flag is cleared before initializePush is called, so one deferred request starts
            // at most one push setup.
            if(shouldRegisterPush && value != null) {
                shouldRegisterPush = false
                initializePush(value as PermissionLauncher)
            }
        }

    /**
     * Every assignment calls onForegroundChanged, even when the value does not change, so the kill
     * timer can be started or stopped again.
     */
    var isForeground = false
        set(value) {
            field = value
            onForegroundChanged()
        }

    var orientation: Orientation? = null
        private set

    private var isTV: Boolean? = null
    /**
     * Detects TV by UI mode and caches the result in isTV after the first call. The companion isTv
     * is a separate check that uses the leanback feature.
     */
    fun deviceIsTv(): Boolean{
        isTV?.let { return it }
        val uiModeManager = getSystemService(UI_MODE_SERVICE) as? UiModeManager
        (uiModeManager != null && uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION).let {
            isTV = it
            return it
        }
    }

    /**
     * Kept in a field because SharedPreferences holds registered change listeners only weakly; a
     * listener stored only as a local variable could be collected and would stop firing.
     */
    private var darkmodeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * Created together with the application. Its create call runs in onCreate, and its members,
     * such as listManager, are used through ?. everywhere.
     */
    val backendService = BackendService()

    /**
     * The backend service is created together with the application, so it is returned at once;
     * the callback of the older callers (run again once a service is connected) is never needed.
     */
    fun getBackendService(callback: (() -> Unit)? = null): BackendService = backendService

    /**
     * Its mode and beacon list are set in initAfterRootNode from the root node and the beacon
     * store.
     */
    val beaconManager = BeaconManager(this)

    var systemHelper: SystemHelper? = null

    internal var lineHeight: Int? = null

    /**
     * Set by updateAvailableListener and cleared by each initAfterRootNode. updateAvailableSince
     * holds the detection time in epoch ms as text, and "0" means no update is known.
     */
    var updateAvailable = false
    var updateAvailableSince = "0"
    private var updatePopUpLaterButtonEnabled = true
    /**
     * Limits the "later" button: 0 allows unlimited presses, a positive value n allows n presses,
     * and a negative value hides the button from the start.
     */
    private var updatePopUpLaterButtonMax = 3
    /**
     * Below 0, the pop-up is shown again on every return to the foreground. Above 0, pressing
     * "later" schedules delayedUpdatePopUpRetry. At 0, neither happens.
     */
    internal var updatePopUpLaterButtonDelay = 600
    /**
     * When true, a pending pop-up update restarts the app if it returns after more than
     * updatePopUpUpdateInBackgroundDelay seconds in the background. With the default 300, that is
     * five minutes.
     */
    private var updatePopUpUpdateInBackground = true
    private var updatePopUpUpdateInBackgroundDelay = 300

    /**
     * Filled by the display_log adapter with text such as "E : message". The list never grows past
     * 20 entries.
     */
    var logs: List<String> = emptyList()
    /**
     * Changed only inside coroutines on the main dispatcher by registerLogListener and
     * unregisterLogListener. Each listener gets the whole logs list.
     */
    internal var logListeners: List<(List<String>) -> Unit> = emptyList()

    /**
     * The same instances go to their action's init in onCreate and receive onActivityResult, so
     * scan results reach the objects that started the scans.
     */
    private val showBarcodeScannerAction = ShowBarcodeScannerAction()
    private val showOCRScannerAction = ShowOCRScannerAction()

    /**
     * null means no stored choice, and then tracking is not opted out. It starts from the
     * "googleTrackingDisabled" preference string, where only "true" disables tracking.
     */
    private var trackerDisabled: Boolean? = null

    /**
     * Uses three worker threads, so launched jobs can run at the same time and finish in any
     * order. internalEventsScope runs its jobs one after another on a single thread.
     */
    val eventsScope = CoroutineScope(Executors.newFixedThreadPool(3).asCoroutineDispatcher())
    val internalEventsScope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    var currentKeyboard = AtomicInteger(-1)
    val keyboardId = AtomicInteger(0)

    /**
     * These constants hold the same text as the literal keys used in onCreate, initAfterRootNode,
     * initKioskMode and the license methods. Changing a constant here does not change those
     * literals.
     */
    companion object {
        const val STATE_SETTINGS = "STATE"

        const val STATE_SETTINGS_FONT_URL = "FONT_URL"
        const val STATE_SETTINGS_LAST_UPDATE_SUCCESS = "LAST_UPDATE_SUCCESS"
        const val STATE_SETTINGS_MATOMO_TRACKING_URL = "MATOMO_TRACKING_URL"
        const val STATE_SETTINGS_MATOMO_TRACKING_ID = "MATOMO_TRACKING_ID"
        const val STATE_SETTINGS_BASE_URL = "BASE_URL"
        const val STATE_SETTINGS_UPDATE_URL = "UPDATE_URL"
        const val STATE_SETTINGS_PING_URL = "PING_URL"
        const val STATE_SETTINGS_LAST_LICENSE_STATE = "LAST_LICENSE_STATE"
        const val STATE_SETTINGS_PING_INTERVAL = "PING_INTERVAL"
        const val STATE_SETTINGS_PUSH_URL = "PUSH_URL"
        const val STATE_SETTINGS_LAST_PING = "LAST_PING"
        const val STATE_SETTINGS_PUSH_HISTORY_UPLOAD = "PUSH_HISTORY_UPLOAD"
        const val STATE_SETTINGS_SETTINGS_UPLOAD = "SETTINGS_UPLOAD"
        const val STATE_SETTINGS_READ_UPLOAD = "READ_UPLOAD"
        const val STATE_SETTINGS_FAVORITE_UPLOAD = "FAVORITE_UPLOAD"
        const val STATE_SETTINGS_KIOSK_MODE_URL = "KIOSK_MODE_URL"
        const val STATE_SETTINGS_KIOSK_MODE_INTERVAL = "KIOSK_MODE_INTERVAL"
        const val STATE_SETTINGS_KIOSK_MODE_CAPTURE_SCREEN = "KIOSK_MODE_CAPTURE_SCREEN"
        const val STATE_SETTINGS_KIOSK_MODE_CAPTURE_CAMERA = "KIOSK_MODE_CAPTURE_CAMERA"

        const val STATE_SETTINGS_KIOSK_MODE_LOG_LEVEL = "KIOSK_MODE_LOG_LEVEL"
        const val STATE_SETTINGS_KIOSK_MODE_LOGS_INTERVAL = "KIOSK_MODE_LOGS_INTERVAL"
        const val STATE_SETTINGS_KIOSK_MODE_MOTION_EVENT = "KIOSK_MODE_MOTION_EVENT"
        const val STATE_SETTINGS_KIOSK_MODE_MOTION_DEBOUNCE = "KIOSK_MODE_MOTION_DEBOUNCE"
        const val STATE_SETTINGS_VIDEO_PLAYER_COUNT = "VIDEO_PLAYER_COUNT"

        const val STATE_PUSH_HISTORY_ENABLED = "PUSH_HISTORY_ENABLED"
        const val STATE_PUSH_HISTORY_SAVE_PAYLOAD = "PUSH_HISTORY_SAVE_PAYLOAD"
        const val STATE_PUSH_HISTORY_MAX_AGE = "PUSH_HISTORY_MAX_AGE"
        const val STATE_SETTINGS_PUSH_UPDATE_ONLY_NEW = "UPDATE_ONLY_NEW"

        const val STATE_SETTINGS_TAMPERED_TITLE = "TAMPERED_TITLE"
        const val STATE_SETTINGS_TAMPERED_TEXT = "TAMPERED_TEXT"
        const val STATE_SETTINGS_TAMPERED_REACTION = "TAMPERED_REACTION"

        const val STATE_SETTINGS_UPDATE_INTERVAL = "UPDATE_INTERVAL"
        const val STATE_SETTINGS_UPDATE_BEHAVIOR = "UPDATE_BEHAVIOR"
        const val STATE_SETTINGS_UPDATE_ERROR_BEHAVIOR = "UPDATE_ERROR_BEHAVIOR"

        // Set once in onCreate from the leanback system feature.
        var isTv: Boolean = false
            internal set

        // Values for the type parameter of showErrorPage. They choose the reload button's
        // navigation action and the back button's history depth.
        const val ERROR_TYPE_SHOW_NODE = 0
        const val ERROR_TYPE_REPLACE_NODE = 1
        const val ERROR_TYPE_REPLACE_ALL_NODES = 2
        const val ERROR_TYPE_WEB = 3
        const val ERROR_TYPE_ROOT_NODE = 4
        const val ERROR_TYPE_RESTART = 5
        const val ERROR_TYPE_START_CONFIG = 6

        // onCreate maps the invalidSignatureReaction string resource onto these values:
        // "watermark" gives 1, "errorPage" gives 2, and anything else gives 0.
        public const val INVALID_SIGNATURE_REACTION_CONTINUE = 0
        public const val INVALID_SIGNATURE_REACTION_WATERMARK = 1
        public const val INVALID_SIGNATURE_REACTION_ERROR_PAGE = 2
    }

    /**
     * Created and cancelled only on the lockContext thread by startKillTimer and stopKillTimer.
     */
    private var killTimer: Timer? = null

    /**
     * Set by invalidSignature and recalculated by updateError. initAfterRootNode stores its
     * inverse as "LAST_LICENSE_STATE".
     */
    internal var unlicensed = false
    /**
     * Set only by invalidSignature when the reaction is 1 (watermark).
     */
    internal var showWatermark = false
    /**
     * Defaults to continuing when the signature check fails.
     *  Erhält die fehlerhafte Signatur-Optionen
     * 0: no reaction
     * 1: Watermark
     * 2: Stop the Application and invalid App Error Page
     */
    internal var invalidSignatureReaction: Int = INVALID_SIGNATURE_REACTION_CONTINUE

    /**
     * A listener map for all the settings which should be listened for changes.
     * The key is the name of the setting. If a setting is changed the listener function will be called. If the listener returns
     * false the listener will be removed and will no longer be called if an update happens.
     * Listeners are held weakly; a caller must keep its own strong reference or the listener is
     * silently dropped once collected.
     */
    internal var settingsListener: Map<String, Set<WeakReference<suspend () -> Boolean>>> = emptyMap()

    /**
     * Same weak holding as settingsListener; a lambda created inline and not stored elsewhere can
     * be collected.
     * Listeners are held weakly so they do not keep their owners alive. Cleared references can
     * remain in the list.
     */
    var darkModeListeners = emptyList<WeakReference<suspend () -> Boolean>>()
        private set
    /**
     * informLocationListeners calls each of these and keeps only those that return true.
     */
    private var locationListeners = emptyList<WeakReference<suspend () -> Boolean>>()
    // Activities that asked for location status updates; read by the PROVIDERS_CHANGED receiver
    private val locationListenerActivities: MutableMap<ComponentActivity, Boolean> = WeakHashMap()
    /**
     * The PROVIDERS_CHANGED receiver is registered once per process. After that, registering and
     * unregistering only change the entries in locationListenerActivities.
     */
    private var locationListenerRegistered = false
    /**
     * Both lists are called from the network callback in onCreate, where their results are ignored
     * and cleared references are skipped but not removed.
     */
    private var onlineStateListeners = emptyList<WeakReference<suspend () -> Boolean>>()
    private var networkTypeListeners = emptyList<WeakReference<suspend () -> Boolean>>()
    /**
     * Called only when an update is found while updateBehavior is manual. A listener that is still
     * alive stays whatever it returns.
     */
    private var updateAvailableListeners = emptyList<WeakReference<suspend () -> Boolean>>()

    /**
     * Form data by form name. getForm creates an empty entry the first time a name is asked for.
     */
    private var forms: Map<String, JSON> = emptyMap()
    /**
     * The form views that hold files for each form name. getFormFiles and getAttachments drop
     * cleared references from this map, while resetForm does not.
     */
    private var formsFiles: Map<String, Set<WeakReference<FormLayerView>>> = emptyMap()
    /**
     * Keyed by two String levels, each ending in a set of weak listener references.
     */
    internal var namedFormListener: MutableMap<String, MutableMap<String, Set<WeakReference<suspend () -> Boolean>>>> =
        mutableMapOf()

    /**
     * Replaced as a whole, never changed in place, while running on lockContext.
     * getAllGlobalVariables can therefore read it without the lock and still see one complete
     * version.
     */
    private var globalVariables: Map<String, String> = emptyMap()
    private var globalVariableListeners: Map<String, List<WeakReference<suspend () -> Boolean>>> = emptyMap()

    /**
     * Together with lastErrorUrl, this drops a second error page for the same URL within 1000 ms.
     */
    private var lastErrorTime = 0L
    private var lastErrorUrl: String? = null

    /**
     * Registered with listManager in initAfterRootNode. It only acts when no update is known yet,
     * so repeated reports leave the behavior already chosen alone until the next root-node load
     * clears updateAvailable.
     */
    private val updateAvailableListener: suspend () -> Unit = {
        if (!updateAvailable) {
            updateAvailable = true
            updateAvailableSince = Date().time.toString()
            when (updateBehavior) {
                UpdateBehavior.popUp -> {
                    createUpdatePopUp()
                }
                UpdateBehavior.directly -> {
                    // Restarts straight away: the first node is reset and the activity stack is
                    // cleared, without asking the user.
                    backendService.listManager?.resetFirstNode(false)

                    val intent = if (resources.getBoolean(R.bool.use_start_activity)) {
                        Intent(this@Mos, StartActivity::class.java)
                    } else {
                        Intent(this@Mos, MosActivity::class.java)
                    }
                    // CLEAR_TASK together with NEW_TASK drops the current task and starts the
                    // chosen activity in a new one. With no current activity, nothing starts.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                    currentActivity?.startActivity(intent)
                }
                UpdateBehavior.manual -> {
                    // Every listener still alive is notified and kept, whatever it returns
                    updateAvailableListeners = updateAvailableListeners.filter {
                        val listener = it.get()
                        if (listener != null) {
                            listener()
                            true
                        } else {
                            false
                        }
                    }

                    // The update event is launched after the listeners have run, so it reaches the
                    // event system on eventsScope without waiting for anything.
                    eventsScope.launch {
                        fireUpdateAvailableEvent(this@Mos)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Restored in onCreate from the "actions" file and replaced, then saved again, by
     * registerLocationActions.
     */
    private var locationActions = emptyList<Action>()

    /**
     * Kept in memory only; nothing in this class writes the NFC actions to disk.
     */
    private var nfcActions = emptyList<Action>()

    /**
     * Replaced on each root-node load, with popUp as the fallback. It decides what
     * updateAvailableListener, appInForeground and createUpdatePopUp do.
     */
    private var updateBehavior = UpdateBehavior.popUp

    /**
     * Only the first grant result is checked, so the request is expected to carry a single
     * permission.
     * Retries the push setup once the notification permission has been granted
     * Retries only when the first result is a grant; a denial or an empty result
     * leaves push uninitialised.
     */
    private val pushPermissionListener = { _: Array<String>, result: IntArray ->
        val activity = pushActivity
        if (activity != null && result.isNotEmpty() && result.first() == PERMISSION_GRANTED) {
            // pushActivity is cleared before the retry, so a later grant callback without a new
            // request does nothing.
            pushActivity = null
            activity.get()?.let { initializePush(it) }
        }
    }

    /**
     * Keyed by BeaconIdentifier, whose equals ignores uuid case. It is restored in onCreate and
     * replaced by registerBeaconEvents.
     */
    private var beaconEvents: Map<BeaconIdentifier, List<AFEvent>> = emptyMap()

    fun init(activity: Activity){
        // Until an activity calls this, systemHelper stays null and every systemHelper?. call in
        // this class is skipped.
        systemHelper = SystemHelper(activity)
        systemHelper?.baseUrl = baseUrl
    }

    //region Methods
    override fun onCreate() {
        super.onCreate()
        // Loads the AsyncTask class early. If the class is missing, only a stack trace is printed.
        try {
            Class.forName("android.os.AsyncTask")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        // Sets the companion isTv; deviceIsTv is a separate check based on UI mode.
        isTv = this.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        this.geofenceManager = GeofenceManager(this)
        // Any resource value other than "watermark" or "errorPage" means no reaction, which is 0.
        this.invalidSignatureReaction = when (this.resources.getString(R.string.invalidSignatureReaction)) {
            "watermark" -> 1
            "errorPage" -> 2
            else -> 0
        }
        this.instantiateKioskMode = this.resources.getBoolean(R.bool.include_kioskMode)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Whether logs go to disk. It defaults to the kiosk-mode flag when the user has never set
        // it.
        val preserveLog = preferences.getBoolean("preserve_log",this.instantiateKioskMode)
        displayLog = preferences.getBoolean("display_log", false)
        displayLayerWarnings = preferences.getBoolean("display_layer_warnings", false)
        val directory: String = this.filesDir.absolutePath + File.separatorChar + "logger"
        // This console adapter logs only in debug builds or when preserve_log is on.
        Logger.addLogAdapter(object: AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return BuildConfig.DEBUG || preserveLog
            }
        })
        var filePath = directory
        var file = File(filePath)
        // The logger directory is created whether or not disk logging is on, so the delete branch
        // below always has a folder to list.
        if(!file.exists()) {
            file.mkdirs()
        }
        // Disk logging writes CSV lines through a dedicated HandlerThread. The numeric argument is
        // passed through to MosDiskLogStrategy.WriteHandler unchanged.
        if (preserveLog) {
            try {
                var directory = filePath
                val ht = HandlerThread("AndroidFileLogger.$directory")
                ht.start()
                val csvFormatStrategy = CsvFormatStrategy.newBuilder()
                    .logStrategy(DiskLogStrategy(MosDiskLogStrategy.WriteHandler(ht.looper, filePath, 512000))).build()
                val adapter = DiskLogAdapter(csvFormatStrategy)
                Logger.addLogAdapter(adapter)
            } catch (e: Exception) {
                Logger.e("Could not create Disk Logger")
            }
        }
        else {
            // Without preserve_log, files left from an earlier run that kept logs are deleted on
            // each start. A failure is only logged.
            try {
                val files = file.listFiles()
                if(files != null) {
                    for(file1 in files) {
                        file1.delete()
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Could not delete log files")
            }
        }
        // Each message that passes is prefixed "E" for error and "W" for anything else. Since
        // isLoggable admits only WARN and ERROR, those two are the only levels that appear.
        if(this.displayLog) {
            Logger.addLogAdapter(object: LogAdapter {
                override fun log(priority: Int, tag: String?, message: String) {
                    val level = if(priority == Log.ERROR) "E" else "W"
                    logs = (logs + "$level : $message").take(20)
                    // Listeners are called only when at least one is registered. They run on
                    // eventsScope, so they may run off the main thread and out of order.
                    if(logListeners.isNotEmpty()) {
                        eventsScope.launch {
                            logListeners.forEach {
                                it.invoke(logs)
                            }
                        }
                    }
                }

                override fun isLoggable(priority: Int, tag: String?): Boolean {
                    return priority == Log.WARN || priority == Log.ERROR
                }

            })
        }
        val crashlytics = this.resources.getBoolean(R.bool.crashlytics)
        // Collection is turned off when the user disabled it or when the build's crashlytics
        // resource is false. Otherwise the SDK's own setting is left as it is.
        if(preferences.getBoolean("disable_crashlytics", false) || !crashlytics) {
            try {
                FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = false
            }
            catch(e: Exception) {
                Logger.e("Error while disable crashlytics: ${e.message}")
            }
        }

        this.backendService.create(this, this.lowMemory)
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)
        // The core count is read once more here for the log line only.
        this.maxDegreeOfParallelism = SystemHelper.getNumCores() * 4
        Logger.d("App running on ${SystemHelper.getNumCores()} CPU cores.")
        val orientationString = this.getString(R.string.orientation)
        // Falls back to Orientation.all when the orientation resource string is not the name of an
        // enum constant.
        this.orientation = Orientation.all
        try {
            this.orientation = Orientation.valueOf(orientationString)
        }
        catch(e: Exception) {
            Logger.e("Error during get orientation")
        }
        val filesDir = this.filesDir
        val inputFile = File(filesDir, "actions")
        // Reads back the Parcel bytes that saveLocationActions wrote, using the typed readList on
        // API 33 and later. On any error, the error is logged and locationActions stays empty; the
        // stream and parcel are released in every case.
        if(inputFile.exists()) {
            val inputStream = inputFile.inputStream()
            val parcel = Parcel.obtain()
            try {
                val bytes  = inputStream.readBytes()
                parcel.unmarshall(bytes, 0, bytes.size)
                parcel.setDataPosition(0)
                val actions = mutableListOf<Action>()
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    parcel.readList(actions, Action::class.java.classLoader, Action::class.java)
                }
                else {
                    @Suppress("DEPRECATION")
                    parcel.readList(actions, Action::class.java.classLoader)
                }
                this.locationActions = actions.toList()
            }
            catch(e: Exception) {
                Logger.e(e, "Error reading actions")
            }
            finally {
                inputStream.close()
                parcel.recycle()
            }
        }
        val beaconFile = File(filesDir, "beacons")
        // Restores the map that registerBeaconEvents wrote, read in the same way as the actions
        // file. A read error leaves beaconEvents empty.
        if(beaconFile.exists()) {
            val inputStream = beaconFile.inputStream()
            val parcel = Parcel.obtain()
            try {
                val bytes  = inputStream.readBytes()
                parcel.unmarshall(bytes, 0, bytes.size)
                parcel.setDataPosition(0)
                val map = mutableMapOf<BeaconIdentifier, List<AFEvent>>()
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    @Suppress("UNCHECKED_CAST")
                    parcel.readMap(map as MutableMap<BeaconIdentifier, List<*>>, Action::class.java.classLoader,
                        BeaconIdentifier::class.java, List::class.java)
                }
                else {
                    @Suppress("DEPRECATION")
                    parcel.readMap(map, Action::class.java.classLoader)
                }
                this.beaconEvents = map.toMap()
            }
            catch(e: Exception) {
                Logger.e(e, "Error reading beacons")
            }
            finally {
                inputStream.close()
                parcel.recycle()
            }
        }
        // The app-settings file named by the pref_name resource, which is where the user's
        // dark-mode choice is kept.
        val sharedPreferences = getSharedPreferences(this.resources
            .getString(de.syreren.utils.R.string.pref_name), Context.MODE_PRIVATE)
        this.darkmodeListener = SharedPreferences.OnSharedPreferenceChangeListener {
                preferences, key ->
            if (key == null || key != "AF_SETTING_DARK_MODE") {
                return@OnSharedPreferenceChangeListener
            }

            // The stored string picks the night mode: "true" forces dark, "false" forces light,
            // and a missing or other value follows the system. The LiveData mirrors this choice as
            // true, false or null.
            when (preferences.getString("AF_SETTING_DARK_MODE", "")) {
                "true" -> {
                    SystemHelper.settingsDarkModeLiveData.value = true
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
                "false" -> {
                    SystemHelper.settingsDarkModeLiveData.value = false
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
                else -> {
                    SystemHelper.settingsDarkModeLiveData.value = null
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
        }
        // Runs the listener once by hand so the stored dark-mode value is applied at start-up,
        // before any change has happened.
        darkmodeListener!!.onSharedPreferenceChanged(sharedPreferences, "AF_SETTING_DARK_MODE")
        sharedPreferences.registerOnSharedPreferenceChangeListener(darkmodeListener)

        //region Init Core-Actions

        de.syreren.events.actions.FacebookAction.init()
        // Each core action's init is called once per process here. Actions whose result arrives
        // through onActivityResult receive the instances kept in fields.
        BackInHistoryAction.init()
        DeleteUserSettingAction.init()
        LogAction.init()
        SetValueToUserSettingAction.init()
        MailToAction.init()
        RouteAction.init()
        CallAction.init()
        ClosePopUpAction.init()
        ClearCacheAction.init()
        OpenBrowserAction.init()
        SendFormMailAction.init()
        FireEventAction.init()
        SubmitFormAction.init()
        ShowMessageAction.init()
        SetLocalReminderAction.init()
        SetParamsAction.init()
        SwitchAction.init()
        RemoveLocalReminderAction.init()
        AddCalendarAction.init()
        TrackEventAction.init()
        PlayNotificationSoundAction.init()
        SetCustomRootUrlAction.init()
        ClearCustomRootUrlAction.init()
        RegisterPushAction.init()
        ShareAction.init()
        EnableTrackingAction.init()
        DisableTrackingAction.init()
        RatingAction.init()
        AskUserAction.init()
        SetDelimitersAction.init()
        SetFormValueAction.init()
        ClearFormValueAction.init()
        IncrementUserSettingAction.init()
        InsertFromParams.init()
        InsertFromRequest.init()
        DecrementUserSetting.init()
        FavoriteActions.init()
        ReadActions.init()
        ReloadDatabaseTableAction.init()
        ResetApp.init()
        RequestAction.init()
        RestartAction.init()
        ReturnAction.init()
        InvalidateCacheAction.init()
        StartLocationTrackingAction.init()
        StopLocationTrackingAction.init()
        SwitchTabAction.init()
        ValidateFormAction.init()
        PlayAudioAction.init()
        PauseAudioAction.init()
        ResumeAudioAction.init()
        StopAudioAction.init()
        SetTablePollingStateAction.init()
        SwitchStateAction.init()
        ResetFormAction.init()
        LayerAction.init()
        ShowLayoutAction.init()
        AddDataSourceAction.init()
        RemoveDataSourceAction.init()
        CalibrateAccelerometer.init()
        CheckForInactivityAction.init()
        ClearDatabaseAction.init()
        ShowLoadingOverlayAction.init()
        HideLoadingOverlayAction.init()
        ForEachAction.init()
        IfAction.init()
        DownloadImageToGalleryAction.init()
        DownloadFileAction.init()
        ExecuteSQLAction.init()
        ExecuteQuerySQLAction.init()
        ShowDebugView.init()
        SaveImageLocallyAction.init()
        AddContactAction.init()
        SetTimeoutAction.init()
        CancelTimeoutAction.init()
        SetDataFromResultAction.init()
        BeginNFCReading.init()
        StopNFCReading.init()
        StartBeaconScanning.init()
        RequestPermission.init()
        PreLoadAction.init()
        OpenWebSocketAction.init()
        CloseWebSocketAction.init()
        DeleteLocalImageAction.init()
        DeleteAllLocalImagesAction.init()
        GetLocationAction.init()
        ShowBarcodeScannerAction.init(showBarcodeScannerAction)
        ShowOCRScannerAction.init(showOCRScannerAction)
        AlertAction.init()
        ExecutePushPayloadAction.init()
        CopyToClipboardAction.init()
        DisableCrashlyticsAction.init()
        EnableCrashlyticsAction.init()
        AddGeofencesAction.init()
        ReplaceGeofencesAction.init()
        RemoveGeofencesAction.init()
        CleanGeofencesAction.init()
        CheckBiometryAction.init()
        EncryptSettingsWithBiometryAction.init()
        DecryptSettingsWithBiometryAction.init()
        OpenAppSettingsAction.init()
        OpenWifiSettingsAction.init()
        BackToRootAction.init()
        DecodeJWTAction.init()
        SetVariableAction.init()
        ClearVariableAction.init()
        SetCustomStartAction.init()
        CloseViewAction.init()
        RevokePushAction.init()
        ShowNodeAction.init()
        ReloadNodeAction.init()
        AddUserSettingAction.init()
        RemoveFromUserSetting.init()
        // Start and stop share one Quuppa, so stopTracking ends the advertising that startTracking began.
        val quuppa = Quuppa()
        StartTrackingAction.init(quuppa)
        StopTrackingAction.init(quuppa)
        // Gives the Executors helper the application context once the actions are set up.
        de.syreren.utils.Executors.init(this)
        //endregion

        //region Init LowMemory
        (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.let { activityManager ->
            try {
                // The limit is 2 × 1024³ = 2,147,483,648 bytes, so a device reporting 1.5 GiB
                // counts as low memory. If the query fails, the exception is swallowed and the
                // device is not treated as low memory.
                val info = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(info)
                val totalMemory = info.totalMem
                if (totalMemory < (1024L * 1024 * 1024 * 2)) {
                    this.systemHelper?.lowMemory = true
                    this.innerLowMemory = true
                }
            }
            catch(ignore: Exception) { }
        }
        //endregion

        //region Init Network Connection Events
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .build()

        // Asks for a network with internet over Wi-Fi, cellular or Ethernet. Lost and available
        // both notify the online and network-type listeners and fire both events, while a
        // capability change updates only the online state.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                super.onLost(network)
                onlineStateListeners.forEach {
                    eventsScope.launch { it.get()?.invoke() }
                }
                networkTypeListeners.forEach {
                    eventsScope.launch { it.get()?.invoke() }
                }
                fireOnlineStatusChanged()
                fireNetworkTypeChanged()
            }

            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                onlineStateListeners.forEach {
                    eventsScope.launch { it.get()?.invoke() }
                }
                networkTypeListeners.forEach {
                    eventsScope.launch { it.get()?.invoke() }
                }
                fireOnlineStatusChanged()
                fireNetworkTypeChanged()
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                onlineStateListeners.forEach {
                    eventsScope.launch { it.get()?.invoke() }
                }
                fireOnlineStatusChanged()
            }
        }

        (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.requestNetwork(
            request,
            callback
        )
        //endregion

        this.trackerDisabled = SystemHelper.getSharedPrefString(this, "googleTrackingDisabled", null)?.let { it == "true" }

        //region Init modular content
        if(this.resources.getBoolean(R.bool.include_routing)) {
            // Each optional module is loaded by class name only when its resource flag is on. The
            // first constructor is called with no arguments, then the first member named "init" is
            // called, here with the application. If the class is missing or the call fails, that
            // module is skipped.
            try {
                val clazz = Class.forName("de.mobilitysuite.routing.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance, this)
            }
            catch(ignore: Exception) {}
        }
        if(this.resources.getBoolean(R.bool.include_handwriting)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.handwriting.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance, this)
            }
            catch(ignore: Exception) {}
        }
        if(this.resources.getBoolean(R.bool.include_braintree)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.braintree.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance, this)
            }
            catch(ignore: Exception) { }
        }
        if(this.resources.getBoolean(R.bool.include_mainz)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.mainz.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance, this)
            }
            catch(ignore: Exception) { }
        }
        if(this.resources.getBoolean(R.bool.include_videoChat)) {
            // This module's init, like those of the next three modules, is called without the
            // application argument.
            try {
                val clazz = Class.forName("de.mobilitysuite.videoChat.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance)
            }
            catch(ignore: Exception) { }
        }
        if(this.resources.getBoolean(R.bool.include_xingsys)) {
            // Unlike the other modules, this one catches Throwable and logs the failure, so
            // linkage errors are recorded instead of swallowed.
            try {
                val clazz = Class.forName("de.mobilitysuite.xignsys.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance, this)
            }
            catch(e: Throwable) { Logger.e(e, "Error initializing XignSys") }
        }
        if(this.resources.getBoolean(R.bool.include_epson_print)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.epsonprint.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance)
            }
            catch(ignore: Exception) { }
        }
        if(this.resources.getBoolean(R.bool.include_migrateApo)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.migrateApo.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance)
            }
            catch(ignore: Exception) { }
        }
        if(this.resources.getBoolean(R.bool.include_scan_giro_card)) {
            try {
                val clazz = Class.forName("de.fabrik19.girocard.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance)
            }
            catch(ignore: Exception) { }
        }
        //endregion

        //region Init Other Properties
        val statePrefs = getSharedPreferences("STATE", Context.MODE_PRIVATE)
        // Restores the values that initAfterRootNode stored, so push history settings and the base
        // URL are there before the root node loads again.
        this.pushHistoryEnabled = statePrefs.getBoolean("PUSH_HISTORY_ENABLED", true)
        this.pushHistoryMaxAge = statePrefs.getInt("PUSH_HISTORY_MAX_AGE", -1)
        this.pushHistorySavePayload = statePrefs.getBoolean("PUSH_HISTORY_SAVE_PAYLOAD", false)
        this.baseUrl = statePrefs.getString("BASE_URL", "") ?: ""
        // A dedicated HandlerThread backs handler. showErrorPage uses it for delayed restarts.
        this.handler = Handler(HandlerThread("mosHandler").also { it.start() }.looper)
        this.uiHandler = Handler(Looper.getMainLooper())
        //endregion
    }
    //endregion

    private fun fireNetworkTypeChanged()
    {
        // Fires the event from eventsScope with the current activity, or the application when
        // there is none, as context. The tables the handlers report as changed are passed on to
        // the database listeners.
        eventsScope.launch {
            val currentActivity = currentActivity
            val result = AFEventManager.fireEvent(
                "networkTypeChanged",
                currentActivity ?: this@Mos,
                this@Mos.currentActivity,
                this@Mos.currentActivity?.mosView,
                null,
                mosViewInstance = this@Mos.currentActivity?.getMosViewInstance(),
                eventParameter = JSON(
                    mapOf(
                        "networkType" to SystemHelper.getNetworkType(
                            this@Mos.currentActivity ?: this@Mos
                        )
                    )
                )
            )
            AFEventHandling.informDatabaseListeners(this@Mos, result.affectedTables)
        }
    }

    private fun fireOnlineStatusChanged()
    {
        // The event parameter "isOnline" carries the current state as the text "true" or "false".
        eventsScope.launch {
            val currentActivity = currentActivity
            val result = AFEventManager.fireEvent(
                "onlineStatusChanged",
                currentActivity ?: this@Mos,
                this@Mos.currentActivity,
                this@Mos.currentActivity?.mosView,
                null,
                mosViewInstance = this@Mos.currentActivity?.getMosViewInstance(),
                eventParameter = JSON(
                    mapOf(
                        "isOnline" to SystemHelper.getOnlineState(
                            this@Mos.currentActivity ?: this@Mos
                        ).toString()
                    )
                )
            )
            AFEventHandling.informDatabaseListeners(this@Mos, result.affectedTables)
        }
    }

    // Persists the location actions as a marshalled Parcel; an empty list only removes the file
    private fun saveLocationActions()
    {
        val file = File(filesDir, "actions")
        // The old file is deleted before writing, so a failed write leaves no file instead of a
        // stale one.
        if (file.exists()) file.delete()
        if (locationActions.isNotEmpty())
        {
            val p = Parcel.obtain()
            val fos = FileOutputStream(file)
            try
            {
                // The Parcel is marshalled to raw bytes in the same format that onCreate reads
                // back.
                p.writeList(locationActions)
                p.setDataPosition(0)
                val bytes = p.marshall()
                file.createNewFile()
                fos.write(bytes)
                fos.flush()
            }
            catch (e: Exception)
            {
                Logger.e(e, "Error writing actions")
            }
            finally
            {
                fos.close()
                p.recycle()
            }
        }
    }

    /**
     * Driven only by the youtubeDisabled resource.
     */
    fun youtubeDisabled(): Boolean
    {
        return resources.getBoolean(R.bool.youtubeDisabled)
    }

    fun isActive()
    {
        // Reports activity to listManager. The tracking methods call this on every screen view and
        // every event.
        backendService.listManager?.wasActive()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // Both scanner actions get every result.
        showBarcodeScannerAction.onActivityResult(requestCode, resultCode, data)
        showOCRScannerAction.onActivityResult(requestCode, resultCode, data)
    }

    // Applies the settings of the loaded root node, stores them in the "STATE" preferences
    // and starts the background services. Returns false when checkRoot reports the device.
    suspend fun initAfterRootNode(context: AFContext): Boolean {
        // Update state from the previous root is dropped, so updateAvailableListener can act again
        // for this load.
        initialized = true
        updateAvailable = false
        updateAvailableSince = "0"
        pushUrl = context.pushUrl
        pingUrl = context.pingUrl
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
        // Each root-node load starts the "later" counter again from zero.
        updatePopUpLaterButtonCurrent = 0

        context.baseUrl?.let { systemHelper?.baseUrl = it }
        val baseUrl = context.baseUrl
        // The field and SystemHelper change only when the root node carries a base URL. Otherwise
        // the URL restored in onCreate stays in memory.
        if (baseUrl != null) {
            this.baseUrl = baseUrl
            systemHelper?.baseUrl = baseUrl
        }

        val updateErrorBehavior = context.updateErrorBehavior
        val updateUrl = context.updateUrl
        val updateInterval = context.updateInterval ?: 60
        val favoriteUploadUrl = context.favoriteUploadUrl
        val pushHistoryUploadUrl = context.pushHistoryUploadUrl
        val readUploadUrl = context.readUploadUrl
        val settingsUploadUrl = context.settingsUploadUrl
        // -1 falls into checkRoot's no-reaction branch.
        val tamperedReaction = context.tamperedReaction ?: -1
        val tamperedTitle = context.tamperedTitle
        val tamperedText = context.tamperedText

        val fontUrl = context.fontUrl
        val matomoTrackingUrl = context.matomoTrackingUrl
        // -1 means no tracking site. The tracker is built only when both a URL and an id other
        // than -1 are present.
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
        // A history turned off is cleared completely, and otherwise entries older than
        // pushHistoryMaxAge are removed.
        backendService.database?.clearPushHistory(!pushHistoryEnabled, pushHistoryMaxAge)
        backendService.database?.setPushHistoryQueries(context.pushHistoryQueries)

        // Every setting is written from this load's values. Passing null to putString removes that
        // key, so a URL missing from the root node is deleted rather than kept.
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
        // Stores the inverse of unlicensed; updateError reads this back when an update fails.
        editor.putBoolean("LAST_LICENSE_STATE", !unlicensed)
        editor.apply()
        // True only for reaction 2 with a current activity, where the alert is shown. Reaction 1
        // shows a notification and still returns false, so start-up goes on.
        val isTampered = checkRoot(tamperedReaction, tamperedTitle, tamperedText)

        backendService.apply {
            if (baseUrl != null) {
                // The backend takes the base URL only when the root node supplies one.
                setBaseUrl(baseUrl)
            }

            val listManagerLocal = listManager
            // The interval, with 60 as the fallback, and the update listener are set before
            // startCheckingForUpdates runs, so the first check already uses them.
            listManagerLocal?.setUpdateInterval(updateInterval)
            listManagerLocal?.registerUpdateAvailableListener(updateAvailableListener)

            val webCacheSize = context.webCacheSize
            val imageCacheSize = context.imageCacheSize
            diskCache?.setCacheSize(webCacheSize, imageCacheSize)

            // The uploader gets all four URLs before start; any of them may be null.
            uploader?.let {
                it.favoriteUploadUrl = favoriteUploadUrl
                it.pushHistoryUploadUrl = pushHistoryUploadUrl
                it.readUploadUrl = readUploadUrl
                it.settingsUploadUrl = settingsUploadUrl
                it.start()
            }

            typefaceManager?.fontUrl = fontUrl

            listManagerLocal?.startCheckingForUpdates(false)
        }

        context.notificationSounds?.let {
            eventsScope.launch {
                loadNotificationSounds(it, prefs, this@Mos)
            }
        }

        // An explicit enablePush from the root node wins. Otherwise "_push_enabled" is read, and
        // when it is stored as text, getBoolean throws and the fallback accepts "1" or any case of
        // "true".
        val pushEnabled = if (context.enablePush == true)
            true
        else {
            val tmpPrefs = getSharedPreferences(resources.getString(de.syreren.R.string.pref_name), Context.MODE_PRIVATE)
            try {
                tmpPrefs.getBoolean("_push_enabled", false)
            } catch (ex: Exception) {
                val res = tmpPrefs.getString("_push_enabled", "")
                res == "1" || res?.lowercase() == "true"
            }
        }
        if (pushEnabled) {
            currentActivity?.let {
                // An activity without a mosView is not used yet; push is deferred until the
                // currentActivity setter is called again.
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
            // The root node's cached URLs are joined with two fixed patterns, using the same "::"
            // separator, before being whitelisted.
            SystemHelper.setUpWhiteList(it + "::af://.*::https://mos/.*")
        }

        beaconManager.beaconMode = context.beaconMode
        // Beacons come from the beacon store. With no store, null is passed.
        beaconManager.loadBeacons(backendService.beaconStore?.getAllBeacons()?.values?.toList())

        // Arms the one-time app-start check that checkAppStart and isAppStart read.
        appStart = true

        if (lowMemory && !lowMemoryShown) {
            lowMemoryShown = true
            if (resources.getBoolean(de.syreren.R.bool.showLowMemory)) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                // A countdown kept in the default preferences: 0 shows the notice and stores 4,
                // and each later start stores one less. The notice appears at processes 1, 6, 11
                // and so on, since lowMemoryShown allows one pass per process.
                val showMemory = preferences.getInt("showMemory", 0)
                if (showMemory == 0) NotificationHelper.showNotification(this, getString(de.syreren.R.string.lowMemory), getString(de.syreren.R.string.lowMemoryText), null, null, NotificationHelper.Type.PUSH, null, "Info")
                preferences.edit { putInt("showMemory", if (showMemory == 0) 4 else showMemory - 1) }
            }
        }

        // A tracker that already exists is not replaced, even when the URL or id changes.
        if (matomoTrackingUrl != null && matomoTrackingId != -1)
            createMatomoTracker(matomoTrackingUrl, matomoTrackingId)

        // Sets up the video player pool with the root node's count, or 5 by default.
        ExoPlayerHolder.init(videoPlayerCount)

        if (!isTampered) {
            return true
        }
        return false
    }

    private fun createMatomoTracker(matomoTrackingUrl: String, matomoTrackingId: Int) {
        // Only the first call per process builds a tracker. The opt-out comes from
        // trackerDisabled, where null means tracking stays on.
        if (matomoTracker == null) {
            TrackerBuilder.createDefault(matomoTrackingUrl, matomoTrackingId)
                .build(Matomo.getInstance(this)).also {
                    matomoTracker = it
                    it?.setOptOut(trackerDisabled ?: false)
                }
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
        // Looks for su or Superuser.apk in every PATH directory and adds a trailing slash when it
        // is missing, so "/system/bin" becomes "/system/bin/su". Without PATH, the device counts
        // as not tampered.
        val pathString = System.getenv("PATH") ?: return false
        val pathDirs = pathString.split(":")
        for (singlePath in pathDirs) {
            var path = singlePath
            if (!path.endsWith("/")) path += "/"
            val suFile = File("${path}su")
            val superuserFile = File("${path}Superuser.apk")
            if (suFile.exists() || superuserFile.exists()) {
                when (reaction) {
                    1 -> {
                        val realTamperedTitle = tamperedTitle ?: getString(R.string.tamperedTitle)
                        val realTamperedText = tamperedText ?: getString(R.string.tamperedText)
                        NotificationHelper.showNotification(
                            ctx = this,
                            paramTitle = realTamperedTitle,
                            text = realTamperedText,
                            image = null,
                            sound = null,
                            type = NotificationHelper.Type.PUSH,
                            action = null,
                            channel = "Info",
                        )
                        // The notification branch reports false, so the caller carries on as if
                        // nothing were found.
                        return false
                    }
                    2 -> {
                        val realTamperedTitle = tamperedTitle ?: getString(R.string.tamperedTitle)
                        val realTamperedText = tamperedText ?: getString(R.string.tamperedText)
                        // Without a current activity, no alert can be shown and false is returned.
                        val activity = currentActivity ?: return false
                        val builder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.mosAlertDialog))
                        builder.setTitle(realTamperedTitle)
                            .setMessage(realTamperedText)
                            .setIcon(R.drawable.ic_exclamation_mark)
                            .setNeutralButton(R.string.tamperedClose) { _, _ -> killApp() }
                            .setCancelable(false)
                        // The dialog is shown on the main thread and only while the activity is
                        // not finishing. It cannot be cancelled, and its only button ends the
                        // process.
                        eventsScope.launch(Dispatchers.Main) {
                            if (!activity.isFinishing) builder.show()
                        }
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
        // Ends the process with status 0.
        exitProcess(0)
    }

    fun initializePush(activity: PermissionLauncher) {
        // On API 33 and later, a missing notification permission stops here. The launcher is kept,
        // pushPermissionListener is registered weakly and the user is asked. The listener is a
        // field, so its weak reference stays valid and the setup can be retried after a grant.
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                pushActivity = WeakReference(activity)
                SystemHelper.registerPermissionRequestCallback(MosPermissions.PUSH, WeakReference(pushPermissionListener))
                val pushPermissions = arrayOf(MosPermissions.PUSH)
                val infoText = getString(R.string.pushPermissionQuestion)
                PermissionHelper.askForPermission(activity, pushPermissions, infoText)
                return
            }
        }
        pushRegistered = true

        val deviceName = SystemHelper.deviceName
        val androidVersion = SystemHelper.androidVersion
        val appVersion = systemHelper?.getAppVersion(this)
        val senderID = resources.getString(R.string.gcm_sender_id)
        val deviceID = SystemHelper.getDeviceID(this)

        // An empty gcm_sender_id resource skips FCM setup, but pushRegistered is already true at
        // that point.
        if (senderID.isNotEmpty()) {
            FCMService.setUpFcmService(
                context = this,
                pushUrl = pushUrl,
                googleAPISenderID = senderID,
                appName = resources.getString(R.string.gcm_app_name),
                appVersion = appVersion.toString(),
                appLanguage = SystemHelper.getLanguage(this),
                deviceModel = deviceName,
                deviceVersion = androidVersion,
                uid = deviceID,
                updateOnlyNewPushTokens
            )
        }
    }

    private fun checkForPing() {
        val pUrl = pingUrl ?: return
        // For example, 24 hours gives 86,400,000 ms. The product is an Int, so values are only
        // correct up to 596 hours.
        val update = pingInterval * 60 * 60 * 1000
        val time = System.currentTimeMillis()
        val prefs = getSharedPreferences("STATE", Context.MODE_PRIVATE)
        // Pings only when the stored "LAST_PING" plus the interval lies in the past. Without a
        // stored ping, the default 0 makes the first call send one.
        if (prefs.getLong("LAST_PING", 0) + update < time) {
            val url = systemHelper?.prepareUrl(this, pUrl, false) ?: pUrl
            val options = NetworkOptions(url)
            options.method = "POST"
            options.addMosHeaders = true
            eventsScope.launch {
                // The callback gets the prefs and the send time; the request itself runs on
                // eventsScope.
                backendService.networkManager?.getData(options, PingDataCallback(prefs, time))
            }
        }
    }

    fun disableTracking(disabled: Boolean) {
        // Kept in memory so a tracker built later starts with the same opt-out. Nothing here saves
        // it to preferences.
        trackerDisabled = disabled
        matomoTracker?.setOptOut(disabled)
    }

    fun trackScreenView(mosView: MosView?) {
        // Before initialization nothing happens. After it, activity is reported and the ping
        // checked even when tracking is disabled or the view is null.
        if (initialized) {
            isActive()
            checkForPing()
            if (trackerDisabled == true || mosView == null) return
            val screenName = mosView.trackingKey ?: ""
            if (screenName.isBlank()) return

            // Every screen is sent under the same "/NodeActivity" path, with the tracking key as
            // its title. A repeated key is not sent twice in a row.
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
        // Unlike trackScreenView, this runs before initialization too; without a tracker, only the
        // log line appears.
        isActive()
        if (trackerDisabled == true) return
        matomoTracker?.also { tracker ->
            TrackHelper.track().event(action, label).with(tracker)
        }
        Logger.i("Tracking event: $action : $label")
    }

    fun showErrorPage(msg: String, allowBack: Boolean = false, url: String? = null, type: Int = -1, ctx: Context?) {
        val now = Date().time
        // Debounce: an error for the same URL within 1000 ms is dropped, and two null URLs count
        // as the same. The time and URL are saved before the null-context check.
        if (now - lastErrorTime < 1_000 && lastErrorUrl == url) return
        lastErrorTime = now
        lastErrorUrl = url
        Logger.e("Show error page for URL $url")
        if (ctx == null) return
        val resources = ctx.resources
        val rootOnError = resources.getBoolean(R.bool.root_on_error)
        val secondsToRestart = resources.getInteger(R.integer.seconds_to_restart)
        // Schedules a restart after seconds_to_restart on handler's uptime clock. Removing token 5
        // first cancels any earlier pending restart, so only the newest one fires.
        if (rootOnError) {
            val time = SystemClock.uptimeMillis() + secondsToRestart * 1_000L
            handler?.removeCallbacksAndMessages(5)
            handler?.postAtTime({
                val intent = if (resources.getBoolean(R.bool.use_start_activity))
                    Intent(this, StartActivity::class.java)
                else
                    Intent(this, MosActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                ctx.startActivity(intent)
            }, 5, time)
        }
        // The back button is hidden unless allowBack is true. A web error (type 3) goes back two
        // history steps, and every other type goes back one.
        val backButton = if (!allowBack) mapOf("hidden" to true) else mapOf(
            "actions" to listOf(mapOf(
                "type" to "backInHistory",
                "params" to if (type == 3) "2" else "1"
            ))
        )
        val backButtonText = mapOf(
            "value" to ctx.getString(R.string.go_back),
            "hidden" to !allowBack
        )
        // With no URL, type 6 offers a restart and every other type hides the button. With a URL
        // there are three steps: reloadNode for type 3 only, then the navigation chosen by type,
        // then backInHistory for type 4 only. For example, type 1 with URL u gives noAction,
        // replaceNode {url: u}, noAction.
        val reloadButton = if (url.isNullOrBlank()) {
            if (type == 6)
                mapOf("actions" to listOf(
                    mapOf("type" to "restart")
                ))
            else
                mapOf("hidden" to true)
        } else mapOf(
            "actions" to listOf(
                mapOf(
                    "type" to if (type == 3) "reloadNode" else "noAction",
                    "params" to 1
                ),
                mapOf(
                    "type" to when (type) {
                        0 -> "showNode"
                        1 -> "replaceNode"
                        2 -> "replaceAllNodes"
                        3 -> "noAction"
                        4 -> "restart"
                        else -> "showNode"
                    },
                    "params" to mapOf("url" to url)
                ),
                mapOf(
                    "type" to if (type == 4) "backInHistory" else "noAction"
                )
            )
        )
        val reloadButtonText = mapOf(
            "value" to ctx.getString(R.string.reload),
            "hidden" to url.isNullOrBlank()
        )
        val content: Map<String, Any?> = mapOf(
            "title" to mapOf("value" to ctx.getString(R.string.error_occurred)),
            "text" to mapOf("value" to msg),
            "backButton" to backButton,
            "backButtonText" to backButtonText,
            "reloadButton" to reloadButton,
            "reloadButtonText" to reloadButtonText
        )
        val style: Map<String, Any> = mapOf(
            "content" to mapOf(
                "default" to mapOf(
                    "navbarDisabled" to true,
                    "navbarBackgroundColor" to getString(R.string.navbarColor)
                )
            )
        )
        eventsScope.launch {
            // A project "_error" layout and template are used when the stores have them. Otherwise
            // the built-in layout and inline content are used.
            val hasErrorLayout = backendService.layoutStore?.getLayout("_error") != null
            val errorLayout = if (hasErrorLayout) "_error" else "_builtin_error"
            val hasErrorTemplate = backendService.templateStore?.getTemplate("_error") != null
            var viewParams: Map<String, Any?> = mapOf(
                "content" to content,
                "onViewStack" to true,
                "templateIsNode" to hasErrorTemplate,
                "layout" to errorLayout,
                "ignoreInheritance" to true
            )
            // Named styles take over when StyleStore has any; otherwise the inline style hides the
            // navbar and sets its color.
            viewParams = if (StyleStore.hasStyles) {
                viewParams + ("namedStyle" to "_error")
            } else {
                viewParams + ("style" to style)
            }
            if (hasErrorTemplate) {
                // A template takes over the content, so the inline content map is removed and the
                // template is rendered statically.
                viewParams = viewParams - "content" + ("staticTemplate" to "_error")
            }
            // The layout action needs a LifecycleOwner. A plain context gets the log line and,
            // when enabled, the restart, but no page.
            if (ctx !is LifecycleOwner) return@launch
            AFEventHandling.handleAction(EventContext(
                ActionType.showLayout,
                JSON(viewParams).toString(),
                null,
                null,
                null,
                ctx = ctx,
                lifecycleOwner = ctx,
                mosView = (ctx as? MosActivity)?.mosView ?: MosView(),
                layerView = null,
                mosViewInstance = (ctx as? MosActivity)?.getMosViewInstance(),
                data = null,
                eventParameter = null
            ))
        }
    }

    fun resetError() {
        // Clearing the URL lets the next error for the same URL show at once, even within the 1000
        // ms window.
        lastErrorUrl = null
    }

    fun isNetworkAvailable(): Boolean {
        val connectMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Only checks that the active network claims internet capability; whether the network is
        // validated is not checked.
        val isConnected = connectMgr?.getNetworkCapabilities(connectMgr.activeNetwork)
        return isConnected?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    fun putIntentContainer(container: IntentContainer): Int {
        // Returns the first free slot's index, or -1 when all ten are taken; for example, with
        // slots 0 and 1 in use, it returns 2.
        var result = -1
        for (i in containers.indices) {
            if (containers[i] == null) {
                result = i
                containers[i] = container
                break
            }
        }
        return result
    }

    fun getContainer(index: Int): IntentContainer? {
        // An index out of range gives null rather than throwing.
        return if (index < 0 || index >= containers.size) null
        else containers[index]
    }

    fun clearContainer(index: Int) {
        if (index < 0 || index >= containers.size) return
        containers[index] = null
    }

    suspend fun closeApp() {
        // Clearing initialized stops screen tracking until the next initAfterRootNode.
        PlaybackManager.stopAudio()
        initialized = false
    }

    fun showMessage(activity: Activity, title: String?, text: String?, icon: String? = null, asSnack: Boolean = true, topRight: Boolean = false, actionText: String? = null, callback: View.OnClickListener? = null, isLong: Boolean = true) {
        // With no title and no text, nothing is shown. A snackbar joins title and text with ": ",
        // and any other form puts them on separate lines.
        if (activity.isFinishing || activity.isDestroyed) return
        val boldSpan = StyleSpan(Typeface.BOLD)
        val msgStr: String
        if (title != null) {
            msgStr = if (text != null) {
                title + (if (asSnack) ": " else "\n") + text
            } else {
                title
            }
        } else if (text != null) {
            msgStr = text
        } else return
        val drawerLayout = (activity as? MosActivity)?.drawerLayout
        var drawable: Drawable? = null
        val builder = SpannableStringBuilder()
        var spacesCount = 0
        // Known icons reserve three leading spaces for the drawable, and the bold span is moved
        // past them. For example, title "Saved" with icon "save" makes the span cover characters 3
        // to 8. Unknown icons add no prefix.
        when (icon) {
            "error", "error2", "save", "info", "check" -> {
                drawable = when (icon) {
                    "error" -> {
                        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_error, null)
                    }
                    "error2" -> {
                        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_cross, null)
                    }
                    "info" -> {
                        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_baseline_info_24px, null)
                    }
                    "save" -> {
                        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_save, null)
                    }
                    "check" -> {
                        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_check_white_24dp, null)
                    }
                    else -> null
                }
                spacesCount = 3
                builder.append("   ")
            }
            "warning" -> {
                drawable = ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_warning, null)
                spacesCount = 3
                builder.append("   ")
            }
        }
        builder.append(msgStr)
        if (title != null) {
            builder.setSpan(boldSpan, spacesCount, spacesCount + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The message is built on the caller's thread, then shown on the main dispatcher.
        eventsScope.launch(Dispatchers.Main) {
            presentMessage(this@Mos, actionText, drawerLayout, drawable, builder, isLong, activity, callback, asSnack, topRight)
        }
    }

    ///////////////////////////////////////
    //                                   //
    //          Location Actions         //
    //                                   //
    ///////////////////////////////////////

    override fun executeLocationActions(location: Location) {
        // The list is copied to a local first, so a replacement that arrives while the job runs
        // does not affect it. An empty list launches nothing.
        val localActions = locationActions
        if (localActions.isEmpty()) return
        eventsScope.launch {
            runLocationActions(location, localActions, this@Mos)
        }
    }

    fun registerLocationActions(actions: List<Action>) {
        // Replaces the actions and rewrites the "actions" file; an empty list only deletes the
        // file.
        locationActions = actions
        saveLocationActions()
    }

    ///////////////////////////////////////
    //                                   //
    //            NFC Actions            //
    //                                   //
    ///////////////////////////////////////

    fun executeNFCActions(context: Context, data: JSON) {
        // The current activity is preferred as context. mosActivity is null when the chosen
        // context is not a MosActivity.
        val targetContext = currentActivity ?: context
        val mosActivity = targetContext as? MosActivity
        val localActions = nfcActions
        if (localActions.isEmpty()) return
        eventsScope.launch {
            runNfcActions(localActions, targetContext, mosActivity, data)
        }
    }

    fun registerNFCActions(actions: List<Action>) {
        nfcActions = actions
    }

    /**
     * Each value maps to the event name "enterBeacon", "exitBeacon" or "nearBeacon" in
     * fireBeaconEvents.
     */
    enum class BeaconEvent {
        ENTER, EXIT, NEAR
    }

    fun registerBeaconEvents(events: Map<BeaconIdentifier, List<AFEvent>>) {
        // The map is replaced in memory, then the "beacons" file is rewritten. An empty map only
        // deletes the file, so onCreate restores nothing.
        beaconEvents = events
        val file = File(filesDir, "beacons")
        if (file.exists()) {
            file.delete()
        }
        if (events.isNotEmpty()) {
            val parcel = Parcel.obtain()
            val fileOutput = FileOutputStream(file)
            try {
                parcel.writeMap(events)
                parcel.setDataPosition(0)
                val bytes = parcel.marshall()
                file.createNewFile()
                fileOutput.write(bytes)
                fileOutput.flush()
            } catch (e: Exception) {
                Logger.e(e, "Error writing actions")
            } finally {
                fileOutput.close()
                parcel.recycle()
            }
        }
    }

    suspend fun fireBeaconEvents(beaconIdentifier: BeaconIdentifier, beaconEvent: BeaconEvent) {
        val event = when(beaconEvent) {
            BeaconEvent.ENTER -> "enterBeacon"
            BeaconEvent.EXIT -> "exitBeacon"
            BeaconEvent.NEAR -> "nearBeacon"
        }
        // Only identifiers with registered events go on. The config is the first stored beacon
        // with the same uuid, ignoring case, whatever its major and minor.
        beaconEvents[beaconIdentifier]?.let { events ->
            val beaconConfig = backendService.beaconStore?.getAllBeacons()?.values?.firstOrNull {
                it.uuid.equals(beaconIdentifier.uuid, true)
            }
            beaconConfig?.let {
                // The throttle key combines the config's uuid, major, minor and event name, and
                // the last fire time is kept in "STATE".
                val key = "${it.uuid}-${it.major}-${it.minor}-$beaconEvent"
                val state = getSharedPreferences("STATE", Context.MODE_PRIVATE)
                val edit = state.edit()
                val latestEnter = Date(state.getLong(key, 0))
                val now = Date().time
                // Each event type has its own interval. A null interval means that type never
                // fires. For example, with an interval of 60 and a last fire at time t, it fires
                // again only when now is later than t + 60,000 ms.
                when(beaconEvent) {
                    BeaconEvent.ENTER -> if (it.showOnceInSecondsEnter != null) {
                        if (now > latestEnter.time + it.showOnceInSecondsEnter!! * 1000) {
                            edit.putLong(key, now)
                            edit.apply()
                            eventsScope.launch { de.syreren.fireBeaconEvents(this@Mos, event, events) }
                        }
                    }
                    BeaconEvent.EXIT -> if (it.showOnceInSecondsExit != null) {
                        if (now > latestEnter.time + it.showOnceInSecondsExit!! * 1000) {
                            edit.putLong(key, now)
                            edit.apply()
                            eventsScope.launch { de.syreren.fireBeaconEvents(this@Mos, event, events) }
                        }
                    }
                    BeaconEvent.NEAR -> if (it.showOnceInSeconds != null) {
                        if (now > latestEnter.time + it.showOnceInSeconds!! * 1000) {
                            edit.putLong(key, now)
                            edit.apply()
                            eventsScope.launch { de.syreren.fireBeaconEvents(this@Mos, event, events) }
                        }
                    }
                }
            }
        }
    }

    fun getGeofenceClient(): GeofencingClient {
        // The first call creates the client and later calls reuse it.
        return (geofencingClient ?: LocationServices.getGeofencingClient(this)).also { geofencingClient = it }
    }

    fun fireGeofenceEvents(eventType: String, events: List<AFEvent>) {
        // Reuses the beacon event dispatcher with the given event name.
        eventsScope.launch { de.syreren.fireBeaconEvents(this@Mos, eventType, events) }
    }

    suspend fun registerSettingsListener(setting: String, listener: suspend () -> Boolean) = withContext(lockContext) {
        // Runs on lockContext. Cleared references for this setting are dropped, and a listener
        // equal to one already present is not added twice. The map is copied and replaced, so
        // readers holding the old map are not affected.
        var exists = false
        val validListeners = settingsListener[setting]?.mapNotNull {
            val l = it.get()
            if (l == listener) exists = true
            return@mapNotNull if (l == null) null else {
                it
            }
        }?.toMutableSet() ?: mutableSetOf()
        if (!exists) {
            val editableMap = settingsListener.mapValues { it.value.toMutableSet() }.toMutableMap()
            validListeners.add(WeakReference(listener))
            editableMap[setting] = validListeners
            settingsListener = editableMap
        }
        Unit
    }

    /**
     * The set is read under the lock, and the listeners are then called one by one in the calling
     * coroutine, outside the lock. Cleared references and listeners that return false are left out
     * of the set written back.
     */
    suspend fun informSettingsListener(setting: String) {
        val listeners = withContext(lockContext) { settingsListener[setting] } ?: return
        // The listeners are called outside of the lock; only the ones returning true are kept
        val validListeners = listeners.mapNotNull { l ->
            val listener = l.get()
            val result = listener?.invoke() ?: false
            if (result) {
                l
            } else {
                null
            }
        }.toSet()
        withContext(lockContext) {
            val editableMap = settingsListener.toMutableMap()
            editableMap[setting] = validListeners
            settingsListener = editableMap
        }
    }

    /**
     * Returns every form name that has either data or form views, with no duplicates.
     */
    fun getForms(): List<String> = forms.keys.union(formsFiles.keys).toList()

    fun getForm(form: String): JSON {
        // A missing form gets an empty JSON, which is stored, so later calls return that same
        // object.
        return forms[form] ?: JSON(emptyMap()).apply {
            forms = forms + (form to this)
        }
    }

    suspend fun addNamedFormListener(name: String, field: String, listener: suspend () -> Boolean) = withContext(lockContext) {
        // Changes the shared mutable map in place, so it must stay on lockContext like the other
        // methods that touch it.
        val listeners = namedFormListener[name] ?: mutableMapOf()
        val fieldListeners = listeners[field] ?: listOf()
        var exists = false
        val validListeners = fieldListeners.mapNotNull {
            val l = it.get()
            if (l == listener) exists = true
            return@mapNotNull if (l == null) {
                null
            } else {
                it
            }
        }.toSet()

        // The cleared references are dropped either way; a new listener is appended only when no
        // equal one is present.
        if (exists) {
            listeners[field] = validListeners
        } else {
            listeners[field] = validListeners.plus(WeakReference(listener))
        }
        namedFormListener[name] = listeners
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun scheduleAlarmAt(
        triggerAtMillis:Long,
        widget: de.syreren.widget.AppWidgetContainer,
        componentClass: Class<out BroadcastReceiver>,
        ) {
        // Request code 0 and FLAG_UPDATE_CURRENT make every call for the same receiver class share
        // one PendingIntent, since extras are ignored when intents are matched. A new call
        // therefore replaces the earlier alarm and updates its "id".
        val intent = Intent(this, componentClass)
        intent.putExtra("id", widget.widgetId)
        val pending = PendingIntent.getBroadcast(
            this, 0, intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP, triggerAtMillis, pending
        )
    }

    // TODO: define which actions should be performed on low memory
    override fun onLowMemory() {
        // Only prints a line; no memory is released here.
        println("low memory")
    }

    /**
     * Return the current locale of current component
     */
    fun getLocale(): Locale {
        // From Android N, the first locale in the configuration's list is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return resources.configuration.locales[0]
        }
        //noinspection deprecation
        return resources.configuration.locale
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun registerLocationListener(activity: ComponentActivity) {
        // Marks the activity as wanting updates. The WeakHashMap lets an activity that is gone
        // drop out without being unregistered.
        locationListenerActivities[activity] = true // TODO: get real value
        if (!locationListenerRegistered) {
            locationListenerRegistered = true
            // The receiver is registered once on the application context and shares the same map,
            // so later calls only add entries.
            val filter = IntentFilter("android.location.PROVIDERS_CHANGED")

            applicationContext.registerReceiver(RefreshLocationStatus(locationListenerActivities), filter)
        }
    }

    fun unregisterLocationListener(activity: ComponentActivity) {
        // Keeps the entry with the value false, so the receiver can still look the activity up.
        locationListenerActivities[activity] = false
    }

    fun addDarkModeListener(listener: suspend () -> Boolean) {
        // Rebuilds the list from live listeners, drops cleared ones and appends the new listener
        // only when no equal one is present. The list is replaced without lockContext.
        val liveListeners = darkModeListeners.mapNotNull { it.get() }
        darkModeListeners = (if (!liveListeners.contains(listener)) liveListeners + listener else liveListeners)
            .map { WeakReference(it) }
    }

    fun addOnlineStateListener(listener: suspend () -> Boolean) {
        val liveListeners = onlineStateListeners.mapNotNull { it.get() }
        onlineStateListeners = (if (!liveListeners.contains(listener)) liveListeners + listener else liveListeners)
            .map { WeakReference(it) }
    }

    suspend fun removeNamedFormListener(name: String, field: String, listener: suspend () -> Boolean) {
        withContext(lockContext) {
            // Nothing happens when the form name or field has no entry. Otherwise the matching
            // listener and any cleared references are removed under the lock.
            namedFormListener[name]?.get(field)?.let { fields ->
                namedFormListener[name]?.set(field, fields.filter {w ->
                    val p = w.get()
                    p != null && p != listener
                }.toSet())
            }
        }
    }

    suspend fun namedFormUpdated(name: String, field: String) {

        // Only the snapshot is taken under the lock. Calling and pruning the listeners runs later
        // on eventsScope, so this returns without waiting for them.
        val listenerList = withContext(lockContext) {
            namedFormListener[name]?.get(field)
        }
        if (listenerList != null) {
            eventsScope.launch {
                filterNamedFormListeners(listenerList, name, field)
            }
        }
    }

    suspend fun setGlobalVariable(variable: String, value: String) {
        // The value is written and the listeners are read in one locked block, so the listeners it
        // notifies see the new value.
        val listenerList = withContext(lockContext) {
            globalVariables = globalVariables + (variable to value)
            globalVariableListeners[variable]
        }
        if (listenerList != null && listenerList.isNotEmpty()) {
            eventsScope.launch {
                notifyGlobalVariableListeners(listenerList)
            }
        }
    }

    suspend fun removeGlobalVariable(variable: String) {
        // Removing the value and reading the listeners happen together under the lock, and the
        // listener work then runs on eventsScope.
        val listenerList = withContext(lockContext) {
            globalVariables = globalVariables - variable
            globalVariableListeners[variable]
        }
        if (listenerList != null && listenerList.isNotEmpty()) {
            eventsScope.launch {
                removeGlobalVariableListeners(listenerList)
            }
        }
    }

    suspend fun getGlobalVariable(variable: String): String? {
        return withContext(lockContext) {
            globalVariables[variable]
        }
    }

    fun getAllGlobalVariables(): Map<String, String> {
        // Reads the field without lockContext. Because the map is only ever replaced, the result
        // is one complete version.
        return globalVariables.toImmutableMap()
    }

    suspend fun addGlobalVariableListener(variable: String, listener: suspend () -> Boolean) {
        withContext(lockContext) {
            // Any equal listener and any cleared references are removed before the new one is
            // appended, so re-adding moves a listener to the end instead of repeating it.
            val stillValidListeners =
                globalVariableListeners[variable]
                    ?.filter { it.get() != null && it.get() != listener }
                    ?: emptyList()
            globalVariableListeners = globalVariableListeners + (
                variable to stillValidListeners + WeakReference(listener)
            )
        }
    }

    fun addNetworkTypeListener(listener: suspend () -> Boolean) {
        // Same rebuild as addDarkModeListener: cleared references are dropped and the listener is
        // added only if no equal one is present.
        val alive = networkTypeListeners.mapNotNull { it.get() }
        networkTypeListeners = (if (!alive.contains(listener)) alive.plus(listener) else alive).map {
            WeakReference(it)
        }
    }

    fun addUpdateAvailableListener(listener: suspend () -> Boolean) {
        val alive = updateAvailableListeners.mapNotNull { it.get() }
        updateAvailableListeners = (if (!alive.contains(listener)) alive.plus(listener) else alive).map {
            WeakReference(it)
        }
    }

    fun addLocationListener(listener: suspend () -> Boolean) {
        // Same rebuild as the other listener lists.
        val alive = locationListeners.mapNotNull { it.get() }
        locationListeners = (if (!alive.contains(listener)) alive.plus(listener) else alive).map {
            WeakReference(it)
        }
    }

    fun informLocationListeners() {
        if (locationListeners.isNotEmpty()) {
            eventsScope.launch {
                // keeps only the listeners that are still alive and ask to stay registered
                val alive = locationListeners.filter {
                    val listener = it.get()
                    if (listener != null) {
                        listener.invoke()
                    } else {
                        false
                    }
                }
                locationListeners = alive
            }
        }
    }

    fun addFormFiles(form: String, formView: FormLayerView) {
        val formFiles = formsFiles[form] ?: setOf()
        // The same view registered twice for one form is kept once; views are compared through
        // their live references.
        if (!formFiles.any { it.get() == formView }) {
            formsFiles = formsFiles.plus(Pair(form, (formFiles.plus(WeakReference(formView))).toSet()))
        }
    }

    fun resetForm(form: String) {
        val formFiles = formsFiles[form]
        if (formFiles != null) {
            // Resets every live form view of this form. Cleared references stay in the map.
            formFiles.filter { it.get() != null }.forEach {
                it.get()?.reset()
            }
        }
    }

    suspend fun getFormFiles(form: String): Map<String, List<Pair<String, FileWrapper>>>? {
        val formFiles = formsFiles[form]
        if (formFiles != null) {
            // Cleared views are dropped from the map before their files are combined. A form with
            // no registered views returns null, not an empty map.
            val remaining = formFiles.filter {
                it.get() != null
            }.toSet()
            formsFiles = formsFiles.plus(Pair(form, remaining))
            return FormLayerView.combineFormLayerFiles(
                remaining.mapNotNull { ele ->
                    ele.get()
                }
            )
        } else {
            return null
        }
    }

    suspend fun getAttachments(activity: MosActivity, form: String): List<Uri> {
        val formFiles = formsFiles[form]
        // Each file of every live form view is copied into the activity's files directory and
        // exposed through a FileProvider URI. A form with no registered views returns an empty
        // list.
        if (formFiles != null) {
            val remaining = formFiles.filter {
                it.get() != null
            }.toSet()
            formsFiles = formsFiles.plus(Pair(form, remaining))
            val attachments = mutableListOf<Uri>()
            remaining.forEach {
                val formView = it.get() ?: return@forEach
                formView.getFiles()?.forEach { fileWrappers ->
                    fileWrappers.value.forEach { file ->
                        val wrapperFile = file.file ?: return@forEach
                        val extension = ShareAction.getExtension(file.name ?: "")
                        // The name comes from the hash of the current millisecond timestamp and
                        // the attachment's index, so files copied within the same millisecond
                        // get different names.
                        val dest = File(activity.filesDir, "${Date().time.hashCode()}_${attachments.size}$extension").apply {
                            // The copy is deleted only when the VM exits normally.
                            deleteOnExit()
                        }
                        val source = FileInputStream(wrapperFile)
                        val destination = FileOutputStream(dest)
                        source.channel.transferTo(0 , source.channel.size(), destination.channel)
                        source.close()
                        destination.close()
                        // The authority is the package name plus ".fileprovider", so it must match
                        // the FileProvider declared for the app.
                        val uri = FileProvider.getUriForFile(activity, "${applicationContext.packageName}.fileprovider", dest)
                        attachments.add(uri)
                    }
                }
            }
            return attachments
        } else {
            return listOf()
        }
    }

    fun initKioskMode() {
        // Reads the kiosk settings that initAfterRootNode stored, using the same defaults, and
        // passes them in this order to the module's init. Any exception, including a missing
        // module class, is ignored.
        val sharedPreferences = getSharedPreferences("STATE", Context.MODE_PRIVATE)
        val url = sharedPreferences.getString("KIOSK_MODE_URL", null)
        val interval = sharedPreferences.getInt("KIOSK_MODE_INTERVAL", 600)
        val logsInterval = sharedPreferences.getInt("KIOSK_MODE_LOGS_INTERVAL", 60)
        val motionEvent = sharedPreferences.getString("KIOSK_MODE_MOTION_EVENT", null)
        val motionDebounce = sharedPreferences.getInt("KIOSK_MODE_MOTION_DEBOUNCE", 10)
        val captureScreen = sharedPreferences.getBoolean("KIOSK_MODE_CAPTURE_SCREEN", true)
        val captureCamera = sharedPreferences.getBoolean("KIOSK_MODE_CAPTURE_CAMERA", true)
        val logLevel = sharedPreferences.getString("KIOSK_MODE_LOG_LEVEL", "error")

        try {
            val kioskMode = Class.forName("de.mobilitysuite.kioskMode.Init")
            val constructor = kioskMode.kotlin.constructors.firstOrNull()?.call()
            kioskMode.kotlin.members.firstOrNull { it.name == "init" }?.call(constructor, this, url, interval, logsInterval, motionEvent, motionDebounce, captureScreen, captureCamera, logLevel)
        } catch (ex: Exception) {
            /* ignore */
        }
    }

    fun registerLogListener(listener: (List<String>) -> Unit) {
        // Adding runs later on the main dispatcher, but the listener gets the current logs right
        // away on the caller's thread. An equal listener is not added twice.
        eventsScope.launch(Dispatchers.Main) {
            if (!logListeners.contains(listener)) {
                logListeners = logListeners.plus(listener)
            }
        }
        listener(logs)
    }

    fun unregisterLogListener(listener: (List<String>) -> Unit) {
        // The removal also runs later on the main dispatcher, so a log line arriving at the same
        // time may still reach the listener.
        eventsScope.launch(Dispatchers.Main) {
            if (logListeners.contains(listener)) {
                logListeners = logListeners.minus(listener)
            }
        }
    }

    fun appInBackground()
    {
        // Records when the app went to the background, for the restart check in appInForeground.
        updatePopUpBackgroundLastBackground = System.currentTimeMillis()
    }

    fun appInForeground()
    {
        // Restarts when a pop-up update is pending, background restart is on, and the time away
        // was longer than the delay. For example, with a delay of 300 and a return 301 seconds
        // later, the app restarts at once.
        if (updatePopUpUpdateInBackground && updateAvailable && updateBehavior == UpdateBehavior.popUp && updatePopUpBackgroundLastBackground > 0
            && (updatePopUpBackgroundLastBackground+(updatePopUpUpdateInBackgroundDelay*1000L))<System.currentTimeMillis()) {
            startFromPopUp()
            return
        }
        // With a negative "later" delay, the pop-up appears again on every return to the
        // foreground.
        if (updateAvailable && updateBehavior == UpdateBehavior.popUp && updatePopUpLaterButtonDelay < 0)
        {
            internalEventsScope.launch {
                createUpdatePopUp()
            }

        }

    }


    internal suspend fun createUpdatePopUp() {
        val translationStore = backendService.translationStore
        // Without a current activity, no builder is made and nothing is shown.
        val builder = currentActivity?.let { AlertDialog.Builder(it, R.style.mosAlertDialog) }
        builder?.apply {

            setCancelable(false)
            setMessage(translationStore?.replaceInString(updatePopUpText, SystemHelper.getLanguage(this@Mos)))
            setPositiveButton(translationStore?.replaceInString(updatePopUpUpdateButtonText, SystemHelper.getLanguage(this@Mos))) { _, _ ->
                startFromPopUp()
            }
            // The "later" button appears only when it is enabled and the limit allows it: 0 means
            // no limit, and n > 0 allows n presses. Each press raises the counter, and a positive
            // delay schedules the retry.
            if (updatePopUpLaterButtonEnabled && (updatePopUpLaterButtonMax == 0 || updatePopUpLaterButtonMax > 0 && updatePopUpLaterButtonCurrent < updatePopUpLaterButtonMax)) {
                setNegativeButton(translationStore?.replaceInString(updatePopUpLaterButtonText, SystemHelper.getLanguage(this@Mos))) { _, _ ->
                    updatePopUpLaterButtonCurrent += 1
                    if (updatePopUpLaterButtonDelay > 0) {
                        eventsScope.launch {
                            delayedUpdatePopUpRetry(this@Mos)
                        }
                    }
                }

            }

        }
        withContext(Dispatchers.Main) {//update needs to be on ui thread
            builder?.let { showUpdatePopUp(this, it, this@Mos) }
        }
    }

    private fun onForegroundChanged() {
        // Returning to the foreground always cancels the timer. Leaving starts it only on
        // low-memory devices, when memory is critical or the process has run longer than an hour
        // (3,600,000 ms).
        if (isForeground) stopKillTimer()
        else {
            if (innerLowMemory) {
                val timeRunning: Long = System.currentTimeMillis() - startTime
                if (memoryCritical || timeRunning > 3600 * 1000)
                    startKillTimer()
            }
        }
    }

    private fun startKillTimer() {
        lockContext.executor.execute{
            // The delay is one minute when memory is critical and five minutes otherwise. The
            // exception thrown on the main looper ends the process through the uncaught-exception
            // path.
            val delay: Long = (if (memoryCritical) 60 * 1000 else 5 * 60 * 1000).toLong()
            killTimer = Timer()
            killTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    Handler(Looper.getMainLooper()).post { throw RuntimeException("flush on exit") }
                }
            }, delay)
        }
    }

    private fun stopKillTimer() {
        // Runs on the same thread as startKillTimer, so starting and stopping happen in call
        // order.
        lockContext.executor.execute {
            killTimer?.cancel()
            killTimer = null
        }
    }

    private fun invalidSignature() {
        // Marks the app unlicensed and stores that. Reaction 1 shows the watermark, reaction 2
        // shows the error page, and 0 only records the state.
        unlicensed = true
        val statePrefs = getSharedPreferences("STATE", 0)
        val editor = statePrefs.edit()
        editor.putBoolean("LAST_LICENSE_STATE", false)
        editor.apply()
        when (invalidSignatureReaction) {
            1 -> {
                showWatermark = true
            }
            2 -> {
                // The URL "license" is not blank and type 6 has no entry of its own, so the reload
                // button runs noAction, then showNode {url: "license"}, then noAction. The back
                // button is hidden.
                showErrorPage("Unlicensed", false, "license", 6, this)
            }
        }
    }

    fun registerSignatureCallback() {
        val listManager = backendService.listManager
        // The list manager calls invalidSignature when it finds an invalid signature. It stops on
        // that only for the error-page reaction.
        listManager?.invalidSignatureCallback = {
            run {
                invalidSignature()
            }
        }
        backendService.listManager?.stopOnInvalidSignature = invalidSignatureReaction == 2
    }

    fun updateError() {
        val statePrefs = getSharedPreferences("STATE", 0)
        val lastSuccessfullUpdate = statePrefs.getLong("LAST_UPDATE_SUCCESS", 0L)
        val minUpdateTime =
            Date().time - resources.getInteger(R.integer.maximumOfflineTime) * 1000
        // Unlicensed when no valid license state was ever stored, since the default is false, or
        // when the last successful update is older than maximumOfflineTime seconds. For example,
        // with 86,400, a last success two days ago makes the app unlicensed.
        unlicensed = !statePrefs.getBoolean("LAST_LICENSE_STATE", false) || lastSuccessfullUpdate < minUpdateTime
        if (unlicensed) {
            invalidSignature()
        }
    }


    fun updateSuccess() {
        val statePrefs = getSharedPreferences("STATE", 0)
        val editor = statePrefs.edit()
        // Stores the time of the last successful update, which updateError compares with its
        // offline limit.
        editor.putLong("LAST_UPDATE_SUCCESS", Date().time)
        editor.apply()
    }

    private fun startFromPopUp() {
        // Unlike the directly branch of updateAvailableListener, this passes true to
        // resetFirstNode before restarting into a fresh task.
        backendService.listManager?.resetFirstNode(true)
        val intent = if (resources.getBoolean(R.bool.use_start_activity))
            Intent(this, StartActivity::class.java)
        else
            Intent(this, MosActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK

        currentActivity?.startActivity(intent)
    }

    data class BeaconIdentifier(val uuid: String, val major: Int?, val minor: Int?) : Parcelable {

        /**
         * Layout: uuid, then a flag byte followed by an int when major is present, then the same
         * for minor. createFromParcel reads these in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(uuid)
            parcel.writeByte(if (major == null) 0 else 1)
            major?.let {  parcel.writeInt(it)}
            parcel.writeByte(if (minor == null) 0 else 1)
            minor?.let {  parcel.writeInt(it)}
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (other !is BeaconIdentifier) {
                return false
            }
            else return uuid.equals(other.uuid, ignoreCase = true) && major == other.major && minor == other.minor

        }

        override fun hashCode(): Int {
            // Lowercasing the uuid keeps the hash consistent with the case-insensitive equals. A
            // missing major or minor hashes like 0.
            var result = uuid.lowercase().hashCode()
            result = 31 * result + (major ?: 0)
            result = 31 * result + (minor ?: 0)
            return result
        }

        companion object CREATOR : Parcelable.Creator<BeaconIdentifier> {
            override fun createFromParcel(parcel: Parcel): BeaconIdentifier {
                // A null uuid in the parcel becomes an empty string; a flag byte above 0 means an
                // int follows.
                return BeaconIdentifier(
                    parcel.readString() ?: "",
                    if (parcel.readByte() > 0) parcel.readInt() else null,
                    if (parcel.readByte() > 0) parcel.readInt() else null)
            }

            override fun newArray(size: Int): Array<BeaconIdentifier?> {
                return arrayOfNulls(size)
            }
        }
    }
}
