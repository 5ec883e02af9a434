/*
 * Runs a camera scanner on Camera2. It shows a live preview on a TextureView and repeatedly takes
 * single JPEG still captures into an ImageReader. Each image goes to the subclass's checkImage;
 * the first non-null result is passed to gotValue and the activity finishes. onCreate reads the
 * intent flags, lists camera ids and wires the buttons. When the texture becomes available,
 * initCamera runs: it checks the permission, opens a camera, builds a session with the preview and
 * reader surfaces, starts the repeating preview and launches the loop scanForValue →
 * onCaptureCompleted → useImageForValue → scanForValue. The main thread and a single background
 * dispatcher share the session, camera, imageReader, paused and lightOn fields; onPause tears the
 * camera down and onResume rebuilds it.
 */
package de.syreren

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.Image
import android.media.ImageReader
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.orhanobut.logger.Logger

import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper

import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@Suppress("SpellCheckingInspection")
abstract class MLBaseActivity : AppCompatActivity(), PermissionLauncher {

    /**
     * Active capture session, null while the camera is closed; initCamera treats a non-null camera
     * plus session as already running and returns early.
     */
    internal var session: CameraCaptureSession? = null
    /**
     * Open camera device; stopCamera, restartCamera and openCamera null it before closing it, so
     * other code never reuses a closing device.
     */
    internal var camera: CameraDevice? = null

    protected var textureView: TextureView? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null

    // coroutines
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * Coroutines launched here without an explicit context run one at a time on the single pool
     * thread; onDestroy cancels the scope and closes the dispatcher.
     */
    internal val coroutineScope = CoroutineScope(dispatcher)

    // Image capture
    private var imageReader: ImageReader? = null
    private var formats: Array<String>? = null
    /**
     * Set when a still capture completes; useImageForValue does nothing while it is false, and
     * restartCamera clears it.
     */
    internal var imageReady = false

    // Torch
    private var torchButton: FloatingActionButton? = null
    /**
     * Torch state, applied both to the repeating preview request in toggleLight and to every still
     * capture in scanForValue; onPause resets it to off.
     */
    private var lightOn = false

    // Camera management
    private var manager: CameraManager? = null
    /**
     * Id of the camera last opened or chosen by switchCamera; openCamera keeps it only while it is
     * in the list for the current facing.
     */
    private var currentId: String? = null
    /**
     * JPEG output sizes of the camera last opened; null before the first openCamera, so
     * getBestSize then falls back to 1280x960.
     */
    private var sizes: List<Size>? = null
    private var backFacingCameraIds: List<String>? = null
    /**
     * Filled only when showCameraSwitch is set; otherwise it stays null, and openCamera returns
     * null for the front facing.
     */
    private var frontFacingCameraIds: List<String>? = null
    /**
     * Callback executor for SessionConfiguration on API 28 and later; shut down in onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Main-looper handler, so device state callbacks, capture callbacks and pre-28 session
     * callbacks run on the UI thread.
     */
    private val cameraHandler = Handler(Looper.getMainLooper())

    // Config
    private var showCameraSwitch = false
    protected var showOverlayView = true

    // Current state
    private val paused = AtomicBoolean(true)
    /**
     * Selects which id list openCamera, switchCamera and the switch button read; flipCamera
     * toggles it.
     */
    private var backFacing = true
    private var showTorch = true

