/*
 * A RecyclerView that lays out calendar pages in a single scrolling line, horizontal by default,
 * with its adapter and direction set from outside.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.syreren.adapter.CalendarPageAdapter
import de.syreren.enums.LayerScroll

class LayerCalendarView : RecyclerView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Prefetching three items and caching three offscreen views keeps the neighbouring pages
        // prepared while the user scrolls.
        val managerPrefetch = LinearLayoutManager(context)
        managerPrefetch.setInitialPrefetchItemCount(3)
        managerPrefetch.isItemPrefetchEnabled = true
        managerPrefetch.orientation = RecyclerView.HORIZONTAL
        layoutManager = managerPrefetch
        setItemViewCacheSize(3)
    }

    fun setViewAdapter(viewAdapter: CalendarPageAdapter?) {
        adapter = viewAdapter
    }

    fun setScrollDirection(scrollDirection: LayerScroll?) {
        // Only LayerScroll.vertical gives a vertical list; null or any other value gives
        // horizontal, and nothing changes if the layout manager is not a LinearLayoutManager.
        val manager: LinearLayoutManager? = layoutManager as? LinearLayoutManager
        manager?.orientation = if (scrollDirection == LayerScroll.vertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
    }
}
