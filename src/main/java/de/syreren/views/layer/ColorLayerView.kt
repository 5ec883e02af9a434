/*
 * Shows a color layer whose value is bound into a string live data, which a mediator turns into a
 * color int and re-parses whenever the combined dark-mode live data emits. The view model built on
 * that mediator is bound into a freshly inflated layout. `init` runs asynchronously on the
 * activity's coroutine scope at construction, and again from `update` when a different
 * `ColorLayer` arrives. `setValue` resets the string data and posts the new text, which flows
 * through the same mediator.
 */
package de.syreren.views.layer

import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MediatorLiveData
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerColorBinding
import de.syreren.evaluable.EvaluableLiveDataString
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.ColorLayer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerColorViewModel
import kotlinx.coroutines.async

class ColorLayerView(context: LayerContext, layer: ColorLayer) :
    LayerView(context, layer) {
    private var _stringLiveData: EvaluableLiveDataString = EvaluableLiveDataString()
    private var _colorLiveData = MediatorLiveData<Int>()

    override val childModel: LayerColorViewModel = LayerColorViewModel(_colorLiveData)
    /**
     * Null when the activity is gone, is not a `MosActivity`, or has no coroutine scope; otherwise
     * `init` starts asynchronously.
     */
    override val initJob = when (val act = activity.get() as? MosActivity) {
        null -> null
        else -> act.coroutineScope?.async {
            init(layer)
        }
    }

    init {
        _colorLiveData.addSource(_stringLiveData) {
            // Each new string is converted via `SystemHelper.parseColor`, with 0 passed as its
            // last argument.
            _colorLiveData.value =
                SystemHelper.parseColor(activity.get() as Context, it, 0)
        }

        // Re-resolve the color when the dark mode setting changes
        _colorLiveData.addSource(SystemHelper.combinedDarkModeLiveData) {
            _colorLiveData.value =
                SystemHelper.parseColor(activity.get() as Context, _stringLiveData.value, 0)
        }
    }

    /**
     * Inflates a new binding on every access, or returns an empty plain View without a
     * `MosActivity`.
     */
    override val innerView: View get() {
        val act = (activity.get() as? MosActivity)
            ?: return View(activity.get())

        val itemViewBinding: LayerColorBinding = DataBindingUtil.inflate(
            act.layoutInflater,
            R.layout.layer_color,
            act.drawerLayout, false
        )
        itemViewBinding.data = childModel
        itemViewBinding.lifecycleOwner = act
        return itemViewBinding.root
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // Captured before `super.update` replaces `this.layer`, so an equal incoming layer skips
        // re-binding.
        val old = this.layer
        super.update(context, layer)
        if (layer == old) {
            return
        }
        // Non-color layers still reach `super.update` but are not re-bound.
        if (layer !is ColorLayer) {
            return
        }
        init(layer)
    }

    override suspend fun setValue(value: String?) {
        super.setValue(value)
        _stringLiveData.reset()
        _stringLiveData.postValue(value)
    }

    private suspend fun init(layer: ColorLayer) {
        val value = layer.value

        bindDynamicValue(value, this._stringLiveData)
        // The overlay background is parsed once from the raw value's string form, so unlike
        // `_colorLiveData` it is not refreshed on dark-mode changes.
        val color = layer.value?.toString()
        overlayViewModel.bestBackgroundColor.set(SystemHelper.parseColor(activity.get() as Context, color, 0))
    }
}
