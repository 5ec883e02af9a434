/*
 * Shows a layer as a spinner whose color comes from the layer's dynamic value. Coloring starts on
 * the activity's coroutine scope when the view is built, and update runs it again whenever a
 * different layer arrives. Both paths write into one shared model, which innerView binds to the
 * inflated layout.
 */
package de.syreren.views.layer

import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerSpinnerBinding
import de.syreren.layers.Layer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerSpinnerViewModel
import kotlinx.coroutines.async

class SpinnerLayerView(
    context: LayerContext,
    layer: Layer
) : LayerView(context, layer) {
    private val fallbackColor = context.activity.getColor(R.color.primary)
    private val model = LayerSpinnerViewModel(context.activity)
    /**
     * Tracked here so update can compare the incoming layer with the one before it, independent of
     * what super.update changes.
     */
    private var lastLayer: Layer = layer

    override val childModel get() = model

    /**
     * This is null when the activity is gone or is not a MosActivity, and then no initial coloring
     * runs.
     */
    private val internalInitJob = (activity.get() as? MosActivity)?.coroutineScope?.async {
        init(layer)
    }
    override val initJob get() = internalInitJob

    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = lastLayer
        lastLayer = layer
        super.update(context, layer)

        if (layer == oldLayer || layer == null) return

        init(layer)
    }

    /**
     * Each read inflates a new binding. Without a MosActivity, a plain empty View is returned
     * instead.
     */
    override val innerView: View get() {
        val binding = DataBindingUtil.inflate<LayerSpinnerBinding>(
            (activity.get() as? MosActivity)?.layoutInflater ?: return View(activity.get() as Context),
            R.layout.layer_spinner,
            (activity.get() as? MosActivity)?.drawerLayout,
            false
        )

        binding.data = model
        return binding.root
    }


    private suspend fun init(layer: Layer) {
        // The primary color read at construction is passed to parseColor as the fallback.
        model.color.set(SystemHelper.parseColor(activity.get() as Context, getDynamicValue(layer.value), fallbackColor))
    }
}
