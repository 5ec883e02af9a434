/*
 * Shows a dialog listing the configured media types and hands the actual picking to a child picker
 * view for the chosen type, then merges the children's results into its own. The dialog items are
 * built in the order of mediaTypes, so a tapped index maps straight back to its type. Activity
 * results are forwarded to every child picker created so far. Their fileInfos and uids are then
 * combined and pushed to the insert layer views, and reset cascades to the existing children.
 */
package de.syreren.views.layer.form.picker

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.events.AFEventHandling
import de.syreren.layers.Layer
import de.syreren.layers.enums.MediaType
import de.syreren.layers.subLayer.form.PickerLayer
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.LayerContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The order of mediaTypes sets the order of the dialog items; a repeated type gives a repeated
 * item that opens the same child picker.
 */
class MultiplePickerLayer(context: LayerContext, layer: PickerLayer, private val mediaTypes: List<MediaType>): PickerLayerView(context, layer) {
    var context: LayerContext = context

    // Copy of the layer without its form, handed to the per-type pickers
    private var strippedLayer: PickerLayer = layer.copy()

    private var filePickerVar: PickerLayerView? = null
    private var imagePickerVar: PickerLayerView? = null
    /**
     * Can be read from outside but is only assigned inside this class; it stays null until the
     * video option is first chosen.
     */
    var videoPickerVar: PickerLayerView? = null
        private set
    private var audioPickerVar: PickerLayerView? = null

    // The per-type pickers are created on first use and kept in the fields above
    private val filePicker: PickerLayerView
        get() {
            val picker = filePickerVar
            if (picker != null) return picker

            val newPicker = FilePickerLayer(context, strippedLayer)
            filePickerVar = newPicker
            return newPicker
        }

    private val imagePicker: PickerLayerView
        get() {
            val picker = imagePickerVar
            if (picker != null) return picker

            val newPicker = ImagePickerLayer(context, strippedLayer)
            imagePickerVar = newPicker
            return newPicker
        }

    private val videoPicker: PickerLayerView
        get() {
            val picker = videoPickerVar
            if (picker != null) return picker

            val newPicker = VideoPickerLayer(context, strippedLayer)
            videoPickerVar = newPicker
            return newPicker
        }

    private val audioPicker: PickerLayerView
        get() {
            val picker = audioPickerVar
            if (picker != null) return picker

            val newPicker = AudioPickerLayer(context, strippedLayer)
            audioPickerVar = newPicker
            return newPicker
        }

    init {
        // Runs after the property initializers, so strippedLayer already holds the copy here and
        // every child picker is built from this formless layer.
        strippedLayer.form = null
    }

    /**
     * Each access creates a new blank View, so this layer shows no picker UI of its own.
     */
    override val innerView: View
        get() {
            return View(this.activity.get() as Context)
        }

    override suspend fun pick() {
        // Returns without showing anything if the activity reference has been cleared.
        val activity = this.activity.get() as MosActivity? ?: return

        val options = mediaTypes.map {
            when (it) {
                MediaType.image -> activity.getString(R.string.image)
                MediaType.video -> activity.getString(R.string.video)
                MediaType.audio -> activity.getString(R.string.audio)
                MediaType.file -> activity.getString(R.string.file)
            }
        }.toTypedArray()

        val wrapper = ContextThemeWrapper(activity, R.style.mosAlertDialog)
        val builder = AlertDialog.Builder(wrapper)

        // Index i lines up with mediaTypes because options was mapped in the same order; for
        // example, with [video, file], tapping the second item gives i = 1 and opens filePicker.
        builder.setItems(options) { di, i ->
            if (!allowsMultipleSelection) {
                // Dropping every cached child makes the getter below build a fresh one, so earlier
                // picks of other types stop counting in the merge done by onActivityResult.
                this.filePickerVar = null
                this.imagePickerVar = null
                this.videoPickerVar = null
                this.audioPickerVar = null
            }

            val picker = when (mediaTypes[i]) {
                MediaType.image -> this.imagePicker
                MediaType.video -> this.videoPicker
                MediaType.audio -> this.audioPicker
                MediaType.file -> this.filePicker
            }

            activity.coroutineScope.launch {
                picker.pick()
            }
        }
        // pick is a suspend function that may run off the main thread, so the dialog is created
        // and shown on Main.
        withContext(Dispatchers.Main)  {
            val dialog = builder.create()
            dialog.show()
        }
        // The layer actions are dispatched once the dialog is shown, not after a choice is made;
        // this is skipped if the application is not a Mos or eventsScope is null.
        val mos = activity.application as? Mos
        mos?.eventsScope?.launch {
            AFEventHandling.handleLayerActions(this@MultiplePickerLayer.actions, EventContext(null, null,null, null, null, activity, this@MultiplePickerLayer.lifecycleOwner.get(), this@MultiplePickerLayer.mosView, this@MultiplePickerLayer, activity.getMosViewInstance()))
        }
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = this.layer
        super.update(context, layer)

        if (layer == oldLayer) {
            return
        }
    }

    override fun reset() {
        super.reset()
        // Only children that have already been created are reset.
        filePickerVar?.reset()
        imagePickerVar?.reset()
        videoPickerVar?.reset()
        audioPickerVar?.reset()
    }

    override fun disableActions(): Boolean {
        return true
    }

    override suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each result goes to every existing child regardless of requestCode.
        this.filePickerVar?.activityResult(requestCode, resultCode, data)
        this.imagePickerVar?.activityResult(requestCode, resultCode, data)
        this.videoPickerVar?.activityResult(requestCode, resultCode, data)
        this.audioPickerVar?.activityResult(requestCode, resultCode, data)

        // Maps are merged in the order file, image, video, audio, so on a shared key the later
        // picker's value wins; for a key held by both file and image, the image value is kept.
        val newMap = mutableMapOf<String, FileInfo>()
        filePickerVar?.fileInfos?.forEach {
            newMap[it.key] = it.value
        }
        imagePickerVar?.fileInfos?.forEach {
            newMap[it.key] = it.value
        }
        videoPickerVar?.fileInfos?.forEach {
            newMap[it.key] = it.value
        }
        audioPickerVar?.fileInfos?.forEach {
            newMap[it.key] = it.value
        }

        this.fileInfos = newMap

        // The uids are joined in the same order with no removal of duplicates.
        val newUids = mutableListOf<String>()
        filePickerVar?.uids?.let {
            newUids.addAll(it)
        }
        imagePickerVar?.uids?.let {
            newUids.addAll(it)
        }
        videoPickerVar?.uids?.let {
            newUids.addAll(it)
        }
        audioPickerVar?.uids?.let {
            newUids.addAll(it)
        }
        this.uids = newUids

        // Each insert view is pointed at this combined picker and then refreshed from it.
        this.insertLayerViews.forEach {
            it.picker = this
            it.pickerUpdated()
        }
    }

}
