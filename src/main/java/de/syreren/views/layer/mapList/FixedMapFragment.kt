/*
 * Wraps the map fragment's view in a transparent frame that reports touch-down and touch-up to
 * callbacks while still passing every event on to the map. The frame exists only after
 * onCreateView has run with a context, so the setters must be called after that. Calls made
 * earlier are dropped because frame is still null.
 */
package de.syreren.views.layer.mapList

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.gms.maps.SupportMapFragment

class FixedMapFragment : SupportMapFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        return context?.let {
            val frame = TouchableFrameLayout(it)
            frame.setBackgroundColor(Color.TRANSPARENT)
            // -1 is MATCH_PARENT, so the map fills the frame in both directions.
            frame.addView(view, ViewGroup.LayoutParams(-1, -1))
            this.frame = frame
            frame
        } ?: view
    }

    private var frame: TouchableFrameLayout? = null

    fun setOnTouchDown(onTouchDown: () -> Unit) {
        frame?.onTouchDown = onTouchDown
    }

    fun setOnTouchUp(onTouchUp: () -> Unit) {
        frame?.onTouchUp = onTouchUp
    }

    class TouchableFrameLayout(context: Context) : FrameLayout(context) {

        var onTouchDown: () -> Unit = {}

        var onTouchUp: () -> Unit = {}

        override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
            // Only ACTION_DOWN and ACTION_UP trigger callbacks; a cancelled gesture or extra
            // pointers fire nothing, and a null event skips both.
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> onTouchDown()
                MotionEvent.ACTION_UP -> onTouchUp()
            }
            return super.dispatchTouchEvent(event)
        }

        override fun onTouchEvent(event: MotionEvent?): Boolean {
            // The callbacks fire from dispatchTouchEvent, which sees every event passed on to the map.
            return super.onTouchEvent(event)
        }
    }
}
