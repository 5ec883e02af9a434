/*
 * Draws an on-screen ruler whose tick spacing is calibrated from the display's dpi and a
 * user-adjustable factor stored in shared preferences. init copies settings from the RulerLayer
 * and sets factor = customFactor * (dpi / 16 or dpi / 25.4). The View built by innerView rotates
 * its canvas and draws ticks along both long edges, and its touch listener maps touches back to
 * unrotated coordinates to hit the minus and plus buttons. plus and minus persist the new factor,
 * fire "displayCustomFactor" and redraw; instances registered between onResume and onPause reread
 * the value through eventCallback.
 */
package de.syreren.views.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import de.syreren.MosActivity
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.RulerLayer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import java.util.Locale

@SuppressLint("ViewConstructor")
class RulerLayerView(context: LayerContext, layer: RulerLayer):
    LayerView(context, layer) {

    private val paint: Paint = Paint()
    /**
     * Quarter turns, 0 to 3; any other value draws unrotated, and touches then map to (0, 0),
     * which hits no button.
     */
    private var rotation = 0

    var inch = false
    var fontSize = 0.0
    var colorValue = 0
    var typeface: Typeface? = null

    /**
     * After init, pixels per sixteenth inch or per millimetre; the initial 10 is always
     * overwritten by init.
     */
    private var displayFactor = 10.0f
    var customFactor = 1.0f
    /**
     * Pixel distance between adjacent ticks, used by both drawing loops.
     */
    var factor = 1.0f

    private lateinit var rulerView: View

    /**
     * Runs before the first draw, so the first frame already uses the layer's settings.
     */
    init {
        init(layer)
    }

    /**
     * Each access builds a new View and reassigns rulerView, so redraw only invalidates the most
     * recently built one.
     */
    override val innerView: View get() {
        val activity = (activity.get() as MosActivity?)
        val view = object : View(activity) {
            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)

                // Rotation
                if (this@RulerLayerView.rotation != 0) {
                    val width = canvas.width
                    val height = canvas.height
                    val smaller = if (width < height) width else height
                    val bigger = if (width > height) width else height
                    val smallerFactor = smaller.toFloat() / 2f
                    val biggerFactor = bigger.toFloat() / 2f

                    if (this@RulerLayerView.rotation == 1) {
                        // With a 200x1000 canvas the pivot is (100, 100), mapping a drawn (x, y)
                        // to screen (200 - y, x); the ruler's length then runs down the 1000px
                        // side and its 200px height fills the width.
                        canvas.rotate(90f, smallerFactor, smallerFactor)
                    } else if (this@RulerLayerView.rotation == 2) {
                        canvas.rotate(180f, width / 2f, height / 2f)
                    } else if (this@RulerLayerView.rotation == 3) {
                        // The pivot at half the bigger side maps drawn (x, y) to screen (y, 1000 -
                        // x) for a 200x1000 canvas, so the ruler again lies along the long side.
                        canvas.rotate(-90f, biggerFactor, biggerFactor)
                    }
                }

                // original-dimensions
                val originalHeight = if (this@RulerLayerView.rotation == 1 || this@RulerLayerView.rotation == 3) {
                    canvas.width
                } else {
                    canvas.height
                }

                val originalWidth = if (this@RulerLayerView.rotation == 1 || this@RulerLayerView.rotation == 3) {
                    canvas.height
                } else {
                    canvas.width
                }

                // Drawing
                val knobSize2 = originalHeight / 2.0
                // Length of the longest tick, leaving fontSize of room in the middle for the
                // labels; the shorter ticks are 80, 60, 40 and 20 percent of it.
                val minimal = (knobSize2 - fontSize).toFloat()
                val minimalPl = minimal * 0.8f
                val minimalPlus = minimal * 0.6f
                val minimalPlus2 = minimal * 0.4f
                val minimalPlus3 = minimal * 0.2f

                val originalHeightF = originalHeight.toFloat()

                // Bottom-edge ticks start this far down, so each tick mirrors its top counterpart
                // at equal length.
                val above2 = originalHeightF - minimal
                val above4 = originalHeightF - minimalPl
                val above6 = originalHeightF - minimalPlus
                val above8 = originalHeightF - minimalPlus2
                val above10 = originalHeightF - minimalPlus3

                paint.textSize = fontSize.toFloat()
                // Puts the text baseline half a font size below the centre, which roughly centres
                // the digits vertically.
                val textY = (fontSize.toFloat() + originalHeightF) / 2.0f

                paint.color = colorValue
                if (this@RulerLayerView.typeface != null) {
                    paint.typeface = this@RulerLayerView.typeface
                }

                // draw ticks, each 2px wide around its position
                if (inch) {
                    // Each step is one sixteenth inch: odd steps are sixteenths, and multiples of
                    // 16, 8 and 4 mark whole, half and quarter inches, with the other even steps
                    // at eighths. Only whole inches get a number.
                    var i = 0
                    while (i * factor < originalWidth) {
                        val right = i.toFloat() * factor
                        val left = right - 1f
                        val cut = right + 1f

                        if (i % 2 != 0) { // smallest
                            canvas.drawRect(left, 0.0f, cut, minimalPlus3, paint) // top
                            canvas.drawRect(left, above10, cut, originalHeightF, paint) // bottom
                        } else {
                            if (i % 16 == 0) { // bigger
                                canvas.drawRect(left, 0.0f, cut, minimal, paint) // top
                                canvas.drawRect(left, above2, cut, originalHeightF, paint) // bottom
                                canvas.drawText(String.format(Locale.getDefault(), "%d", i/16), right, textY, paint)
                            } else if (i % 8 == 0) { // mid
                                canvas.drawRect(left, 0.0f, cut, minimalPl, paint) // top
                                canvas.drawRect(left, above4, cut, originalHeightF, paint) // bottom
                            } else if (i % 4 == 0) {
                                canvas.drawRect(left, 0.0f, cut, minimalPlus, paint) // top
                                canvas.drawRect(left, above6, cut, originalHeightF, paint) // bottom
                            } else {
                                canvas.drawRect(left, 0.0f, cut, minimalPlus2, paint) // top
                                canvas.drawRect(left, above8, cut, originalHeightF, paint) // bottom
                            }
                        }
                        i++
                    }
                } else {
                    // Each step is one millimetre: multiples of 10 get a labelled centimetre tick
                    // and multiples of 5 a mid tick. At xdpi 400 and customFactor 1, factor is
                    // about 15.75, so a 1080px width gives steps 0 to 68 and labels 0 to 6.
                    var i = 0
                    while (i * factor < originalWidth) {
                        val right = i.toFloat() * factor
                        val left = right - 1f
                        val cut = right + 1f

                        if (i % 5 != 0) { // smallest
                            canvas.drawRect(left, 0.0f, cut, minimalPlus3, paint) // top
                            canvas.drawRect(left, above10, cut, originalHeightF, paint) // bottom
                        } else {
                            val onTen = i % 10 == 0

                            if (onTen) { // bigger
                                canvas.drawRect(left, 0.0f, cut, minimal, paint) // top
                                canvas.drawRect(left, above2, cut, originalHeightF, paint) // bottom
                                canvas.drawText(String.format(Locale.getDefault(), "%d", i/10), right, textY, paint)
                            } else {
                                canvas.drawRect(left, 0.0f, cut, minimalPlus, paint) // top
                                canvas.drawRect(left, above6, cut, originalHeightF, paint) // bottom
                            }
                        }
                        i++
                    }
                }

                val gapSize = originalHeightF / 2f
                val transparentTouchDifferenceToGapSize = 20f

                // Horizontal bar of the minus button; its x range 40 to 80 matches the touch hit
                // zone.
                canvas.drawRect(40f, gapSize - 2, 80f, gapSize + 2, paint)
                // Halves the text size for the factor readout; the next draw resets it at the
                // start.
                paint.textSize = fontSize.toFloat() / 2.0f
                canvas.drawText(String.format(Locale.getDefault(), "%.2f", customFactor), (originalWidth.toFloat()) / 2.0f, (minimal + fontSize.toFloat() / 2.0f), paint)
                // The same horizontal bar on the right plus a 4px vertical bar 40px tall form the
                // plus sign, inside the plus hit zone.
                canvas.drawRect((originalWidth - 80).toFloat(), gapSize - 2, (originalWidth - 40).toFloat(), gapSize + 2, paint)
                canvas.drawRect((originalWidth - 40 - 22).toFloat(), gapSize - transparentTouchDifferenceToGapSize, (originalWidth - 40 - 18).toFloat(), gapSize + transparentTouchDifferenceToGapSize, paint)
            }
        }

        // Only ACTION_DOWN is handled; returning false for everything else lets other handlers see
        // the event.
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val originalHeight = if (rotation == 1 || rotation == 3) {
                    v.width
                } else {
                    v.height
                }

                val originalWidth = if (rotation == 1 || rotation == 3) {
                    v.height
                } else {
                    v.width
                }

                val x2: Float
                val y2: Float

                // Converts screen coordinates into the unrotated ruler's frame. The y value only
                // needs its distance from the middle, because the hit band is centred at half the
                // height.
                when (rotation) {
                    0 -> {
                        x2 = event.x
                        y2 = event.y
                    }
                    1 -> {
                        x2 = event.y
                        y2 = event.x
                    }
                    2 -> {
                        x2 = originalWidth - event.x
                        y2 = originalHeight - event.y
                    }
                    3 -> {
                        x2 = originalWidth - event.y
                        y2 = originalHeight - event.x
                    }
                    else -> {
                        x2 = 0f
                        y2 = 0f
                    }
                }

                // Hit band is 40px tall around the middle; minus is 40 to 80 px from the left end,
                // plus 40 to 80 px from the right end.
                if (y2 > originalHeight / 2.0 - 20 && y2 < originalHeight / 2.0 + 20) {
                    if (x2 > 40 && x2 < 80) {
                        minus()
                        return@setOnTouchListener true
                    } else if (x2 > originalWidth - 80 && x2 < originalWidth - 40) {
                        plus()
                        return@setOnTouchListener true
                    }
                }
            }
            return@setOnTouchListener false
        }

        rulerView = view
        return view
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = this.layer
        // The old layer is taken before super.update, so the comparison below can tell whether a
        // different layer arrived and init must rerun.
        super.update(context, layer)

        if (layer == null || layer == oldLayer) return
        if (layer is RulerLayer) {
            init(layer)
        }
    }

    private fun init(layer: RulerLayer) {
        val activity = (this.activity.get() as MosActivity?)

        this.rotation = layer.rotation
        this.inch = layer.inch ?: false
        // Falls back to black when the layer has no color.
        this.colorValue = SystemHelper.parseColor(activity, layer.color ?: "#000000", "#000000")
        // Stays null when the layer has no font or the typeface manager is absent; onDraw then
        // keeps the paint's current typeface.
        this.typeface =  layer.font?.let { font -> // can be null
            backendService.typefaceManager?.getTypeface(font)
        }
        (this.activity.get() as MosActivity?)
            ?.systemHelper?.let { helper ->
                this.fontSize = helper.toScaledPx(layer.fontSize ?: 40.0)
            }

        // If the activity is gone, the metrics stay unfilled and displayFactor is computed from
        // their default values.
        val displayMetrics = DisplayMetrics()
        (this.activity.get() as MosActivity?)
            ?. windowManager
            ?. defaultDisplay
            ?. getMetrics(displayMetrics)
        // Rotated rulers run along the screen's vertical axis, so the vertical dpi is the matching
        // density.
        displayFactor = if (rotation == 1 || rotation == 3) {
            displayMetrics.ydpi
        } else {
            displayMetrics.xdpi
        }
        // For example, 400 dpi gives 25 px per sixteenth inch in inch mode or about 15.75 px per
        // millimetre in metric mode.
        this.displayFactor = this.displayFactor / if (this.inch) {
            16f
        } else {
            25.4f
        }
        this.customFactor = SystemHelper.getSharedPrefFloat(this.activity.get(), "displayCustomFactor", 1.0f)
        this.factor = this.customFactor * this.displayFactor
    }

    /**
     * Kept as one instance so that unregisterEventCallback receives the same object that was
     * registered.
     */
    private val eventCallback = Runnable {
        updateFactor()
    }

    private fun updateFactor() {
        val newFactor = SystemHelper.getSharedPrefFloat(activity.get(), "displayCustomFactor", 1.0f)
        // The instance that saved already holds the new value, so its own event triggers no second
        // redraw.
        if (newFactor != customFactor) {
            customFactor = newFactor
            factor = customFactor * displayFactor
            redraw()
        }
    }

    /**
     * Listens only while resumed, so paused rulers miss changes until init or the next event after
     * resuming.
     */
    override suspend fun onResume() {
        super.onResume()
        (activity.get() as MosActivity?)
            ?.registerEventCallback("displayCustomFactor", eventCallback)
    }

    override suspend fun onPause() {
        super.onPause()
        (activity.get() as MosActivity?)
            ?.unregisterEventCallback("displayCustomFactor", eventCallback)
    }

    private fun plus() {
        // Steps by 0.01 with no upper bound; repeated float additions can drift slightly from
        // exact hundredths.
        this.customFactor += 0.01f
        this.factor = this.customFactor * this.displayFactor
        save()
    }

    private fun minus() {
        // Keeps customFactor at or above 0.01, so tick spacing never reaches zero; from 0.015 a
        // press is ignored.
        if (this.customFactor - 0.01f < 0.01f) return
        this.customFactor -= 0.01f
        this.factor = this.customFactor * this.displayFactor
        save()
    }

    /**
     * Persists first so that listeners reacting to the event read the new value.
     */
    private fun save() {
        SystemHelper.putSharedPrefFloat(activity.get(), "displayCustomFactor", this.customFactor)
        (activity.get() as MosActivity?)?.fireEvent("displayCustomFactor")
        redraw()
    }

    private fun redraw() {
        // postInvalidate may be called from any thread; the guard skips the call until innerView
        // has built the view.
        if (::rulerView.isInitialized) rulerView.postInvalidate()
    }
}
