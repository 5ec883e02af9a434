/*
 * Provides the shared base for the app's activities. It handles edge-to-edge insets and system
 * bars, barcode broadcasts, NFC foreground dispatch, Custom Tabs binding, kiosk lock task,
 * permission and media-picker launchers, and accelerometer and orientation listeners with
 * persisted calibration. onCreate must run first, because it registers both launchers and the
 * inset listener; onResume and onPause then attach and detach the sensors already obtained. Sensor
 * listener lists and sensor fields are changed only inside lockContext, a single-thread
 * dispatcher, so registration calls run one at a time. Navigation goes through the companion's
 * fireIntent. It turns a ShowNodeContext into either a new MosActivity intent carrying a stored
 * container id and a depth, or a call to the tab and menu hooks that subclasses override.
 */
package de.syreren

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Surface
import android.view.WindowManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.google.android.gms.maps.MapsInitializer
import com.orhanobut.logger.Logger

import de.syreren.debug.DebugActivity
import de.syreren.enums.BeaconMode
import de.syreren.enums.TargetView
import de.syreren.events.OnActivityResultHandler
import de.syreren.utils.BarcodeReceiver
import de.syreren.utils.IntentContainer
import de.syreren.utils.MergeContainer
import de.syreren.utils.MosPermissions
import de.syreren.utils.NFCService
import de.syreren.utils.NotificationHelper
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.ScopeOwner
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.ShowNodeContext

import java.lang.ref.WeakReference
import java.util.Random
import java.util.concurrent.Executors

