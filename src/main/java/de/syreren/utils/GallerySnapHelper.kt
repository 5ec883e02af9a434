/*
 * Snaps a horizontal RecyclerView gallery so the chosen item's start lines up at offset plus
 * padding, instead of the center that LinearSnapHelper uses. The adapter's last view is judged
 * instead by how close its end is to the end edge. findSnapView picks the item through
 * findSnapViewIndex, and calculateDistanceToFinalSnap turns it into a scroll distance and records
 * the item width. calculateScrollDistance then caps flings to that width, and getHelper caches one
 * horizontal OrientationHelper per layout manager.
 */
package de.syreren.utils

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import de.syreren.adapter.GalleryAdapter
import java.lang.ref.WeakReference
import kotlin.math.abs

class GallerySnapHelper : LinearSnapHelper() {
    var offset = 0
    var padding = 0
    var adapter: WeakReference<GalleryAdapter>? = null
    var childCount: Int? = null
    private var orientationHelper: OrientationHelper? = null
    private var layoutManagerRef: WeakReference<RecyclerView.LayoutManager>? = null
    /**
     * Stays -1 until the first snap, so flings are uncapped until then.
     */
    private var childWidth = -1

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val helper = getHelper(layoutManager)
        // E.g. start 120, offset 0 and padding 20 give a scroll of 100, so the start lands at 20.
        val distance = helper.getDecoratedStart(targetView) - offset - padding
        childWidth = targetView.width
        return intArrayOf(distance, 0)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        val index = findSnapViewIndex(layoutManager)
        return if (index != null) {
            layoutManager?.getChildAt(index)
        } else {
            // Falls back to LinearSnapHelper's center-based choice when the adapter is gone or no
            // child is found.
            super.findSnapView(layoutManager)
        }
    }

    override fun calculateScrollDistance(velocityX: Int, velocityY: Int): IntArray {
        val distance = super.calculateScrollDistance(velocityX, velocityY)

        // Limits a fling to one item width with the same sign, e.g. width 300 and a computed 900
        // return 300.
        if (childWidth > 0 && abs(distance[0]) > childWidth) {
            return intArrayOf(if (distance[0] > 0) childWidth else -childWidth, 0)
        }

        return distance
    }

    fun findSnapViewIndex(layoutManager: RecyclerView.LayoutManager?, fromGallery: Boolean = false): Int? {
        val helper = getHelper(layoutManager)
        val adapter = this.adapter?.get() ?: return null
        val threshold = adapter.views.lastOrNull()?.get()

        val childCount = layoutManager?.childCount ?: 0
        var closestDistance = Int.MAX_VALUE
        var closestIndex: Int? = null

        // Walks visible children in layout order and stops at the first one that is not closer
        // than the previous one. This relies on distances falling and then rising along the row.
        for (i in 0 until childCount) {
            val view = layoutManager?.getChildAt(i)
            val distance = if (threshold == view) {
                val dist1 = helper.getDecoratedStart(view) + helper.getDecoratedMeasurement(view)
                val dist2 = helper.endAfterPadding
                kotlin.math.abs(kotlin.math.abs(dist2 - dist1))
            } else {
                val dist1 = helper.getDecoratedStart(view) - offset
                val dist2 = padding
                kotlin.math.abs(kotlin.math.abs(dist1 - dist2))
            }

            if (distance < closestDistance) {
                closestDistance = distance
                closestIndex = i
            } else {
                break
            }
        }

        // When the first child's end lies at or before padding, it counts as scrolled off and the
        // index steps back by one. An index of 0 or null becomes null.
        if (fromGallery && padding > 0 && layoutManager != null && layoutManager.childCount > 0) {
            val view = layoutManager.getChildAt(0)
            val dist1 = helper.getDecoratedStart(view) + helper.getDecoratedMeasurement(view)
            val dist2 = padding

            if (dist1 <= dist2) {
                closestIndex = if (closestIndex != null && closestIndex > 0) closestIndex - 1 else null
            }
        }

        return closestIndex
    }

    private fun getHelper(layoutManager: RecyclerView.LayoutManager?): OrientationHelper {
        // Rebuilt when a different layout manager arrives; the weak reference does not keep the
        // old one alive.
        return if (layoutManagerRef?.get() == layoutManager && orientationHelper != null) {
            orientationHelper!!
        } else {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager)
            layoutManagerRef = WeakReference(layoutManager)
            orientationHelper!!
        }
    }
}
