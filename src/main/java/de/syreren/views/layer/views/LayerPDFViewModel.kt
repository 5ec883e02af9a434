/*
 * Holds the settings and state behind a PDF layer: where the document comes from, page index and
 * count, progress and error display, navigation requests, zoom and scroll direction, text styling
 * and link matching. The values sit in ObservableDelta holders, except `State`, which is a plain
 * object. The three listeners passed in at construction are only stored here.
 */
package de.syreren.views.layer.views

import android.graphics.Color
import android.view.View
import de.syreren.JSON
import de.syreren.layers.enums.ScrollDirection
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import java.io.File
import java.util.regex.Pattern

class LayerPDFViewModel(
        val clickListener : (() -> Unit),
        val linkListener : ((String, JSON?) -> Unit),
        val indexListener : (() -> Unit)
) : LayerViewBaseModel() {

    val url = ObservableDeltaField<String?>()
    val pdfFile = ObservableDeltaField<File?>()
    /**
     * Its `index` and `size` are `var`s, so callers change this one object in place instead of
     * replacing it.
     */
    val state = State(0, 0)
    /**
     * Holds `View` visibility constants such as `View.GONE`, not booleans.
     */
    val progressVisible = ObservableDeltaInt(View.GONE)
    val progressBarVisible = ObservableDeltaInt(View.GONE)
    val progress = ObservableDeltaInt(0)
    val errorVisible = ObservableDeltaInt(View.GONE)

    val goDelta = ObservableDeltaField<GoTo?>()
    val goToIndex = ObservableDeltaField<GoTo?>()

    val zoomable = ObservableDeltaBoolean(false)
    val scrollDirection = ObservableDeltaField<ScrollDirection?>(ScrollDirection.horizontal)

    val font = ObservableDeltaField<String?>()
    val fontSize = ObservableDeltaField<String?>()
    val fontColor = ObservableDeltaInt(Color.BLACK)
    val errorMessage = ObservableDeltaField<String?>()

    val linkEvent = ObservableDeltaField<String?>()
    val linkRegex = ObservableDeltaField<Pattern?>()

    data class State(var index: Int, var size: Int)

    /**
     * As a data class, `GoTo(3, 1)` and `GoTo(3, 2)` compare unequal, though both name position 3.
     */
    data class GoTo(val position: Int, val iteration: Int)
}
