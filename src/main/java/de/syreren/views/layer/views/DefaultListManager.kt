package de.syreren.views.layer.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger

/**
 * Vertical list layout of the smart list. The extra space is laid out beyond both ends of the
 * visible area, so rows are ready before they scroll in; a layout exception is logged instead of
 * crashing the screen.
 */
open class DefaultListManager(private val extraSpace: Int, context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            // A failing layout pass is only logged, so one bad row or adapter state cannot take
            // the screen down.
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Logger.e(e, "Error layouting children")
        }
    }

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // Index 0 is the space laid out before the visible start and index 1 the space after its
        // end.
        extraLayoutSpace[0] = extraSpace
        extraLayoutSpace[1] = extraSpace
    }
}