    /**
     * Registered in onCreate because activity result launchers must be registered before the
     * activity is started; requestPermissions forwards to it.
     */
    private lateinit var permissionActivityResultLauncher: ActivityResultLauncher<Array<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ml_scanner)

        // Missing extras keep the field defaults shown above.
        showTorch = intent.getBooleanExtra("showTorch", showTorch)
        showCameraSwitch =
            intent.getBooleanExtra("showCameraSwitch", showCameraSwitch)
        showOverlayView =
            intent.getBooleanExtra("showOverlayView", showOverlayView)
        formats = intent.getStringArrayExtra("formats")

        manager = getSystemService(Context.CAMERA_SERVICE) as? CameraManager?
        manager?.also { man ->
            val ids = man.cameraIdList
            // Keeps back-facing cameras that report BACKWARD_COMPATIBLE; a camera with no
            // capability array is dropped, because the null from ?.contains is not equal to true.
            backFacingCameraIds = ids.filter {
                man.getCameraCharacteristics(it)
                    .let { chars ->
                        chars[CameraCharacteristics.LENS_FACING] == CameraMetadata.LENS_FACING_BACK && chars[CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES]?.contains(
                            CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE
                        ) == true
                    }
            }

            if (showCameraSwitch) {
                frontFacingCameraIds = ids.filter {
                    man.getCameraCharacteristics(it)
                        .let { chars ->
                            chars[CameraCharacteristics.LENS_FACING] == CameraMetadata.LENS_FACING_FRONT && chars[CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES]?.contains(
                                CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE
                            ) == true
                        }
                }
            }
        }

        // also stores the view in the field, and apply then attaches the listener to the same
        // view.
        findViewById<TextureView?>(R.id.texture_view)?.also {
            textureView = it
        }?.apply {
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {

                // Called when the SurfaceTexture is ready for use
                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    // Store the SurfaceTexture and create the preview Surface
                    surfaceTexture = surface
                    // Sizes the texture buffer and recreates the reader before the preview Surface
                    // is wrapped; no camera is open yet here, so the size is the 1280x960
                    // fallback.
                    updateBestSize()
                    this@MLBaseActivity.surface = Surface(surface)

                    // The first camera start; later starts come from onResume, restartCamera and
                    // the permission listener.
                    coroutineScope.launch(Dispatchers.Main) {
                        initCamera()
                    }
                }

                // Called when the buffer size changes (e.g., rotation)
                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                }

                // Called when the SurfaceTexture is about to be destroyed
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    // Returning false leaves releasing the SurfaceTexture to the app instead of
                    // the TextureView.
                    return false
                }

                // Called every time the Surface is updated with a new frame
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }
            }
        }

        // Clicking toggles the torch; the button is hidden when the showTorch extra is false.
        torchButton = findViewById<FloatingActionButton?>(R.id.toggle_flash)?.apply {
            setOnClickListener {
                // toggle torch
                toggleLight()
            }
            if (!showTorch) {
                visibility = View.GONE
            }
        }

        findViewById<View>(R.id.flip_camera)?.apply {
            setOnClickListener {
                flipCamera()
            }

            if (!showCameraSwitch) {
                visibility = View.GONE
            }
        }

        // Visible only when the current facing has at least two ids: with 2 back cameras, size
        // minus 1 is 1 > 0, so visible; with 1 it is 0, and a null list gives null == true, so
        // gone.
        findViewById<View>(R.id.switch_camera)?.apply {
            setOnClickListener {
                switchCamera()
            }

            // update visibility
            this.visibility = if ((if (backFacing) backFacingCameraIds else frontFacingCameraIds)?.size?.minus(
                    1
                )
                    ?.let { it > 0 } == true
            ) View.VISIBLE else View.GONE
        }

        if (!showOverlayView)
            findViewById<View?>(R.id.overlay)?.visibility = View.GONE

        findViewById<View>(R.id.back)?.apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        // An empty result map is ignored; otherwise the map goes to handlePermissionResult on the
        // background scope.
        permissionActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
                if (isGranted.isNotEmpty())
                    coroutineScope.launch {
                        handlePermissionResult(isGranted)
                    }
            }
    }

    /**
     * Chooses a size from the display, applies it to the preview buffer and replaces imageReader
     * with a JPEG reader of that size that holds at most one image at a time.
     */
    private fun updateBestSize() {
        // Get the screen size
        val point = Point()
        // Window size in pixels, for example 1080x2220 on a portrait phone.
        windowManager.defaultDisplay.getSize(point)
        val bestSize = getBestSize(point.x, point.y)
        surfaceTexture?.setDefaultBufferSize(bestSize.width, bestSize.height)
        // create the image reader for still captures
        imageReader = ImageReader.newInstance(
            bestSize.width,
            bestSize.height,
            ImageFormat.JPEG,
            1
        )
    }

    /**
     * Does nothing until the texture has produced a Surface; before that, the surface callback
     * starts the camera instead.
     */
    private fun startCamera() {
        if (surface != null) {
            coroutineScope.launch {
                if (imageReader != null) {
                    initCamera()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared before startCamera so that the scan loop started by initCamera is not stopped at
        // its first paused check.
        paused.set(false)

        // ensure we have camera
        startCamera()
    }

    /**
     * Each field is nulled before close, and exceptions from close are swallowed, so a failing
     * close does not block the other one.
     */
    private fun stopCamera() {
        try {
            val temp = session
            session = null
            temp?.close()
        } catch (ex: Exception) {
        }
        try {
            val temp = camera
            camera = null
            temp?.close()
        } catch (ex: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Set first so that any scanForValue queued on the background thread returns instead of
        // capturing.
        paused.set(true)

        stopCamera()

        // Closing the camera turns the torch off, so the button colours are reset to the off state
        // to match.
        lightOn = false
        torchButton?.imageTintList =
            ColorStateList.valueOf(getColor(R.color.scanner_fab_fg))
        torchButton?.backgroundTintList =
            ColorStateList.valueOf(getColor(R.color.scanner_fab_bg))
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            imageReader?.close()
        } catch (ex: Exception) {
        }
        imageReader = null
        // Stops pending scan coroutines, then frees the dispatcher's thread; the session executor
        // is shut down last.
        coroutineScope.cancel()
        dispatcher.close()
        executor.shutdown()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Reports a cancel result to the caller before the default back handling closes the
        // activity.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Largest available output size that fits within the given dimensions
     */
    private fun getBestSize(width: Int, height: Int): Size {
        // Compares short side with short side and long side with long side, so orientation does
        // not matter. Display 1080x2220: 1920x1080 fits (1080≤1080, 1920≤2220), 4000x3000 does
        // not, and the largest fitting area wins. If nothing fits, the result is 1280x960.
        sizes ?: return Size(1280, 960)
        val min = min(width, height)
        val max = max(width, height)
        return sizes!!.filter {
            min(it.width, it.height) <= min && max(it.width, it.height) <= max
        }.maxByOrNull {
            it.width * it.height
        } ?: Size(1280, 960)
    }

    /**
     * Receives the first non-null result of checkImage, just before finish is called.
     */
    protected abstract fun gotValue(value: String)

    internal suspend fun initCamera() {
        // Camera fields are read on Main because they are also written there; this returns early
        // when a camera and session are already set up.
        if (withContext(Dispatchers.Main) { camera != null && session != null })
            return
        val surface = surface ?: return
        // Without the permission, a weak reference to the listener field is registered and the
        // request is shown; when the listener sees a grant, it calls initCamera again.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            SystemHelper.registerPermissionRequestCallback(
                MosPermissions.CAMERA,
                WeakReference(listener)
            )
            PermissionHelper.askForPermission(
                this,
                arrayOf(MosPermissions.CAMERA),
                getString(R.string.cameraPermissionQuestion)
            )
            return
        }
        // A failed open leaves everything closed and stops here without retrying.
        val device = openCamera() ?: return

        withContext(Dispatchers.Main) {
            camera = device
        }

        // The reader surface must be part of the session, or the still captures in scanForValue
        // could not target it.
        val temp = mutableListOf(surface)
        imageReader?.let {
            temp.add(it.surface)
        }

        try {
            // If creation throws or reports configure failure, no preview or scan is started.
            session = withContext(Dispatchers.Main) {
                getCaptureSession(device, temp)
            }
        } catch (ex: Exception) {
            Logger.e(ex, "Could not get session")
            return
        }
        if (session == null) {
            return
        }
        // setup camera request
        try {
            // The preview targets only the texture surface, so the reader receives frames only
            // from explicit still captures.
            val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                .apply {
                    addTarget(surface)
                }
            session?.setRepeatingRequest(request.build(), null, cameraHandler)

            // start scanning
            coroutineScope.launch {
                scanForValue()
            }
        } catch (ex: Exception) {
            Logger.e(ex, "Could not get session")
        }
    }

    /**
     * Issues exactly one still capture per call; the loop continues only through
     * onCaptureCompleted and useImageForValue.
     */
    internal suspend fun scanForValue() {
        // Stops the loop after onPause; onResume starts a new loop through startCamera and
        // initCamera.
        if (paused.get())
            return
        val re = imageReader ?: return
        val cam = withContext(Dispatchers.Main) { camera } ?: return
        try {
            // Each capture uses auto control and continuous-picture autofocus, and carries the
            // torch flag so the torch stays as the user set it during the shot.
            val builder = (cam.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE) ?: return)
                .apply {
                    set(
                        CaptureRequest.CONTROL_MODE,
                        CameraMetadata.CONTROL_MODE_AUTO
                    )
                    set(
                        CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    )
                    set(CaptureRequest.FLASH_MODE, if (lightOn) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF)
                    addTarget(re.surface)
                }
            // Completion arrives on the main handler and only marks the image as ready; reading
            // and decoding move to the background scope.
            session?.capture(builder.build(), object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    imageReady = true
                    coroutineScope.launch {
                        useImageForValue()
                    }
                }
            }, cameraHandler)
        } catch (ex: Throwable) {
            // Any capture error closes and reopens the camera on Main, and initCamera then starts
            // a fresh loop.
            Logger.e(ex, "Error during scan for Barcode")
            withContext(Dispatchers.Main) {
                restartCamera()
            }
        }
    }

    /**
     * Pulls the captured image, lets the subclass decode it, and either finishes the activity or
     * starts the next capture.
     */
    internal suspend fun useImageForValue() {
        if (!imageReady)
            return
        var image: Image? = null
        try {
            image = imageReader?.acquireNextImage()
        } catch (ex: Exception) {
            Logger.e(ex, "Error getting next image")
            return
        }
        // No image available yet: wait MIN_WAIT milliseconds, then take a new capture.
        if (image == null) {
            coroutineScope.launch {
                delay(MIN_WAIT)
                scanForValue()
            }
            return
        }
        try {
            // A non-null decode result is delivered and the activity finishes; the return skips
            // scheduling another capture.
            checkImage(image)?.let {
                gotValue(it)
                finish()
                return
            }
            // Nothing decoded: the next capture starts right away.
            coroutineScope.launch {
                scanForValue()
            }
        } catch (ex: Throwable) {
            // On an exception, the image is closed and the error is logged; no further capture is
            // scheduled from this path.
            image.close()
            Logger.e(ex, "Error during scan")
        }
    }

    /**
     * Decodes one captured image and returns the found value, or null when it finds none.
     */
    protected abstract suspend fun checkImage(image: Image): String?

    private suspend fun openCamera(): CameraDevice? {
        // Any previous device is closed first, so only one camera is open at a time.
        val oldCamera = camera
        camera = null
        oldCamera?.close()

        val man = manager ?: return null

        // Back ids ["0","2"]: currentId "2" is kept. A currentId of "1" or null is not in the
        // list, so the first id unequal to it is chosen, "0". An empty or null list returns null.
        val possibleIds = if (backFacing) backFacingCameraIds else frontFacingCameraIds

        val cameraId = possibleIds?.let { ids ->
            if (currentId != null && ids.firstOrNull { it == currentId } != null) {
                currentId!!
            } else
                ids.firstOrNull { it != currentId } ?: ids.firstOrNull()
        } ?: return null

        currentId = cameraId

        val characteristics = man.getCameraCharacteristics(cameraId)
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        // Sizes are read for the chosen camera, and updateBestSize then resizes the buffer and
        // recreates the reader on Main before the session is built.
        sizes = map?.getOutputSizes(ImageFormat.JPEG)?.toList()

        withContext(Dispatchers.Main) {
            updateBestSize()
        }

        // Turns the open callbacks into one result; the flag makes sure the continuation resumes
        // only once, even if onDisconnected or onError follows onOpened.
        return suspendCancellableCoroutine<CameraDevice?> { continuation ->
            val resumed = Ref.BooleanRef()

            try {
                man.openCamera(cameraId, object : CameraDevice.StateCallback() {
                    override fun onOpened(camera: CameraDevice) {
                        if (!resumed.element) {
                            resumed.element = true
                            continuation.resume(camera)
                        }
                    }

                    override fun onDisconnected(camera: CameraDevice) {
                        if (!resumed.element) {
                            resumed.element = true
                            continuation.resume(null)
                        }
                    }

                    override fun onError(camera: CameraDevice, error: Int) {
                        if (!resumed.element) {
                            resumed.element = true
                            continuation.resume(null)
                        }
                    }
                }, cameraHandler)
            } catch (er: Throwable) {
                Logger.e(er, "Error opening camera")
                if (!resumed.element) {
                    resumed.element = true
                    continuation.resume(null)
                }
            }
        }
    }

    /**
     * Waits for session configuration: the configured session on success, null on failure, and
     * compareAndSet resumes only once. Invalid surfaces are filtered out. API 28 and later uses
     * SessionConfiguration with the executor; older versions use the handler overload.
     */
    internal suspend fun getCaptureSession(
        camera: CameraDevice,
        list: List<Surface>
    ): CameraCaptureSession? {
        return suspendCoroutine { continuation ->
            val resumed = AtomicBoolean(false)
            val callback = object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    if (resumed.compareAndSet(false, true))
                        continuation.resume(session)
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    if (resumed.compareAndSet(false, true))
                        continuation.resume(null)
                }
            }
            if (Build.VERSION.SDK_INT >= 28)
                camera.createCaptureSession(
                    SessionConfiguration(
                        SessionConfiguration.SESSION_REGULAR,
                        list
                            .filter { it.isValid }
                            .map { OutputConfiguration(it) },
                        executor,
                        callback
                    )
                )
            else
                camera.createCaptureSession(
                    list.filter { it.isValid },
                    callback,
                    cameraHandler
                )
        }
    }

    /**
     * Needs an open camera and surface. Swapping the foreground and background tints shows the
     * button inverted while the torch is on. The repeating preview is then replaced with one
     * carrying the new flash mode.
     */
    private fun toggleLight() {
        val cam = camera ?: return
        val surf = surface ?: return
        lightOn = !lightOn
        torchButton?.imageTintList =
            ColorStateList.valueOf(getColor(if (lightOn) R.color.scanner_fab_bg else R.color.scanner_fab_fg))
        torchButton?.backgroundTintList =
            ColorStateList.valueOf(getColor(if (lightOn) R.color.scanner_fab_fg else R.color.scanner_fab_bg))
        val request = cam.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
            addTarget(surf)
            set(
                CaptureRequest.FLASH_MODE,
                if (lightOn) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
            )
        }
        session?.stopRepeating()
        session?.setRepeatingRequest(request.build(), null, cameraHandler)
    }

    /**
     * Clears the ready flag and closes the session before the camera, then reopens on Main; with
     * both fields null, initCamera runs its full setup.
     */
    private fun restartCamera() {
        imageReady = false
        val oldSession = session
        session = null
        oldSession?.close()
        val oldCamera = camera
        camera = null
        oldCamera?.close()

        coroutineScope.launch(Dispatchers.Main) {
            initCamera()
        }
    }

    /**
     * Switches facing, recomputes the switch button's visibility for the new list, and reopens;
     * openCamera then picks the new list's first id unless currentId is also in it.
     */
    private fun flipCamera() {
        backFacing = !backFacing

        findViewById<View?>(R.id.switch_camera)?.apply {
            // update visibility
            this.visibility =
                if ((if (backFacing) backFacingCameraIds else frontFacingCameraIds)?.size?.minus(1)
                        ?.let { it > 0 } == true
                )
                    View.VISIBLE
                else
                    View.GONE
        }

        restartCamera()
    }

    /**
     * Moves to the next id and wraps around. Ids ["0","2","3"]: current "2" (index 1 < 2) goes to
     * "3"; current "3" (index 2) gives null, so "0". A current id that is null or not in the list
     * goes to the first id.
     */
    private fun switchCamera() {
        val ids = (if (backFacing) backFacingCameraIds else frontFacingCameraIds) ?: return

        currentId.let { id ->
            // check currentId valid
            id != null && ids.contains(id)
        }.takeIf { it }?.also {
            currentId = (ids.indexOf(currentId).let { index ->
                if (index < ids.size - 1) ids[index + 1] else null
            } ?: ids.firstOrNull())
        } ?: let {
            currentId = ids.firstOrNull()
        }
        restartCamera()
    }

    /**
     * Called with the camera permission result; only a single granted entry restarts initCamera on
     * Main, and anything else leaves the camera closed.
     */
    private val listener: (permissions: Array<out String>, grantResults: IntArray) -> Unit =
        { permissions, grantResults ->
            if (grantResults.size == 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                coroutineScope.launch(Dispatchers.Main) {
                    initCamera()
                }
            }
        }

    /**
     * Shows the system permission dialog through the launcher; its result reaches the callback
     * registered in onCreate.
     */
    override fun requestPermissions(permissions: Array<String>) {
        permissionActivityResultLauncher.launch(permissions)
    }

    companion object {
        /**
         * Delay in milliseconds before retrying a capture when the reader had no image.
         */
        const val MIN_WAIT = 100L
    }
}
