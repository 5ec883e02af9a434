/*
 * Shows an image layer through a data-bound model. Construction starts an async init that waits
 * for the base init, builds an ImageConfig from the layer's scale type, URL, fallback image, tint
 * and filter, and binds the layer value to urlLiveData. Later URL changes come through that
 * LiveData's observer or through setValue, and both go through updateUrl, which copies the current
 * config with the new URL. update reruns init only when the layer it gets differs from the last
 * one. getField answers "value" with the URL last resolved.
 */
package de.syreren.views.layer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerImageBinding
import de.syreren.enums.ScaleType
import de.syreren.evaluable.EvaluableLiveDataString
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.ImageLayer
import de.syreren.utils.ImageHelper
import de.syreren.utils.PreloadJob
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerImageViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageLayerView(context: LayerContext, layer: ImageLayer) : LayerView(context, layer) {

    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    override val childModel: LayerImageViewModel
        get() = model

    private var url: String? = null
    private val urlLiveData = EvaluableLiveDataString(true)
    /**
     * Compared with == (equals) in update to decide whether init must run again.
     */
    private var lastImageLayer: Layer = layer

    /**
     * Cleared on the first preload so each view instance sends at most one preload job.
     */
    private var first = true
    internal val tintColor: MediatorLiveData<Int> = MediatorLiveData()
    /**
     * Kept so the next init can remove the previous tint source; otherwise an old tint would keep
     * writing into tintColor.
     */
    internal var lastTintColor: LiveData<Int>? = null
    private val model: LayerImageViewModel =
        LayerImageViewModel(this.tintColor)

    /**
     * Null when the activity reference is cleared or has no coroutine scope; init then runs only
     * through update.
     */
    private val internalInitJob : Deferred<Unit>? =
        (activity.get() as MosActivity?)?.coroutineScope?.async { init(layer) }

    init {
        (activity.get() as MosActivity?)?.coroutineScope?.launch(Dispatchers.Main) {
            // LiveData.observe must be called on the main thread, hence the launch on
            // Dispatchers.Main.
            val listener = context.activity as LifecycleOwner
            urlLiveData.observe(listener) {
                updateUrl(it)
            }
        }
    }

    override val innerView: View
        get() {
            // Falls back to an empty plain View when the activity reference has been cleared.
            val selActivity = activity.get() as MosActivity?
                ?: return View(this.activity.get() as Context?)
            val rawMapBinding =
                DataBindingUtil.inflate<LayerImageBinding>(
                    selActivity.layoutInflater,
                    R.layout.layer_image,
                    selActivity.drawerLayout as ViewGroup?,
                    false
                )
            rawMapBinding.data = model
            rawMapBinding.lifecycleOwner = selActivity

            return rawMapBinding.root
        }

    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = lastImageLayer
        lastImageLayer = layer
        super.update(context, layer)
        if (layer != null && oldLayer == layer) {
            return
        } else {
            if (layer is ImageLayer) {init(layer)}
        }
    }

    private suspend fun init(layer: ImageLayer) {
        val selActivity = activity.get() as MosActivity?
        baseInitJob?.await()
        model.layoutEngine.set(layoutEngine)

        val scaleType = layer.scaleType ?: ScaleType.ScaleAspectFit
        val fallbackImage = layer.fallbackImage
        val value = layer.value

        url = getDynamicValue(value)

        // Blank counts as missing here, so a value resolving to "  " with fallback "a.png" gives
        // url "a.png"; updateUrl checks only for empty.
        if ((url == null || url!!.isBlank()) && fallbackImage != null) url = fallbackImage
        val imageCruncherConfig = layer.imageCruncherConfig
        model.image.set(
            LayerImageViewModel.ImageConfig(
                scaleType,
                url,
                null,
                fallbackImage,
                imageCruncherConfig,
                layoutEngine?.isContentRelevant() ?: false,
                layer.additionalHeaders
            )
        )

        // preload is a nullable Boolean, so null counts as false.
        if (layer.preload == true && url != null && first) {
            first = false
            // trySend does not suspend; its result is not checked.
            ImageHelper.preloadChannel.trySend(PreloadJob(WeakReference(this), activity, url!!, imageCruncherConfig))
        }

        val tint = SystemHelper.parseColorLiveData(selActivity as Context?, layer.tint, 0)
        // MediatorLiveData addSource and removeSource must run on the main thread.
        withContext(
            Dispatchers.Main
        ) {
            lastTintColor?.let { tintColor.removeSource(it) }
            tintColor.addSource(tint) { integer: Int? ->
                // A tint color of 0 means no tint
                this@ImageLayerView.tintColor.setValue(
                    if (integer == 0) null else integer
                )
            }
            lastTintColor = tint
        }

        model.filter.set(layer.filter)

        // From here on, changes to the value reach updateUrl through the observer registered in
        // the constructor.
        bindDynamicValue(layer.value, urlLiveData, true)
    }

    override suspend fun setValue(newValue: String?) {
        super.setValue(newValue)
        updateUrl(newValue)
    }

    internal fun updateUrl(newValue: String?) {
        // Before init has set a config, the new value is dropped and url stays unchanged.
        val config = model.image.get() ?: return

        url = newValue
        if (url?.isEmpty() != false && config.fallBackImage != null) url = config.fallBackImage

        model.image.set(
            LayerImageViewModel.ImageConfig(
                config.scaleType,
                url,
                null,
                config.fallBackImage,
                config.imageCruncherConfig,
                config.sizeNeeded,
                config.additionalHeaders
            )
        )
    }

    /**
     * For "value" the result is the resolved URL, which may be the fallback image rather than the
     * raw value.
     */
    override suspend fun getField(field: String, caller: LayerView?): String? {
        return (if ("value" == field) {
            url
        } else super.getField(field, caller))
    }

}
