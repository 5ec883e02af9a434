/*
 * Draws a goniometer: a fixed line through a centre point, a reference line turned by angle about
 * that point, a centre dot, and the angle as text. Callers set the public fields, and every
 * drawing step reads them only when the view draws. The integer rotation picks whether the lines
 * run across or down the view, and how the text is turned so that it reads upright.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import java.util.Locale

class LayerGoniometerView : View {
    var paint = Paint()
    /**
     * View already has a getRotation() that returns a float, so this Int getter is given another
     * JVM name to avoid a signature clash.
     */
    @get:JvmName("getRotation_2")
    var rotation = 1
    var staticLineColor = 0
    var referenceLineColor = 0
    var lineSize = 0
    var centerDotColor = 0
    var dotSize = 0
    var angle = 0f
    var rawAngle = 0f
    var deltaAngle = 0f
    var goniActive = false
    var textSize = 0.0
    var fontColor = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawOnCanvas(canvas)
    }

    fun drawOnCanvas(canvas: Canvas) {
        val dWidth = width
        val dHeight = height
        // Half the width is used for both x and y, so the pivot sits on the vertical centre only
        // when height equals width. Integer division: a width of 101 gives 50.
        val centerXY = dWidth / 2

        paint.color = staticLineColor
        // Landscape codes draw a horizontal bar and all other codes a vertical bar. lineSize 5
        // gives floor 2 on one side and ceil 3 on the other, 5 pixels in total.
        when (rotation) {
            RotationMode.LANDSCAPE,
            RotationMode.INVERTED_LANDSCAPE -> canvas.drawRect(
                0f,
                (centerXY.toFloat()) - Math.floor(lineSize / 2.0).toFloat(),
                dWidth.toFloat(),
                centerXY.toFloat() + Math.ceil(lineSize / 2.0).toFloat(),
                paint
            )
            else -> canvas.drawRect(
                centerXY.toFloat() - Math.floor(lineSize / 2.0).toFloat(),
                0f,
                centerXY.toFloat() + Math.ceil(lineSize / 2.0).toFloat(),
                dHeight.toFloat(),
                paint
            )
        }

        // Saving here keeps the rotation limited to the reference line and undone at the restore
        // below.
        canvas.save()
        // Canvas.rotate takes degrees and turns clockwise for positive values.
        canvas.rotate(angle, centerXY.toFloat(), centerXY.toFloat())
        paint.color = referenceLineColor
        when (rotation) {
            RotationMode.LANDSCAPE,
            RotationMode.INVERTED_LANDSCAPE -> canvas.drawRect(
                0f,
                (centerXY.toFloat()) - Math.floor(lineSize / 2.0).toFloat(),
                dWidth.toFloat(),
                centerXY.toFloat() + Math.ceil(lineSize / 2.0).toFloat(),
                paint
            )
            else -> canvas.drawRect(
                centerXY.toFloat() - Math.floor(lineSize / 2.0).toFloat(),
                0f,
                centerXY.toFloat() + Math.ceil(lineSize / 2.0).toFloat(),
                dHeight.toFloat(),
                paint
            )
        }
        canvas.restore()

        //Draw center Dot
        paint.color = centerDotColor
        // dotSize is used as the radius, not the diameter.
        canvas.drawCircle(centerXY.toFloat(), centerXY.toFloat(), dotSize.toFloat(), paint)

        //draw text
        canvas.save()

        // Landscape text stays unturned. A code outside 0 to 3 matches no branch and leaves the
        // text unturned as well.
        when (rotation) {
            RotationMode.PORTRAIT -> canvas.rotate(90f, centerXY.toFloat(), centerXY.toFloat())
            RotationMode.LANDSCAPE -> {}
            RotationMode.INVERTED_PORTRAIT -> canvas.rotate(270f, centerXY.toFloat(), centerXY.toFloat())
            RotationMode.INVERTED_LANDSCAPE -> canvas.rotate(180f, centerXY.toFloat(), centerXY.toFloat())
        }

        paint.color = fontColor
        //draw text
        val s = String.format(Locale.getDefault(), "%.2f\u00b0", angle)
        paint.textSize = textSize.toFloat()
        canvas.drawText(
            s,
            centerXY - paint.measureText(s) / 2,
            (dHeight - 3 * (textSize).toFloat()),
            paint
        )
        canvas.restore()
    }

    fun setFont(font: Typeface?) {
        // A null font leaves the current typeface unchanged.
        font?.let { paint.typeface = it }
    }

    /**
     * Integer codes compared with rotation. 1 is the default in both the view and its model.
     */
    private object RotationMode {
        const val PORTRAIT = 0
        const val LANDSCAPE = 1
        const val INVERTED_PORTRAIT = 2
        const val INVERTED_LANDSCAPE = 3
    }
}
