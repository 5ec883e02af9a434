/*
 * Shows a checkbox form layer as an image that steps through a list of values, one per click.
 * After the base init finishes, setup fixes the scale type, the values (defaulting to "false" and
 * "true") and preloads the per-position images. Changes to the bound data go through dataUpdated
 * to setCheckboxValue, then setImage; clicks go straight to setImage and then the layer actions.
 * setImage shows either the image for the position or a platform checkbox drawable, and writes the
 * chosen value back with putData. The shared state is currentPos, with -1 meaning no value has
 * been matched yet.
 */
package de.syreren.views.layer.form

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MediatorLiveData
import com.orhanobut.logger.Logger
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerImageBinding
import de.syreren.enums.ScaleType
import de.syreren.events.AFEventHandling
import de.syreren.layers.Layer
import de.syreren.layers.Value
import de.syreren.layers.subLayer.form.CheckBoxLayer
import de.syreren.utils.ImageHelper
import de.syreren.utils.PreloadJob
import de.syreren.utils.context.LayerContext
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.views.LayerImageViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CheckBoxLayerView(context: LayerContext, layer: CheckBoxLayer) :
    FormLayerView(context, layer) {
    /**
     * Image URLs indexed by position, in step with values.
     */
    private var images: List<String>? = emptyList()
    /**
     * -1 until a value is matched; setImage treats it as 0 for display.
     */
    private var currentPos: Int = -1
    private var values: List<Value>? = null
    private var scaleType: ScaleType? = null
    /**
     * Set to true by update and reset to false at the end of init.
     */
    private var update = false
    private val tintColor = MediatorLiveData<Int>()
    private val model = LayerImageViewModel(tintColor)

    override val childModel: LayerImageViewModel
        get() = model

    /**
     * Key of what is shown: a URL, or the position as text such as "0", so the same image is not
     * set twice.
     */
    private var urlInView: String? = null
    /**
     * Set by a click so that setImage runs the value action once and then clears it.
     */
    private var touched = false

    /**
     * trySend does not suspend, so a job the channel cannot take at once is not queued; the weak
     * reference keeps queued jobs from holding this view alive.
     */
    private fun preloadImages(images: List<String>) {
        val weakRef = WeakReference<Any>(this)
        images.forEach {
            ImageHelper.preloadChannel.trySend(
                PreloadJob(
                    weakRef,
                    activity,
                    it,
                    null
                )
            )
        }
    }

    private suspend fun init(layer: CheckBoxLayer) {
        // Waits for the base init so that layoutEngine is ready before it is copied to the model.
        baseInitJob?.await()

        model.layoutEngine.set(layoutEngine)

        //scale type first
        scaleType = layer.scaleType ?: ScaleType.ScaleAspectFit

        //then default values
        values = layer.values
        // Missing or empty values fall back to position 0 = "false" and position 1 = "true".
        if (values == null || values!!.isEmpty()) {
            values = listOf(Value("false"), Value("true"))
        }

        //finally images
        images = layer.images
        if (images.isNullOrEmpty().not()) {
            preloadImages(images!!)
        }

        update = false
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // Taken before super.update, which may replace this.layer; an identical layer then returns
        // early.
        val currentLayer = this.layer
        super.update(context, layer)

        if (layer == currentLayer) {
            return
        }

        update = true

        if (layer !is CheckBoxLayer) {
            return
        }

        init(layer)
    }

    /**
     * Example: with images ["a","b"] and currentPos 1, "b" is shown; with no images, position 0
     * gets the off drawable and any other position the on drawable, keyed "0" or "1".
     */
    private fun setImage() {
        var cp = currentPos
        if (cp < 0) {
            cp = 0
        }
        // Without a layout engine neither the image nor the data is touched.
        val config = layoutEngine ?: return
        if (images.isNullOrEmpty().not() && cp <= images!!.lastIndex) {
            val url = images!![cp]

            if (url != urlInView) {
                model.image.set(
                    LayerImageViewModel.ImageConfig(
                        scaleType ?: ScaleType.ScaleAspectFit,
                        url,
                        null,
                        null,
                        null,
                        config.isContentRelevant(),
                        null
                    )
                )
                urlInView = url
            }
        } else if ("$cp"!=urlInView) {
            val res = if (cp == 0) {
                android.R.drawable.checkbox_off_background
            } else {
                android.R.drawable.checkbox_on_background
            }
            model.image.set(
                LayerImageViewModel.ImageConfig(
                    scaleType ?: ScaleType.ScaleAspectFit,
                    null,
                    res,
                    null,
                    null,
                    false,
                    null
                )
            )
            urlInView = "$cp"
            // When content drives the layout, the drawable case reports a fixed 256 by 256 size.
            if (config.isContentRelevant()) {
                config.setContentSize(256,256)
            }
        }

        // Writes the value for the position back to the data, or null when there is no value list.
        activity.get()?.let { it as MosActivity }?.coroutineScope?.launch {
            if (values == null) {
                putData(null)
            } else {
                val value = values!![currentPos]
                putData(value.value)
            }
        }
        // Only clicks set touched, so data-driven changes never fire the value action.
        if (touched) {
            touched = false
            activity.get()?.let { it as MosActivity }?.coroutineScope?.launch {
                valueActionPerformed(currentPos)
            }
        }
    }

    /**
     * Picks the first index whose value matches, e.g. "true" gives 1 with the defaults; an
     * unmatched value keeps the old position, or 0 if none was set, and only a changed position
     * redraws.
     */
    private fun setCheckboxValue(value: String?) {
        val oldPos = currentPos

        if (value != null && values != null) {
            for (i in values!!.indices) {
                if (value == values!![i].value) {
                    currentPos = i
                    break
                }
            }
        }
        if (currentPos == -1) {
            currentPos = 0
        }

        if (oldPos != currentPos) {
            setImage()
        }
    }

    override suspend fun dataUpdated() {
        super.dataUpdated()
        setCheckboxValue(getValue())
    }

    override suspend fun getDefaultValue(): String? {
        var value = super.getDefaultValue()
        // Falls back to the first value, "false" under the defaults.
        if (value == null && values != null) {
            value = values?.firstOrNull()?.value
        }
        return value
    }

    override fun disableActions(): Boolean = true

    override val innerView: View
        get() {
            val activity = activity.get() as MosActivity?
            if (activity == null) {
                return View(appContext)
            }
            val binding = DataBindingUtil.inflate<LayerImageBinding>(
                activity.layoutInflater,
                R.layout.layer_image,
                activity.drawerLayout,
                false
            )
            binding.data = model
            binding.lifecycleOwner = activity
            val view = binding.root
            // each click advances to the next value, wrapping around
            view.setOnClickListener {
                touched = true
                // Example: with two values, position 1 goes to 0 and -1 goes to 0.
                currentPos = (currentPos + 1) % (values?.size ?: 0)
                try {
                    setImage()
                } catch (e: Exception) {
                    Logger.e(e, "Error setting image")
                }
                (activity.application as? Mos)?.eventsScope?.launch {
                    // Re-reads the activity through the weak reference, because it may be gone by
                    // the time the job runs.
                    val currentActivity = this@CheckBoxLayerView.activity.get() as MosActivity? ?: return@launch
                    val ctx = EventContext(
                        null,
                        null,
                        null,
                        null,
                        null,
                        currentActivity,
                        lifecycleOwner.get(),
                        mosView,
                        this@CheckBoxLayerView,
                        activity.getMosViewInstance()
                    )

                    AFEventHandling.handleLayerActions(
                        actions,
                        ctx
                    )
                }
            }

            return view
        }

    /**
     * Starts at construction: the base init, this class's init, afterInit, then checkData, in that
     * order; null when there is no activity.
     */
    private val internalInitJob = activity.get()?.let { it as MosActivity }?.coroutineScope?.async {
        super.init(layer)
        init(layer)
        afterInit(layer)
        checkData(context)
    }

    override val initJob: Deferred<Unit>?
        get() = internalInitJob
}
