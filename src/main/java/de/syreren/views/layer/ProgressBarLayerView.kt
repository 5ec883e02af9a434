/*
 * Shows a layer as a progress bar whose colors, range and progress live in a data-binding view
 * model. Construction launches init on the activity's coroutine scope. Init sets colors and min
 * and max, applies the layer's current dynamic value, then registers a listener that re-reads that
 * value. A later update re-runs init only when a different ProgressBarLayer arrives, and getField
 * reports the progress under the field name "value".
 */
package de.syreren.views.layer

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import androidx.databinding.DataBindingUtil
import com.orhanobut.logger.Logger
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerProgressBarBinding
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.ProgressBarLayer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerProgressBarViewModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

@SuppressLint("ViewConstructor")
class ProgressBarLayerView(context: LayerContext, layer: ProgressBarLayer) : LayerView(context, layer) {

    private var changeListener: suspend () -> Boolean = { false }
    private val model: LayerProgressBarViewModel = LayerProgressBarViewModel(context.activity)

    /**
     * Null when no MosActivity is available, and then init does not run from the constructor.
     */
    private val internalInitJob: Deferred<Unit>? =
        (activity.get() as MosActivity?)?.coroutineScope?.async {
            init(layer)
        }

    override val childModel: LayerProgressBarViewModel? get() {
        return model
    }

    override val initJob: Deferred<Unit>? get() {
        return internalInitJob
    }

    override val innerView: View get() {
        val layoutInflater =
            (activity.get() as MosActivity?)?.layoutInflater ?: return View(activity.get())
        val cfMarkerLayerBinding = DataBindingUtil.inflate<LayerProgressBarBinding?>(
            layoutInflater, R.layout.layer_progress_bar,
            (activity.get() as MosActivity?)?.drawerLayout,
            false
        )
        cfMarkerLayerBinding!!.data = model
        return cfMarkerLayerBinding.root
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // Read before super.update so the check below compares against the layer held before the
        // update.
        val currentLayer = this.layer
        super.update(context, layer)
        if (layer == currentLayer) return
        if (layer !is ProgressBarLayer) return
        init(layer)
    }

    override suspend fun setValue(value: String?) {
        super.setValue(value)
        // Null or empty values leave the progress unchanged, and a non-numeric string such as
        // "abc" is only logged.
        if (value != null && value.isNotEmpty()) {
            try {
                model.progress.set(value.toDouble())
            } catch (e: Exception) {
                Logger.e(e, "Error setting value")
            }
        }
    }

    override suspend fun getField(field: String, caller: LayerView?): String? {
        // The progress is the raw value between min and max, as it is drawn: min 10, max 20 and
        // value 15 give 15.0.
        val progress = model.progress.get()
        return if ("value" == field) "$progress" else super.getField(
            field,
            caller
        )
    }

    private suspend fun init(layer: ProgressBarLayer) {
        model.foregroundColor.set(
            SystemHelper.parseColor(
                activity.get(),
                layer.foregroundColor,
                (activity.get() as MosActivity?)?.getColor(R.color.primary) ?: Color.BLUE
            )
        )
        // The fallback background is fully transparent.
        model.backgroundColor.set(SystemHelper.parseColor(activity.get(), layer.backgroundColor, 0x00000000))

        // A missing range falls back to 0 through 100.
        model.min.set(layer.min ?: 0.0)
        model.max.set(layer.max ?: 100.0)

        changeListener = {
            // Stop listening once the activity is gone
            if ((activity.get() as MosActivity?)?.isDestroyed != false) {
                changeListener = { false }
                false
            } else {
                val newValue = getDynamicValue(layer.value)
                setValue(newValue)
                true
            }
        }
        // Applied once right away, so the bar shows a value before any change notification
        // arrives.
        setValue(getDynamicValue(layer.value))
        registerListener(layer.value, changeListener, true)
    }

}
