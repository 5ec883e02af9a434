/*
 * Shows a barcode layer by inflating a data-bound layout over a view model that holds the code,
 * format, colors, error text and font taken from the layer definition. Construction starts an
 * async init on the activity's coroutine scope, and update runs init again when a different layer
 * arrives. init binds the layer's dynamic value into the model's code and attaches color LiveData
 * as sources of two long-lived mediators. Each code change seen on the UI thread is stored in
 * barcodeValue and forwarded to views that read the "value" field and to "value" state listeners,
 * both held weakly.
 */
package de.syreren.views.layer

import android.graphics.Color
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerBarcodeBinding
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.BarcodeRendererLayer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerBarcodeRendererViewModel
import de.syreren.views.layer.views.LayerTextViewModel

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BarcodeRendererLayerView(context: LayerContext, layer: BarcodeRendererLayer) :
    LayerView(context, layer) {

    /**
     * Latest observed code, returned by getField("value"); null until the first emission.
     */
    var barcodeValue: String? = null

    /**
     * Remembered so the next init can detach them; without this, colors from a previous layer
     * would keep feeding the mediators alongside the new ones.
     */
    private var lastBackgroundColorLiveData: LiveData<Int>? = null
    private var lastColorLiveData: LiveData<Int>? = null

    /**
     * Created once and given to the view model, so a rebind only swaps their sources while the
     * layout keeps observing the same objects.
     */
    val backgroundColorLiveData = MediatorLiveData<Int>()
    val colorLiveData = MediatorLiveData<Int>()

    private val model = LayerBarcodeRendererViewModel(
        backgroundColorLiveData,
        colorLiveData
    )

    /**
     * Views that read "value"; on every code change, collected ones are dropped and live ones get
     * checkState.
     */
    var valueListener: List<WeakReference<LayerView>> = listOf()
    /**
     * A listener stays registered only while it is still reachable and its last invocation
     * returned true.
     */
    var valueEventListener: List<WeakReference<(suspend () -> Boolean)>> = listOf()

    /**
     * Null when the activity is gone or is not a MosActivity, in which case no init runs at
     * construction.
     */
    private val internalInitJob = (this.activity.get() as MosActivity?)?.coroutineScope?.async {
        init(layer)
    }

    init {
        // Propagate barcode value changes to dependent layers and registered listeners
        val activity = this.activity.get() as MosActivity?
        activity?.runOnUiThread {
            model.code.observe(activity) { value ->
                barcodeValue = value

                if (valueListener.isNotEmpty()) {
                    activity.coroutineScope.launch {
                        valueListener =
                            valueListener.filter { weak ->
                                weak.get()?.let { view ->
                                    view.checkState()
                                    true
                                } ?: false
                            }
                    }
                }

                if (valueEventListener.isNotEmpty()) {
                    activity.coroutineScope.launch {
                        valueEventListener =
                            valueEventListener.filter { it.get()?.invoke() ?: false }
                    }
                }
            }
        }
    }

    override val childModel: LayerBarcodeRendererViewModel?
        get() = model

    override val initJob: Deferred<Unit>? get() {
        return internalInitJob
    }

    override val innerView: View get() {
        val activity = this.activity.get() as MosActivity? ?: return View(appContext)

        // attachToRoot is false, so drawerLayout only supplies layout parameters and the caller
        // attaches the returned root.
        val binding: LayerBarcodeBinding = DataBindingUtil.inflate(activity.layoutInflater, R.layout.layer_barcode, activity.drawerLayout, false)

        binding.data = model
        // Without a lifecycle owner, the LiveData-backed colors in the binding would not update
        // the view.
        binding.lifecycleOwner = activity

        return binding.root
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // Layer as it was before the update, to detect an actual change
        val previousLayer = this.layer

        super.update(context, layer)

        // Captured before super.update, so equal layers skip rebinding the value and colors.
        if (layer == previousLayer) return

        if (layer !is BarcodeRendererLayer) return

        init(layer)
    }

    override suspend fun setValue(value: String?) {
        super.setValue(value)

        model.code.reset()
        model.code.postValue(value)
    }

    override suspend fun getField(field: String, caller: LayerView?): String? {
        if (field == "value") {
            if (valueListener.none { it.get() == caller })
                valueListener = valueListener.plus(WeakReference(caller))

            return barcodeValue
        }

        return super.getField(field, caller)
    }

    override suspend fun registerStateListener(field: String, listener: (suspend () -> Boolean)) {
        super.registerStateListener(field, listener)

        // The field name matches case-insensitively here, while getField only accepts the exact
        // string "value".
        when (field.lowercase(Locale.ROOT)) {
            "value" -> {
                if (valueEventListener.none { it.get() == listener })
                    valueEventListener = valueEventListener.plus(WeakReference(listener))
            }
        }
    }

    private suspend fun init(layer: BarcodeRendererLayer) {
        val activity = this.activity.get() as MosActivity? ?: return

        bindDynamicValue(layer.value, model.code)

        model.format.set(layer.barcodeType)

        // MediatorLiveData source changes and observer removal must run on the main thread, so
        // they are switched to Main.
        withContext(Dispatchers.Main) {
            lastBackgroundColorLiveData?.removeObservers(activity)
            lastColorLiveData?.removeObservers(activity)
            lastBackgroundColorLiveData?.let { backgroundColorLiveData.removeSource(it) }
            lastColorLiveData?.let { colorLiveData.removeSource(it) }
        }

        val backgroundColor = SystemHelper.parseColorLiveData(activity, layer.backgroundColor, Color.TRANSPARENT)
        val color = SystemHelper.parseColorLiveData(activity, layer.foregroundColor, Color.BLACK)

        lastBackgroundColorLiveData = backgroundColor
        withContext(Dispatchers.Main) {
            backgroundColorLiveData.addSource(backgroundColor) {
                backgroundColorLiveData.value = it
            }

            colorLiveData.addSource(color) {
                colorLiveData.value = it
            }
        }
        lastColorLiveData = color

        model.text.set(layer.errorMessage)
        model.font.set(layer.font)
        // With no font size on the layer, "15dp" is used.
        model.fontSizeInfo.set(LayerTextViewModel.FontSizeInfo(false, layer.fontSize ?: "15dp"))
    }
}
