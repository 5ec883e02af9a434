/*
 * Draws one small image per page in a horizontal row and highlights the current page by animating
 * its tint and scale. Updates go through `setPagePosition` into `listener`: a new page count
 * rebuilds all children through `setCount`, then a new position re-tints the old and new items
 * through `setCurrentItem`. Style "flat" lays the items out as equal-weight bars across the width,
 * and any other style gives fixed-size dots. Colors are read only when children are built or
 * animated, so `setPageColor` does not recolor children that already exist.
 */
package de.syreren.views.layer.views

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import de.syreren.MosActivity
import de.syreren.R
import kotlin.math.roundToInt

class LayerPagingIndicatorView : LinearLayout {

    /**
     * -1 means no count has been applied yet, so the first size update always rebuilds, even a
     * count of 0.
     */
    private var pageCount = -1
    /**
     * -1 means nothing is selected, so `setCurrentItem` has nothing to de-select.
     */
    private var currentItem = -1
    /**
     * Replaced in the constructor by 5dp in pixels. It sets the item height and side margins, and
     * the minimum bar width.
     */
    private var size = 10
    private var innerPageColor: Int = 0
    private var innerFillColor: Int = 0
    private var pageColorSet = false
    private var fillColorSet = false
    private var style: String? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
        // For example, at a display density of 2 this gives 10 px.
        this.size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.resources.displayMetrics).roundToInt()
    }

    /**
     * Re-applies the layout of existing children after a style change, without rebuilding them.
     */
    private fun updateSizes() {
        val style = this.style ?: ""
        val rectangular = style == "flat"

        // set padding of the view
        val padding = if (rectangular) {
            size
        } else {
            0
        }
        setPadding(padding, 0, padding, 0)

        // find the size
        val size = if (rectangular && pageCount > 0) {
            // Bar width is clamped between `size` and 4×`size`. With width 1000, 5 pages and
            // `size` 10: 1000/5−20=180, min(180,40)=40, max(40,10)=40. Before layout `width` is 0,
            // so the result falls to `size`.
            Integer.max(Integer.min(width / pageCount - this.size * 2, this.size * 4), this.size)
        } else {
            this.size
        }

        // update all children
        for (i in 0 until childCount) {
            val child = getChildAt(i) as FrameLayout
            val layoutParams = child.layoutParams as LayoutParams
            layoutParams.width = size
            layoutParams.weight = if (rectangular) {
                1.0f
            } else {
                0.0f
            }
            child.layoutParams = layoutParams

            // we also have to update the child to match the settings
            val implicitParent = child.getChildAt(0)
            val implicitLayoutParams = implicitParent.layoutParams
            implicitLayoutParams.width = if (rectangular) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                this.size
            }
            implicitParent.layoutParams = implicitLayoutParams
        }
    }

    private fun setCount(x: Int) {
        if (x != pageCount) {
            pageCount = x

            // and add pages
            val style = this.style ?: ""
            val rectangular = style == "flat"

            // find the desired size in case of equal columns
            val size = if (rectangular && x > 0) {
                // If the context is not a `MosActivity`, 100 px is used instead. Taking the larger
                // of this and `width` keeps bars from collapsing to the minimum when the view has
                // not been laid out yet.
                val deviceWidth = (context as? MosActivity)?.systemHelper?.deviceWidthPx?.roundToInt() ?: 100
                val maxWidth = Integer.max(width, deviceWidth)
                Integer.max(Integer.min(maxWidth / x - this.size * 2, this.size * 4), this.size)
            } else {
                this.size
            }

            removeAllViews()
            // Resetting the selection lets a position in the same update be applied to the new
            // children, even if it equals the old index.
            currentItem = -1
            for (i in 0 until x) {
                val imageView = AppCompatImageView(context)
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_line))
                imageView.setColorFilter(innerPageColor)
                val parent = FrameLayout(context)
                parent.clipChildren = false
                val params = FrameLayout.LayoutParams(size, this.size)
                params.gravity = Gravity.CENTER
                params.leftMargin = this.size
                params.rightMargin = this.size
                parent.addView(imageView, params)
                // In flat mode each column gets `MATCH_PARENT` width with weight 1, so the columns
                // share the width equally. Otherwise each column wraps its dot.
                val paramsParent = LayoutParams(if (rectangular) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }, ViewGroup.LayoutParams.MATCH_PARENT, if (rectangular) {
                    1.0f
                } else {
                    0.0f
                })
                addView(parent, paramsParent)
            }
        }
    }

    /**
     * Both transitions run for 100 ms. The old item fades from fill color to page color and scales
     * back to 1, and the new one fades the other way and scales to 1.5.
     */
    private fun setCurrentItem(index: Int) {
        val count = childCount

        // de-select the current item
        val previous = currentItem
        // This guards against -1 and against an index that no longer exists after a rebuild.
        if (previous in 0..(count - 1)) {
            val previousLayout = getChildAt(previous) as FrameLayout
            val previousView = previousLayout.getChildAt(0)
            val colorAnimation = ValueAnimator.ofArgb(innerFillColor, innerPageColor)
            colorAnimation.addUpdateListener { (previousView as AppCompatImageView).setColorFilter(it.animatedValue as Int) }
            colorAnimation.duration = 100L
            colorAnimation.start()
            previousView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L)
        }

        // select the new item
        if (index in 0 until childCount) {
            val newLayout = getChildAt(index) as FrameLayout
            val newView = newLayout.getChildAt(0)
            val colorAnimation = ValueAnimator.ofArgb(innerPageColor, innerFillColor)
            colorAnimation.addUpdateListener { (newView as AppCompatImageView).setColorFilter(it.animatedValue as Int) }
            colorAnimation.duration = 100L
            colorAnimation.start()
            newView.animate().scaleX(1.5f).scaleY(1.5f).setDuration(100L)
        }
        // An out-of-range index is still stored, so no item is shown as selected.
        currentItem = index
    }

    fun setStyle(style: String?) {
        this.style = style
        updateSizes()
    }

    fun setPageColor(pageColor: Int) {
        this.innerPageColor = pageColor
        pageColorSet = true
    }

    fun setFillColor(fillColor: Int) {
        this.innerFillColor = fillColor
        fillColorSet = true
    }

    /**
     * A null position is ignored, and the listener's Boolean result is discarded here.
     */
    fun setPagePosition(position: LayerPagingIndicatorViewModel.PagePosition?) {
        position?.let {
            listener.invoke(it.size, it.position)
        }
    }

    /**
     * Does nothing and returns false when the context is not an `Activity` or the `Activity` is
     * destroyed. The size is applied before the position, so the position indexes the new
     * children. For example, `PagePosition(2, 5)` on a fresh view builds 5 items and then selects
     * index 2.
     */
    val listener: (Int?, Int?) -> Boolean = { size: Int?, position: Int? ->
        val activity = context as? Activity
        if (activity != null && !activity.isDestroyed) {

            // size update
            size?.let { x ->
                if (x != pageCount) {
                    setCount(x)
                }
            }

            // position update
            position?.let { x ->
                if (x != currentItem) {
                    setCurrentItem(x)
                }
            }
            true
        } else {
            false
        }
    }

}
