/*
 * Shows a `ProgressBar` drawn with a layered drawable and tinted with a chosen background and
 * foreground color. Progress is given as a `Double` within `progressMin`..`progressMax` and is
 * mapped onto a 0..10000 integer scale.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import de.syreren.R
import kotlin.math.roundToInt

class LayerProgressBarView : ProgressBar {

    private var drawableSet = false
    private var progressBackgroundColor = 0
    private var foregroundColor = context.getColor(R.color.primary)
    var progressMin = 0.0
    var progressMax = 100.0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    /**
     * Loads the custom drawable on the first color change only. It tints layer 0 as the background
     * and layer 2 as the progress, and leaves layer 1 unchanged.
     */
    private fun updateBackground() {
        if (!drawableSet) {
            progressDrawable = ContextCompat.getDrawable(context, R.drawable.custom_progress)
            drawableSet = true
        }
        // If the drawable is not a `LayerDrawable`, the colors are stored but not applied.
        val progressDrawable = this.progressDrawable as? LayerDrawable ?: return

        // and set the colors
        val backgroundColor = progressDrawable.getDrawable(0)
        val foregroundColor = progressDrawable.getDrawable(2)
        backgroundColor.colorFilter = PorterDuffColorFilter(progressBackgroundColor, PorterDuff.Mode.SRC_IN)
        foregroundColor.colorFilter = PorterDuffColorFilter(this.foregroundColor, PorterDuff.Mode.SRC_IN)
    }

    fun setForegroundColor(foregroundColor: Int) {
        this.foregroundColor = foregroundColor
        updateBackground()
    }

    fun setProgressBackgroundColor(progressBackgroundColor: Int) {
        this.progressBackgroundColor = progressBackgroundColor
        updateBackground()
    }

    fun setProgressValue(progress: Double) {
        // NaN, or a range where max is not above min, shows 0. Values outside the range are not
        // clamped here.
        if (!progress.isNaN() && progressMax - progressMin > 0) {
            // For example, min 0, max 200 and progress 50 give 50×10000/200 = 2500.
            setProgress(((progress - progressMin) * 10000 / (progressMax - progressMin)).roundToInt())
        } else {
            setProgress(0)
        }
    }
}
