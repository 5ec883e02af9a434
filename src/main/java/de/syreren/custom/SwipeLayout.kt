package de.syreren.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import de.syreren.R
import de.syreren.views.layer.views.LayerContainerSwipeContainerView
import kotlin.math.max
import kotlin.math.min

/**
 * Horizontal swipe container that slides the child with id mainView over leftView and rightView,
 * which it looks up on first attach.
 */
class SwipeLayout : FrameLayout {
    companion object {
        /**
         * Process-wide flag, true only while a drag holds the main view more than 1px off centre;
         * handleUp always clears it.
         */
        var swipeActive = false
            private set
    }

    private var downX: Float = -1f
    private var startTranslation: Float = 0f
    private var mainView: View? = null
    private var leftView: LayerContainerSwipeContainerView? = null
    private var rightView: LayerContainerSwipeContainerView? = null
    private var moveActive = false
    private var currentX = 0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun handleDx(dx: Float) {
        var newTranslation = startTranslation + dx

        // Cases:
        // translation = 0

        // translation in negative => move left view
        // translation in positive => move right view

        // this view is moving
        if (newTranslation < 0) {
            // view is going to the left side => is left view defined? => has left view long swipe?
            if (maxLeft() > 0) {
                // left does not have long swipe => cap left
                if (!hasLeftLongSwipe()) {
                    // Negative translation is capped at the left panel width, e.g. width 120 gives
                    // a floor of -120, unless a long swipe is allowed.
                    newTranslation = max(newTranslation, -maxLeft())
                }
            } else {
                // With no left panel width, leftward drags are pinned at 0 so nothing slides.
                newTranslation = 0F
            }
        } else if (newTranslation > 0) {
            // view is going to the right side => is right view defined? => has right view long swipe?
            if (maxRight() > 0) {
                // right does not have long swipe => cap right
                if (!hasRightLongSwipe()) {
                    newTranslation = min(newTranslation, maxRight())
                }
            } else {
                newTranslation = 0F
            }
        }

        // The 1px dead zone keeps tiny jitter around 0 from counting as an active swipe.
        swipeActive = newTranslation < -1 || newTranslation > 1

        mainView?.translationX = newTranslation
        // Only the panel on the side the view moved toward is shown, so the two panels never show
        // together.
        leftView?.isVisible = newTranslation < 0
        rightView?.isVisible = newTranslation > 0

        currentX = newTranslation
    }

    /**
     * Snaps to one of three states: long-swipe past the edge, rest on a panel, or back to 0.
     */
    private fun handleUp() {
        swipeActive = false

        // Check the current position
        // If the main view is too far left or right we trigger swipe

        if (currentX < -(maxLeft() / 2)) {
            // A long swipe needs both half the layout width and the panel's trigger distance,
            // totalSwipeWidth + swipeWidth.
            if (currentX < (width * -1f) / 2 && currentX < -triggerLeft()) {
                // say main view to move to left edge
                // say left view to trigger long swipe
                mainView?.animate()?.apply {
                    startDelay = 0
                    // Going 10% beyond the full width moves the main view fully off screen before
                    // the action fires.
                    translationX(-1.1f * width)
                    duration = 100
                    withEndAction {
                        leftView?.triggerLongSwipe()

                        mainView?.animate()?.apply {
                            // After the long swipe action, the view waits one second before
                            // sliding back to 0.
                            startDelay = 1000
                            translationX(0F)
                            duration = 100
                            start()
                        }
                    }
                    start()
                }
                // The next drag starts from 0, because the view is animating home.
                startTranslation = 0F
            } else {
                // say main view to move to left platform
                mainView?.animate()?.apply {
                    startDelay = 0
                    translationX(-maxLeft())
                    duration = 100
                    start()
                }
                // The next drag starts from the open position, so dragging again continues from
                // the panel.
                startTranslation = -maxLeft()
            }
            leftView?.isVisible = true
            rightView?.isVisible = false
        } else if (currentX > maxRight() / 2) {
            if (currentX > width / 2f && currentX > triggerRight()) {
                // say main view to move to right edge
                // say right view to trigger long swipe
                mainView?.animate()?.apply {
                    startDelay = 0
                    translationX(1.1f * width)
                    duration = 100

                    withEndAction {
                        rightView?.triggerLongSwipe()

                        mainView?.animate()?.apply {
                            startDelay = 1000
                            translationX(0F)
                            duration = 100
                            start()
                        }
                    }
                    start()
                }
                startTranslation = 0F
            } else {
                // say main view to move to right platform
                mainView?.animate()?.apply {
                    startDelay = 0
                    translationX(maxRight())
                    duration = 100
                    start()
                }
                startTranslation = maxRight()
            }
            leftView?.isVisible = false
            rightView?.isVisible = true
        } else {
            // Move back to original position
            mainView?.animate()?.apply {
                startDelay = 0
                translationX(0F)
                duration = 100
                // Panels are hidden only when the return animation ends, so they stay visible
                // while the view slides back.
                withEndAction {
                    leftView?.isVisible = false
                    rightView?.isVisible = false
                }
                start()
            }
            startTranslation = 0F
        }
    }

