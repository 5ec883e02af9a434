package de.syreren.views.layer.form.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import de.syreren.MosActivity
import de.syreren.layers.subLayer.form.PickerLayer
import de.syreren.utils.context.LayerContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Picks documents of the layer's mime type through the system chooser; several at once when the
 * layer allows multiple selection.
 */
class FilePickerLayer(context: LayerContext, layer: PickerLayer) : PickerLayerView(context, layer) {

    // Set while this picker waits for its own result, so results meant for another picker are
    // ignored.
    private var waitingForResult = false

    override val innerView: View
        get() = View(activity.get())

    override suspend fun pick() {
        val activity = activity.get() as MosActivity? ?: return
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = mimeType
            addCategory(Intent.CATEGORY_OPENABLE)
            // With false the chooser allows a single document only.
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowsMultipleSelection)
        }
        waitingForResult = true
        withContext(Dispatchers.Main) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE)
        }
    }

    override suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        activityResult(requestCode, resultCode, data)

    override suspend fun activityResult(requestCode: Int, result: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE || !waitingForResult) return
        // Cleared before the result is checked, so a cancelled chooser also ends the wait.
        waitingForResult = false
        // A cancelled chooser or a missing intent adds nothing.
        if (result != Activity.RESULT_OK || data == null) return
        val uris = pickedUris(data)
        uris.forEach { addFileInfo(FileInfo(it, null)) }
        if (uris.isNotEmpty()) fireOnPicked()
    }

    companion object {
        /**
         * Differs from the other pickers' codes, so results are not taken by the wrong picker.
         */
        private const val REQUEST_CODE = 7101

        /** The uris of a multiple selection come as clip data, a single one as the data uri. */
        internal fun pickedUris(data: Intent): List<Uri> {
            val clipData = data.clipData
            return if (clipData != null) {
                (0 until clipData.itemCount).mapNotNull { clipData.getItemAt(it).uri }
            } else {
                // An intent without a data uri gives an empty list, and nothing is fired.
                listOfNotNull(data.data)
            }
        }
    }
}
