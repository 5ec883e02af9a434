/*
 * Shows a form slider that either edits one value or, when the layer names a form or settings key
 * for a minimum, edits a range whose lower bound is stored under that key. Construction starts an
 * async job on the activity's coroutine scope that copies colours, bounds, step and starting value
 * from the SliderLayer into the view model, and update repeats this when a different layer
 * arrives. Drags reach the model's dataCallback, which stores the upper value through putData and
 * the lower one through putMinValue, while dataUpdated copies stored values back into the model
 * config. A listener on the minimum's settings key is registered by init and removed before the
 * next init and in onDestroy.
 */
package de.syreren.views.layer.form

import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.database.Database
import de.syreren.databinding.LayerSliderBinding
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.form.SliderLayer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerSliderView
import de.syreren.views.layer.views.LayerSliderViewModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SliderLayerView(context: LayerContext, layer: SliderLayer) : FormLayerView(context, layer) {
  val model = LayerSliderViewModel()
  override val childModel: LayerSliderViewModel
    get() = model
  private val internalInitJob: Deferred<Unit>?
  override val initJob: Deferred<Unit>?
    get() = internalInitJob
  /**
   * Set by init when the range is empty; while true the dataCallback ignores every drag.
   */
  private var invalid: Boolean = false
  private var minFormDataKey: String? = null
  private var minSettingsDataKey: String? = null
  /**
   * Last minimum written by putMinValue; starts null, so the first call always counts as a change.
   */
  private var oldMinValue: String? = null

  override val innerView: View get() {
    // Without a MosActivity a plain empty View is returned instead of the slider.
    val mosActivity = activity.get() as MosActivity? ?: return View(activity.get())

    // Inflated against the drawer layout with attachToRoot false, so layout params are resolved
    // without adding the view there.
    val cardView: LayerSliderBinding = DataBindingUtil.inflate(
      mosActivity.layoutInflater, R.layout.layer_slider,
      mosActivity.drawerLayout as ViewGroup, false
    )
    cardView.data = model
    cardView.lifecycleOwner = mosActivity
    val layerSliderView = cardView.root as? LayerSliderView
    layerSliderView?.initViews()
    return cardView.root
  }

  private suspend fun init(layerSliderModel: SliderLayer) {
    val activity: MosActivity? = this.activity.get() as MosActivity?

    if (minSettingsDataKey != null) {
      // Runs before the keys are overwritten below, so a re-init never leaves a listener on the
      // previous layer's settings key.
      Database.unregisterSettingsListener(minSettingsDataKey!!, queryChanged)
    }

    model.filledColor.set(
      SystemHelper.parseColor(
        activity,
        layerSliderModel.filledColor, "#3333FF"
      )
    )
    model.unfilledColor.set(
      SystemHelper.parseColor(
        activity,
        layerSliderModel.unfilledColor, "#333333"
      )
    )

    minFormDataKey = layerSliderModel.minFormDataKey
    minSettingsDataKey = layerSliderModel.minSettingsDataKey

    //If no min data key is defined, hide the extra range view
    if (minFormDataKey == null && minSettingsDataKey == null) {
      model.sliderRangeVisibility.set(View.GONE)
      model.sliderVisibility.set(View.VISIBLE)
    } else {
      model.sliderVisibility.set(View.GONE)
      model.sliderRangeVisibility.set(View.VISIBLE)
    }


    // Missing bounds fall back to 0..100 with step 1, and a step of zero or less becomes 1.
    var minValue = layerSliderModel.minValue?.toFloat() ?: 0f
    var maxValue = layerSliderModel.maxValue?.toFloat() ?: 100f
    var stepSize = layerSliderModel.step?.toFloat() ?: 1f
    if (stepSize <= 0) {
      stepSize = 1f
    }

    //An invalid range is shown as a one-step range and slider input is ignored
    if (minValue >= maxValue) {
      invalid = true
      // For example min 50 and max 20 become the range 50..51 with step 1.
      maxValue = minValue + 1
      stepSize = 1f
    } else {
      invalid = false
    }


    val value: JSON? = layerSliderModel.value
    var dynamicValue: String? = this.getDynamicValue(value)
    // In range mode the upper value defaults to max, so a 0..100 range starts fully open at 100.
    var defaultVal = minValue.toInt()
    if (minFormDataKey != null || minSettingsDataKey != null) {
      defaultVal = maxValue.toInt()
    }
    // The stored value overrides the dynamic value, which overrides the default; fractions are
    // truncated, so "42.7" gives 42.
    var current = dynamicValue?.toDoubleOrNull()?.toInt() ?: defaultVal

    val storedValue: String? = getValue()
    val asNumber: Double? = storedValue?.toDoubleOrNull()
    if (asNumber != null) {
      current = asNumber.toInt()
    }

    val cfg = model.config.get()
    // An existing slider value is kept, so re-running init after update does not move the user's
    // position; a new value starts with lower bound 0.
    if (cfg?.value == null) {
      model.config.set(LayerSliderViewModel.SliderConfig(minValue, maxValue, stepSize, LayerSliderViewModel.SliderValue(0f, current.toFloat())))
    } else {
      model.config.set(LayerSliderViewModel.SliderConfig(minValue, maxValue, stepSize, cfg.value))
    }

    if (minSettingsDataKey != null) {
      Database.registerSettingsListener(minSettingsDataKey!!, queryChanged)
      // Pulls the current minimum from settings into the model right away.
      dataUpdated()
    }
  }

  override suspend fun update(context: LayerContext, layer: Layer) {
    val oldLayer = this.layer
    super.update(context, layer)
    // An equal layer needs no re-init.
    if (layer == oldLayer) {
      return
    }
    if (layer !is SliderLayer) {
      return
    }
    init(layer)
  }

  override suspend fun dataUpdated() {
    super.dataUpdated()

    getValue()?.let { value ->
      if (value.isNotEmpty()) {
        var min: Float? = null

        // When both keys are set the settings value wins, since it is read last; a missing or
        // non-numeric setting leaves min null, shown as 0.
        val formDataMinValue = minFormDataKey?.let { getFormData().getString(it) }?.toDoubleOrNull()?.toFloat()
        if (formDataMinValue != null) {
          min = formDataMinValue
        }
        if (minSettingsDataKey != null) {
          val database = backendService.database
          min = database?.getSettingString(minSettingsDataKey!!)?.toDoubleOrNull()?.toFloat()
        }

        try {
          val asDouble: Double? = value.toDoubleOrNull()
          if (asDouble != null) {
            (model.config.get())?.let { cfg ->
              model.config.set(LayerSliderViewModel.SliderConfig(cfg.min, cfg.max, cfg.steps, LayerSliderViewModel.SliderValue(min?:0f, asDouble.toFloat())))
            }
          }
        } catch (e: NumberFormatException) {
          Logger.e(e, "Error during update data")
        }
      }
    }
  }

  suspend fun putMinValue(value: String) {
    // Captured before the form branch overwrites oldMinValue.
    val previousMinValue = oldMinValue

    if (minFormDataKey != null) {
      getFormData().put(
        value,
        *minFormDataKey!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
      if (value != oldMinValue) {
        dataChangedListener?.dataChanged()
      }
      oldMinValue = value
    }

    // The setting is compared against the minimum from before this call, since the form branch
    // may already have stored value in oldMinValue.
    if (minSettingsDataKey != null && previousMinValue != value) {
      backendService.database?.setSetting(minSettingsDataKey!!, value, queryChanged)
      oldMinValue = value
    }

    // Copied to a local so it can be smart-cast to non-null.
    val form = form
    if (form != null && minFormDataKey != null) {
      val activity: MosActivity? = activity.get() as MosActivity?
      val mosApplication: Mos? =
        activity?.applicationContext as? Mos
      mosApplication?.namedFormUpdated(form, minFormDataKey!!)
    }

    // The named form is notified even for an unchanged minimum, but fireOnChanged only runs on a
    // change.
    if (previousMinValue == value) {
      return
    }
    fireOnChanged(value)
  }

  override suspend fun onDestroy() {
    super.onDestroy()
    if (minSettingsDataKey != null) {
      Database.unregisterSettingsListener(minSettingsDataKey!!, queryChanged)
    }
  }

  init {
    centerVertical = true
    // The work is launched on the activity's scope because putData and putMinValue suspend; a
    // range slider stores its lower bound too, while a single slider triggers the value action
    // instead.
    model.dataCallback.set { min, max ->
      if (!invalid) {
        val activity: MosActivity? = this@SliderLayerView.activity.get() as MosActivity?
        activity?.coroutineScope?.launch {
          putData("$max")
          if (model.sliderRangeVisibility.get() == View.VISIBLE) {
            putMinValue("$min")
          } else {
            valueActionPerformed(max)
          }
        }
      }
    }

    // Stays null when no MosActivity is available; otherwise runs the base init, this class's
    // init, afterInit and checkData in that order.
    this.internalInitJob = (this.activity.get() as MosActivity?)?.coroutineScope?.async {
      super.init(layer)
      init(layer)
      afterInit(layer)
      checkData(context)
    }
  }
}