    private fun maxLeft(): Float {
        return leftView?.totalSwipeWidth ?: 0f
    }

    private fun maxRight(): Float {
        return rightView?.totalSwipeWidth ?: 0f
    }

    private fun hasLeftLongSwipe(): Boolean {
        return leftView?.hasLongSwipe() ?: false
    }

    private fun hasRightLongSwipe(): Boolean {
        return rightView?.hasLongSwipe() ?: false
    }

    private fun triggerLeft(): Float {
        // Long-swipe trigger distance: panel width plus swipeWidth; 0 with no left view.
        return leftView?.run { totalSwipeWidth + swipeWidth } ?: 0f
    }

    private fun triggerRight(): Float {
        return rightView?.run { totalSwipeWidth + swipeWidth } ?: 0f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?) = when (ev?.action) {
        MotionEvent.ACTION_DOWN -> {
            moveActive = false
            downX = ev!!.x
            false
        }
        MotionEvent.ACTION_MOVE -> {
            val dx = ev!!.x - downX
            // Only horizontal motion of more than 1px from the down position is intercepted.
            val leftSwipe = dx < -1
            val rightSwipe = dx > 1

            // Once set, moveActive stays true until the next down, up or cancel, so children lose
            // the rest of the gesture.
            moveActive = moveActive || leftSwipe || rightSwipe
            moveActive
        }
        else -> super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?) = when (event?.action) {
        MotionEvent.ACTION_DOWN -> {
            moveActive = false
            downX = event!!.x
            true
        }

        MotionEvent.ACTION_MOVE -> {
            val dx = event!!.x - downX
            // The main view follows every move event, even before moveActive becomes true.
            handleDx(dx)

            val leftSwipe = dx < -1 || maxLeft() > 0
            val rightSwipe = dx > 1 || maxRight() > 0

            moveActive = moveActive || leftSwipe || rightSwipe
            if (moveActive) {
                true
            } else {
                super.onTouchEvent(event)
            }
        }

        MotionEvent.ACTION_UP -> {
            if (moveActive) {
                handleUp()
            }
            moveActive = false
            super.onTouchEvent(event)
        }

        MotionEvent.ACTION_CANCEL -> {
            // Cancel snaps the same way as up, so an interrupted drag never leaves the view
            // halfway.
            if (moveActive) {
                handleUp()
            }
            moveActive = false
            super.onTouchEvent(event)
        }
        else -> super.onTouchEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The lookup runs once; later attaches keep the first references.
        if (mainView == null) {
            // Look up the child views once, on first attach
            mainView = findViewById(R.id.mainView)
            leftView = findViewById(R.id.leftView)
            rightView = findViewById(R.id.rightView)
        }
    }
}
