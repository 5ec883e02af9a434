/*
 * Draws a level view: an optional background, optional center axes, and a bubble shifted from the
 * center by the acceleration values. Callers set the public fields, then call setViewIteration to
 * redraw.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

internal class LayerLevelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(
    context, attrs, defStyleAttr
) {

    /**
     * One Paint is reused for every shape, and its color is reset before each draw.
     */
    private val paint = Paint()

    /**
     * The string only acts as an on/off switch, and the color drawn is backgroundColorValue. Axis
     * and bubble colors work the same way.
     */
    var backgroundColor: String? = null
    var backgroundColorValue = 0

    var axisColor: String? = null
    var axisColorValue = 0

    var xEnabled = true
    var yEnabled = true

    var accelerationX = 0F
    var accelerationY = 0F

    var bubbleColor: String? = null
    var bubbleColorValue = 0

    var bubbleImage: String? = null
    var bubbleBitmap: Bitmap? = null
    var bubbleBitmapHalfWidth = 0F
    var bubbleBitmapHalfHeight = 0F

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val height = height
        val width = width

        if (backgroundColor != null) {
            paint.color = backgroundColorValue
            canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), paint)
        }

        if (axisColor != null) {
            paint.color = axisColorValue

            canvas.drawRect(
                (width / 2F) - 2F, 0F, (width / 2F) + 2F, height.toFloat(), paint
            )
            canvas.drawRect(
                0F, (height / 2F) - 2F, width.toFloat(), (height / 2F) + 2F, paint
            )
        }

        // Offset the bubble from the center proportionally to the acceleration, clamped to the view bounds
        var x = if (xEnabled) {
            (width / 2F) * (1F + (accelerationX * 0.2F))
        } else {
            width / 2F
        }
        // Y is inverted because screen Y grows downward: with height 400 and accelerationY 5, y =
        // 200 * (1 - 1) = 0, the top edge.
        var y = if (yEnabled) {
            (height / 2F) * (1F - (accelerationY * 0.2F))
        } else {
            height / 2F
        }

        // Example: width 200 and accelerationX 10 give 100 * 3 = 300, clamped here to 200.
        if (x < 0F) {
            x = 0F
        } else if (x > width) {
            x = width.toFloat()
        }

        if (y < 0F) {
            y = 0F
        } else if (y > height) {
            y = height.toFloat()
        }

        val bitmap = bubbleBitmap
        // A bitmap wins over the bubble color, and with neither set no bubble is drawn.
        if (bubbleColor != null && bitmap == null) {
            paint.color = bubbleColorValue

            canvas.drawCircle(x, y, 20F, paint)
        } else if (bitmap != null) {
            canvas.drawBitmap(
                bitmap, x - bubbleBitmapHalfWidth, y - bubbleBitmapHalfHeight, paint
            )
        }
    }

    fun setViewIteration(iteration: Int?) {
        invalidate()
    }
}
