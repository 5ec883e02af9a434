package de.syreren

import android.app.Activity
import android.app.Dialog
import android.app.UiModeManager
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.view.Surface
import androidx.multidex.MultiDexApplication
import de.syreren.layers.Layer
import de.syreren.utils.LocationActionManager
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper
import de.syreren.views.layer.LayerView
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// This file shows part 2 of 11 of the class Mos. This part holds its state
// properties, the current activity handling, the TV, landscape and initial setup checks.
// Used here, declared in other parts:
//   private val lifecycleListener: MosLifecycleObserver
//   fun initializePush(activity: PermissionLauncher)
class Mos : MultiDexApplication(), LocationActionManager,
    LowMemoryApplication {

    var updateAvailableSince: String = ""

    var updateAvailable: Boolean = false

    var pushRegistered = false

    private var appStart = true

    var memoryCritical = false

    var handler: Handler? = null

    var uiHandler: Handler? = null

    private var innerLowMemory: Boolean = false
    override fun getLowMemory(): Boolean = innerLowMemory

    var displayLayerWarnings: Boolean  = false
        private set

    var showWatermark: Boolean = true
        private set

    var displayLog = false
        get() {
            return field
        }
        private set

    private var systemHelper: SystemHelper? = null

    private var shouldRegisterPush = false

    var currentKeyboard = AtomicInteger()

    val keyboardId = AtomicInteger()

    /**
     * Listeners are held weakly so they do not keep their owners alive. Cleared references can
     * remain in the list.
     */
    var darkModeListeners: List<WeakReference<suspend () -> Boolean>> = emptyList()
        private set

    val eventsScope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    val internalEventsScope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Returns true only on the first call after the app was started.
     */
    fun isAppStart(): Boolean {
        // Reading clears the flag, so only the first caller ever sees true. Later callers get
        // false.
        if (appStart) {
            appStart = false
            return true
        }
        return false
    }

    fun isLandscape(): Boolean {
        return when(currentOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE -> true
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT -> false
            else -> {
                // Orientations other than the fixed ones fall back to the resource configuration.
                // Any failure there counts as portrait.
                try {
                    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }
    }

    private var currentActivityInner: MosActivity? = null
    var currentActivity: MosActivity?
        get() = currentActivityInner
        set(value) {
            currentActivityInner = value
            // The listener gets only a weak reference, so it does not keep a finished activity
            // alive. Setting null passes an empty reference.
            lifecycleListener.setCurrentActivity(WeakReference(value))
            // Push registration waits until an activity is set, because it needs a
            // PermissionLauncher. The flag is cleared before the call, so it runs at most once per
            // request even if the setter is hit again.
            if(shouldRegisterPush && value != null) {
                shouldRegisterPush = false
                initializePush(value as PermissionLauncher)
            }
        }

    private var currentOrientation = Surface.ROTATION_0

    private var baseUrl: String = ""
    private var isTV: Boolean? = null
    fun deviceIsTv(): Boolean{
        // The result is cached after the first query. Null means the device has not been checked
        // yet.
        isTV?.let { return it }
        // If the service is missing or has another type, the device is treated as not a TV, and
        // that false is cached too.
        val uiModeManager = getSystemService(UI_MODE_SERVICE) as? UiModeManager
        (uiModeManager != null && uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION).let {
            isTV = it
            return it
        }
    }
    var lastPopup : WeakReference<Dialog>? = null
    var lastPopupName: String? = null
    var instantiateKioskMode = false

    var routingLayerViewFactory: LayerView.Factory<LayerView, Layer>? = null
    var handwritingLayerViewFactory: LayerView.Factory<LayerView, Layer>? = null
    var imageRoutingLayerViewFactory: LayerView.Factory<LayerView, Layer>? = null

    var initialized = false
        private set

    fun init(activity: Activity){
        // Each call replaces the helper and hands it the current baseUrl.
        systemHelper = SystemHelper(activity)
        systemHelper?.setBaseUrl(baseUrl)
    }
}
