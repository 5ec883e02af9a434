package de.syreren.views.layer.form

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.view.View

import androidx.databinding.DataBindingUtil

import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerSegmentedBinding
import de.syreren.enums.ScaleType
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.form.SegmentedLayer
import de.syreren.utils.ImageHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerSegmentedView
import de.syreren.views.layer.views.LayerSegmentedViewModel

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class SegmentedLayerView(context: LayerContext, layer: SegmentedLayer) : FormLayerView(context, layer) {

    override val childModel: LayerSegmentedViewModel
        get() = this.model

    /**
     * Each step of init replaces this whole ButtonConfig and copies the fields it does not change.
     * It is declared before internalInitJob, so it and model already exist when that coroutine
     * first reads them.
     */
    private var buttonConfig = LayerSegmentedViewModel.ButtonConfig(null, null, null, null)
    private val model = LayerSegmentedViewModel()

    // Runs the base init, the segmented init, afterInit and the data check in order
    private val internalInitJob: Deferred<Unit>? = (this.activity.get() as MosActivity?)?.coroutineScope?.async {
        super.init(layer)
        init(layer)
        this@SegmentedLayerView.afterInit(layer)
        checkData(context)
    }

    /**
     * This is null when the activity is not a MosActivity or has no coroutineScope. In that case
     * no init work runs from construction.
     */
    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    @get:SuppressLint("VisibleForTests")
    override val innerView: View get() {
        // If there is no MosActivity, a blank View is returned, built on the activity if present
        // or otherwise on appContext.
        val activity = this.activity.get() as MosActivity? ?: return View(this.activity.get() ?: appContext)

        // drawerLayout is passed only as the parent for layout params; attachToRoot is false, so
        // the caller adds the root itself.
        val binding: LayerSegmentedBinding = DataBindingUtil.inflate(activity.layoutInflater, R.layout.layer_segmented, activity.drawerLayout, false)
        binding.data = this.model
        // With the lifecycle owner set, changes to the model's observable fields redraw the
        // binding. On the next line, user selections are sent to putData on the activity's
        // coroutine scope.
        binding.lifecycleOwner = activity
        (binding.root as? LayerSegmentedView)?.dataCallback = { value -> activity.coroutineScope.launch { putData(value) } }
        return binding.root
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // The old layer is read before super.update, so the comparison uses the layer held before
        // this call. init runs again only for a changed SegmentedLayer.
        val oldLayer = this.layer
        super.update(context, layer)

        if (layer == oldLayer) {
            return
        }

        if (layer !is SegmentedLayer) {
            return
        }

        init(layer)
    }

    @SuppressLint("VisibleForTests")
    private suspend fun init(layer: SegmentedLayer) {
        val activity = this.activity.get() as MosActivity?
        val normalTextColor = layer.fontColor
        model.font.set(layer.font)
        model.fontSize.set(layer.fontSize)

        // Unparsable or missing colors fall back to black for normal text and white for selected
        // text.
        val parsedFontColor = SystemHelper.parseColor(activity, normalTextColor, "#000000")
        val parsedSelectedFontColor = SystemHelper.parseColor(activity, layer.fontColorSelected,
            "#ffffff"
        )
        val imageSelected = layer.imageSelected
        val imageUnselected = layer.imageUnselected

        model.value.set(getDynamicValue(layer.value))
        model.scaleType.set(layer.scaleType ?: ScaleType.AlignCenter)

        // Without a MosActivity, init stops here. Images, background colors, font color states and
        // values then stay as they were.
        val imageActivity = this.activity.get() as MosActivity? ?: return


        val systemHelper = imageActivity.systemHelper

        // Each image is loaded only when both systemHelper and that image are present. A missing
        // one keeps the drawable from an earlier init.
        if (systemHelper != null && imageSelected != null) {
            val image= ImageHelper.loadImage(imageSelected, imageActivity, systemHelper, null, null, true)
            this.buttonConfig = LayerSegmentedViewModel.ButtonConfig(image, this.buttonConfig.imageUnselectedDrawable, this.buttonConfig.imageSelectedColor, this.buttonConfig.imageUnselectedColor)
            model.buttonConfig.set(this.buttonConfig)
        }


        if (systemHelper != null && imageUnselected != null) {
            val image= ImageHelper.loadImage(imageUnselected, imageActivity, systemHelper, null, null, true)
            this.buttonConfig = LayerSegmentedViewModel.ButtonConfig(this.buttonConfig.imageSelectedDrawable, image, this.buttonConfig.imageSelectedColor, this.buttonConfig.imageUnselectedColor)
            model.buttonConfig.set(this.buttonConfig)
        }

        val selectedColor = layer.colorSelected
        val unselectedColor = layer.colorUnselected

        // Background colors default to #333333 for selected and #ffffff for unselected.
        this.buttonConfig = LayerSegmentedViewModel.ButtonConfig(this.buttonConfig.imageSelectedDrawable, this.buttonConfig.imageUnselectedDrawable, ColorDrawable(
            SystemHelper.parseColor(activity, selectedColor,
                "#333333")), ColorDrawable(
            SystemHelper.parseColor(activity, unselectedColor,
                "#ffffff")
        )
        )

        model.buttonConfig.set(this.buttonConfig)
        // States are matched in order, and the empty array matches any state. So the checked entry
        // must come first; for example, a checked button gets parsedSelectedFontColor and every
        // other button gets parsedFontColor.
        model.fontColorStates.set(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked),
            intArrayOf()), intArrayOf(parsedSelectedFontColor,
            parsedFontColor)))


        model.values.set(layer.values)
    }

    @SuppressLint("VisibleForTests")
    override suspend fun putData(value: String?) {
        super.putData(value)
        updateData(value)
    }

    @SuppressLint("VisibleForTests")
    private fun updateData(data: String?) {
        this.model.value.set(data)
    }

    @SuppressLint("VisibleForTests")
    override suspend fun dataUpdated() {
        super.dataUpdated()
        updateData(getValue())
    }
}
