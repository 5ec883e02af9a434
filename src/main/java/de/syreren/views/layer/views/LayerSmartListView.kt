/*
 * Hosts a pull-to-refresh RecyclerView list with a filter, error and no-entries texts, and an
 * optional tappable section index along the right edge. Most setters store a value and then call
 * createListManager. That method picks a tile, compact or default layout manager, copies the
 * matching layout name into the adapter and relayouts it on the activity's coroutine scope.
 * Children are looked up by id on every call, so initViews and the other setters assume the
 * inflated child views already exist. Tile mode needs a measured width, so onSizeChanged rebuilds
 * it. System insets are kept apart from caller insets and added on top of them in the list
 * padding.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.R
import de.syreren.layers.subLayer.Style
import de.syreren.utils.StyleHelper
import de.syreren.utils.UnitSize
import de.syreren.views.layer.smartList.SmartListAdapter
import de.syreren.views.layer.smartList.SmartListItemSection
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch

class LayerSmartListView : CoordinatorLayout {
    private var refreshListener: (() -> Unit)? = null
    private var getContent: (() -> Unit)? = null
    /**
     * A value of 1 selects the compact manager when tile mode is off; null or any other value
     * falls through to the default manager.
     */
    private var itemStyle: Int? = null
    private var isTileMode: Boolean = false
    private var tileWidth: UnitSize? = null
    /**
     * The layout name for tile mode; nonTileLayout holds the name for both list modes, and
     * standardLayout is whichever of the two is active and is mirrored into the adapter.
     */
    private var tileLayout: String? = null
    private var nonTileLayout: String? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var smartListAdapter: SmartListAdapter? = null
    private var standardLayout: String? = null
    /**
     * Each text view gets its own holder, handed to StyleHelper.setTextStyle, so the error and
     * no-entries styles keep separate color LiveData slots.
     */
    private var errorTextColorLiveDataReference =
        AtomicReference<LiveData<Int>>()
    private var noEntriesTextColorLiveDataReference =
        AtomicReference<LiveData<Int>>()
    private var displaysSectionsOnRight = false
    private var standardNoDataText: String? = null
    private var showNoDataText: Boolean = false
    private var state: LayerSmartListViewModel.SmartListState? = null
    private var sections: List<SmartListItemSection>? = null
    /**
     * The system insets last applied: setInsetTop and setInsetBottom add them to the caller's
     * value, and setSystemInsets subtracts the old ones to shift padding by the difference.
     */
    private var systemInsetTop: Int = 0
    private var systemInsetBottom: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The refresh lambda reads refreshListener at refresh time, so a later setRefreshListener
     * takes effect without rewiring.
     */
    fun initViews() {
        val swipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.swipe_refresh)
        swipeRefreshLayout.setOnRefreshListener {
            refreshListener?.invoke()
        }

        val smartFilter = findViewById<SmartFilterView>(R.id.smartFilter)
        smartFilter.initViews()

        val listView = findViewById<RecyclerView>(R.id.smart_list_list)
        // Lets rows scroll under the padding that the inset setters apply, instead of being
        // clipped at it.
        listView.clipToPadding = false
        listView.scrollBarStyle = RecyclerView.SCROLLBARS_OUTSIDE_OVERLAY
    }

    /**
     * The tile column count depends on the view width, so the tile manager is rebuilt on every
     * size change; the list modes do not depend on width.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (tileWidth != null && isTileMode) {
            createListManager()
        }
    }

    /**
     * Returns without changes when the application context is not Mos or has no systemHelper. In
     * tile mode it also returns when no tile width is set or the view is not yet measured, and
     * onSizeChanged retries later. Each branch installs a fresh manager and then calls
     * updateRightSection, because section clicks capture the current manager.
     */
    private fun createListManager() {
        val application = this.context.applicationContext as? Mos
        val systemHelper = application?.systemHelper ?: return
        val itemStyle = itemStyle
        val listView = findViewById<RecyclerView>(R.id.smart_list_list)
        val recyclerViewExtraSpace = systemHelper.recyclerViewExtraSpace
        if (isTileMode) {
            val tileWidth = tileWidth ?: return
            if (width <= 0) {
                return
            }
            // If getSize returns a fraction, width 1080 and size 400 give 2.7 + 0.5, so 3 columns:
            // rounded to the nearest count. With an integer result the division already truncates
            // before the 0.5 is added.
            val tileListManager = TileListManager(
                recyclerViewExtraSpace,
                context,
                (width / tileWidth.getSize(width) + 0.5).toInt()
            )
            scrollListener?.let {
                // Clearing before re-adding keeps the stored listener from stacking on each
                // rebuild; any other listener added to the list is also removed here.
                listView.clearOnScrollListeners()
                listView.addOnScrollListener(it)
            }
            listView.layoutManager = tileListManager
            // Tile mode leaves the state without a manager. The list modes store a WeakReference,
            // so the state does not keep a manager alive after it is replaced.
            state?.listManager = null
            standardLayout = tileLayout
            smartListAdapter?.standardLayout = standardLayout
            val adapter = this.smartListAdapter
            if (adapter != null) {
                (this.context as? BaseActivity)?.coroutineScope?.launch {
                    // Tile layouts recalculate row heights here, whereas the list branches call
                    // applyLayoutAsync.
                    adapter.calculateLayeredHeight()
                }
            }
            updateRightSection()
        } else if (itemStyle != null && itemStyle == 1) {
            val compactListManager = CompactListManager(
                recyclerViewExtraSpace,
                context
            )
            scrollListener?.let {
                listView.clearOnScrollListeners()
                listView.addOnScrollListener(it)
            }
            listView.layoutManager = compactListManager
            state?.listManager = WeakReference(compactListManager)
            updateRightSection()
            standardLayout = nonTileLayout
            smartListAdapter?.standardLayout = standardLayout
            (context as? BaseActivity)?.coroutineScope?.let { coroutineScope ->
                smartListAdapter?.let {
                    coroutineScope.launch {
                        it.applyLayoutAsync()
                    }
                }
            }
        } else {
            val defaultListManager = DefaultListManager(
                recyclerViewExtraSpace,
                context
            )
            scrollListener?.let {
                listView.clearOnScrollListeners()
                listView.addOnScrollListener(it)
            }
            listView.layoutManager = defaultListManager
            state?.listManager = WeakReference(defaultListManager)
            updateRightSection()
            standardLayout = nonTileLayout
            smartListAdapter?.standardLayout = standardLayout
            (context as? BaseActivity)?.coroutineScope?.let { coroutineScope ->
                smartListAdapter?.let {
                    coroutineScope.launch {
                        it.applyLayoutAsync()
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the right-side index is enabled or the list uses a LinearLayoutManager.
     * When the container already has one child per section, only the click handlers are rebound to
     * the current manager. Otherwise the children are replaced with one 12sp TextView per section.
     * A tap scrolls to one past the section's index, so a section with index 4 scrolls to position
     * 5.
     */
    private fun updateRightSection() {
        if (!displaysSectionsOnRight) {
            return
        }
        val listView = findViewById<RecyclerView>(R.id.smart_list_list)
        val sectionRightContainer = findViewById<LinearLayout>(R.id.section_right_container)
        val linearLayoutManager = listView.layoutManager as? LinearLayoutManager ?: return
        val sections = sections
        if (sections != null && sectionRightContainer.childCount == sections.size) {
            sections.forEachIndexed { index, section ->
                sectionRightContainer.getChildAt(index).setOnClickListener {
                    linearLayoutManager.scrollToPosition(section.index + 1)
                }
            }
        }
        else {
            // Also runs when sections is null, which leaves an empty container.
            sectionRightContainer.removeAllViews()
            sections?.forEach { section ->
                val textView = TextView(context).apply {
                    setText(section.title)
                    textSize = 12.0f
                }
                textView.setOnClickListener {
                    linearLayoutManager.scrollToPosition(section.index + 1)
                }
                sectionRightContainer.addView(
                    textView
                )
            }
        }
    }

    /**
     * A null text leaves the previously shown text in place.
     */
    private fun setNoDataText(noDataText: String?) {
        noDataText ?: return
        val noEntriesTextView: TextView = findViewById(R.id.no_entries_text)
        noEntriesTextView.text = noDataText
    }

    fun getState(): LayerSmartListViewModel.SmartListState? {
        return state
    }

    fun setState(value: LayerSmartListViewModel.SmartListState?) {
        this.state = value
    }

    fun getRefreshListener(): (() -> Unit)? {
        return refreshListener
    }

    fun setRefreshListener(value: (() -> Unit)?) {
        refreshListener = value
    }

    fun getGetContent(): (() -> Unit)? {
        return getContent
    }

    fun setGetContent(value: (() -> Unit)?) {
        getContent = value
    }

    fun setInsetLeft(insetLeft: Int) {
        val smartListList = findViewById<RecyclerView>(R.id.smart_list_list)
        smartListList.setPadding(
            insetLeft,
            smartListList.paddingTop,
            smartListList.paddingRight,
            smartListList.paddingBottom
        )
    }

    /**
     * The system inset is added on top: insetTop 16 with systemInsetTop 24 gives top padding 40.
     * The left and right setters use the caller's value alone.
     */
    fun setInsetTop(insetTop: Int) {
        val smartListList = findViewById<RecyclerView>(R.id.smart_list_list)
        smartListList.setPadding(
            smartListList.paddingLeft,
            insetTop + systemInsetTop,
            smartListList.paddingRight,
            smartListList.paddingBottom
        )
    }

    fun setInsetRight(insetRight: Int) {
        val smartListList = findViewById<RecyclerView>(R.id.smart_list_list)
        smartListList.setPadding(
            smartListList.paddingLeft,
            smartListList.paddingTop,
            insetRight,
            smartListList.paddingBottom
        )
    }

    fun setInsetBottom(insetBottom: Int) {
        val smartListList = findViewById<RecyclerView>(R.id.smart_list_list)
        smartListList.setPadding(
            smartListList.paddingLeft,
            smartListList.paddingTop,
            smartListList.paddingRight,
            insetBottom + systemInsetBottom
        )
    }

    /**
     * A null adapter is ignored and the current one stays attached. itemStyle and standardLayout
     * are copied in before prepareAdapter is launched, and the launch only happens when the
     * context is a BaseActivity with a coroutine scope.
     */
    fun setAdapter(adapter: SmartListAdapter?) {
        adapter ?: return
        this.smartListAdapter = adapter
        adapter.itemStyle = itemStyle
        adapter.standardLayout = standardLayout
        (context as? BaseActivity)?.coroutineScope?.let { coroutineScope ->
            coroutineScope.launch {
                adapter.prepareAdapter()
            }
        }

        val smartListList = findViewById<RecyclerView>(R.id.smart_list_list)
        smartListList.adapter = adapter
        // Keep fewer off-screen views cached when the device is short on memory
        val memoryCritical = (context.applicationContext as? Mos)?.memoryCritical
        // A critical flag wins over the low-memory flag: critical gives 0 cached views, low memory
        // gives 1, and neither gives 10.
        val itemViewCacheSize = if (memoryCritical != null && memoryCritical) {
            0
        } else {
            val lowMemory = (context.applicationContext as? Mos)?.lowMemory
            if (lowMemory == null || lowMemory == false) {
                10
            } else {
                1
            }
        }
        smartListList.setItemViewCacheSize(itemViewCacheSize)
        // Runs last, so the new adapter receives the layout name for the current mode and is
        // relaid out.
        createListManager()
    }

    /**
     * Null counts as disabled.
     */
    fun setPullToRefreshEnabled(isPullToRefreshEnabled: Boolean?) {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipeRefreshLayout.isEnabled = (isPullToRefreshEnabled == true)
    }

    /**
     * The listener is attached at once and also kept so that createListManager re-adds it after
     * each rebuild. A second call adds another listener without removing the first until the next
     * rebuild.
     */
    fun setScrollListener(scrollListener: RecyclerView.OnScrollListener?) {
        scrollListener ?: return
        this.scrollListener = scrollListener
        val listView = findViewById<RecyclerView>(R.id.smart_list_list)
        listView.addOnScrollListener(scrollListener)
    }

    fun setItemStyle(value: Int?) {
        this.itemStyle = value
        this.smartListAdapter?.itemStyle = itemStyle
        createListManager()
    }

    /**
     * Null is ignored, so the tile width can't be cleared through this setter.
     */
    fun setTileWidth(value: UnitSize?) {
        value ?: return
        this.tileWidth = value
        createListManager()
    }

    fun setTileMode(value: Boolean?) {
        value ?: return
        this.isTileMode = value
        createListManager()
    }

    /**
     * The name is always stored, but only applied while tile mode is off. Otherwise
     * createListManager applies it when the view leaves tile mode.
     */
    fun setLayout(value: String?) {
        value ?: return
        this.nonTileLayout = value
        if (!isTileMode) {
            this.standardLayout = value
            this.smartListAdapter?.standardLayout = standardLayout
            (context as? BaseActivity)?.coroutineScope?.let { coroutineScope ->
                smartListAdapter?.let {
                    coroutineScope.launch {
                        it.applyLayoutAsync()
                    }
                }
            }
        }
    }

    /**
     * The tile counterpart of setLayout: it is applied immediately only in tile mode.
     */
    fun setTileLayout(value: String?) {
        value ?: return
        this.tileLayout = value
        if (isTileMode) {
            this.standardLayout = this.tileLayout
            this.smartListAdapter?.standardLayout = standardLayout
            (context as? BaseActivity)?.coroutineScope?.let { coroutineScope ->
                smartListAdapter?.let {
                    coroutineScope.launch {
                        it.applyLayoutAsync()
                    }
                }
            }
        }
    }

    /**
     * The style is applied only when the context is a BaseActivity; a null style or another
     * context leaves both texts unchanged.
     */
    fun setNoDataStyle(value: Style?) {
        value ?: return
        val activity = this.context as? BaseActivity ?: return
        val errorTextView = this.findViewById<TextView>(R.id.error_text)
        val noEntriesTextView = this.findViewById<TextView>(R.id.no_entries_text)

        StyleHelper.setTextStyle(
            errorTextView,
            value,
            activity,
            activity,
            true,
            errorTextColorLiveDataReference
        )

        StyleHelper.setTextStyle(
            noEntriesTextView,
            value,
            activity,
            activity,
            true,
            noEntriesTextColorLiveDataReference
        )
    }

    /**
     * A null list is ignored, so the previously shown index stays.
     */
    fun setSections(sections: List<SmartListItemSection>?) {
        sections ?: return
        this.sections = sections
        updateRightSection()
    }

    /**
     * Passing null stores null but leaves the shown text unchanged, because setNoDataText ignores
     * null.
     */
    fun setStandardNoDataText(value: String?) {
        standardNoDataText = value
        setNoDataText(standardNoDataText)
    }

    fun setUpdating(value: Boolean) {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipeRefreshLayout.isRefreshing = value
    }

    fun setError(value: Boolean) {
        val errorTextView = findViewById<TextView>(R.id.error_text)
        errorTextView.visibility = if(value) View.VISIBLE else View.GONE
    }

    fun setDisplaysSectionsOnRight(value: Boolean) {
        displaysSectionsOnRight = value
        val sectionRightContainer = findViewById<LinearLayout>(R.id.section_right_container)
        sectionRightContainer.visibility = if(value) View.VISIBLE else View.GONE
        updateRightSection()
    }

    fun setShowNoDataText(value: Boolean) {
        showNoDataText = value
        val noDataTextView = findViewById<TextView>(R.id.no_entries_text)
        noDataTextView.visibility =  if(value) View.VISIBLE else View.GONE
    }

    /**
     * Any value of zero or more scrolls to the first item; negative values do nothing.
     */
    fun setScrollToTop(value: Int) {
        if (value < 0) {
            return
        }
        val listView = findViewById<RecyclerView>(R.id.smart_list_list)
        listView.scrollToPosition(0)
    }

    /**
     * Needs both a layout manager and an adapter. A negative index counts from the end: -1 with 20
     * items becomes 19. Linear managers put the target row at the top with offset 0; other
     * managers only make it visible.
     */
    fun setGoToIndex(value: LayerSmartListViewModel.IndexIteration?) {
        val listView = findViewById<RecyclerView>(R.id.smart_list_list)
        val layoutManager = listView.layoutManager ?: return
        val listSize = listView.adapter?.itemCount ?: return
        value?.let {
            var index = it.index
            if (index < 0) {
                index += listSize
            }
            (layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(index, 0)
                ?: run {
                    layoutManager.scrollToPosition(index)
                }
        }
    }

    /**
     * The return inside let leaves setGoToId itself, so a null id or an id not found in the
     * adapter content means no scroll. With duplicate ids, the first match wins.
     */
    fun setGoToId(value: LayerSmartListViewModel.IdIteration?) {
        val listView = findViewById<RecyclerView>(R.id.smart_list_list)
        val layoutManager = listView.layoutManager ?: return
        val smartListAdapter = listView.adapter as? SmartListAdapter ?: return
        val content = smartListAdapter.content ?: return

        value?.let {
            val id = it.id ?: return
            val itemIndex = content.indexOfFirst { item ->
                item.id == id
            }
            if(itemIndex < 0) {
                return
            }

            (layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(itemIndex, 0)
                ?: run {
                    layoutManager.scrollToPosition(itemIndex)
                }
        }
    }

    /**
     * A null insets object counts as zero on both edges. The refresh spinner starts at the top
     * inset and ends 100 pixels lower.
     */
    fun setSystemInsets(systemInsets: Insets?) {
        val insetTop = systemInsets?.top ?: 0
        val insetBottom = systemInsets?.bottom ?: 0
        val lastSystemTop = systemInsetTop
        val lastSystemBottom = systemInsetBottom
        systemInsetTop = insetTop
        systemInsetBottom = insetBottom
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipeRefreshLayout?.setProgressViewOffset(
            false,
            systemInsetTop,
            (systemInsetTop+100)
        )
        val smartListList = findViewById<RecyclerView>(R.id.smart_list_list)
        // Padding is shifted by the change in system inset, so caller insets survive. With top
        // padding 40 (16 + 24) and a new system top of 30: 40 + 30 - 24 = 46, which is 16 + 30.
        smartListList?.setPadding(
            smartListList.paddingLeft,
            smartListList.paddingTop+systemInsetTop-lastSystemTop,
            smartListList.paddingRight,
            smartListList.paddingBottom+systemInsetBottom-lastSystemBottom,
        )
    }
}
