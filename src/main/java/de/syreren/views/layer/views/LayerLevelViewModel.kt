/*
 * Holds the observable state for a level layer, named like the fields of LayerLevelView, plus a
 * background color from LiveData.
 */
package de.syreren.views.layer.views

import android.graphics.Bitmap

import androidx.lifecycle.LiveData

import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaFloat
import de.syreren.utils.ObservableDeltaInt

internal class LayerLevelViewModel(
    val backgroundColor: LiveData<Int>
) :
    LayerViewBaseModel() {

    val accelerationX = ObservableDeltaFloat()
    val accelerationY = ObservableDeltaFloat()

    val xEnabled = ObservableDeltaBoolean()
    val yEnabled = ObservableDeltaBoolean()

    val axisColor = ObservableDeltaField<String>()
    /**
     * Each color comes as a string plus an Int; in LayerLevelView the string only decides whether
     * the Int color is drawn.
     */
    val axisColorValue = ObservableDeltaInt()

    val bubbleColor = ObservableDeltaField<String>()
    val bubbleColorValue = ObservableDeltaInt()

    val bubbleImage = ObservableDeltaField<String>()
    val bubbleBitmap = ObservableDeltaField<Bitmap>()
    val bubbleBitmapHalfWidth = ObservableDeltaFloat()
    val bubbleBitmapHalfHeight = ObservableDeltaFloat()

    /**
     * Matches LayerLevelView.setViewIteration, which ignores the value and only calls invalidate.
     */
    val viewIteration = ObservableDeltaInt()
}
