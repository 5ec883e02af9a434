/*
 * Lays out a stack of child layer views for a StackLayoutLayer. init waits for the base
 * initialisation, copies orientation and spacing into the model, and then rebuilds the child list.
 * updateLayers reuses the views of children already in layerMapping and creates views for new
 * ones. It turns each child's size constraints into an element and publishes the finished list to
 * the model. update repeats init only when a different StackLayoutLayer arrives.
 */
package de.syreren.views.layer

import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerStackLayoutBinding
import de.syreren.layers.Layer
import de.syreren.layers.enums.LayerConstraintType
import de.syreren.layers.subLayer.StackLayoutLayer
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerStackLayoutViewModel
import kotlinx.coroutines.async
import okhttp3.internal.toImmutableList

class StackLayoutLayerView(
    context: LayerContext,
    layer: StackLayoutLayer
): LayerView(context, layer) {
    private val model = LayerStackLayoutViewModel()
    override val childModel get() = model

    /**
     * Lets later updates reuse the existing view for a child layer that compares equal, instead of
     * building a new one.
     */
    private var layerMapping = mapOf<Layer, LayerView>()

    private val internalInitJob = (activity.get() as? MosActivity)?.coroutineScope?.async {
        init(context, layer)
    }
    override val initJob get() = internalInitJob

    override val innerView: View get() {
        val binding = DataBindingUtil.inflate<LayerStackLayoutBinding>(
            (activity.get() as? MosActivity)?.layoutInflater ?: return View(activity.get() as Context),
            R.layout.layer_stack_layout,
            (activity.get() as? MosActivity)?.drawerLayout,
            false
        )

        binding.data = model
        binding.lifecycleOwner = activity.get() as? LifecycleOwner
        return binding.root
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // Read before super.update, which may replace this.layer, so the check below sees the
        // previous layer.
        val oldLayer = this.layer
        super.update(context, layer)

        if (layer == oldLayer || layer !is StackLayoutLayer) return
        init(context, layer)
    }

    private suspend fun init(context: LayerContext, layer: StackLayoutLayer) {
        // Model values are written only after the base class's initialisation has finished. A null
        // job means there is nothing to wait for.
        baseInitJob?.await()
        // A null orientation is stored as -1.
        model.orientation.set(layer.orientation ?: -1)
        model.spacing.set(layer.spacing)

        updateLayers(context, layer)
    }

    private suspend fun updateLayers(context: LayerContext, layer: StackLayoutLayer) {
        // Without a children list, the mapping and the model keep their previous contents.
        val children = layer.children ?: return

        val oldLayerMapping = layerMapping
        val newLayerMapping = mutableMapOf<Layer, LayerView>()

        val list = mutableListOf<LayerStackLayoutViewModel.StackLayoutElement>()

        val systemHelper = context.activity.systemHelper

        children.forEach {
            // Views are looked up only in the old mapping, so each rebuild starts from the
            // previous state.
            val view = oldLayerMapping.get(it) ?: LayerView.getLayerView(context, it)
            newLayerMapping[it] = view

            var width: UnitSize? = null
            var height: UnitSize? = null
            var weight: Int? = null

            // Only size constraints count, and a later one overrides earlier values field by
            // field. For example, {width 10} followed by {height 20} gives width 10 and height 20,
            // while two widths leave only the second.
            it.constraints.forEach { constraint ->
                if (constraint.type == LayerConstraintType.size) {
                    if (constraint.width != null)
                        width = UnitSize(constraint.width, systemHelper)
                    if (constraint.height != null)
                        height = UnitSize(constraint.height, systemHelper)
                    if (constraint.weight != null)
                        weight = constraint.weight
                }
            }

            list.add(
                LayerStackLayoutViewModel.StackLayoutElement(
                    view,
                    width,
                    height,
                    weight
                )
            )

            it.constraints.firstOrNull()?.anchor
        }

        // Children missing from the new list drop out here, so their views are not reused later.
        layerMapping = newLayerMapping
        // The model receives an immutable copy, so later edits to the local list cannot reach it.
        model.children.set(list.toImmutableList())
    }
}
