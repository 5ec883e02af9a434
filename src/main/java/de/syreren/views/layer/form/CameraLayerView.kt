/*
 * Shows a live back-camera preview inside a form layer, saves a still picture to app storage and
 * offers it as the layer's upload file. Construction picks a back-facing, backward-compatible
 * camera and its JPEG output sizes. The TextureView from innerView creates the preview surface and
 * an ImageReader, then launches initCamera, which checks permission, opens the camera, builds a
 * session on both surfaces and starts a repeating preview. A "takeImage" action installs the
 * reader listener and sends one capture to the reader; the listener decodes the bytes and
 * saveImage writes the file, sets uri and file for getFiles and fires the success or error event.
 * Camera, session, surface and reader are shared between main-looper callbacks and coroutines, and
 * inInit keeps two initialisations from overlapping.
 */
package de.syreren.views.layer.form

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.ImageReader
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.webkit.MimeTypeMap

import com.orhanobut.logger.Logger

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.layers.subLayer.form.FormLayer
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class CameraLayerView(context: LayerContext, layer: FormLayer) : FormLayerView(context, layer) {

    /**
     * Set together with file in saveImage; getFiles reports the picture only when both are
     * non-null.
     */
    private var uri: Uri? = null
    private var file: File? = null
    /**
     * Only a weak reference; the strong one is strongSurface inside the TextureView listener,
     * which keeps the Surface reachable while that listener exists.
     */
    private var surface: WeakReference<Surface>? = null
    /**
     * Created with room for one image at the preview size; its surface is a second session target,
     * so takeImage can capture to it without building a new session.
     */
    private var imageReader: ImageReader? = null
    private var session: CameraCaptureSession? = null
    private var camera: CameraDevice? = null
    private val manager = context.activity.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
    private val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * Main-looper handler, so camera state callbacks, repeating and single captures and
     * image-available callbacks run on the main thread.
     */
    private val cameraHandler = Handler(Looper.getMainLooper())
    private val cameraId: String?
    private val sizes: List<Size>?
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * True from initCamera's compareAndSet until its finally block, so a second caller (surface
     * callback, onResume, permission listener, layer action) returns instead of opening the camera
     * again.
     */
    private val inInit = AtomicBoolean(false)
    private val internalInitJob: Deferred<Unit>?
    private val listener: (Array<out String>, IntArray) -> Unit = { _, result ->
        if (result.isNotEmpty() && result[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission result callback: initCamera is retried only when the first result is
            // granted. The field keeps the lambda alive, because the helper is handed only a
            // WeakReference to it.
            activity.get()?.coroutineScope?.launch {
                initCamera()
            }
        }
    }

    /**
     * Null when no activity or coroutine scope existed at construction time.
     */
    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    init {
        val mosActivity = activity.get()
        val coroutineScope = mosActivity?.coroutineScope
        // Base init, afterInit and checkData run asynchronously in the activity scope, while the
        // camera lookup below runs synchronously in the constructor.
        internalInitJob =
            if (mosActivity != null && coroutineScope != null) coroutineScope.async {
                super.init(layer)
                afterInit(layer)
                checkData(context)
            } else null

        // Pick the first back-facing camera with backward-compatible capabilities
        var id: String? = null
        manager?.cameraIdList?.forEach {
            // return@forEach only skips one element, acting as continue; once id is set, every
            // later camera id is passed over.
            if (id != null) return@forEach
            val characteristics = manager.getCameraCharacteristics(it)
            characteristics[CameraCharacteristics.LENS_FACING]?.let { facing ->
                if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    // A back camera without a capability list, or without BACKWARD_COMPATIBLE in
                    // it, is skipped.
                    characteristics
                        .get<IntArray?>(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                        ?.let { caps ->
                            if (caps.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)) {
                                id = it
                                return@forEach
                            }
                        }
                }
            }
        }

        cameraId = id
        // Null when no suitable camera was found; getBestSize then falls back to 1280x960.
        sizes = id?.let {
            manager?.getCameraCharacteristics(it)
                ?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?.getOutputSizes(ImageFormat.JPEG)?.toList()
        }

    }

    /**
     * Returns the saved picture under formDataKey, or "files" when none is set; with no picture
     * yet, the base class decides.
     */
    override suspend fun getFiles(): Map<String, List<FormFile>> {
        return file?.let { file ->
            uri?.let { uri ->
                val mime = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                    activity.get()?.contentResolver?.getType(uri)
                } else {
                    // URIs from saveImage use the file scheme, so the type comes from the file
                    // name's extension.
                    val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                }

                val key = formDataKey ?: "files"
                mapOf(key to listOf(FormFile(file.name, mime, file, null, uri)))
            }
        } ?: super.getFiles()
    }

    override val innerView: View
        get() {
            // Without an activity an empty View is returned and no preview is ever started.
            val mosActivity = activity.get() ?:
            return View(activity.get() as Context?)

            return TextureView(mosActivity).also {
                it.surfaceTextureListener = object: TextureView.SurfaceTextureListener {

                    // Strong counterpart to the view's weak surface field.
                    var strongSurface: Surface? = null

                    override fun onSurfaceTextureAvailable(
                        surface: SurfaceTexture,
                        width: Int,
                        height: Int
                    ) {
                        // The buffer size must match the reader's size below, so both use the same
                        // getBestSize result.
                        val size = getBestSize(width, height)
                        surface.setDefaultBufferSize(size.width, size.height)
                        val newSurface = Surface(surface)
                        strongSurface = newSurface
                        this@CameraLayerView.surface = WeakReference(newSurface)

                        // Replaced each time the texture becomes available, and created before
                        // initCamera runs so it is included in the session targets.
                        this@CameraLayerView.imageReader =
                            ImageReader.newInstance(size.width, size.height, ImageFormat.JPEG, 1)

                        // Launched only after surface and reader exist; initCamera returns at once
                        // while the surface is missing.
                        mosActivity.coroutineScope.launch {
                            initCamera()
                        }
                    }

                    override fun onSurfaceTextureSizeChanged(
                        surface: SurfaceTexture,
                        width: Int,
                        height: Int
                    ) {
                    }

                    // Returning false tells TextureView not to release the SurfaceTexture itself;
                    // the camera keeps running here.
                    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                        return false
                    }

                    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                    }
                }
            }
        }

    /**
     * Keeps JPEG sizes that fit the view with short side against short side and long side against
     * long side, then takes the largest area. Example: a 1080x1920 view with sizes 4000x3000,
     * 1920x1080 and 1280x720 drops 4000x3000 (3000 > 1080) and picks 1920x1080 (area 2073600). If
     * nothing fits, or sizes is null, the result is 1280x960.
     */
    private fun getBestSize(width: Int, height: Int): Size {
        return sizes?.filter {
            min(it.width, it.height) <= min(width, height) && max(it.width, it.height) <= max(
                width,
                height
            )
        }?.maxByOrNull { it.width * it.height } ?: Size(1280, 960)
    }

    internal suspend fun initCamera() {
        // Both must exist to count as running; after onPause camera is null, so re-initialisation
        // goes ahead.
        if (camera != null && session != null) return
        val mosActivity = activity.get() ?: run {
            inInit.set(false)
            return
        }
        val surfaceWeak = surface ?: run {
            inInit.set(false)
            return
        }
        val surface = surfaceWeak.get() ?: run {
            inInit.set(false)
            return
        }
        // Claims initialisation; a caller that loses the race returns without waiting.
        if (!inInit.compareAndSet(false, true)) return

        // Without permission the listener is registered and the user is asked; on a grant the
        // listener calls initCamera again. inInit is released so that retry can claim it.
        if (mosActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            SystemHelper.registerPermissionRequestCallback(
                MosPermissions.CAMERA,
                WeakReference(listener)
            )
            PermissionHelper.askForPermission(
                mosActivity as PermissionLauncher,
                arrayOf(MosPermissions.CAMERA),
                mosActivity.getString(R.string.cameraPermissionQuestion)
            )
            inInit.set(false)
            return
        }

        // Stored before the session is built, so a failed session still leaves camera set and
        // takeImage can run against it.
        val camera = (openCamera() ?: run {
            inInit.set(false)
            return
        }).also { this.camera = it }

        // Preview surface plus reader surface, so a later capture to the reader uses this same
        // session.
        val targets = arrayListOf<Surface>(surface)

        imageReader?.let { targets += it.surface }

        try {
            // A null session returns early; finally still clears inInit.
            session = (getCaptureSession(camera, targets) ?: return)

            // The repeating request targets only the preview surface, so the reader receives
            // frames only from takeImage.
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            builder.addTarget(surface)
            session?.setRepeatingRequest(builder.build(), null, cameraHandler)
        } catch (e: Exception) {
            // Exceptions from session setup or from the preview request end up here.
            Logger.e(e, "Could not get session")
        } finally {
            inInit.set(false)
        }
    }

    /**
     * Suspends until onOpened or onError; the resumed flag lets the continuation resume at most
     * once. Null is also returned when there is no manager or no camera id.
     */
    private suspend fun openCamera(): CameraDevice? {
        val manager = manager ?: return null
        val cameraId = cameraId ?: return null
        return suspendCancellableCoroutine { cont ->
            val resumed = AtomicBoolean(false)
            manager.openCamera(cameraId, object: CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    if (resumed.compareAndSet(false, true))
                        cont.resume(camera)
                }

                // Neither resumes the continuation nor closes the device.
                override fun onDisconnected(camera: CameraDevice) {
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    Logger.e("Error opening camera")
                    if (resumed.compareAndSet(false, true))
                        cont.resume(null)
                }
            }, cameraHandler)
        }
    }

    /**
     * Resumes with the session on onConfigured or with null on failure. From API 28 the callbacks
     * run on executor's single thread; before that they run on cameraHandler.
     */
    private suspend fun getCaptureSession(camera: CameraDevice, targets: List<Surface>): CameraCaptureSession? {
        return suspendCoroutine { cont ->
            val resumed = AtomicBoolean(false)
            val callback = object : CameraCaptureSession.StateCallback() {
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    Logger.e("Error getting session")
                    if (resumed.compareAndSet(false, true))
                        cont.resume(null)
                }

                override fun onConfigured(session: CameraCaptureSession) {
                    if (resumed.compareAndSet(false, true))
                        cont.resume(session)
                }
            }

            // Das hier ist eigentlich ein deprecated Constructor, aber auf älteren Geräten nicht
            // vorhanden
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Released surfaces are dropped on both paths, so the session may end up with
                // fewer targets than requested.
                val configs = targets.filter { it.isValid }.map { OutputConfiguration(it) }
                val sessionConfig = SessionConfiguration(
                    SessionConfiguration.SESSION_REGULAR,
                    configs,
                    executor,
                    callback
                )
                camera.createCaptureSession(sessionConfig)
            } else {
                camera.createCaptureSession(targets.filter { it.isValid },
                    callback,
                    cameraHandler
                )
            }
        }
    }

    /**
     * abortCaptures discards captures in flight; the reset action restarts the repeating preview
     * after the same abort. Nothing happens without a camera or a reader.
     */
    private fun takeImage() {
        session?.abortCaptures()
        val camera = camera ?: return
        val imageReader = imageReader ?: return
        // A single capture aimed only at the reader; the picture arrives through the listener set
        // in setImageReaderListener.
        val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        builder.addTarget(imageReader.surface)
        session?.capture(builder.build(), null, cameraHandler)
    }

    /**
     * Writes to filesDir/camera, naming the file IMG_ followed by the yyyyMMdd_HHmmss timestamp.
     * Two pictures in the same second collide: createNewFile returns false and the error event
     * fires.
     */
    internal suspend fun saveImage(params: JSON?, image: Bitmap) {
        val mosActivity = activity.get() ?:
        return

        try {
            // Image Verzeichnis checken und ggf. anlegen
            val mediaDir = File(mosActivity.filesDir, "camera")
            if (mediaDir.exists() || mediaDir.mkdirs()) {
                val timeStamp = dateFormat.format(Date())
                // Datei anlegen
                val outputFile = withContext(Dispatchers.IO) {
                    File(mediaDir.path + File.separator + "IMG_$timeStamp.jpg").also {
                        // Marks the file for deletion when the VM exits normally.
                        it.deleteOnExit()
                        if (!it.createNewFile()) {
                            Logger.e("Cannot create image file")
                            fireEvent(params?.getString("error"))
                            // Null makes the later let block skip the data and state updates.
                            return@withContext null
                        }
                        // Output Stream öffnen und Image speichern
                        val outputStream = FileOutputStream(it)

                        image.compress(Bitmap.CompressFormat.PNG, 90, outputStream)

                        // Any exception before close propagates to the catch blocks below, which
                        // fire the error event.
                        outputStream.flush()
                        outputStream.close()
                    }
                }

                outputFile?.let {
                    // The stored path is written asynchronously, while uri and file are set at once
                    // so getFiles can see the new file.
                    mosActivity.coroutineScope.launch {
                        // Runs as its own coroutine, so putData may finish after the success event
                        // fires.
                        putData(it.absolutePath)
                    }
                    // Replaces any earlier picture reference; the earlier file stays in the
                    // directory.
                    uri = Uri.fromFile(it)
                    file = it
                    fireEvent(params?.getString("success"))
                }
            } else {
                Logger.e("Cannot create image directory")
                fireEvent(params?.getString("error"))
            }
        } catch (e: FileNotFoundException) {
            // Caught before IOException because it is a subclass; with the order reversed this
            // branch would never be reached.
            Logger.e(e, "File not found")
            fireEvent(params?.getString("error"))
        } catch (e: IOException) {
            Logger.e(e, "Error accessing file")
            fireEvent(params?.getString("error"))
        } catch (e: Exception) {
            Logger.e(e, "Error taking image")
            fireEvent(params?.getString("error"))
        }
    }

    /**
     * A null event name, such as a missing "success" or "error" param, does nothing. The event
     * runs in the application's eventsScope, and the tables it touched are then passed to the
     * database listeners.
     */
    fun fireEvent(event: String?) {
        val mosActivity = activity.get() ?: return
        event?.let {
            (mosActivity.application as? Mos)?.let {
                it.eventsScope?.launch {
                    val result = AFEventManager.fireEvent(
                        event,
                        mosActivity,
                        lifecycleOwner.get(),
                        mosView,
                        mosView.events,
                        mosActivity.getMosViewInstance()
                    )
                    AFEventHandling.informDatabaseListeners(
                        mosActivity.application as? Mos,
                        result.affectedTables,
                    )
                }
            }
        }
    }

    /**
     * Replaced on every takeImage so the events fired come from the latest action's params. Plane
     * 0 is copied whole and decoded into a Bitmap, and saving runs in the activity scope.
     */
    private fun setImageReaderListener(params: JSON?) {
        imageReader?.let {
            it.setOnImageAvailableListener({ reader ->
                val image = reader.acquireLatestImage()
                image?.let {
                    val buffer = it.planes[0].buffer
                    val bytes = ByteArray(buffer.capacity())
                    buffer.get(bytes)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    activity.get()?.coroutineScope?.launch {
                        saveImage(params, bitmap)
                    }
                }
                // Closing right after the copy matters: with room for one image, an unclosed image
                // would stop the reader from delivering the next one.
                image?.close()
            }, cameraHandler)
        }
    }

    /**
     * Each entry names its type under "type" or "action"; types other than the two below are
     * ignored here. The base class then handles the whole parameter.
     */
    override suspend fun layerAction(parameter: JSON) {
        for (action in parameter.toListJSON()) {
            val type = action.getString("type") ?: action.getString("action")

            val params = action.getJSON("params")

            when (type) {
                "takeImage" -> {
                    setImageReaderListener(params)
                    // Without a camera this only initialises, and no picture is taken until
                    // another takeImage arrives.
                    if (camera != null)
                        takeImage()
                    else
                        initCamera()
                }

                "reset" -> {
                    // Restarts the preview when camera and surface exist; otherwise falls back to
                    // initialisation.
                    val c = camera
                    val s = surface?.get()
                    if (c != null && s != null) {
                        try {
                            session?.abortCaptures()
                            val builder = c.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                            builder.addTarget(s)
                            session?.setRepeatingRequest(builder.build(), null, cameraHandler)
                        } catch (e: Exception) {
                            Logger.e(e, "Could not reset camera")
                        }
                    } else {
                        initCamera()
                    }
                }
            }
        }
        super.layerAction(parameter)
    }

    override suspend fun onResume() {
        super.onResume()
        // onPause clears camera, so this check reopens it after a pause.
        if (camera == null)
            initCamera()
    }

    override suspend fun onPause() {
        super.onPause()
        try {
            // The session reference is kept, but initCamera builds a new one because camera is
            // null.
            camera?.close()
            camera = null
        } catch (e: Exception) {
            Logger.e(e, "Error pausing Camera")
        }
    }

    override suspend fun onDestroy() {
        super.onDestroy()
        try {
            // Session, reader and camera are closed, while the preview Surface is left to the
            // TextureView.
            session?.close()
            imageReader?.close()
            camera?.close()
            camera = null
        } catch (e: Exception) {
            Logger.e(e, "Error closing Camera")
        }
    }
}
