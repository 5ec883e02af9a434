package de.syreren.views.layer.views

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger
import kotlin.math.max

/**
 * Grid layout of the smart list's tile mode with the given number of columns (at least one). Like
 * the list layouts it lays out the extra space beyond both ends and logs layout exceptions.
 */
class TileListManager(private val extraSpace: Int, context: Context, columns: Int) :
    GridLayoutManager(context, max(1, columns)) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Logger.e(e, "Error layouting children")
        }
    }

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        extraLayoutSpace[0] = extraSpace
        extraLayoutSpace[1] = extraSpace
    }
}
