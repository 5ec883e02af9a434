package de.syreren.custom

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a grid's items: half the horizontal spacing on each side of an item, so two
 * neighbours stand horizontalItemSpacing apart, and verticalItemSpacing below each item. The grid
 * takes the outer side spaces and the last bottom space off its padding (LayerGridView).
 */
class GridDecoration(horizontalItemSpacing: Int, val verticalItemSpacing: Int) : RecyclerView.ItemDecoration() {
    val spaceLeft = horizontalItemSpacing / 2
    /**
     * An odd spacing gives the right side the extra pixel: 5 gives 2 left and 3 right.
     */
    val spaceRight = horizontalItemSpacing - spaceLeft

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // No top offset; the vertical gap comes only from the space below each item.
        outRect.set(spaceLeft, 0, spaceRight, verticalItemSpacing)
    }
}
