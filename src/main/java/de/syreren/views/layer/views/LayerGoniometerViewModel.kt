/*
 * Mirrors the goniometer view's drawing values as observable fields. Rotation starts at 1, the
 * landscape code, and the numeric fields start at zero.
 */
package de.syreren.views.layer.views

import android.graphics.Paint
import android.graphics.Typeface
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaDouble
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaFloat
import de.syreren.utils.ObservableDeltaInt

class LayerGoniometerViewModel : LayerViewBaseModel() {
    /**
     * A plain Paint, not wrapped in an observable field like the other values.
     */
    val paint = Paint()
    val rotation = ObservableDeltaInt(1)
    val staticLineColor = ObservableDeltaInt(0)
    val referenceLineColor = ObservableDeltaInt(0)
    val lineSize = ObservableDeltaInt(0)
    val centerDotColor = ObservableDeltaInt(0)
    val dotSize = ObservableDeltaInt(0)
    val fontColor = ObservableDeltaInt(0)
    val angle = ObservableDeltaFloat(0f)
    val rawAngle = ObservableDeltaFloat(0f)
    val deltaAngle = ObservableDeltaFloat(0f)
    val textSize = ObservableDeltaDouble(0.0)
    val goniActive = ObservableDeltaBoolean(false)

    /**
     * Starts without a typeface; the view keeps its own while the font is null.
     */
    val font = ObservableDeltaField<Typeface>()
}
