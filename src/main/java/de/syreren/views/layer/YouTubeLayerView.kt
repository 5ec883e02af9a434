/*
 * Displays a YouTube layer by filling a LayerYouTubeViewModel that a data-bound layout reads. On
 * construction, an async job copies the layer's settings and resolved video id into the model.
 * Later, update reloads all of them and setValue reloads the id. Pause and destroy are signalled
 * by writing an ever-growing counter into the model.
 */
package de.syreren.views.layer

import android.view.View
import androidx.databinding.DataBindingUtil
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerYoutubeBinding
import de.syreren.layers.Layer
import de.syreren.layers.enums.ReplayMode
import de.syreren.layers.subLayer.YouTubeLayer
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerYouTubeViewModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class YouTubeLayerView(context: LayerContext, layer: YouTubeLayer) :
        LayerView(context, layer) {
    override val childModel: LayerYouTubeViewModel = LayerYouTubeViewModel()

    /**
     * If the activity reference is already cleared, no init runs and initJob is null.
     */
    private val internalInitJob = activity.get()?.coroutineScope?.async<Unit> {
        init(layer)
    }
    override val initJob: Deferred<Unit>?
        get() = internalInitJob
    private var iteration = 0

    override val innerView: View get() {
        // Both signals go back to -1, below any counter value, before a new binding reads them.
        childModel.pause.set(-1)
        childModel.destroy.set(-1)
        // Without an activity, an empty plain View is returned and nothing is bound.
        val activity: MosActivity = activity.get() ?: return View(appContext)
        val inflater = activity.layoutInflater
        val binding = DataBindingUtil.inflate<LayerYoutubeBinding>(
                inflater,
                R.layout.layer_youtube,
                activity.drawerLayout,
                false
        )
        binding.data = childModel
        binding.lifecycleOwner = activity
        return binding.root
    }

    private suspend fun init(layer: YouTubeLayer) {
        // Missing fields fall back to autoplay off, no replay and controls shown.
        childModel.autoPlay.set(layer.autoplay ?: false)
        childModel.replayMode.set(layer.replayMode ?: ReplayMode.none)
        childModel.hasPlaybackControls.set(layer.hasPlaybackControls ?: true)
        childModel.id.set(getDynamicValue(layer.value))
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // Captured before super.update can replace this.layer, so an unchanged layer skips
        // re-init.
        val oldLayer = this.layer
        super.update(context, layer)
        if (layer == null || layer == oldLayer) {
            return
        }
        if (layer is YouTubeLayer) {
            init(layer)
        }
    }

    override suspend fun onPause() {
        super.onPause()
        // Each signal gets a fresh value, so pausing and then destroying writes 0 and then 1.
        childModel.pause.set(iteration++)

    }

    override suspend fun onDestroy() {
        super.onDestroy()
        childModel.destroy.set(iteration++)

    }

    override suspend fun setValue(value: String?) {
        super.setValue(value)
        if (childModel.id.get() != value) {
            childModel.id.set(value)
        }
    }

}
