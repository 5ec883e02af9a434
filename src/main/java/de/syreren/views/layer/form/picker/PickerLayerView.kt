/*
 * Holds the files a user picks for a form field and turns them into form uploads, with optional
 * video preview images. Picks arrive through addFileInfo, which stores each one under its uid in
 * fileInfos and keeps the insertion order in uids. Each InsertLayerView that called getFileInfo is
 * told about every later change, and the delete actions it renders come back through layerAction.
 * The init job must finish before the settings from the layer apply. getLayer chooses the concrete
 * subclass from the layer's media types.
 */
package de.syreren.views.layer.form.picker

import android.content.ContentResolver
import android.content.Intent
import androidx.appcompat.view.ContextThemeWrapper
import android.app.AlertDialog
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.layers.Action
import de.syreren.layers.Layer
import de.syreren.layers.enums.MediaType
import de.syreren.layers.subLayer.form.PickerLayer
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.InsertLayerView
import de.syreren.views.layer.form.FormLayerView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class PickerLayerView(context: LayerContext, layer: PickerLayer) : FormLayerView(context, layer) {

    /**
     * When false, every new pick replaces the previous one, and the file name and type are also
     * copied into the form data.
     */
    var allowsMultipleSelection = false
        private set
    internal var allowCapture = true
    var fileNameKey: String? = null
        private set
    var fileTypeKey: String? = null
        private set
    var fileDataKey: String? = null
        private set
    private var onPicked: String? = null
    private var onPickedMediaType: String? = null

    internal var enableCrop: Boolean = true
    internal var maxDimension: Int = 0
    internal var desiredWidth: Int = 0
    internal var desiredHeight: Int = 0
    internal var quality: String = ""
    /**
     * Keyed by FileInfo.uid; uids holds the same keys in pick order, and both must be changed
     * together.
     */
    internal var fileInfos = mutableMapOf<String, FileInfo>()
    internal var uids = mutableListOf<String>()
    private var previewKey: String? = null
    internal var mimeType = "*/*"

    /**
     * Returns an empty map when the activity is gone. Otherwise every stored file is grouped under
     * formDataKey, or "files" when that is unset.
     */
    override suspend fun getFiles(): Map<String, List<FormFile>> {
        val act = activity.get() as MosActivity? ?: return emptyMap()
        val files = mutableMapOf<String, List<FormFile>>()
        this.fileInfos.values.forEach { fileInfo ->
            var file: File? = fileInfo.getFile()
            // A display URI's path takes precedence over the stored file, so the upload uses the
            // file that is shown.
            if (fileInfo.displayUri != null) {
                fileInfo.displayUri?.path?.let {
                    file = File(it)
                }
            }
            val uri = fileInfo.uri
            // Content URIs take their MIME type from the content resolver; any other URI gets it
            // from its extension, so "x/clip.mp4" gives the type for "mp4".
            var contentType: String? = when {
                uri != null && uri.scheme == ContentResolver.SCHEME_CONTENT -> {
                    val cr = act.contentResolver
                    cr.getType(uri)
                }
                else -> {
                    val mime = MimeTypeMap.getSingleton()
                    mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
                }
            }
            val formFile = FormFile(fileInfo.name, contentType, file, fileInfo.getFileDescriptor(act), fileInfo.uri)
            val key = formDataKey ?: "files"
            var list = files[key]
            if (list == null) {
                list = listOf()
            }
            files[key] = list.plus(formFile)
            val formData = getFormData()
            // formData.put takes the value first and the key second, so the name is stored under
            // fileNameKey.
            if (!allowsMultipleSelection) {
                fileNameKey?.let {
                    formData.put(fileInfo.name as Any, it)
                }
            }
            if (!allowsMultipleSelection) {
                fileTypeKey?.let {
                    if (contentType != null) {
                        formData.put(contentType, it)
                    }
                }
            }
            // Previews are made only for video pickers, or multiple pickers that include video,
            // and only when previewKey is set.
            if (file != null && file.path != null && previewKey != null && (this is VideoPickerLayer || (this as? MultiplePickerLayer)?.videoPickerVar != null)) {
                try {
                val thumb = withContext(Dispatchers.IO) {
                    // From Android Q the thumbnail is requested at 640x480; older versions use the
                    // MINI_KIND size.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ThumbnailUtils.createVideoThumbnail(file, android.util.Size(640, 480), null)
                    } else {
                        @Suppress("DEPRECATION")
                        ThumbnailUtils.createVideoThumbnail(file.path, MediaStore.Video.Thumbnails.MINI_KIND)
                    }
                }
                // A video "clip.mp4" gives "clip-thumbnail.png" in the app's files directory.
                val thumbFile = File(act.filesDir, "${file.nameWithoutExtension}-thumbnail.png")
                    var creationSuccess = withContext(Dispatchers.IO) {
                        thumbFile.createNewFile() || thumbFile.isFile
                    }
                    // A thumbnail file left by an earlier call, or by another video of the same
                    // base name, is written over, so each video gets its preview entry.
                    if (creationSuccess) {
                        val bos = ByteArrayOutputStream()
                        // A null thumbnail writes an empty PNG file rather than skipping the
                        // preview.
                        thumb?.compress(Bitmap.CompressFormat.PNG, 0, bos)
                        withContext(Dispatchers.IO) {
                            FileOutputStream(thumbFile).use { it.write(bos.toByteArray()) }
                        }
                        // The authority is the package name plus ".fileprovider", which must match
                        // the provider declared for the app.
                        val uri = FileProvider.getUriForFile(
                            act,
                            act.applicationContext.packageName + ".fileprovider", thumbFile
                        )
                        // Reassigned only after the file-type form entry above has been written,
                        // so that entry keeps the video's type.
                        contentType = "image/png"
                        val formFile = FormFile(thumbFile.name, contentType, thumbFile, null, uri)
                        val key = previewKey ?: "preview"
                        var list = files[key]
                        if (list == null) {
                            list = listOf()
                        }
                        files[key] = list.plus(formFile)

                    }
                } catch (e: Exception) {
                    Logger.e(e, "Error creating thumbnail")
                }
            }
        }
        return files
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // The same layer means nothing changed; a new PickerLayer re-applies all picker settings.
        if (layer == this.layer) {
            return
        }
        super.update(context, layer)
        if (layer is PickerLayer) {
            this.init(layer)
        }
    }

    /**
     * Views that render the picked files; filled by getFileInfo and notified after every change.
     */
    internal val insertLayerViews: MutableList<InsertLayerView> = mutableListOf()

    // Runs the base initialization, waits for the base init job, then applies the picker settings
    private val internalInitJob = (activity.get() as MosActivity?)?.coroutineScope?.async {
        super.init(layer)
        baseInitJob?.await()
        this@PickerLayerView.init(layer)
    }

    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    private fun init(layer: PickerLayer) {
        allowsMultipleSelection = layer.allowsMultipleSelection ?: false
        allowCapture = layer.allowCapture ?: true
        previewKey = layer.previewKey
        enableCrop = layer.enableCrop ?: true
        maxDimension = layer.maxDimension ?: 0
        desiredWidth = layer.desiredWidth ?: 0
        desiredHeight = layer.desiredHeight ?: 0
        quality = layer.quality ?: ""
        fileNameKey = layer.fileNameKey
        fileTypeKey = layer.fileTypeKey
        fileDataKey = layer.fileDataKey
        onPicked = layer.onPicked
        onPickedMediaType = layer.onPickedMediaType
        mimeType = layer.mimeType ?: "*/*"
        // Registers this view with the application's form files, so its uploads are found for the
        // form.
        this.form?.let { form ->
            val application = (activity.get() as MosActivity?)?.application as? Mos
            application?.addFormFiles(form, this)
        }
        // A single placeholder action makes the overlay clickable; the click launches the picker
        // flow in the activity's coroutine scope.
        actions = listOf(Action())
        overlayViewModel.hasActions.set(true)
        overlayViewModel.clickCallback.set {
            (activity.get() as MosActivity?)?.coroutineScope?.launch {
                initPickerClick(this@PickerLayerView)
            }
        }
    }

    override val overlayViewNeeded: Boolean
        get() {
            return true
        }

    internal suspend fun addFileInfo(file: FileInfo) {
        // Under single selection the list is emptied first, so the new file is always added. With
        // multiple selection a uid already present is ignored.
        if (!allowsMultipleSelection) {
            uids.clear()
            fileInfos.clear()
        }
        if (uids.contains(file.uid)) {
            return
        }
        fileInfos[file.uid] = file
        uids.add(file.uid)
        // Each view gets this picker set before it is told to refresh.
        insertLayerViews.forEach { baseLayerView ->
            baseLayerView.picker = this
            baseLayerView.pickerUpdated()
        }
    }

    /**
     * Also subscribes the calling view to later updates, at most once. The result follows the
     * order of uids.
     */
    fun getFileInfo(insertLayerView: InsertLayerView): List<JSON> {
        val list = mutableListOf<JSON>()
        if (!insertLayerViews.contains(insertLayerView)) {
            insertLayerViews.add(insertLayerView)
        }
        this.uids.forEach { uid ->
            if (this.fileInfos.containsKey(uid)) {
                val file = this.fileInfos[uid]
                var fileMap = file?.toJsonObject()

                // Under "deleteAction", a layerAction aimed at this layer's name with a delete for
                // this uid; it is handled by layerAction below.
                fileMap?.put(
                    mapOf(
                        "actions" to
                                listOf(
                                    mapOf(
                                        "type" to "layerAction",
                                        "params" to mapOf(
                                            "layerName" to name,
                                            "actions" to listOf(
                                                mapOf(
                                                    "type" to "delete",
                                                    "uid" to uid
                                                )
                                            )
                                        )
                                    )
                                )
                    ), "deleteAction"
                )
                // Playable files also get play and stop actions and a "playing" condition. All of
                // them use the display URI when present, otherwise the original URI, so they refer
                // to the same audio.
                if (file != null && file.playable) {
                    fileMap?.put(
                        mapOf(
                            "actions" to
                                    listOf(
                                        mapOf(
                                            "type" to "playAudio",
                                            "params" to mapOf(
                                                "url" to (file.displayUri ?: file.uri).toString()
                                            )
                                        )
                                    )
                        ), "playAction"
                    )
                    fileMap?.put(
                        mapOf(
                            "actions" to listOf(
                                mapOf(
                                    "type" to "stopAudio",
                                    "params" to
                                            mapOf(
                                                "url" to (file.displayUri
                                                    ?: file.uri).toString()
                                            )
                                )
                            )
                        ), "stopAction"
                    )
                    fileMap?.put(
                        mapOf(
                            "conditions" to listOf(
                                mapOf(
                                    "type" to "appState",
                                    "state" to "playing",
                                    "params" to mapOf(
                                        "component" to "audioPlayer",
                                        "field" to "playing",
                                        "value" to (file.displayUri ?: file.uri).toString()
                                    )
                                )
                            )
                        ), "playing"
                    )
                }


                val jsonObject = JSON(fileMap)
                list.add(jsonObject)
            }
        }
        return list
    }

    /**
     * Handles "delete" and "clearPicker" entries itself, then always passes the whole parameter to
     * the base class as well.
     */
    override suspend fun layerAction(parameter: JSON) {
        val actions = parameter.toListJSON()
        for (action in actions) {
            val type = action.getString("type")
            if (type != null && "delete" == type) {
                // getString may give null; deleteItem then removes nothing but still refreshes the
                // views.
                action.getString("uid").let { uid ->
                    this.deleteItem(uid)
                }
            }
            if (type != null && "clearPicker" == type) {
                uids.clear()
                fileInfos.clear()
                insertLayerViews.forEach { baseLayerView ->
                    baseLayerView.pickerUpdated()
                }
            }
        }

        super.layerAction(parameter)
    }

    /**
     * An unknown uid leaves both collections unchanged, but the views are still refreshed.
     */
    private suspend fun deleteItem(uid: String?) {
        this.uids.remove(uid)
        this.fileInfos.remove(uid)
        this.insertLayerViews.forEach { baseLayerView ->
            baseLayerView.pickerUpdated()
        }
    }

    /**
     * reset is not suspending, so each view refresh is launched in the activity's scope and does
     * nothing when the activity is gone.
     */
    override fun reset() {
        super.reset()
        uids.clear()
        fileInfos.clear()
        insertLayerViews.forEach { baseLayerView ->
            (activity.get() as MosActivity?)?.coroutineScope?.launch {
                baseLayerView.pickerUpdated()
            }
        }
    }

    /**
     * A no-op hook; subclasses supply the actual picking.
     */
    open suspend fun pick() {

    }

    /**
     * Without capture the file is chosen at once; otherwise a dialog offers recording (under
     * [recordLabel]) or choosing a file.
     */
    internal suspend fun recordOrChoose(
        activity: MosActivity,
        recordLabel: Int,
        record: suspend (MosActivity) -> Unit,
        choose: suspend (MosActivity) -> Unit
    ) {
        if (!allowCapture) {
            choose(activity)
            return
        }
        val builder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.mosAlertDialog))
        // The item order sets the index: 0 runs record, and 1, the file entry, runs choose. Both
        // run in the activity's coroutine scope.
        builder.setItems(arrayOf(activity.getString(recordLabel), activity.getString(R.string.file))) { _, i ->
            activity.coroutineScope.launch {
                if (i == 0) record(activity) else choose(activity)
            }
        }
        // The dialog is shown on the main thread, whatever dispatcher the caller is on.
        withContext(Dispatchers.Main) { showBuilderDialog(builder) }
    }

    /**
     * A no-op hook for subclasses to receive activity results.
     */
    open suspend fun activityResult(requestCode: Int, result: Int, data: Intent?) {

    }

    /**
     * Fires only when onPicked is set and both the activity and the Mos application are available.
     * The event data holds "mediaType" only when onPickedMediaType is set; otherwise it is null.
     */
    internal fun fireOnPicked() {
        onPicked?.let {
            val activity = this.activity.get() as MosActivity? ?: return
            val mos = activity.applicationContext as? Mos ?: return
            val eventData = onPickedMediaType?.let { mapOf("mediaType" to it) }?.let { JSON(it) }
            mos.eventsScope.launch {
                firePicked(it, activity, this@PickerLayerView, eventData, mos)
            }
        }

    }

    companion object {

        /**
         * More than one media type gives a MultiplePickerLayer; [image, video] is one such case.
         * Otherwise the first listed type, or mediaType when there is no list, picks the subclass,
         * so [image] gives ImagePickerLayer. A null type gives no view.
         */
        fun getLayer(context: LayerContext, layer: PickerLayer): PickerLayerView? {
            val mediaType = layer.mediaType
            val mediaTypes = layer.mediaTypes
            return when {
                mediaTypes != null && mediaTypes.size > 1 -> {
                    MultiplePickerLayer(context, layer, mediaTypes)
                }
                else -> {
                    val type = if (mediaTypes == null) mediaType else mediaTypes[0]
                    when (type) {
                        null -> null
                        MediaType.file -> FilePickerLayer(context, layer)
                        MediaType.image -> ImagePickerLayer(context, layer)
                        MediaType.video -> VideoPickerLayer(context, layer)
                        MediaType.audio -> AudioPickerLayer(context, layer)
                    }
                }
            }
        }
    }
}