import kotlin.coroutines.ContinuationInterceptor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseActivity : AppCompatActivity(), SensorEventListener, PermissionLauncher, ScopeOwner {
    /**
     * Copied from the shown container's fromError flag in fireIntent. While it is false, onResume
     * asks the application to reset its error state.
     */
    private var fromError = false
    /**
     * The default answer true makes fireIntent retarget a tab request to TargetView.view and start
     * a new activity instead. Subclasses that can show the node in a tab override this and return
     * false once they have handled it.
     */
    open suspend fun showNotOnTab(tabNum: Int, context: ShowNodeContext, replace: Boolean): Boolean {
        return true
    }

    /**
     * Initialises the application through init(this) the first time the helper is missing, then
     * reads it again. It can still return null if init leaves the helper unset.
     */
    val systemHelper: SystemHelper?
        get() {
            var helper = (application as Mos).systemHelper
            if (helper == null) {
                (application as Mos).init(this)
                helper = (application as Mos).systemHelper
            }
            return helper
        }

    /**
     * True only between onResume and onPause.
     */
    private var isActive = false
    var width = 0
        protected set
    var height = 0
        protected set
    /**
     * Written by the inset listener set up in onCreate. Because that listener consumes the insets,
     * these fields are the only place the system-bar and keyboard sizes are kept.
     */
    var insetTop = 0
        protected set
    var insetBottom = 0
        protected set
    var keyboardHeight = 0
        protected set
    var backTransition = true

    /**
     * depth counts the MosActivity screens stacked by fireIntent. It starts at 0, comes from the
     * "depth" intent extra on first creation and is restored from saved state after recreation.
     */
    var backDepth = 0
    var depth = 0
        protected set

    /**
     * A single-thread dispatcher shared by the four sensor registration methods, so their list and
     * sensor-field updates never interleave. It is closed in onDestroy.
     */
    val lockContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * This runs during construction. If the application is not a Mos, or is not available yet, the
     * safe cast gives null and the work-stealing pool is chosen. Only a lowMemory flag of true
     * selects the single-thread pool.
     */
    val coroutineScope : CoroutineScope =
    if((application as? Mos)?.lowMemory == true)
        CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher())
    else
        CoroutineScope(Executors.newWorkStealingPool().asCoroutineDispatcher())

    override val scope : CoroutineScope
        get() = coroutineScope

    /**
     * Each handler gets the raw grant map synchronously, before handlePermissionResult is launched
     * on the scope.
     */
    private var onActivityResultHandlers = emptyList<OnActivityResultHandler>()
    private var accelerationSensor: Sensor? = null
    private var magneticFieldSensor: Sensor? = null
    private var orientationSensor: Sensor? = null

    private var sensorManager: SensorManager? = null
    /**
     * Both lists are immutable and replaced with a new list on every change. onSensorChanged
     * therefore iterates a stable snapshot while lockContext swaps them.
     */
    private var accelerationListeners = emptyList<AccelerationListener>()
    private var orientationListeners = emptyList<OrientationListener>()
    /**
     * Reused buffers. The accelerometer branch fills mAccelerometerReading, and the magnetometer
     * branch combines it with mMagnetometerReading into the rotation matrix and then the
     * orientation angles.
     */
    private val mMagnetometerReading = FloatArray(3)
    private val mAccelerometerReading = FloatArray(3)

    private val mRotationMatrix = FloatArray(9)
    private val mOrientationAngles = FloatArray(3)
    /**
     * The low-pass filtered accelerometer values. The D fields are the calibration offsets
     * subtracted from them before listeners are called.
     */
    private var accelerationX = 0f
    private var accelerationY = 0f
    private var accelerationZ = 0f
    private var accelerationDX = 0f
    private var accelerationDY = 0f
    private var accelerationDZ = 0f

    private var nfcAdapter : NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null
    /**
     * Remembers that startForegroundDispatch succeeded, so onResume enables dispatch again until
     * stopForegroundDispatch clears the flag.
     */
    private var enableForegroundDispatch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Below API 30 the keyboard height comes from the legacy systemWindowInsetBottom. From 30
        // it comes from the IME inset type.
        val keyboardAdjust = Build.VERSION.SDK_INT < 30
        ViewCompat.setOnApplyWindowInsetsListener(this.window.decorView) { _, ins ->
            val insets = ins.getInsets(WindowInsetsCompat.Type.systemBars())
            this.keyboardHeight = when (keyboardAdjust) {
                true -> {
                val wi = ins.toWindowInsets()
                val systemWindowInsetBottom = wi?.systemWindowInsetBottom //this causes the warning
                // On the legacy path the whole bottom inset counts as keyboard only when it
                // exceeds the system-bar bottom. For example, a bottom inset of 800 against a bar
                // of 48 gives keyboardHeight 800, and 48 against 48 gives 0.
                if(systemWindowInsetBottom != null && systemWindowInsetBottom > insets.bottom) systemWindowInsetBottom else 0
            }
                else -> {
                    ins.getInsets(WindowInsetsCompat.Type.ime()).bottom
                }
            }
            this.insetTop = insets.top
            this.insetBottom = insets.bottom
            // Consuming the insets stops them from reaching child views. Layout code must read
            // insetTop, insetBottom and keyboardHeight instead.
            WindowInsetsCompat.CONSUMED
        }

        // Draws the content behind the system bars. This is why the insets are tracked by hand
        // above.
        WindowCompat.setDecorFitsSystemWindows(this.window, false)

        val mosApplication = (application as Mos)

        // The bars stay hidden until the user swipes, and then show only transiently.
        if (resources.getBoolean(R.bool.hideStatusBar)) {
            WindowInsetsControllerCompat(
                window,
                window.decorView
            ).apply {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }


        // Listens for a fixed broadcast action from an external barcode scanner. The receiver is
        // unregistered in onDestroy.
        if (resources.getBoolean(R.bool.registerBarcode)) {
            barcodeReceiver = BarcodeReceiver()
            val filter = IntentFilter("com.SiteKiosk.Devices.BarcodeScanner.VALUECHANGED")
            registerReceiver(barcodeReceiver, filter)
        }

        if (resources.getBoolean(R.bool.keep_awake)) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // A map initialisation failure is logged and the activity continues without it.
        try {
            MapsInitializer.initialize(this.applicationContext)
        } catch (e: Exception) {
            Logger.e(e, "Error initializing map")
        }

        val b = intent
        // Extras are read only on first creation. After recreation, depth comes from
        // onRestoreInstanceState instead.
        if (b != null && savedInstanceState == null) {
            val extras = b.extras
            if (extras != null) {
                val depth = extras.getInt("depth", 0)
                this.depth = depth
                val bUrl = extras.getString("baseUrl")
                if (bUrl != null) {
                    // The parent puts its base URL into the intent in fireIntent, and this line
                    // passes it on to the child's helper.
                    this.systemHelper?.baseUrl = bUrl
                }
                // The parent sets this flag from context.isFullScreen. On API 28 and later,
                // content also extends into short-edge display cutouts.
                if(extras.getBoolean("fullScreen")) {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    )
                    WindowInsetsControllerCompat(
                        window,
                        window.decorView
                    ).apply {
                        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                        hide(WindowInsetsCompat.Type.systemBars())
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            window.attributes.layoutInDisplayCutoutMode =
                                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        }


                    }
                }
            }
        }

        val backend = mosApplication.backendService
        // The hook runs once, after the backend service has been read from the application.
        backendServiceConnected()

        // && binds tighter than ||. Shake-to-debug is therefore on when the first resource flag is
        // set, or when the second flag is set and the stored preference string equals "true".
        if(resources.getBoolean(R.bool.shake_to_debug) || resources.getBoolean(R.bool.shake_to_debug_by_flag) && SystemHelper.getSharedPrefString(this, "AF_SETTING_SHAKE_TO_DEBUG", "false") == "true"){
                // accelerationSensorNeeded suspends onto lockContext, so it is launched on the
                // scope instead of being called directly.
                scope.launch {
                    accelerationSensorNeeded(ShakeDebugListener(this@BaseActivity))
                }
        }

        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (nfcAdapter != null) {
            // The broadcast goes to NFCService. API 31 and later require an explicit mutability
            // flag, and it must be mutable because the system adds the tag data to this intent.
            pendingIntent = PendingIntent.getBroadcast( this, 0, Intent(this, NFCService::class.java), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
        }

        // Registration has to happen here, before the activity is started, as the ActivityResult
        // API requires. requestPermissions launches through this launcher.
        permissionActivityResultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
            if(isGranted.any()) {
                for (l in onActivityResultHandlers) {
                    l.onActivityResult(isGranted)
                }
                scope.launch {
                    handlePermissionResult(isGranted)
                }
            } else {
                // An interrupted request returns no answers; its waiting callbacks are told "denied".
                val denied = lastRequestedPermissions.associateWith { false }
                scope.launch { handlePermissionResult(denied) }
            }
        }
        pickMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) {
            // The result, which is null when the user cancels, goes only to a listener that is
            // still strongly held elsewhere.
            pickMediaListener?.get()?.invoke(it)
        }

        // Location tracking starts automatically only in the always beacon mode, and only while no
        // permission request has been made yet.
        if(mosApplication.beaconManager.beaconMode == BeaconMode.always && !mosApplication.beaconManager.permissionRequested)
            scope.launch {
                startLocationTracking(backend, mosApplication, this@BaseActivity)
            }

        if(mosApplication.instantiateKioskMode) {
            if (mosApplication.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                mosApplication.initKioskMode()
            else {
                // The request code is masked to 0..255. For example, nextInt() returning -1 gives
                // 255.
                val code = Random().nextInt() and 0xff
                // The kiosk callback is stored under the camera permission key before the request
                // goes out. kioskListener ignores the answer.
                SystemHelper.registerPermissionRequestCallback(MosPermissions.CAMERA, WeakReference(kioskListener))
                requestPermissions(listOf(Manifest.permission.CAMERA).toTypedArray(), code)
            }
        }

            // Only the first package that supports Custom Tabs is bound.
            val packageName = getCustomTabsPackages().firstOrNull()
            if (packageName != null) {
                // The connection holds the activity only weakly, so a late connect or disconnect
                // after destruction does nothing.
                val reference = WeakReference(this)
                customTabsConnection = object : CustomTabsServiceConnection() {
                    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                        reference.get()?.customTabsClient = client
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {
                        reference.get()?.customTabsClient = null
                    }
                }
                CustomTabsClient.bindCustomTabsService(
                    this,
                    packageName,
                    customTabsConnection!!
                )
            }
    }


    /**
     * With the resource flag set, F12 opens the debug screen and consumes the key. Any other key
     * falls through to the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (resources.getBoolean(R.bool.f12_to_debug) && keyCode == KeyEvent.KEYCODE_F12) {
            startActivity(Intent(this, DebugActivity::class.java))
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Assigned in onCreate. Using it earlier throws, because it is lateinit.
     */
    lateinit var pickMedia: ActivityResultLauncher<PickVisualMediaRequest>
        private set

    /**
     * Held weakly. A caller must keep its own reference to the lambda, or the picked Uri is
     * dropped.
     */
    var pickMediaListener: WeakReference<(Uri?) -> Unit>? = null

    /**
     * Set as a side effect of getCustomTabsPackages, which onCreate calls once.
     */
    var supportCustomTabs = false
    private var customTabsConnection : CustomTabsServiceConnection? = null

    /**
     * Finds every activity that handles a generic web VIEW intent. It then keeps the packages that
     * also resolve the Custom Tabs connection service. An empty result leaves supportCustomTabs
     * false and nothing bound.
     */
    private fun getCustomTabsPackages() : List<String>{
        val pm = applicationContext.packageManager
        // Get default VIEW intent handler.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))

        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs = mutableListOf<String>()

        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
            serviceIntent.setPackage(info.activityInfo.packageName)
            // Check if this package also resolves the Custom Tabs service.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }
        supportCustomTabs = packagesSupportingCustomTabs.isNotEmpty()
        return packagesSupportingCustomTabs
    }

    var customTabsClient: CustomTabsClient? = null


    /**
     * Does nothing when the device has no NFC adapter or NFC is turned off. Null filters and tech
     * lists make this activity receive every discovered tag.
     */
    fun startForegroundDispatch() {
        nfcAdapter?.let {
            if(it.isEnabled) {
                enableForegroundDispatch = true
                it.enableForegroundDispatch(this, pendingIntent, null, null)
            }
        }
    }

    /**
     * Clears the flag first, so onResume will not enable dispatch again.
     */
    fun stopForegroundDispatch() {
        enableForegroundDispatch = false
        nfcAdapter?.disableForegroundDispatch(this)
    }

    /**
     * The array passed in is the shared mOrientationAngles buffer, which the next magnetometer
     * event overwrites. Listeners must copy it to keep values.
     */
    interface OrientationListener {
        fun orientationChanged(orientation: FloatArray)
    }

    /**
     * x and y are filtered, calibrated and mapped to screen axes. z is filtered and calibrated.
     * The raw values are the unfiltered event values.
     */
    interface AccelerationListener {
        fun accelerationChanged(
            x: Float,
            y: Float,
            z: Float,
            rawX: Float,
            rawY: Float,
            rawZ: Float,
        )
    }

    private var barcodeReceiver : BarcodeReceiver? = null

    override fun onDestroy() {
        // Unregisters this listener from all sensors at once.
        sensorManager?.let {sm ->
            sm.unregisterListener(this)
            sensorManager = null
            accelerationSensor = null
        }

        barcodeReceiver?.let {
            unregisterReceiver(it)
        }


        val customTabsConnection = this.customTabsConnection
        this.customTabsConnection = null

        val customTabsClient = this.customTabsClient
        this.customTabsClient = null

        // Unbinding happens only when a client had connected. Any exception from unbindService is
        // ignored.
        if(customTabsConnection is ServiceConnection && customTabsClient != null)
            try {
                unbindService(customTabsConnection)
            } catch (e: Exception) {
            }

        super.onDestroy()
        // The scope is cancelled first. Its executor dispatcher is then looked up through the
        // context's ContinuationInterceptor and closed, so the pool threads are released.
        coroutineScope.cancel()
        (coroutineScope.coroutineContext[ContinuationInterceptor] as? ExecutorCoroutineDispatcher)?.close()
        lockContext.close()
    }

    override fun onResume() {
        isActive = true
        super.onResume()

        NotificationHelper.resetLists(this)

        val app = application as Mos
        app.isForeground = true

        // sensorManager exists only after one of the sensor-needed methods has run. Screens
        // without sensor listeners therefore register nothing here, and the three sensors are
        // re-added after each pause.
        sensorManager?.let {
            it.registerListener(this, accelerationSensor, SensorManager.SENSOR_DELAY_UI)
            it.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_UI)
            it.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI)
        }

        // An activity reached through an error container keeps the application's error state.
        // Every other activity resets it on resume.
        if(!fromError) {
            (application as? Mos)?.resetError()
        }

        if(enableForegroundDispatch)
            nfcAdapter?.enableForegroundDispatch(this, pendingIntent, null, null)

        val devicePolicyManager =
            app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // Lock task starts only in kiosk mode, and only when device policy allows this package.
        if (app.instantiateKioskMode && devicePolicyManager.isLockTaskPermitted(applicationContext.packageName))
            startLockTask()

    }

    override fun onPause() {
        isActive = false
        super.onPause()
        val app = application as Mos
        app.isForeground = false

        // Detaches every sensor. The sensor fields are kept, so onResume can register them again.
        sensorManager?.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // -1 marks a missing value. In that case the depth read from the intent in onCreate stays.
        val dep = savedInstanceState.getInt("depth", -1)
        if (dep >= 0)
            depth = dep
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("depth", depth)
    }

    /**
     * Needs at least two results with either of the first two granted. On API 29 and later a third
     * result must also be granted. For example, [GRANTED, DENIED] loads beacons on API 28, but not
     * on API 30 because there is no third entry. permissionRequested is set either way.
     */
    val locationListener: (Array<String>, IntArray) -> Unit = { _: Array<String>, grantResults: IntArray ->
        val context = this.applicationContext
        val app = context as? Mos
        if (grantResults.size >= 2
            && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[1] == PackageManager.PERMISSION_GRANTED)
            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || grantResults.size > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED)
            && app != null
        )
            app.beaconManager?.loadBeaconsWithPermission()

        app?.beaconManager?.permissionRequested = true
    }

    /**
     * When either of the first two results is granted, this chains a second request for background
     * location with an explanation. The answer to that request goes to locationBackgroundListener.
     */
    val locationFirstListener: (Array<String>, IntArray) -> Unit = { _: Array<String>, grantResults: IntArray ->
        val context = this.applicationContext
        val app = context as? Mos
        if (grantResults.size >= 2
            && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[1] == PackageManager.PERMISSION_GRANTED)
        ) {
                val permissions = listOf(MosPermissions.BACKGROUND_LOCATION)
                SystemHelper.registerPermissionRequestCallback(MosPermissions.BACKGROUND_LOCATION, WeakReference(locationBackgroundListener))
                PermissionHelper.askForPermission(
                    this,
                    permissions.toTypedArray(),
                    getString(R.string.startLocationTrackingPermissionQuestion)
                )

        }
        app?.beaconManager?.permissionRequested = true
    }

    /**
     * Loads beacons only when exactly one result comes back and it is granted.
     */
    private val locationBackgroundListener: (Array<String>, IntArray) -> Unit = { _: Array<String>, grantResults: IntArray ->
        val context = this.applicationContext
        val app = context as? Mos
        if (grantResults.size == 1
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && app != null
        )
            app.beaconManager?.loadBeaconsWithPermission()
    }

    /**
     * Runs kiosk initialisation whatever the grant results were.
     */
    private val kioskListener: (Array<String>, IntArray) -> Unit = { _: Array<String>, _: IntArray ->
        val context = this.applicationContext
        (context as? Mos)?.let {
            it.initKioskMode()
        }
    }

    private  lateinit var permissionActivityResultLauncher : ActivityResultLauncher<Array<String>>

    /**
     * Kept so an interrupted request, which returns an empty map, can be answered as all-denied
     * for these same permissions. A newer request overwrites it.
     */
    private var lastRequestedPermissions: Array<String> = emptyArray()

    override fun requestPermissions(permissions: Array<String>) {
        lastRequestedPermissions = permissions
        permissionActivityResultLauncher.launch(permissions)
    }

    /**
     * Called once from onCreate. Subclasses override it to react to the backend service.
     */
    protected open fun backendServiceConnected() {}

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            // Orientation updates are driven only by magnetometer events. Each one combines the
            // newest accelerometer copy with this reading into a rotation matrix, and
            // getOrientation turns that into azimuth, pitch and roll in radians.
            Sensor.TYPE_MAGNETIC_FIELD -> {
                System.arraycopy(
                    event.values,
                    0,
                    mMagnetometerReading,
                    0,
                    mMagnetometerReading.size
                )
                SensorManager.getRotationMatrix(mRotationMatrix, null, mAccelerometerReading, mMagnetometerReading)
                SensorManager.getOrientation(mRotationMatrix, mOrientationAngles)
                for(l in orientationListeners){
                    l.orientationChanged(mOrientationAngles)
                }
            }
            Sensor.TYPE_ROTATION_VECTOR -> {
                val matrix = floatArrayOf(0f, 0f, 0f,0f, 0f, 0f,0f, 0f, 0f)
                SensorManager.getQuaternionFromVector(matrix, event.values)

                val result = floatArrayOf(0f, 0f, 0f)
                SensorManager.getOrientation(matrix, result)
            }
            Sensor.TYPE_ACCELEROMETER -> {
                // Each event moves the filtered value 20% toward the new reading. Starting from 0
                // with readings of 10, the filtered value goes 2, then 3.6, then 4.88.
                val ALPHA = 0.2f
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]
                accelerationX += ALPHA * (x - accelerationX)
                accelerationY += ALPHA * (y - accelerationY)
                accelerationZ += ALPHA * (z - accelerationZ)

                // Subtracting the calibration offsets makes the zero point the pose saved by
                // calibrateAcceleration.
                val posX = accelerationX - accelerationDX
                val posY = accelerationY - accelerationDY

                val orientation = resources.configuration.orientation
                val rotation = windowManager.defaultDisplay.rotation
                // The display rotation is combined with the configuration orientation. A device
                // whose natural pose is landscape can therefore report ROTATION_90 while in
                // portrait, and that still counts as portrait.
                val isPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) && orientation == Configuration.ORIENTATION_PORTRAIT
                val isPortraitReverse = (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) && orientation == Configuration.ORIENTATION_PORTRAIT
                val isLandscape = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) && orientation == Configuration.ORIENTATION_LANDSCAPE

                // map the calibrated device axes onto the screen axes of the current rotation
                val screenX = when {
                    isPortrait -> posX
                    isPortraitReverse -> -posX
                    isLandscape -> -posY
                    else -> posY
                }
                val screenY = when {
                    isPortrait -> posY
                    isPortraitReverse -> -posY
                    isLandscape -> posX
                    else -> -posX
                }

                // Kept for the magnetometer branch, which needs the latest raw acceleration to
                // build the rotation matrix.
                System.arraycopy(
                    event.values,
                    0,
                    mAccelerometerReading,
                    0,
                    mAccelerometerReading.size
                )

                for(l in accelerationListeners) {
                    l.accelerationChanged(screenX, screenY, accelerationZ - accelerationDZ, x, y, z)
                }
            }
        }
    }

    var lastUpdate: Long = 0
    var lastX = 0f
    var lastY = 0f
    var lastZ = 0f

    /**
     * Only the call that creates the manager registers the accelerometer and loads the stored
     * offsets, which default to 0. If orientationSensorNeeded created the manager first, this
     * branch is skipped. A listener already in the list, by equality, is not added twice.
     */
    suspend fun accelerationSensorNeeded(listener: AccelerationListener) = withContext(lockContext) {
        if (sensorManager == null) {
            sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
            if (sensorManager != null) {
                accelerationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                sensorManager?.registerListener(
                    this@BaseActivity,
                    accelerationSensor,
                    SensorManager.SENSOR_DELAY_UI
                )
                accelerationDX =
                    SystemHelper.getSharedPrefFloat(this@BaseActivity, "accelerationDX", 0f)
                accelerationDY =
                    SystemHelper.getSharedPrefFloat(this@BaseActivity, "accelerationDY", 0f)
                accelerationDZ =
                    SystemHelper.getSharedPrefFloat(this@BaseActivity, "accelerationDZ", 0f)
            }
        }
        if (!accelerationListeners.contains(listener)) {
            accelerationListeners = accelerationListeners + listener
        }
    }

    /**
     * The accelerometer stays registered while orientation listeners remain. The manager itself is
     * dropped only when the orientation sensor is gone too.
     */
    suspend fun deregisterAccelerationListener(listener: AccelerationListener) =
        withContext(lockContext) {
            accelerationListeners = accelerationListeners - listener
            // Stop the accelerometer once no acceleration or orientation listener is left. The
            // manager is kept if the orientation sensor is still in use.
            if (accelerationListeners.isEmpty() && orientationListeners.isEmpty() && sensorManager != null) {
                sensorManager?.unregisterListener(this@BaseActivity, accelerationSensor)
                accelerationSensor = null
                if(orientationSensor == null)
                    sensorManager = null
            }
        }

    /**
     * Every call fetches and registers the rotation-vector sensor, the accelerometer and the
     * magnetometer again, even when the manager already exists. Calibration offsets are not loaded
     * here.
     */
    suspend fun orientationSensorNeeded(listener: OrientationListener) =
        withContext(lockContext) {
            if (sensorManager == null)
                sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
            if (sensorManager != null) {
                orientationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
                sensorManager?.registerListener(
                    this@BaseActivity,
                    orientationSensor,
                    SensorManager.SENSOR_DELAY_UI
                )

                accelerationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                sensorManager?.registerListener(
                    this@BaseActivity,
                    accelerationSensor,
                    SensorManager.SENSOR_DELAY_UI
                )
                magneticFieldSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
                sensorManager?.registerListener(
                    this@BaseActivity,
                    magneticFieldSensor,
                    SensorManager.SENSOR_DELAY_UI
                )
            }
            if (!orientationListeners.contains(listener)) {
                orientationListeners = orientationListeners + listener
            }
        }

    suspend fun removeOrientationListener(listener: OrientationListener) =
        withContext(lockContext) {
            orientationListeners = orientationListeners - listener
            // When the last orientation listener goes, the sensors it turned on are released.
            // The accelerometer is kept while acceleration listeners remain.
            if (orientationListeners.isEmpty() && sensorManager != null) {
                sensorManager?.unregisterListener(this@BaseActivity, orientationSensor)
                orientationSensor = null
                if (accelerationListeners.isEmpty()) {
                    sensorManager?.unregisterListener(this@BaseActivity, accelerationSensor)
                    accelerationSensor = null
                }
                sensorManager?.unregisterListener(this@BaseActivity, magneticFieldSensor)
                magneticFieldSensor = null
                // orientationSensor was just set to null, so the manager is released exactly when
                // the accelerometer has been released too.
                if(orientationSensor == null && accelerationSensor == null)
                    sensorManager = null
            }
            if (orientationListeners.contains(listener)) {
                orientationListeners -= listener
            }
        }

    /**
     * Saves the current filtered value of each chosen axis as its new zero and stores it in shared
     * preferences for later sessions. For example, a resting X of 0.5 becomes the offset, and a
     * later filtered X of 0.8 then reports posX 0.3.
     */
    fun calibrateAcceleration(x: Boolean, y: Boolean, z: Boolean) {
        if (x) {
            accelerationDX = accelerationX
            SystemHelper.putSharedPrefFloat(this, "accelerationDX", accelerationDX)
        }
        if (y) {
            accelerationDY = accelerationY
            SystemHelper.putSharedPrefFloat(this, "accelerationDY", accelerationDY)
        }
        if (z) {
            accelerationDZ = accelerationZ
            SystemHelper.putSharedPrefFloat(this, "accelerationDZ", accelerationDZ)
        }
    }

    /**
     * The container's data is wrapped in JSON, or set to an empty JSON map when it is absent,
     * before navigation. Without a mosView, this method does nothing after that.
     */
    open suspend fun showNode(context: ShowNodeContext) {
        context.container?.let { c ->
            if (c.data != null) {
                c.data = JSON(c.data)
            } else
                c.data = JSON(emptyMap())
        }
        if (context.mosView != null)
            fireIntent(context, this)
    }

    /**
     * Called by fireIntent for the menuLeft and menuRight targets. By default nothing is shown.
     */
    open suspend fun showOnMenuLeft(mosView: MosView){}

    open suspend fun showOnMenuRight(mosView: MosView){}

    /**
     * Called by fireIntent when the context has no mosView. The default does nothing.
     */
    protected open fun showNoContentError(showType : ShowNodeType){

    }

    companion object {
        /**
         * Starts the intent for a result with the back-in-history request code, and skips the
         * animation when transition is false. It returns false only when starting throws; with a
         * null parent it returns true without starting anything.
         */
        fun shouldStartActivity(parent: Activity?, intent: Intent, transition: Boolean) =
            try {
                parent?.startActivityForResult(intent, BACK_IN_HISTORY_REQUEST_CODE)
                if (!transition) {
                    parent?.overridePendingTransition(0, 0)
                }
                true
            } catch (e: Exception) {
                Logger.e(e, "Error during start activity")
                false
            }

        private const val ALPHA = 0.2f
        private const val SHAKE_THRESHOLD = 1000
        const val BACK_IN_HISTORY_DATA = "remainingDepth"
        const val BACK_IN_HISTORY_DATA_ANIMATION = "animation"

        const val BACK_IN_HISTORY_REQUEST_CODE = 30524
        const val BACK_IN_HISTORY_RESULT_CODE = 29457

        /**
         * First resolves the target: replaceAll forces the view, the replace targets set showType
         * to replace, and a null target falls back. Then it either builds a MosActivity intent or
         * hands the request to a tab or menu hook. A tab hook that returns true sends the context
         * back through this method with the view target.
         */
        suspend fun fireIntent(
            context: ShowNodeContext,
            caller: Activity?,
            first: Boolean = true,
        ) {
            val parent = caller as? BaseActivity
            val mosView = context.mosView
            if (mosView == null) {
                parent?.showNoContentError(context.showType ?: ShowNodeType.show)
                return
            }
            var curTarget = context.targetView ?: mosView.target
            var showType = context.showType

            // replaceAll always opens a fresh view activity, whatever target was requested.
            if(showType == ShowNodeType.replaceAll) {
                    curTarget = TargetView.view
            }

            when(curTarget) {
                TargetView.root -> {
                    showType = ShowNodeType.replaceAll
                    curTarget = TargetView.view
                }
                // replaceCurrent leaves the target null, so the fallback below picks it:
                // fallbackTargetView, or else the active tab.
                TargetView.replaceCurrent -> {
                    showType = ShowNodeType.replace
                    curTarget = null
                }
                TargetView.replaceView -> {
                    showType = ShowNodeType.replace
                    curTarget = TargetView.view
                }
                TargetView.replaceTab0 -> {
                    showType = ShowNodeType.replace
                    curTarget =  TargetView.tab0
                }
                TargetView.replaceTab1 -> {
                    showType = ShowNodeType.replace
                    curTarget =  TargetView.tab1
                }
                TargetView.replaceTab2 -> {
                    showType = ShowNodeType.replace
                    curTarget =  TargetView.tab2
                }
                TargetView.replaceTab3 -> {
                    showType = ShowNodeType.replace
                    curTarget =  TargetView.tab3
                }
                TargetView.replaceTab4 -> {
                    showType = ShowNodeType.replace
                    curTarget =  TargetView.tab4
                }
                TargetView.replaceTabActive -> {
                    showType = ShowNodeType.replace
                    curTarget =  TargetView.tabActive
                }
                else -> {
                }
            }

            if (curTarget == null)
                curTarget = context.fallbackTargetView ?: TargetView.tabActive

            context.targetView = curTarget
            var container =  context.container

            parent?.fromError = container?.fromError == true

            val data = container?.data

            // Unless the context is marked merged, the container is replaced by a MergeContainer
            // built from the current data. The context is updated to point at it.
            if(!context.isMerged) {
                container = MergeContainer(data)
                context.container = container
            }

            val q = caller?.application
            val app = q as? Mos

            when (curTarget) {
                TargetView.view -> {
                    val newIntent = Intent(caller, MosActivity::class.java)
                    // The child is one level deeper than the caller. For example, a parent at
                    // depth 2 gives 3. replaceAll clears the task and restarts at 0.
                    var dep = (parent?.depth ?: 0) + 1
                    if (showType == ShowNodeType.replaceAll) {
                        newIntent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        dep = 0
                    }
                    if (!context.transition) {
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    }
                    try {
                        // Only an id travels in the intent; the container itself is stored in the
                        // application. If building or storing it throws, the trace is printed and
                        // the intent is sent without containerId and depth.
                        val i = IntentContainer(mosView, container,false, context.table, context.query, context.queryParams, context.template, context.staticTemplate, context.templateIsNode)
                        if (showType == ShowNodeType.replace) {
                            i.replace = true
                        }
                        newIntent.putExtra("containerId", app?.putIntentContainer(i))
                        newIntent.putExtra("depth", dep)
                    }
                    catch (e : Exception) {
                        e.printStackTrace()
                    }

                    context.intentAction?.let { intentAction ->
                        newIntent.putExtra("actionType", intentAction.action.toString())
                        newIntent.putExtra("actionParams", intentAction.parameter)
                        newIntent.putExtra("dynamicParams", intentAction.dynamicParams?.let { JSON(it).toJSONString() })
                        newIntent.putExtra(
                            "leadingDelimiter",
                            intentAction.dynamicParamsLeadingDelimiter
                        )
                        newIntent.putExtra(
                            "trailingDelimiter",
                            intentAction.dynamicParamsTrailingDelimiter
                        )
                    }
                    // The child's onCreate reads baseUrl and fullScreen back from these extras.
                    newIntent.putExtra("baseUrl", parent?.systemHelper?.baseUrl)
                    newIntent.putExtra("fullScreen", context.isFullScreen)
                    val that = caller

                    // fireIntentFinish runs on the main dispatcher, because this function may be
                    // called from the scope's pool threads.
                    withContext(Dispatchers.Main){
                        fireIntentFinish(that, newIntent, context, showType)
                    }
                }
                TargetView.tab0 -> {
                    // Tabs 0 to 4 pass their own index; tabActive passes -1. The replace flag
                    // tells the hook whether to replace the tab's content.
                    if(parent?.showNotOnTab(0, context,showType == ShowNodeType.replace) == true) {
                        context.targetView = TargetView.view
                        fireIntent(context, caller, first)
                    }
                }
                TargetView.tab1 -> {
                    if(parent?.showNotOnTab(1,context,showType == ShowNodeType.replace) == true) {
                        context.targetView = TargetView.view
                        fireIntent(context, caller, first)
                    }
                }
                TargetView.tab2 -> {
                    if(parent?.showNotOnTab(2,context, showType == ShowNodeType.replace) == true) {
                        context.targetView = TargetView.view
                        fireIntent(context, caller, first)
                    }
                }
                TargetView.tab3 -> {
                    if(parent?.showNotOnTab(3,context, showType == ShowNodeType.replace) == true) {
                        context.targetView = TargetView.view
                        fireIntent(context, caller, first)
                    }
                }
                TargetView.tab4 -> {
                    if(parent?.showNotOnTab(4,context,showType == ShowNodeType.replace) == true) {
                        context.targetView = TargetView.view
                        fireIntent(context, caller, first)
                    }
                }
                TargetView.tabActive -> {
                    if(parent?.showNotOnTab(-1,context,showType == ShowNodeType.replace) == true) {
                        context.targetView = TargetView.view
                        fireIntent(context, caller, first)
                    }
                }
                TargetView.menuLeft -> {
                    // Menu targets are handed to the caller's hooks, and nothing happens when the
                    // caller is not a BaseActivity.
                    parent?.showOnMenuLeft(mosView)
                }
                TargetView.menuRight -> {
                    parent?.showOnMenuRight(mosView)
                }
                else -> {
                }
            }
        }
    }

}
