/*
 * A ViewPager whose page swiping can be switched off for good. Once disableSwipe() has run, both
 * touch hooks return false. The pager then neither intercepts drags from its children nor handles
 * touches itself.
 */
package de.syreren.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ExtendedViewPager : ViewPager {
    /**
     * Starts false, and disableSwipe() only sets it to true. Nothing in the class turns swiping
     * back on.
     */
    private var mSwipeDisabled = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (mSwipeDisabled) {
            false
        } else {
            super.onInterceptTouchEvent(event)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (mSwipeDisabled) {
            false
        } else {
            super.onTouchEvent(event)
        }
    }

    fun disableSwipe() {
        mSwipeDisabled = true
    }
}
