/*
 * Keeps a single Slider and a RangeSlider, looked up by id, configured from one
 * LayerSliderViewModel.SliderConfig. initViews must run first to attach the listeners.
 * setSliderConfig then sets bounds, step and values while the dataSet flag is lowered, so the
 * listeners ignore those changes. User moves record their rounded values in gotMin/gotMax and
 * reach dataCallback only for the variant marked visible. The next config skips overwriting a
 * slider that already matches those values, then clears them.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.slider.RangeSlider
import com.google.android.material.slider.Slider
import de.syreren.R
import kotlin.math.roundToInt

class LayerSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The getter retries findViewById while this is null, so access before the child exists just
     * yields null.
     */
    private var sliderValue: Slider? = null
    private val slider: Slider?
        get() {
            if (sliderValue == null) {
                sliderValue = findViewById(R.id.slider)
            }
            return sliderValue
        }

    private var rangeSliderValue: RangeSlider? = null
    private val rangeSlider: RangeSlider?
        get() {
            if (rangeSliderValue == null) {
                rangeSliderValue = findViewById(R.id.slider_range)
            }
            return rangeSliderValue
        }
    var dataCallback: ((min: Int, max: Int) -> Unit)? = null
    var seekBarVisibility = View.GONE
    var seekBarRangeVisibility = View.GONE
    /**
     * False while setSliderConfig writes values, so both listeners ignore programmatic changes; it
     * also stays false until the first config that carries a value.
     */
    private var dataSet = false

    /**
     * Last integer values the user produced since the previous config; the single slider always
     * records 0 as min.
     */
    private var gotMin : Int? = null
    private var gotMax : Int? = null

    fun initViews() {
        slider?.setSaveEnabled(false)
        rangeSlider?.setSaveEnabled(false)
        slider?.addOnChangeListener { _, value, fromUser ->
            if (!dataSet) return@addOnChangeListener
            gotMin = 0
            gotMax = value.roundToInt()
            if (fromUser && seekBarVisibility == View.VISIBLE) {
                dataCallback?.invoke(0, value.roundToInt())
            }
        }
        rangeSlider?.addOnChangeListener { slider, value, fromUser ->
            if (!dataSet) return@addOnChangeListener
            val sliderValues = slider.values
            val min = sliderValues.first().roundToInt()
            val max = sliderValues.last().roundToInt()
            gotMin = min
            gotMax = max
            if (fromUser && seekBarRangeVisibility == View.VISIBLE) {
                dataCallback?.invoke(min, max)
            }
        }
    }

    fun setSliderConfig(config: LayerSliderViewModel.SliderConfig?) {
        if (config == null) return
        val min = (config.min ?: 0f)
        slider?.valueFrom = min
        rangeSlider?.valueFrom = min

        val max = (config.max ?: 100f)
        slider?.valueTo = max
        rangeSlider?.valueTo = max

        val steps = (config.steps ?: 0f)
        // The step size is kept only if it divides the range exactly; otherwise the slider runs
        // continuously, so min 0, max 100 with steps 25 keeps 25, while steps 30 gives 0.
        val correctedSteps = if (steps > 0f && (max - min) % steps == 0f) steps else 0f
        slider?.stepSize = correctedSteps
        rangeSlider?.stepSize = correctedSteps

        fun correctValue(value: Float): Float {
            // Snaps onto the step grid and clamps into [min, max], since values off the grid or
            // outside valueFrom..valueTo are rejected by the slider.
            val snapped = if (correctedSteps > 0f) {
                // Example: min 0, step 25, value 40 gives 40/25 = 1.6, rounded to 2, so 50.
                min + ((value - min) / correctedSteps).roundToInt() * correctedSteps
            } else value
            return maxOf(minOf(snapped, max), min)
        }

        // Without a value, the current positions are only re-snapped into the new bounds with the
        // listeners muted, and dataSet returns to its earlier state while gotMin/gotMax are kept.
        val sliderValues = config.value ?: run {
            val wasDataSet = dataSet
            dataSet = false
            slider?.let { it.value = correctValue(it.value) }
            rangeSlider?.let { rs -> rs.values = rs.values.map { correctValue(it) } }
            dataSet = wasDataSet
            return
        }

        dataSet = false
        fun setSingleValue() {
            val correctValue = correctValue(sliderValues.max)
            slider?.value = correctValue
        }
        // The single slider shows the max of the pair and is rewritten unless the user's last
        // value equals the incoming max truncated to Int.
        if (gotMax == null) setSingleValue()
        else {
            val maxInt = sliderValues.max.toInt()
            if (gotMax != maxInt) setSingleValue()
        }
        // Both of those ifs have sense, they can contain different values
        if (gotMin == null || gotMax == null) {
            val minValue = correctValue(sliderValues.min)
            val maxValue = correctValue(sliderValues.max)
            rangeSlider?.values = listOf(
                minValue,
                maxValue
            )
        } else {
            val minInt = sliderValues.min.toInt()
            val maxInt = sliderValues.max.toInt()
            if (gotMin != minInt || gotMax != maxInt) {
                val minValue = correctValue(sliderValues.min)
                val maxValue = correctValue(sliderValues.max)
                rangeSlider?.values = listOf(
                    minValue,
                    maxValue
                )
            }
        }
        // Clearing the user values means the next config writes both sliders unconditionally.
        dataSet = true
        gotMin = null
        gotMax = null
    }

    fun setUnfilledColor(unfilledColor: Int?) {
        if (unfilledColor == null) return
        val color = ColorStateList.valueOf(unfilledColor)
        slider?.trackInactiveTintList = color
        rangeSlider?.trackInactiveTintList = color
    }

    /**
     * One colour tints the ticks, the active track and the thumb on both sliders; a null colour
     * leaves them unchanged.
     */
    fun setFilledColor(filledColor: Int?) {
        if (filledColor == null) return
        val color = ColorStateList.valueOf(filledColor)
        slider?.tickTintList = color
        rangeSlider?.tickTintList = color
        slider?.trackActiveTintList = color
        rangeSlider?.trackActiveTintList = color
        slider?.thumbTintList = color
        rangeSlider?.thumbTintList = color
    }
}
