/*
 * Shows a list of ContainerView objects as RecyclerView rows, each row being a ConstraintLayout
 * that holds an overlay view, which in turn wraps a layer container view; both inner views are
 * inflated through data binding. setContainerList diffs the old and new lists and dispatches the
 * changes, and item ids and view types are derived from the current list. Binding hands the
 * container's view models to both bindings, sizes the overlay child with a ConstraintSet, then
 * loads the container on a background coroutine unless the holder has been rebound meanwhile.
 * Attach and detach forward onResume and onPause on the same coroutine scope.
 */
package de.syreren.custom

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerContainerBinding
import de.syreren.databinding.OverlayViewBinding
import de.syreren.layers.Layer
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.views.LayerContainerView
import de.syreren.views.layer.views.OverlayView
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class GridLayerAdapter(private val activity: MosActivity) :
    RecyclerView.Adapter<GridLayerAdapter.ViewHolder>() {

    private var dataList: List<GridData> = emptyList()

    /**
     * Loading and lifecycle calls run here on work-stealing pool threads rather than the main
     * thread, so several of them can run at the same time.
     */
    private val scope = CoroutineScope(Executors.newWorkStealingPool().asCoroutineDispatcher())
    internal var containerList: List<ContainerView> = emptyList()

    /**
     * The old list is captured before replacement so the callback compares against it, and both
     * checks use equals, so a container equal to its old counterpart is neither moved nor rebound;
     * the new list is assigned before dispatch because the notifications read containerList.
     */
    fun setContainerList(newContainerList: List<ContainerView>) {
        dataList = emptyList()
        val oldContainerList = containerList
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldContainerList.size
            }

            override fun getNewListSize() = newContainerList.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldContainerList[oldItemPosition] == newContainerList[newItemPosition]

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldContainerList[oldItemPosition] == newContainerList[newItemPosition]
        })
        this.containerList = newContainerList
        diffResult.dispatchUpdatesTo(this)
    }

    init {

        // Stable ids rely on getItemId returning the same id for a container every time, which it
        // keeps by storing generated ids on the container.
        setHasStableIds(true)
    }


    class ViewHolder(
        val view: View,
        val binding: LayerContainerBinding,
        val overlayBinding: OverlayViewBinding
    ) : RecyclerView.ViewHolder(view) {
        var layer: Layer? = null
        /**
         * Records the container last bound to this holder; the load coroutine and the attach and
         * detach callbacks read it.
         */
        var container: ContainerView? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The drawer layout is passed only for layout params; attachToParent is false because the
        // ConstraintLayout below becomes the real parent.
        val binding = DataBindingUtil.inflate(
            activity.layoutInflater,
            R.layout.layer_container,
            activity.drawerLayout as (ViewGroup),
            false
        ) as LayerContainerBinding
        // Here we set the current lifecycleOwner to the lifecycleOwner
        // in the databinding so it can observe LiveData sources
        binding.lifecycleOwner = activity

        val constraintLayout = ConstraintLayout(activity)
        binding.root.apply {
            // Reserves 500 px of height until binding sets the final constraints.
            this.minimumHeight = 500
            this.minimumWidth = 1
        }
        (binding.root as? LayerContainerView)?.layoutEngine?.widthDefined = true

        val overlayBinding = DataBindingUtil.inflate(
            activity.layoutInflater,
            R.layout.overlay_view,
            activity.drawerLayout as (ViewGroup),
            false
        ) as OverlayViewBinding
        // Here we set the current lifecycleOwner to the lifecycleOwner
        // in the databinding so it can observe LiveData sources
        overlayBinding.lifecycleOwner = activity
        (overlayBinding.root as? OverlayView)?.addView(binding.root, false)
        // The overlay root is the ConstraintLayout's only child, which onBindViewHolder reads back
        // as child 0.
        constraintLayout.addView(overlayBinding.root)

        return ViewHolder(constraintLayout, binding, overlayBinding)
    }

    override fun getItemId(position: Int): Long {

        // Positions outside the list fall back to the default id; a container with a negative id
        // gets View.generateViewId() stored on it, so an id of -1 becomes, say, 5 on the first
        // call and stays 5 afterwards.
        return if (position !in (0 until containerList.size)) super.getItemId(position) else if (containerList[position].id >= 0) containerList[position].id.toLong() else {
            val id = View.generateViewId()
            containerList[position].id = id
            id.toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {

        val container: ContainerView? = containerList.getOrNull(position)

        // Combines the layout identity with the column span (12 columns)
        val columnSpan = container?.columnSpan ?: 12
        // Example: a layout name hashing to 7 with span 4 gives 7 * 12 + 4 = 88; with no layout
        // name the layers' hash is used, and a missing container gives 0.
        return container?.let {
            (it.layoutName?.hashCode() ?: it.layers.hashCode()) * 12 + columnSpan
        } ?: 0

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position in (0 until containerList.size)) {
            val container = containerList[position]
            // Sizing only happens when the holder view is a ConstraintLayout with a child;
            // otherwise both values are null and the load coroutine ends early.
            val (constraintLayout, childView) =
                if (holder.view as? ConstraintLayout != null && (holder.view as ViewGroup).childCount > 0) Pair(
                    holder.view as ConstraintLayout,
                    (holder.view as? ConstraintLayout)?.getChildAt(0)
                ) else Pair(null, null)
            container.layoutEngine?.widthDefined = true
            holder.container = container

            // Bind this object so all the Views can collect their data
            // from the object
            holder.binding.data = container.childModel
            holder.overlayBinding.data = container.overlayViewModel
            if (constraintLayout != null && childView != null) {
                childView.minimumHeight = 1
                val ratio = container.aspectRatio
                val height = container.height
                val columnSpan = container.columnSpan
                // ConstraintSet addresses views by id, so the child needs one before cloning.
                if (childView.id == View.NO_ID) childView.id = View.generateViewId()
                val set = ConstraintSet()
                set.clone(constraintLayout)
                set.constrainWidth(childView.id, ConstraintLayout.LayoutParams.MATCH_PARENT)
                if (ratio != null && columnSpan != null && ratio > 0) {
                    // A height of 0 (match constraint) lets the ratio set the height from the
                    // width; columnSpan 6 with ratio 2 gives a ratio of 3, so the height is a
                    // third of the width.
                    set.setDimensionRatio(childView.id, (columnSpan / ratio).toString())
                    set.constrainHeight(childView.id, 0)
                    // heightDefined tells the layout engine whether the cell fixes the height
                    // (ratio or explicit height) or the content does (wrap content).
                    container.layoutEngine?.heightDefined = true
                } else if (height != null) {
                    set.constrainHeight(
                        childView.id, height.getSize(1).roundToInt()
                    )
                    container.layoutEngine?.heightDefined = true
                } else {
                    set.constrainHeight(
                        childView.id, ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                    container.layoutEngine?.heightDefined = false
                }
                set.applyTo(constraintLayout)
            }

            scope.launch {
                if (container.trackingKey == null) {
                    // Taken from the first layer view that has a tracking key, and only while the
                    // container has none.
                    container.trackingKey = container.layerViews.firstNotNullOfOrNull { it.trackingKey }
                }
                // For an OverlayView the wrapped view is loaded rather than the overlay itself.
                val view = (childView as? OverlayView)?.view ?: childView ?: return@launch
                (container as LayerView).checkState()
                // While checkState ran, the holder may have been recycled for another container;
                // this check stops a stale container from loading into that view.
                if (holder.container != container) return@launch
                container.load(view)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.container?.let {
            scope.launch {
                // Runs on a pool thread, so it can complete after later attach or detach events,
                // with no order kept between calls.
                it.onResume()
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.container?.let {
            scope.launch {
                it.onPause()
            }
        }
    }

    /**
     * Counts from containerList, the same list the diff dispatch and binding use.
     */
    override fun getItemCount(): Int =
        containerList.size
}
