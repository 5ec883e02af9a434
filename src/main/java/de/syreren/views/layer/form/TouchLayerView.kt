/*
 * Records touch positions on a custom canvas and draws each one as either a filled circle or a
 * bitmap centred on it. Positions are stored as fractions of the canvas size last seen in onDraw,
 * so points follow the view when it is resized. The layer's count caps the list, and when it is
 * full the oldest point makes room for the new one. Setup runs asynchronously in this order: base
 * init, own init, afterInit, then checkData. On resume the image bitmap is loaded in the
 * background, and on pause it is dropped.
 */
package de.syreren.views.layer.form

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import de.syreren.MosActivity
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.form.TouchLayer
import de.syreren.utils.ImageHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TouchLayerView(context: LayerContext, layer: TouchLayer) : FormLayerView(context, layer) {

    private val paint = Paint()
    /**
     * Maximum number of stored points; a negative value removes the limit.
     */
    private var count = 0
    private var keyX: String? = null
    private var keyY: String? = null
    private var radius = 0.0
    private var colorValue = 0
    private var image: String? = null
    private var imageBitmap: Bitmap? = null
    private var width = 0
    private var height = 0
    private var imageBitmapHalfWidth = 0f
    private var imageBitmapHalfHeight = 0f
    private var points = listOf<Coords>()
    private var lastLayer: Layer? = layer

    private val internalInitJob = (activity.get() as MosActivity?)?.coroutineScope?.async {
        super.init(layer)
        init(layer)
        afterInit(layer)
        checkData(context)
    }

    override val initJob get() = internalInitJob

    override val innerView: View get() {
        val act = activity.get() as MosActivity?

        val customView = object : View(act) {
            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)
                // These sizes are saved for the touch listener, which ignores touches until a draw
                // has set them.
                this@TouchLayerView.height = canvas.height
                this@TouchLayerView.width = canvas.width
                val bitmap = imageBitmap
                if (image != null && bitmap != null) {
                    points.forEach {
                        // The bitmap is shifted by half its size so it is centred on the point: x
                        // 0.5 on an 800 px canvas with a 40 px wide bitmap gives a left edge of
                        // 380.
                        canvas.drawBitmap(
                            bitmap,
                            it.x * width - imageBitmapHalfWidth,
                            it.y * height - imageBitmapHalfHeight,
                            paint
                        )
                    }
                } else {
                    paint.color = colorValue
                    points.forEach {
                        canvas.drawCircle(it.x * width, it.y * height, radius.toFloat(), paint)
                    }
                }
            }

            override fun performClick(): Boolean {
                return super.performClick()
            }
        }

        customView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (height > 0 && width > 0) {
                        val coords = Coords()
                        // The point is stored relative to the canvas: a tap at 200 px on an 800 px
                        // width gives 0.25.
                        coords.x = event.x / width
                        coords.y = event.y / height
                        // With count 3 and three stored points, this branch is skipped and the
                        // first point is replaced below.
                        if (count < 0 || points.size < count) {
                            points += coords
                        } else if (points.isNotEmpty()) {
                            // limit reached: the oldest point makes room for the new one
                            points = (points - points[0]) + coords
                        }
                        (activity.get() as MosActivity?)?.coroutineScope?.launch {
                            writeValues()
                        }
                    }
                    // Calling performClick keeps the click and accessibility handling consistent
                    // with the touch that was consumed.
                    v.performClick()
                    true
                }
                else -> false
            }
        }

        return customView
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        val actualLayer = lastLayer
        lastLayer = layer
        super.update(context, layer)
        // init runs again only when a different TouchLayer arrives, so repeated updates with the
        // same layer keep their settings and the loaded bitmap.
        if (layer != actualLayer && layer is TouchLayer) {
            init(layer)
        }
    }

    suspend fun writeValues() {
        // Values are written only in single-point mode, as "x,y" fractions such as "0.25,0.5", and
        // also under keyX and keyY when they are set.
        if (count == 1) {
            if (points.isEmpty()) {
                putData("")
            } else {
                val coords = points[0]
                val json = "${coords.x},${coords.y}"
                putData(json)
                keyX?.let { getFormData().put(coords.x, it) }
                keyY?.let { getFormData().put(coords.y, it) }
            }
        }
    }

    class Coords {
        var x = 0f
        var y = 0f
    }

    private fun init(layer: TouchLayer) {
        val act = activity.get() as MosActivity?
        imageBitmap = null
        count = layer.count ?: 0
        image = layer.image
        radius = layer.radius ?: 0.0
        colorValue = SystemHelper.parseColor(act, layer.color, "#000000")
        keyX = layer.keyX
        keyY = layer.keyY
        // The bitmap is loaded only while the view is active; otherwise onResume loads it.
        if (isActive) {
            getBitmap()
        }
    }

    override suspend fun onResume() {
        super.onResume()
        getBitmap()
    }

    override suspend fun onPause() {
        super.onPause()
        if (image != null && imageBitmap != null) {
            // Releasing the bitmap here means circles are drawn until onResume reloads it.
            imageBitmap = null
        }
    }

    private fun getBitmap() {
        val i = image ?: return
        val act = activity.get() as MosActivity? ?: return
        val sys = act.systemHelper ?: return

        // Loading runs in the activity's coroutine scope, and the half sizes are updated only when
        // a BitmapDrawable is returned.
        act.coroutineScope?.launch {
            val bmp =
                    ImageHelper.loadImage(i, act, sys, null, null, true) as? BitmapDrawable
            if (bmp != null) {
                imageBitmap = bmp.bitmap
                imageBitmapHalfWidth = (imageBitmap?.width ?: 0) / 2f
                imageBitmapHalfHeight = (imageBitmap?.height ?: 0) / 2f
            }
        }
    }
}
