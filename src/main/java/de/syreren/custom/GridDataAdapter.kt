/*
 * Feeds GridData items into a RecyclerView, where each row is a ConstraintLayout that later
 * receives a ContainerView built off the main thread. getItemId maps each item's string id to a
 * stable Long, and getItemViewType groups rows by layer type, container JSON and column span.
 * onBindViewHolder stamps the holder with a fresh bindToken, builds or reuses the item's
 * finalLayer through createContainerInScope on a background pool, then returns to Main to attach
 * the view and apply height or aspect-ratio constraints only while that token is unchanged.
 * layerContext must be set before binding; while it is null, onBindViewHolder returns at once.
 */
package de.syreren.custom

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.syreren.JSON
import de.syreren.R
import de.syreren.databinding.LayerContainerBinding
import de.syreren.layers.Layer
import de.syreren.layers.LayerConstraint
import de.syreren.layers.enums.LayerConstraintType
import de.syreren.layers.subLayer.ContainerLayer
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.views.LayerContainerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import kotlin.math.roundToInt

class GridDataAdapter :
    ListAdapter<GridData, GridDataAdapter.ViewHolder>(diffCallback) {

    /**
     * Per-row state from the last bind: layer and data let an identical rebind be skipped, and
     * bindToken marks which bind may still write to the view.
     */
    class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        var container:ContainerView? = null
        var layer:Layer? = null
        var data:JSON? = null
        var id:String? = null
        var bindToken:Any? = null
    }

    /**
     * Runs the layer creation and container loading launched from onBindViewHolder, away from the
     * main thread.
     */
    private val scope = CoroutineScope(Executors.newWorkStealingPool().asCoroutineDispatcher())

    var layerContext:LayerContext? = null

    init {
        setHasStableIds(true)
    }

    /**
     * Each distinct string id gets the next counter value once and keeps it for the adapter's
     * lifetime, so ids "a", "b", "a" map to 0, 1, 0.
     */
    private var nextId = 0L
    private val idMap = mutableMapOf<String, Long>()


    override fun getItemId(position: Int): Long {
        // TODO lookup position
        val id = currentList.getOrNull(position)?.id
        if (id != null) {
            // Assigned values start at 0, so -1 marks an id not yet seen.
            val rv = idMap.getOrDefault(id, -1)
            if (rv >= 0) {
                return rv
            }
            else {
                idMap[id] = nextId
                nextId += 1
                return nextId-1
            }
        }

        // Items without an id fall back to the default id, RecyclerView.NO_ID.
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        // TODO lookup position
        val data = currentList.getOrNull(position) ?: return 0
        return data.layer?.let { layer ->
            val id = layer.type.toString() + "-" + ((layer as? ContainerLayer)?.value?.toJSONString() ?: "_layout_")
            // Multiplying by 12 and adding the span separates spans of the same layer key, e.g.
            // hash h with span 2 gives 12h+2; the product wraps on Int overflow. Items without a
            // layer take the insert's view type, else 0.
            id.hashCode() * 12 + data.columnSpan
        } ?: data.insert?.let { insert ->
            data.data?.let { d ->
                insert.getViewType(d)
            }
        } ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        parent.context.apply {
            // Throws ClassCastException if the parent's context is not an Activity.
            this as Activity

            val binding = DataBindingUtil.inflate<LayerContainerBinding>(layoutInflater,R.layout.layer_container,parent,false)

            binding.lifecycleOwner = this as? AppCompatActivity


            // This wrapper shows the inflated placeholder until a bind replaces its children.
            val layout = ConstraintLayout(this)

            binding.root.apply {
                // Values are in pixels and apply only to the placeholder, which removeAllViews
                // drops once content is attached.
                minimumHeight = 500
                // TODO change LayerConstraints to let falsy values be 0dp/max_ize
                minimumWidth = 1

                (this as? LayerContainerView)?.layoutEngine?.widthDefined = true
            }

            layout.addView(binding.root)

            return GridDataAdapter.ViewHolder(layout)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = currentList.getOrNull(position) ?: return
        val context = layerContext ?: return
        (holder.view as? ConstraintLayout)?.apply {
            // Returning here leaves the earlier bindToken in place, so a still-running build for
            // this holder may finish and attach its view.
            if ((data.finalLayer != null && data.finalLayer == holder.layer) ||
                (data.data != null && data.data == holder.data)
            ) {
                // skip already created/identical data
                return
            }

            holder.data = data.data
            holder.id = data.id
            // A new object per bind; later checks compare identity with !==.
            val bindToken = Any()
            holder.bindToken = bindToken

            (holder.view as ConstraintLayout).alpha = 0f

            scope.launch {

                if (data.finalLayer == null) {
                    // Cached on the GridData, so rebinding the same item reuses the built layer.
                    data.finalLayer = createContainerInScope(data)
                }

                val finalLayer = data.finalLayer ?: return@launch

                val container = ContainerView(context, finalLayer)

                // Waits for the container's setup before the holder claims it.
                container.initJob?.await()

                var preConditionsDoNotMatch = false
                withContext(Dispatchers.Main) {
                    // A later bind of this holder replaces holder.bindToken, so a mismatch means
                    // this result is stale and must not touch the view. The check runs on Main so
                    // it is ordered with onBindViewHolder.
                    preConditionsDoNotMatch = holder.bindToken !== bindToken
                    if (!preConditionsDoNotMatch) {
                        holder.layer = finalLayer
                        holder.container = container
                    }
                }
                if (preConditionsDoNotMatch) {
                    // new bind-action already started.
                    return@launch
                }

                // getView, load and onResume run on the background pool, after the first token
                // check.
                val thisView = container.getView()

                container.load(thisView)
                container.onResume()

                withContext(Dispatchers.Main) {

                    // Checked again because loading may overlap a newer bind of the same holder.
                    preConditionsDoNotMatch = holder.bindToken !== bindToken

                    if (preConditionsDoNotMatch) {
                        // new bind-action already started.
                        return@withContext
                    }

                    (holder.view as ConstraintLayout).removeAllViews()
                    (holder.view as ConstraintLayout).addView(thisView)
                    // ConstraintSet addresses views by id, so the added view needs one.
                    thisView.id = View.generateViewId()

                    val constraintSet = ConstraintSet()

                    val height = data.height
                    val aspectRatio = data.aspectRatio
                    val columnSpan = data.columnSpan

                    if (height != null) {
                        // An explicit height wins over aspectRatio; UnitSize converts it to a
                        // size, rounded to whole pixels.
                        val unit = UnitSize(height, context.activity.systemHelper)

                        constraintSet.clone(this@apply)
                        constraintSet.constrainHeight(
                            thisView.id,
                            unit.getSize(1).roundToInt()
                        )
                        container.layoutEngine?.heightDefined = true
                        this@apply.minHeight = 1
                    }
                    else if (aspectRatio != null && columnSpan > 0) {
                        constraintSet.clone(this@apply)
                        // The ratio is 1 to aspectRatio divided by columnSpan, e.g. aspectRatio 4
                        // with columnSpan 2 gives 1 to 2.
                        constraintSet.setDimensionRatio(
                            thisView.id,
                            "1:${aspectRatio/columnSpan}"
                        )
                        container.layoutEngine?.heightDefined = true
                        this@apply.minHeight = 1
                    }
                    // If neither branch cloned the layout, the set holds only this width
                    // constraint when applied.
                    constraintSet.constrainWidth(thisView.id, ViewGroup.LayoutParams.MATCH_PARENT)
                    constraintSet.applyTo(this@apply)

                    (holder.view as ConstraintLayout).alpha = 1f
                }
            }
        }
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<GridData>() {
            override fun areItemsTheSame(oldItem: GridData, newItem: GridData): Boolean {
                // Rows are matched by their string id, the same key getItemId maps.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: GridData, newItem: GridData): Boolean {
                // TODO dimension changed? ignore for a specific amount of time, so scroll-position stays the same?
                // is layer still the same? (could be a "and"-constraint)

                return oldItem.layer == newItem.layer
                        && oldItem.data == newItem.data
                        && oldItem.columnSpan == newItem.columnSpan
            }

        }
    }

    internal suspend fun createContainerInScope(data: GridData): Layer? {

        data.layer?.let { layer ->
            if (layer is ContainerLayer) {
                return layer
            } else {
                // Replaces the layer's own constraints: position 0,0 and size 100% by 100%, so it
                // fills the new ContainerLayer wrapping it.
                layer.constraints = listOf(
                    LayerConstraint(LayerConstraintType.pos, null, null, null, "0", "0", null, null, null, null),
                    LayerConstraint(LayerConstraintType.size, null, null, null, null, null, "100%", "100%", null, null)
                )
                val parent = ContainerLayer(listOf(layer))
                data.finalLayer = parent
                return parent
            }
        }

        // Without a layer, the insert builds one from data; both must be non-null.
        data.insert?.let { insert ->
            data.data?.let { d ->
                return insert.getLayerView(d)
            }
        }

        // A null result makes onBindViewHolder stop, leaving the row hidden.
        return null
    }
}
