/*
 * Shows a level layer by binding LayerLevelViewModel to the layer_level layout, filling it from a
 * LevelLayer's settings and feeding it acceleration readings. On construction, initJob runs on the
 * MosActivity coroutine scope, registers this view for the acceleration sensor and runs init.
 * Later, update runs init again only when a different LevelLayer arrives. The background color
 * reaches the model through the mediator backgroundColorLiveData, whose parsed source init swaps
 * each time. The sensor listener is registered on resume and removed on pause and destroy.
 */
package de.syreren.views.layer

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import de.syreren.BaseActivity
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerLevelBinding
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.LevelLayer
import de.syreren.utils.ImageHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerLevelViewModel
import de.syreren.views.layer.views.LayerViewBaseModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A level layer view, driven by the acceleration sensor.
 */
class LevelLayerView(
    context: LayerContext,
    layer: LevelLayer
) :
    LayerView(
        context,
        layer
    ),
    BaseActivity.AccelerationListener {
    override val childModel: LayerViewBaseModel
        get() = model

    /**
     * The same mediator instance is handed to the model, so bindings keep observing it while init
     * replaces its source.
     */
    val backgroundColorLiveData = MediatorLiveData<Int>()
    /**
     * Holds the source currently attached to the mediator, so the next init can detach it.
     */
    private var lastBackgroundColorLiveData: LiveData<Int>? = null

    /**
     * The view model for this layer view.
     */
    internal val model = LayerLevelViewModel(backgroundColorLiveData)

    /**
     * Is null when the activity is not a MosActivity or has no scope, and then neither
     * registration nor init happens.
     */
    override val initJob = (activity.get() as? MosActivity)?.coroutineScope?.async {
        (activity.get() as? MosActivity)?.accelerationSensorNeeded(this@LevelLayerView)
        init(layer)
    }

    /**
     * Get the default view.
     */
    override val innerView: View get() {
        val mosActivity =
            this.activity.get() as? MosActivity ?: return View(this.activity.get() as Context)
        // The drawer layout is passed as parent, but with attachToRoot false the caller must add
        // the returned root itself.
        val binding: LayerLevelBinding = DataBindingUtil.inflate<LayerLevelBinding>(
            mosActivity.layoutInflater, R.layout.layer_level,
            mosActivity.drawerLayout, false
        ).also {
            it.data = model
        }
        return binding.root
    }

    /**
     * Update this layer view, with an updated layer. When the layer is the same, we don't continue the update.
     */
    override suspend fun update(context: LayerContext, layer: Layer) {
        // Captured before super.update, so the comparison is against the layer held before this
        // call.
        val thisLayer = this.layer
        super.update(context, layer)
        // super.update has already run by this point, so an equal layer skips only the model
        // refresh.
        if (layer != null && layer == thisLayer) {
            return
        }
        // Layers of any other type are ignored here.
        if ((layer as? LevelLayer) == null) {
            return
        }
        init(layer)
    }


    /**
     * Initialize the model.
     */
    private suspend fun init(layer: LevelLayer) {
        val activity = this.activity.get() as? MosActivity ?: return

        // A missing flag means the axis is enabled.
        model.xEnabled.set(layer.xEnabled ?: true)
        model.yEnabled.set(layer.yEnabled ?: true)
        // A missing background color defaults to fully transparent.
        val newBackgroundColorLiveData = SystemHelper.parseColorLiveData(
            activity,
            layer.backgroundColor ?: "#00000000",
            0
        )
        // MediatorLiveData source changes are main-thread operations, hence the dispatcher switch.
        withContext(Dispatchers.Main) {
            // The previous source is detached from the mediator as well, so a later emission from
            // it cannot reach backgroundColorLiveData.
            lastBackgroundColorLiveData?.removeObservers(activity)
            lastBackgroundColorLiveData?.let { backgroundColorLiveData.removeSource(it) }
            backgroundColorLiveData.addSource(
                newBackgroundColorLiveData
            ) {
                backgroundColorLiveData.value = it
            }
        }
        lastBackgroundColorLiveData = newBackgroundColorLiveData
        // The color string and its parsed value are both kept, and unparsable or missing colors
        // resolve to black.
        model.axisColor.set(layer.axisColor ?: "#000000")
        model.axisColorValue.set(
            SystemHelper.parseColor(
                activity,
                model.axisColor.get(),
                "#000000"
            )
        )
        model.bubbleColor.set(layer.bubbleColor ?: "#000000")
        model.bubbleColorValue.set(
            SystemHelper.parseColor(
                activity,
                model.bubbleColor.get(),
                "#000000"
            )
        )
        model.bubbleImage.set(layer.bubbleImage)
        if (model.bubbleImage.get() != null) {
            getBitmap()
        }
    }

    private fun getBitmap() {
        val activity = this.activity.get() as? MosActivity ?: return
        val systemHelper = activity.systemHelper ?: return
        // Loading happens in a separate coroutine, so init returns before the bitmap is set.
        activity.coroutineScope.launch {
            val drawable =
                ImageHelper.loadImage(
                    model.bubbleImage.get().toString(),
                    activity,
                    systemHelper, null, null, true
                )
            // Drawables that are not bitmaps leave the bubble bitmap untouched.
            if (drawable is BitmapDrawable) {
                drawable.bitmap.also { bitmap ->
                    model.bubbleBitmap.set(bitmap)
                    // For a 64x40 bitmap the half sizes are 32f and 20f, and a null bitmap gives
                    // 0f.
                    model.bubbleBitmapHalfWidth.set((bitmap?.width ?: 0) / 2f)
                    model.bubbleBitmapHalfHeight.set((bitmap?.height ?: 0) / 2f)
                }
            }
        }
    }

    private var iteration = 0
    override fun accelerationChanged(
        x: Float,
        y: Float,
        z: Float,
        rawX: Float,
        rawY: Float,
        rawZ: Float
    ) {
        model.accelerationX.set(x)
        model.accelerationY.set(y)
        // The post-incremented counter changes on every reading, so observers are notified even
        // when x and y repeat (0 is published first).
        model.viewIteration.set(iteration++)
    }

    override suspend fun onResume() {
        super.onResume()
        val activity = this.activity.get() as? MosActivity ?: return
        // Registers again after onPause removed the listener.
        activity.accelerationSensorNeeded(this)
    }

    override suspend fun onPause() {
        super.onPause()
        val activity = this.activity.get() as? MosActivity ?: return
        activity.deregisterAccelerationListener(this)
    }

    override suspend fun onDestroy() {
        (this.activity.get() as? MosActivity)?.deregisterAccelerationListener(this)
        super.onDestroy()
    }
}
