/*
 * Shows a list of ContainerView items in a RecyclerView, each inside a FrameLayout sized to the
 * adapter's width and height. Binding either reattaches a cached content view or builds a new one
 * with getViewSync and starts checkState, onResume and load on the activity's coroutine scope.
 * Views for positions near both ends are kept in a cache that updateItems clears. setSize resizes
 * every frame that still exists, tracked through weak references.
 */
package de.syreren.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import de.syreren.MosActivity
import de.syreren.views.layer.ContainerView
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class GalleryAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onClickListener: (() -> Unit)? = null

    var items: List<ContainerView> = listOf()
        private set
    /**
     * Maps positions to built content views, and a new map replaces it on each insert.
     */
    var cache = mapOf<Int, View>()
    /**
     * Weak references let frames the RecyclerView discards be collected, and they are pruned on
     * each create.
     */
    var views: List<WeakReference<View>> = listOf()
        private set

    /**
     * The default -1 equals MATCH_PARENT when used in the layout params of new frames.
     */
    var width: Int = -1
    var height: Int = -1

    /**
     * Zero or less turns caching off.
     */
    var offscreenCount: Int = 0

    fun updateItems(newItems: List<ContainerView>) {
        items = newItems
        cache = mapOf()
        notifyDataSetChanged()
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height

        views.forEach { container ->
            container.get()?.let {
                val params = it.layoutParams
                params.width = width
                params.height = height
                it.layoutParams = params
            }
        }
    }

    // keeps the views near both ends of the list so they are not rebuilt
    private fun shouldCache(position: Int): Boolean {
        // Example with offscreenCount 2 and 10 items: the first check keeps positions 1 to 3, and
        // the second keeps positions above 5 and below 9, that is 6 to 8; positions 0 and 9 are
        // never cached.
        if (offscreenCount > 0) {
            if (position > 0 && position < (2 + offscreenCount)) return true
            if (position > items.size - offscreenCount - 3 && position < items.size - 1) return true
        }
        return false
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val frameLayout = FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(width, height)
        }
        val ref = WeakReference(frameLayout as View)
        // Drops references to collected frames before adding the new one, so the list does not
        // grow without bound.
        views = views.filter { it.get() != null } + ref
        return GalleryViewHolder(frameLayout)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the list leaves the holder as it is.
        val v = items.getOrNull(position) ?: return
        if (holder is GalleryViewHolder) {
            // A recycled frame may still hold the previous item's view, so it is emptied first.
            holder.view.removeAllViews()
            val c = cache[position]
            // A cached view still attached to another frame cannot be added again, so a fresh view
            // is built instead and replaces the cache entry.
            if (c != null && c.parent == null) {
                holder.view.addView(c, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            } else {
                val cView = v.getViewSync()
                holder.view.addView(cView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // The listener in effect at build time is attached, so cached views keep the one
                // they were built with.
                onClickListener?.let { listener ->
                    cView.setOnClickListener {
                        listener()
                    }
                }

                (v.activity.get() as MosActivity?)?.let { a ->
                    a.coroutineScope?.launch {
                        v.checkState()
                        v.onResume()
                        v.load(cView)
                    }
                }
                if (shouldCache(position)) cache = cache.plus(Pair(position, cView))
            }
        }
    }
}
