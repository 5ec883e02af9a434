/*
 * Stacks layer views in a LinearLayout, with an optional square gap between neighbours. Changing
 * the spacing or the child list bumps a generation counter and launches a rebuild in the
 * activity's coroutine scope. The rebuild resolves each layer to a view, reusing views from the
 * last mapping. It then swaps all children on the Main dispatcher, unless a newer change has
 * arrived in the meantime. Orientation starts no rebuild, so it only shapes children laid out
 * afterwards.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Space

import com.google.firebase.annotations.concurrent.UiThread

import de.syreren.BaseActivity
import de.syreren.utils.UnitSize
import de.syreren.views.layer.LayerView

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.internal.toImmutableMap

class LayerStackLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var innerSpacing: Double = 0.0
    private var innerChildren: List<LayerStackLayoutViewModel.StackLayoutElement> = emptyList()
    internal var layerToView: Map<LayerView, View> = emptyMap()
    /**
     * Default width and height for children without an explicit size; both stay WRAP_CONTENT until
     * an orientation is set.
     */
    private var horizontal: Int = LayoutParams.WRAP_CONTENT
    private var vertical: Int = LayoutParams.WRAP_CONTENT
    /**
     * Rebuilds compare this value against their own snapshot and skip themselves if it changed; it
     * is read both on and off the Main dispatcher.
     */
    @Volatile
    private var rebuildGeneration: Int = 0

    // Any other orientation value is ignored.
    fun setMosOrientation(orientation: Int?) {
        when (orientation) {
            // A vertical stack lets children fill its width by default; horizontal does the same
            // for height.
            VERTICAL -> {
                super.setOrientation(VERTICAL)
                horizontal = LayoutParams.MATCH_PARENT
                vertical = LayoutParams.WRAP_CONTENT
            }
            HORIZONTAL -> {
                super.setOrientation(HORIZONTAL)
                horizontal = LayoutParams.WRAP_CONTENT
                vertical = LayoutParams.MATCH_PARENT
            }
        }
    }

    fun setSpacing(spacing: String?) {
        if (spacing == null) {
            resetSpacing()
            return
        }
        // The helper is passed only when the context is a BaseActivity, otherwise null.
        val space = UnitSize(spacing, (context as? BaseActivity)?.systemHelper)
        val oldSpace = innerSpacing
        innerSpacing = space.getSize(0)
        if (oldSpace != innerSpacing) invalidateChildren()
    }

    fun setChildren(children: List<LayerStackLayoutViewModel.StackLayoutElement>?) {
        if (children == null) {
            resetChildren()
            return
        }
        // Lists compare by element equality, and StackLayoutElement is a data class, so an equal
        // new list triggers no rebuild.
        if (innerChildren != children) {
            innerChildren = children
            invalidateChildren()
        }
    }

    private fun resetSpacing() {
        if (innerSpacing != 0.0) {
            innerSpacing = 0.0
            invalidateChildren()
        }
    }

    private fun resetChildren() {
        if (innerChildren.isNotEmpty()) {
            innerChildren = emptyList()
            invalidateChildren()
        }
    }

    private fun invalidateChildren() {
        rebuildGeneration++
        (context as? BaseActivity)?.coroutineScope?.launch {
            suspendInvalidateChildren()
        }
    }

    private suspend fun suspendInvalidateChildren() {
        // Both values are captured before suspending, so any change made while views are resolved
        // is detected below.
        val generation = rebuildGeneration
        val children = innerChildren
        if (children.isEmpty()) {
            withContext(Dispatchers.Main) {
                if (generation == rebuildGeneration) removeAllViews()
            }
            return
        }
        val oldLayerToView = layerToView
        // Runs before switching to Main and may suspend while layers create their views.
        val layerToView = getAllViews(children, oldLayerToView)

        withContext(Dispatchers.Main) {
            // A newer invalidation exists and its own rebuild will apply the latest state.
            if (generation != rebuildGeneration) return@withContext
            removeAllViews()
            addAllViews(children, layerToView)
            // The mapping is stored only after a successful swap, so layers dropped from the list
            // are not kept for reuse.
            this@LayerStackLayoutView.layerToView = layerToView
        }
    }

    private fun addSpacing() {
        val spacing = innerSpacing.roundToInt()
        // E.g. 2.4 rounds to 2 pixels, while 0.4 rounds to 0 and adds no Space.
        if (spacing <= 0) return
        // Square, so the same gap works in either orientation.
        addView(Space(context), spacing, spacing)
    }

    // Reuses views already created for a layer and only creates the missing ones.
    private suspend fun getAllViews(
        layers: List<LayerStackLayoutViewModel.StackLayoutElement>,
        oldMapping: Map<LayerView, View>
    ): Map<LayerView, View> {
        val mapping = mutableMapOf<LayerView, View>()
        layers.forEach {
            val view = it.view
            val oldView = oldMapping[view]
            if (oldView != null) {
                mapping[view] = oldView
                return@forEach
            }
            mapping[view] = view.getView()
        }
        return mapping.toImmutableMap()
    }

    @UiThread
    internal fun addAllViews(
        layers: List<LayerStackLayoutViewModel.StackLayoutElement>,
        mapping: Map<LayerView, View>
    ) {
        // Spacing goes before every element except the first, so three elements get two gaps.
        var first = true
        layers.forEach { stackLayoutData ->
            if (first) {
                first = false
            } else {
                addSpacing()
            }

            val view = mapping[stackLayoutData.view] ?: return
            // Explicit sizes come from getSize using this layout's current width or height;
            // missing ones fall back to the orientation defaults.
            val layoutParams = LayoutParams(
                stackLayoutData.width.let { it?.getSize(width)?.roundToInt() } ?: horizontal,
                stackLayoutData.height.let { it?.getSize(height)?.roundToInt() } ?: vertical
            )

            // Weight is set only when given.
            stackLayoutData.weight?.let { layoutParams.weight = it.toFloat() }

            addView(view, layoutParams)
        }
    }

}
