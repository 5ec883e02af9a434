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
        context?.let {
            val frame = TouchableFrameLayout(it)
            frame.setBackgroundColor(Color.TRANSPARENT)
            ((view as? ViewGroup)?.addView(frame, ViewGroup.LayoutParams(-1, -1)))
            // Stored only when a context exists; setters called before this, or without a context,
            // are ignored.
            this.frame = frame
        }
        return view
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

        override fun onTouchEvent(event: MotionEvent?): Boolean {
            if (event?.action == MotionEvent.ACTION_DOWN) {
                onTouchDown()
            }
            // The touch-down callback fires without consuming the event, and the overlay never
            // calls onTouchUp.
            return super.onTouchEvent(event)
        }
    }
}
