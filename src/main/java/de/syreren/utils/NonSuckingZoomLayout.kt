/*
 * A zoom-and-pan container built on the library ZoomLayout that keeps its first child sized to
 * itself, survives errors thrown by the library while measuring and handling touches, and adds an
 * optional double-tap zoom. setMinScale and setDoubleTapScale both feed updateDoubleTapListener,
 * which installs or removes a GestureDetector touch listener depending on the two scales. The
 * touch handlers write the library's handled result into an optional shared ScrollingState and
 * decide when the parent may take the gesture.
 */
package de.syreren.utils

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.orhanobut.logger.Logger
import com.otaliastudios.zoom.ZoomLayout
import de.syreren.BaseActivity
import de.syreren.views.layer.views.LayerContainerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class  NonSuckingZoomLayout : ZoomLayout {

    private var scrollingState: ScrollingState? = null

    private var hasDoubleTapListener = false

    private var innerDoubleTapScale: Double = 1.0
    private var innerMinScale: Double = 1.0

    constructor(context: Context) : super(context) {
        setHasClickableChildren(true)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setHasClickableChildren(true)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setHasClickableChildren(true)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        val view =  getChildAt(0) as? LayerContainerView ?: return

        val layoutParams = view.layoutParams

        // The resize is launched on the activity's coroutine scope and applied later on the main
        // thread, outside this size-change callback. It only happens when the context is a
        // BaseActivity.
        if (layoutParams.width != width || layoutParams.height != height) {

            ((context as? BaseActivity)?.coroutineScope)?.launch {

                // Wait briefly, then resize the container view on the main thread
                delay(1)

                withContext(Dispatchers.Main) {

                    layoutParams.width = width
                    layoutParams.height = height
                    view.layoutParams = layoutParams

                }

            }
        }
    }

    /**
     * The minimum also decides whether double tap is enabled and what it zooms back to, so the
     * listener is re-evaluated.
     */
    fun setMinScale(minScale: Double) {
        innerMinScale = minScale
        engine.setMinZoom(minScale.toFloat(), 1)
        updateDoubleTapListener()
    }

    fun setMaxScale(maxScale: Double) {
        engine.setMaxZoom(maxScale.toFloat(), 1)
    }

    fun setDoubleTapScale(doubleTapScale: Double) {
        this.innerDoubleTapScale = doubleTapScale
        updateDoubleTapListener()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } catch (e: RuntimeException) {
            // If the library's measure throws, the view simply takes the full sizes offered by the
            // specs.
            setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
            )
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val x = engine.panX
        val y = engine.panY
        val result = try {
            super.onTouchEvent(ev)
        } catch (ex: Exception) {
            Logger.e(ex, "Error in on touch event")
            // A failing touch is logged and reported as not handled.
            false
        }

        scrollingState?.scrolling = result

        // The parent is kept from intercepting once this view panned, is zoomed past 1, or has two
        // or more pointers down. For example, a one-finger drag at zoom 1 that does not move the
        // pan lets the parent scroll.
        if (x != engine.panX || y != engine.panY || engine.zoom > 1f || ev.pointerCount > 1.1) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return result
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            scrollingState?.scrolling = super.onInterceptTouchEvent(ev)
        } catch (ex: Exception) {
            Logger.e(ex, "Error in on intercept touch")
        }
        // Always false so children keep receiving events; the library's answer is only recorded in
        // the scrolling state.
        return false
    }

    private fun updateDoubleTapListener() {
        // Double tap is active only for a positive scale above the minimum. The flag stops a
        // second detector from being installed.
        if (innerDoubleTapScale > 0 && innerDoubleTapScale > innerMinScale) {
            if(!hasDoubleTapListener) {
                val detector = GestureDetector(
                    context,
                    object: GestureDetector.SimpleOnGestureListener() {
                        override fun onDoubleTap(e: MotionEvent): Boolean {
                            if(engine.zoom > innerMinScale) {
                                engine.zoomTo(innerMinScale.toFloat(), true)
                            }
                            else {
                                var x = engine.panX
                                var y = engine.panY
                                x += (e.x / engine.realZoom)
                                y += (e.y / engine.realZoom)
                                val s = (innerDoubleTapScale.toFloat()*2f)
                                // This converts the tap to content coordinates and centres it at
                                // the target zoom. With pan 0, tap x 200, real zoom 1, width 1000
                                // and scale 2, x becomes 200 and then -200 + 1000/4 = 50. A result
                                // of zero or less is clamped to 0.
                                if(x > 0.0f) x = -x + width / s else x = 0f
                                if(y > 0.0f) y = -y + height / s else y = 0f
                                engine.moveTo(innerDoubleTapScale.toFloat(), x, y, true)
                            }
                            return true
                        }
                    })

                setOnTouchListener{ _, event -> detector.onTouchEvent(event)}
                hasDoubleTapListener = true
            }
        }
        else {
            if(hasDoubleTapListener) {
                setOnTouchListener(null)
                hasDoubleTapListener = false
            }
        }
    }

    class ScrollingState(
        var scrolling: Boolean = false
    )
}
