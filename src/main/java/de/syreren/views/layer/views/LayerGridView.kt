/*
 * Shows a layer's children in a RecyclerView grid whose span count, per-item column spans, scroll
 * axis, item spacing and padding are driven by setter calls. By default a GridLayerAdapter shows a
 * list of ContainerView; after setUsingData(true) a GridDataAdapter is fed GridData items instead,
 * and the span lookup reads whichever list currently holds data. Padding is rebuilt from caller
 * insets, stored system insets and the spacing of the current GridDecoration, so every decoration
 * rebuild ends in setSystemInsets. When scrolling comes to rest, the grid layout manager is handed
 * to scrollTracking.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.orhanobut.logger.Logger
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.custom.GridData
import de.syreren.custom.GridDataAdapter
import de.syreren.custom.GridDecoration
import de.syreren.custom.GridLayerAdapter
import de.syreren.custom.SwipeLayout
import de.syreren.enums.LayerScroll
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.MosLayoutEngine
import okhttp3.internal.toImmutableList
import kotlin.math.max
import kotlin.math.roundToInt

class LayerGridView : RecyclerView {

    companion object {
        private const val defaultSpanCount = 12
    }

    private var layerContext: LayerContext? = null
    var scrollTracking: ((GridLayoutManager) -> Unit)? = null
    var layoutEngine: MosLayoutEngine? = null
    var state: LayerGridViewModel.GridState? = null
    private var data: List<GridData>? = null
    private var elements: List<ContainerView>? = null
    /**
     * Upper bound for column spans in toColumnSpan; setColumnCount keeps it equal to the layout
     * manager's spanCount.
     */
    private var innerColumnCount = defaultSpanCount
    /**
     * Consulted by the span lookup only while no GridData is present; a container missing from the
     * map takes the full row.
     */
    var columnSpans: Map<ContainerView, Int>? = null

    private var horizontalItemSpacingValue: String? = null
    private var verticalItemSpacingValue: String? = null

    /**
     * Caller insets are kept apart from the padding because setSystemInsets rebuilds the whole
     * padding from them.
     */
    private var currentInsetLeft = 0
    private var currentInsetTop = 0
    private var currentInsetRight = 0
    private var currentInsetBottom = 0

    /**
     * Added to the caller's top and bottom insets by setInsetTop, setInsetBottom and
     * setSystemInsets.
     */
    private var systemInsetTop = 0
    private var systemInsetBottom = 0

    private var itemDecoration: GridDecoration? = null

    /**
     * Clamps a span to 1..innerColumnCount, with null or out-of-range values falling back to a
     * full row; with 12 columns, 4 stays 4 while 0 or 15 becomes 12.
     */
    private fun toColumnSpan(value: Int?): Int =
        when {
            value == null -> innerColumnCount
            (1..innerColumnCount).contains(value) -> value
            else -> innerColumnCount
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // The layout manager is installed before the MosActivity check, so a different context
        // still gets a grid but no adapter, decoration, cache size, scroll listener or padding
        // setup.
        this.layoutManager = generateLayoutManager()
        val mosActivity = (context as? MosActivity) ?: return
        this.adapter = GridLayerAdapter(mosActivity)
        preserveFocusAfterLayout = true
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        updateItemDecoration()
        // memoryCritical is checked before lowMemory, giving 0, then 1, else 10 cached off-screen
        // item views.
        setItemViewCacheSize(if ((mosActivity.application as? Mos)?.memoryCritical == true) {
            0
        } else if ((mosActivity.application as? Mos)?.lowMemory == true) {
            1
        } else {
            10
        })
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // a scroll callback without movement is treated as the scroll coming to rest
                if (dx == 0 && dy == 0)
                    onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE)
            }

            // Reports to scrollTracking only on the idle state, which onScrolled also forwards
            // when dx and dy are both zero.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == SCROLL_STATE_IDLE) {
                    val gridLayoutManager = (layoutManager as? GridLayoutManager) ?: return
                    scrollTracking?.invoke(gridLayoutManager)
                }
            }
        })
        clipToPadding = false
        scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
    }

    /**
     * Forwards size only for axes the engine does not define itself, and only when the new value
     * is positive and differs from the last one. Both axes go through setContentSize together only
     * when both changed; otherwise each changed axis is set on its own.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val layoutEngine = layoutEngine ?: return
        if (!layoutEngine.widthDefined && !layoutEngine.heightDefined && w > 0 && h > 0 && w != layoutEngine.lastWidth && h != layoutEngine.lastHeight) {
            layoutEngine.setContentSize(w, h)
        } else {
            if (!layoutEngine.widthDefined && w > 0 && w != layoutEngine.lastWidth) {
                layoutEngine.setContentWidth(w)
            }
            if (!layoutEngine.heightDefined && h > 0 && h != layoutEngine.lastHeight) {
                layoutEngine.setContentHeight(h)
            }
        }
    }

    /**
     * While a SwipeLayout swipe is active, the grid never intercepts touches, so the gesture stays
     * with the child views.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return if (SwipeLayout.swipeActive) {
            false
        } else {
            super.onInterceptTouchEvent(e)
        }
    }

    /**
     * Left and right padding take the inset as given; the decoration's side spacing is subtracted
     * only when setSystemInsets recomputes the padding.
     */
    fun setInsetLeft(left: Int) {
        currentInsetLeft = left
        setPadding(left, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * The stored system top inset is added to the caller's value.
     */
    fun setInsetTop(top: Int) {
        currentInsetTop = top
        setPadding(paddingLeft, top + systemInsetTop, paddingRight, paddingBottom)
    }

    fun setInsetRight(right: Int) {
        currentInsetRight = right
        setPadding(paddingLeft, paddingTop, right, paddingBottom)
    }

    fun setInsetBottom(bottom: Int) {
        currentInsetBottom = bottom
        setPadding(paddingLeft, paddingTop, paddingRight, bottom + systemInsetBottom)
    }

    /**
     * Only an explicit false turns off overscroll and nested scrolling; null counts as enabled.
     */
    fun setScrolling(value: Boolean?) {
        overScrollMode = if (value == false) OVER_SCROLL_NEVER else OVER_SCROLL_ALWAYS
        isNestedScrollingEnabled = value != false
    }

    /**
     * A grid layout manager scrolls on one axis only, so none maps to vertical and both maps to
     * horizontal; null leaves the orientation unchanged.
     */
    fun setScrollDirection(value: LayerScroll?) {
        val layoutManager = this.layoutManager as? GridLayoutManager ?: return
        when (value) {
            LayerScroll.none, LayerScroll.vertical -> {
                if (layoutManager.orientation == RecyclerView.HORIZONTAL) {
                    layoutManager.orientation = RecyclerView.VERTICAL
                }
            }
            LayerScroll.horizontal, LayerScroll.both -> {
                if (layoutManager.orientation == RecyclerView.VERTICAL) {
                    layoutManager.orientation = RecyclerView.HORIZONTAL
                }
            }
            null -> {}
        }
    }

    /**
     * innerColumnCount is updated even when the layout manager is not a GridLayoutManager, so span
     * clamping still follows the new count.
     */
    fun setColumnCount(value: Int?) {
        this.innerColumnCount = value ?: defaultSpanCount
        val layoutManager = this.layoutManager as? GridLayoutManager ?: return
        layoutManager.spanCount = value ?: defaultSpanCount
    }

    /**
     * The list is stored whenever it differs by equality, but it reaches the adapter only while
     * that is a GridLayerAdapter, with null sent as an empty list. setGoToIndex and setGoToName
     * always resolve positions against this stored list.
     */
    fun setElements(value: List<ContainerView>?) {
        if (value != this.elements) {
            this.elements = value
            val adapter = this.adapter as? GridLayerAdapter ?: return
            adapter.setContainerList(value ?: emptyList())
        }
    }

    /**
     * Replaces the adapter with a data adapter; false or null does nothing, so there is no way
     * back. The current layerContext is copied over, and setLayerContext keeps it in sync
     * afterwards.
     */
    fun setUsingData(value: Boolean?) {
        if (value == true) {
            val dataAdapter = GridDataAdapter()
            dataAdapter.layerContext = this.layerContext
            this.layoutManager?.isItemPrefetchEnabled = true
            (layoutManager as? GridLayoutManager)?.initialPrefetchItemCount = 10
            this.adapter = dataAdapter

            // disable change animations
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
    }

    /**
     * A changed list is stored, which the span lookup reads, but it is submitted only once
     * setUsingData(true) has installed a GridDataAdapter.
     */
    fun setDataElements(value: List<GridData>?) {
        if (value != this.data) {
            this.data = value
            val dataAdapter = this.adapter as? GridDataAdapter ?: return
            dataAdapter.submitList(value?.toImmutableList() ?: emptyList())
        }
    }

    /**
     * Each spacing change rebuilds the decoration and, through it, the padding.
     */
    fun setHorizontalItemSpacing(value: String?) {
        horizontalItemSpacingValue = value
        updateItemDecoration()
    }

    fun setVerticalItemSpacing(value: String?) {
        verticalItemSpacingValue = value
        updateItemDecoration()
    }

    fun setLayerContext(layerContext: LayerContext?) {
        this.layerContext = layerContext
        (adapter as? GridDataAdapter)?.layerContext = layerContext
    }

    /**
     * A negative index counts from the end: with 5 elements, -1 becomes 4. On a GridLayoutManager,
     * offset 0 aligns the target with the start edge.
     */
    fun setGoToIndex(value: LayerGridViewModel.IndexIteration?) {
        val layoutManager = layoutManager ?: return
        val elements = this.elements ?: return
        value ?: return
        // negative indices count from the end of the list
        val index = value.index.let {
            if (it < 0) {
                it + elements.size
            } else it
        }
        if (layoutManager is GridLayoutManager) {
            layoutManager.scrollToPositionWithOffset(index, 0)
        } else {
            layoutManager.scrollToPosition(index)
        }
    }

    /**
     * Scrolls to the first container whose effective name matches; with no match, the position
     * stays as it is.
     */
    fun setGoToName(value: LayerGridViewModel.NameIteration?) {
        val layoutManager = layoutManager ?: return
        val elements = this.elements ?: return
        val name = value?.name ?: return
        val index = elements.indexOfFirst { it.hasEffectiveName(name) }
        if (index < 0) return
        if (layoutManager is GridLayoutManager) {
            layoutManager.scrollToPositionWithOffset(index, 0)
        } else {
            layoutManager.scrollToPosition(index)
        }
    }

    private fun generateLayoutManager(): GridLayoutManager {
        // Read once when the manager is created; later changes to systemHelper do not reach this
        // manager.
        val space = (context.applicationContext as? Mos)
            ?.systemHelper
            ?.recyclerViewExtraSpace
        return object : GridLayoutManager(context, innerColumnCount) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                // Exceptions thrown while laying out children are logged and swallowed, so the
                // failed pass is abandoned instead of crashing the app.
                try {
                    super.onLayoutChildren(recycler, state)
                } catch (e: Exception) {
                    Logger.e(e, "Error layouting children")
                }
            }

            /**
             * Reports at least the RecyclerView's own height, so layout never works with a smaller
             * value than the view's current size.
             */
            override fun getHeight(): Int = max(super.getHeight(), this@LayerGridView.height)

            override fun getWidth(): Int = max(super.getWidth(), this@LayerGridView.width)

            /**
             * The same extra space is used both before and after the visible area; without a
             * configured value, the default calculation applies.
             */
            override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
                if (space != null) {
                    extraLayoutSpace[0] = space
                    extraLayoutSpace[1] = space
                } else {
                    super.calculateExtraLayoutSpace(state, extraLayoutSpace)
                }
            }
        }.apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(index: Int): Int {
                    // Data mode is chosen whenever the GridData list has items. With 12 columns,
                    // two data items with columnSpan 6 share a row, while a missing item or a null
                    // span takes all 12.
                    if ((data?.isNotEmpty() != true)) {
                        val elements = elements ?: return innerColumnCount
                        val columnSpans = columnSpans ?: return innerColumnCount
                        if (index < 0 || index >= elements.size) return innerColumnCount
                        val element = elements[index]
                        return if (columnSpans.contains(element)) {
                            toColumnSpan(columnSpans[element])
                        } else innerColumnCount
                    } else {
                        return toColumnSpan(data.orEmpty().getOrNull(index)?.columnSpan)
                    }
                }
            }
            // Prefetch starts at 4 items and is raised to 10 by setUsingData.
            initialPrefetchItemCount = 4
            isItemPrefetchEnabled = true
        }
    }

    /**
     * The old decoration is removed first, so spacing from earlier calls does not stack.
     */
    private fun updateItemDecoration() {
        if (itemDecoration != null) {
            removeItemDecoration(itemDecoration!!)
        }
        val systemHelper = (context as? MosActivity)?.systemHelper

        // The spacing string is converted by UnitSize with getSize(0) and rounded; null spacing
        // means 0.
        val horizontalSpace = this.horizontalItemSpacingValue?.let {
            UnitSize(it, systemHelper)
                .getSize(0).roundToInt()
        } ?: 0
        val verticalSpace = this.verticalItemSpacingValue?.let {
            UnitSize(it, systemHelper)
                .getSize(0).roundToInt()
        } ?: 0
        itemDecoration = GridDecoration(horizontalSpace, verticalSpace)
        addItemDecoration(itemDecoration!!)
        // Recomputes the padding against the new decoration's spacing, reusing the stored system
        // insets.
        setSystemInsets(Insets(systemInsetTop, systemInsetBottom))
    }

    /**
     * Null insets reset both system insets to 0.
     */
    fun setSystemInsets(insets: Insets?) {
        systemInsetTop = insets?.top ?: 0
        systemInsetBottom = insets?.bottom ?: 0
        val recalibrateLeft = itemDecoration?.spaceLeft ?: 0
        val recalibrateRight = itemDecoration?.spaceRight ?: 0
        val recalibrateVertical = itemDecoration?.verticalItemSpacing ?: 0
        // For example, a bottom inset of 20, a system bottom of 30 and vertical spacing of 8 give
        // bottom padding 42; left and right padding subtract the decoration's side spaces in the
        // same way.
        setPadding(
            currentInsetLeft - recalibrateLeft,
            currentInsetTop + systemInsetTop,
            currentInsetRight - recalibrateRight,
            currentInsetBottom + systemInsetBottom - recalibrateVertical
        )
    }
}
