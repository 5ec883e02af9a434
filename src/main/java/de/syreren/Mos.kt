package de.syreren

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Handler
import androidx.multidex.MultiDexApplication
import com.google.android.gms.location.GeofencingClient
import de.syreren.enums.Orientation
import de.syreren.enums.UpdateBehavior
import de.syreren.events.actions.ShowBarcodeScannerAction
import de.syreren.events.actions.ShowOCRScannerAction
import de.syreren.layers.Layer
import de.syreren.utils.BeaconManager
import de.syreren.utils.GeofenceManager
import de.syreren.utils.IntentContainer
import de.syreren.utils.LocationActionManager
import de.syreren.utils.MosLifecycleObserver
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.form.FormLayerView
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Timer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.matomo.sdk.Tracker

class Mos : MultiDexApplication(),
    LocationActionManager, LowMemoryApplication {

    private var displayLog = false
    private var displayLayerWarnings = false

    var innerLowMemory = false
    private var memoryCritical = false
    var lowMemoryShown = false

    /**
     * A single thread means work dispatched here runs one task at a time, in order.
     */
    val lockContext: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Taken when the application object is constructed.
     */
    private val startTime = System.currentTimeMillis()

    private var initialized = false
    private var instantiateKioskMode = false

    private var shouldRegisterPush = false
    private var pushRegistered = false
    private var updateOnlyNewPushTokens = false
    private lateinit var geofencingClient: GeofencingClient
    lateinit var geofenceManager: GeofenceManager
        private set

    /**
     * Created on first access, not when the application is constructed.
     */
    private val lifecycleListener: MosLifecycleObserver by lazy { MosLifecycleObserver() }
    private lateinit var handler: Handler
    private lateinit var uiHandler: Handler

    private var maxDegreeOfParallelism = 1

    private var routingLayerViewFactory: LayerView.Factory<LayerView, Layer>? = null
    private var imageRoutingLayerViewFactory: LayerView.Factory<LayerView, Layer>? = null
    private var handwritingLayerViewFactory: LayerView.Factory<LayerView, Layer>? = null

    private var appStart = false

    var currentOrientation: Int = 0

    /**
     * Fixed at ten slots; entries start as null.
     */
    private val containers = arrayOfNulls<IntentContainer>(10)

    private var pingUrl: String? = null
    private var pingInterval: Int = 24
    private var baseUrl: String = ""
    private var pushUrl: String? = null
    private var pushActivity: WeakReference<PermissionLauncher>? = null
    var pushHistoryEnabled: Boolean = true
    var pushHistorySavePayload: Boolean = false
    private var pushHistoryMaxAge: Int = -1

    private var matomoTracker: Tracker? = null
    private var lastScreenTracking: String? = null

    var closing = false

    private var updatePopUpText: String? = null
    private var updatePopUpUpdateButtonText: String? = null
    private var updatePopUpLaterButtonText: String? = null
    private var updatePopUpLaterButtonCurrent = 0
    private var updatePopUpBackgroundLastBackground = 0L

    private var lastPopup: WeakReference<Dialog>? = null
    private var lastPopupName: String? = null

    private var currentActivityInner: MosActivity? = null

    /**
     * onForegroundChanged runs on every assignment, even when the value does not change.
     */
    var isForeground = false
        set(value) {
            field = value
            onForegroundChanged()
        }

    var orientation: Orientation? = null
        private set

    private var isTV: Boolean? = null

    private var darkmodeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    val backendService = BackendService()

    val beaconManager = BeaconManager(this)

    var systemHelper: SystemHelper? = null

    internal var lineHeight: Int? = null

    var updateAvailable = false
    /**
     * Stays "0" until an update is first reported.
     */
    var updateAvailableSince = "0"
    private var updatePopUpLaterButtonEnabled = true
    private var updatePopUpLaterButtonMax = 3
    /**
     * Used together with updatePopUpLaterButtonMax, which allows three presses of the later button
     * by default.
     */
    internal var updatePopUpLaterButtonDelay = 600
    private var updatePopUpUpdateInBackground = true
    private var updatePopUpUpdateInBackgroundDelay = 300

    private var logs: List<String> = emptyList()
    internal var logListeners: List<(List<String>) -> Unit> = emptyList()

    private val showBarcodeScannerAction = ShowBarcodeScannerAction()
    private val showOCRScannerAction = ShowOCRScannerAction()

    private var trackerDisabled: Boolean? = null

    /**
     * Up to three event coroutines may run at once, so shared state touched from here must allow
     * concurrent access.
     */
    val eventsScope = CoroutineScope(Executors.newFixedThreadPool(3).asCoroutineDispatcher())
    /**
     * A single thread keeps internal events in submission order.
     */
    private val internalEventsScope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    /**
     * Starts at -1, while keyboardId starts at 0.
     */
    private var currentKeyboard = AtomicInteger(-1)
    private val keyboardId = AtomicInteger(0)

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

        private var isTv = false

        fun isTv(): Boolean {
            return isTv
        }

        const val ERROR_TYPE_SHOW_NODE = 0
        const val ERROR_TYPE_REPLACE_NODE = 1
        const val ERROR_TYPE_REPLACE_ALL_NODES = 2
        const val ERROR_TYPE_WEB = 3
        const val ERROR_TYPE_ROOT_NODE = 4
        const val ERROR_TYPE_RESTART = 5
        const val ERROR_TYPE_START_CONFIG = 6

        public const val INVALID_SIGNATURE_REACTION_CONTINUE = 0
        public const val INVALID_SIGNATURE_REACTION_WATERMARK = 1
        public const val INVALID_SIGNATURE_REACTION_ERROR_PAGE = 2
    }

    private var killTimer: Timer? = null

    private var unlicensed = false
    private var showWatermark = false
    /**
     * Defaults to continuing when the signature check fails.
     */
    private var invalidSignatureReaction: Int = INVALID_SIGNATURE_REACTION_CONTINUE

    /**
     * Listeners are held weakly; a caller must keep its own strong reference or the listener is
     * silently dropped once collected.
     */
    internal var settingsListener: Map<String, Set<WeakReference<suspend () -> Boolean>>> = emptyMap()

    /**
     * Same weak holding as settingsListener; a lambda created inline and not stored elsewhere can
     * be collected.
     */
    private var darkModeListeners = emptyList<WeakReference<suspend () -> Boolean>>()
    private var locationListeners = emptyList<WeakReference<suspend () -> Boolean>>()
    private var onlineStateListeners = emptyList<WeakReference<suspend () -> Boolean>>()
    private var networkTypeListeners = emptyList<WeakReference<suspend () -> Boolean>>()
    private var updateAvailableListeners = emptyList<WeakReference<suspend () -> Boolean>>()

    private var forms: Map<String, JSON> = emptyMap()
    private var formsFiles: Map<String, Set<WeakReference<FormLayerView>>> = emptyMap()
    /**
     * Keyed by two String levels, each ending in a mutable set of weak listener references.
     */
    internal var namedFormListener: MutableMap<String, MutableMap<String, MutableSet<WeakReference<suspend () -> Boolean>>>> =
        mutableMapOf()

    private var globalVariables: Map<String, String> = emptyMap()
    private var globalVariableListeners: Map<String, List<WeakReference<suspend () -> Boolean>>> = emptyMap()

    private var lastErrorTime = 0L
    private var lastErrorUrl: String? = null

    /**
     * Runs only on the first report of an update; later calls do nothing while updateAvailable
     * stays true, so a pop-up or restart is never triggered twice.
     */
    private val updateAvailableListener: suspend () -> Unit = {
        if (!updateAvailable) {
            updateAvailable = true
            // Stored as the epoch milliseconds in string form, for example "1700000000000",
            // matching the "0" default type.
            updateAvailableSince = Date().time.toString()
            when (updateBehavior) {
                UpdateBehavior.popUp -> {
                    createUpdatePopUp()
                }
                UpdateBehavior.directly -> {
                    // The first node is reset before the restart so the new activity does not
                    // resume on the old node.
                    backendService.listManager?.resetFirstNode(false)

                    val intent = if (resources.getBoolean(R.bool.use_start_activity)) {
                        Intent(this@Mos, StartActivity::class.java)
                    } else {
                        Intent(this@Mos, MosActivity::class.java)
                    }
                    // NEW_TASK together with CLEAR_TASK drops the whole back stack, so the app
                    // comes back up from a fresh root activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                    // If no activity is current, no restart happens, yet updateAvailable is
                    // already true and this branch will not run again.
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

                    // Launched on eventsScope so the notification does not wait inside this
                    // listener.
                    eventsScope.launch {
                        updateAvailableNotification(this@Mos)
                    }
                }
                else -> {}
            }
        }
    }

    private var locationActions = emptyList<Action>()

    private var nfcActions = emptyList<Action>()

    private var updateBehavior = UpdateBehavior.popUp

    /**
     * Only the first grant result is checked, so the request is expected to carry a single
     * permission.
     */
    private val pushPermissionListener = { _: Array<String>, result: IntArray ->
        val activity = pushActivity
        if (activity != null && result.isNotEmpty() && result.first() == PERMISSION_GRANTED) {
            // Cleared before initializing push so a repeated grant callback cannot initialize push
            // a second time.
            pushActivity = null
            // If the launcher has already been collected, push is not initialized and pushActivity
            // stays null.
            activity.get()?.let { initializePush(it) }
        }
    }

    private var beaconEvents: Map<BeaconIdentifier, List<AFEvent>> = emptyMap()

}
