/*
 * Combines a search box with a row of tappable filter chips and keeps a shared FilterState in step
 * with both. Active flags live on the Filter objects themselves: a chip tap or setFilterIndices
 * changes them, then updateQuery, updateIndices and updateFilterList run, and getContent asks the
 * host to reload. Styles are resolved in the activity's coroutineScope and applied on the main
 * thread, so chip text and search styling can arrive after the calls that started them. Once chip
 * text has been measured, spare row width is shared evenly among the chips. Search listeners exist
 * only after initViews has run, and every lookup expects children with the ids search and
 * filter_list.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import de.syreren.BaseActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluateContext
import de.syreren.layers.subLayer.Style
import de.syreren.utils.FontAwesomeHelper
import de.syreren.utils.LayerStyleHelper
import de.syreren.utils.StyleHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.views.layer.smartFilter.Filter
import de.syreren.views.layer.smartFilter.FilterView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

class SmartFilterView : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Shared query state. It stays null until setState gets a non-null value, and until then every
     * update routed through it does nothing.
     */
    private var state: SmartFilterModel.FilterState? = null
    private var styles: List<Style>? = null
    /**
     * Conditions that LayerStyleHelper checks when it picks a style for a chip or the search box;
     * setStyleConditions replaces the map only with a non-null one.
     */
    internal var styleConditions: MutableMap<Style, Evaluable> = mutableMapOf()
    /**
     * Passed to StyleHelper.setTextStyle when the search style is applied to the search text
     * field.
     */
    internal val searchTextColorLiveData: AtomicReference<LiveData<Int>> = AtomicReference()
    private var filters: List<Filter>? = null
    /**
     * A value of 1 makes chip taps toggle in activateFilter; any other value, null included, makes
     * a tap select exactly one chip.
     */
    private var filterType: Int? = null

    private var noDataTextCallback: ((String?) -> Unit)? = null
    var filterStyle = 0
    var mosView: MosView? = null
    var instantSearch: Boolean? = null
    var minSearchCharacters: Int? = null
    var checkUnread: SmartFilterModel.CheckUnread? = null
    var fontColor: String? = null
    var backgroundColor: String? = null

    /**
     * Width and filter count from the last even distribution; calculateFilterWidth skips its work
     * while both still match.
     */
    private var filterWidthForSize = 0
    private var filterWidthForCount = 0
    /**
     * One-shot listener: it removes itself before recomputing, so each registration by
     * calculateFilterWidth causes a single retry after the next layout pass.
     */
    private val filterTextWidthListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                this@SmartFilterView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                this@SmartFilterView.calculateFilterWidth()
            }
        }

    /**
     * getContent is called whenever the query or filters change enough to need new content;
     * showNode receives a filter's showNode value in place of toggling it.
     */
    var getContent: (() -> Unit)? = null
    var showNode: ((String) -> Unit)? = null

    private var hideFilters: Boolean = false

    fun initViews() {
        val searchView = findViewById<SearchView>(R.id.search)
        searchView.let { sv ->
            sv.setOnClickListener {
                if (sv.isIconified) {
                    sv.isIconified = false
                }
            }
            sv.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    getContent?.invoke()
                    // Returning false leaves SearchView's own submit handling in place after the
                    // reload.
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Length before this change, used below to tell typing forward from deleting.
                    val lengthOld: Int = state?.search?.length ?: 0
                    state?.search = newText
                    // A blank text always reloads; otherwise a reload needs instantSearch and a
                    // length that is at least the minimum or shorter than before. With minimum 3:
                    // "abc" reloads, "ab" after "abc" reloads because text shrank, "ab" after "a"
                    // waits. Both branches return true.
                    return if (newText.isBlank() ||
                            (this@SmartFilterView.instantSearch == true &&
                                    !(newText.length < (minSearchCharacters ?: 0) &&
                                            newText.length >= lengthOld))
                    ) {
                        getContent?.invoke()
                        true
                    } else true
                }
            })
            sv.setOnCloseListener {
                // Clears and reloads only when a query is set, so closing an already empty search
                // does not reload; returning false keeps SearchView's default close behaviour.
                if (!(state?.search.isNullOrEmpty())) {
                    state?.search = ""
                    getContent?.invoke()
                }
                false
            }


            val textView: EditText = sv.findViewById(androidx.appcompat.R.id.search_src_text)
            // Fixed black text and icons, and a grey hint, until setStyles finds a "search" style.
            textView.setTextColor(Color.BLACK)
            textView.setHintTextColor(SystemHelper.parseColor(context, "#444444", "#444444"))
            val buttonIcon: ImageView = sv.findViewById(androidx.appcompat.R.id.search_button)
            val closeIcon: ImageView = sv.findViewById(androidx.appcompat.R.id.search_close_btn)
            buttonIcon.imageTintList = ColorStateList.valueOf(Color.BLACK)
            closeIcon.imageTintList = ColorStateList.valueOf(Color.BLACK)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only a width change can alter the chip distribution, so height-only changes are ignored.
        if (w != oldw) {
            calculateFilterWidth()
        }
    }

    private fun updateQuery() {
        state?.updateQuery()
    }

    private fun updateIndices() {
        // Comma-joined positions of active filters: with 0 and 2 active this gives "0,2"; with
        // none active an empty string; with no filters null.
        state?.filterIndices = filters?.withIndex()?.filter { f -> f.value.active }?.joinToString(",") { it.index.toString() }
    }

    private fun updateNoDataText() {
        val noDataTextCallback = this.noDataTextCallback ?: return
        // The first active filter with a non-blank noDataText wins; if there is none, the callback
        // gets null.
        val noDataText = filters?.firstOrNull { f -> f.active && !f.noDataText.isNullOrBlank() }?.noDataText
        if (!noDataText.isNullOrBlank()) {
            noDataTextCallback(noDataText)
        } else {
            noDataTextCallback(null)
        }
    }

    /**
     * Reuses existing FilterView children by position, creates and wires new ones when the list
     * grows, and removes surplus ones when it shrinks.
     */
    internal fun updateFilterList() {
        val layout: LinearLayout = findViewById(R.id.filter_list)
        if (hideFilters) {
            layout.removeAllViews()
            return
        }

        if (filters.isNullOrEmpty()) {
            layout.removeAllViews()
            return
        }

        val filters = filters ?: return
        // The context may be the BaseActivity itself or a ContextThemeWrapper around one; with
        // neither, the chips are left as they are.
        val activity = context as? BaseActivity
            ?: (context as? ContextThemeWrapper)?.baseContext as? BaseActivity
            ?: return

        val evaluateContext = EvaluateContext(activity)
        // The largest text size among the matching styles, compared at a reference of 640.0, is
        // passed to every chip so they share one text size.
        var maxTextFilterSize = UnitSize("0px", activity.systemHelper)

        val filterStyle = styles?.firstOrNull { it.target == "filter" }
        styles?.forEach {
            // If a style targets exactly "filter", styles with no target or a target containing
            // "filter" are measured; otherwise only styles targeting "default" are.
            if (activity.systemHelper != null && ((it.target == null || it.target!!.contains("filter")) && filterStyle != null || filterStyle == null && it.target == "default")) {
                val iTextSize = it.getTextSize(activity.systemHelper!!)
                if (iTextSize != null) {
                    if (iTextSize.getSize(640.0) > maxTextFilterSize.getSize(640.0)) {
                        maxTextFilterSize = iTextSize
                    }
                }
            }
        }

        filters.forEachIndexed { i, filter ->
            val filterView =
                if (i < layout.childCount) {
                    layout.getChildAt(i) as FilterView
                }
                else {
                    FilterView(activity, this.filterStyle).also {
                        // The listener captures index i, which stays correct because views are
                        // only ever reused at the same position. The order matters: flags change
                        // first, then query, indices and chips are rebuilt from them before the
                        // reload.
                        it.setOnClickListener { activateFilter(i); updateQuery(); updateIndices(); updateFilterList(); getContent?.invoke() }
                        layout.addView(it)
                    }
                }

            filterView.setPrimaryColor(filter.primaryColor)
            filterView.setSecondaryColor(filter.secondaryColor)
            filterView.setActive(filter.active)
            filterView.setUnreadCount(filter.unreadCount ?: 0)
            filterView.setFontColor(SystemHelper.parseColor(context, filter.fontColor, "#000000"))
            filterView.setConfigBackgroundColor(
                SystemHelper.parseColor(
                    context,
                    filter.backgroundColor,
                    "#FFFFFF"
                )
            )

            val display = filter.display
            // Resolves the chip style off the main thread; text and style are set back on Main,
            // possibly after this method has returned.
            activity.coroutineScope.launch {
                val style = LayerStyleHelper.getStyle(
                        styles,
                        listOf("default", "filter", "filter$i"),
                        styleConditions,
                        evaluateContext
                )

                withContext(Dispatchers.Main) {
                    if (style != null) {
                        filterView.setStyle(style, activity, maxTextFilterSize)
                        // With a FontAwesome font, the display value is turned into an icon by
                        // FontAwesomeHelper; otherwise it is shown as plain text.
                        filterView.setText(
                                if ("FontAwesome" == style.textFont) FontAwesomeHelper.getIcon(
                                        display
                                ) else display ?: ""
                        )
                    } else {
                        filterView.setText(display ?: "")
                    }
                }
            }

            if (filter.active) {
                layout.requestChildFocus(filterView, filterView)
            }
        }
        // Drops views left over from a longer filter list.
        if (layout.childCount > filters.size) {
            layout.removeViews(filters.size, layout.childCount - filters.size)
        }
        // Text may not be laid out yet; in that case calculateFilterWidth defers itself through
        // the global layout listener.
        calculateFilterWidth()
    }

    internal fun calculateFilterWidth() {
        val width = this@SmartFilterView.width
        val filters = filters ?: return
        // Skips the work when the view has no width, there are no filters, or width and count
        // match the cached values.
        if (width != 0 && !filters.isNullOrEmpty() && (width != filterWidthForSize || filters.size != filterWidthForCount)) {
            val layout: LinearLayout = findViewById(R.id.filter_list)
            var sumOfWidth = 0
            filters.forEachIndexed { i, _ ->
                if (i < layout.childCount) {
                    val filterView = layout.getChildAt(i) as FilterView
                    sumOfWidth += filterView.getText().width
                }
            }

            // Spare space is split evenly: width 1000 with text widths 200, 300 and 100 leaves
            // 400, so each chip gains 133 and becomes 333, 433 and 233. If the text fills or
            // exceeds the width, nothing changes and the cache is not updated.
            if (sumOfWidth in 1..(width - 1)) {
                filters.forEachIndexed { i, _ ->
                    if (i < layout.childCount) {
                        val filterView = layout.getChildAt(i) as FilterView
                        val layoutParams = filterView.layoutParams as LinearLayout.LayoutParams
                        layoutParams.width =
                            filterView.getText().width + (width - sumOfWidth) / filters.size
                        filterView.layoutParams = layoutParams
                    }
                }
                filterWidthForSize = width
                filterWidthForCount = filters.size
            } else if (sumOfWidth == 0) {
                //Wait until text is placed to set actual size.
                viewTreeObserver.addOnGlobalLayoutListener(filterTextWidthListener)
            }
        }
    }

    /**
     * Applies a tap on the chip at position; an unknown position changes nothing.
     */
    private fun activateFilter(position: Int) {
        val filters = filters ?: return
        val filter = filters.getOrNull(position)
        if (filter != null) {
            // Filters carrying a showNode navigate instead: no flags change and the no-data text
            // is not recomputed.
            if (!filter.showNode.isNullOrEmpty()) {
                showNode?.invoke(filter.showNode ?: return)
                return
            }

            when (filterType) {
                // Toggle mode. Switching on a single filter (single not false, null included)
                // clears all others; switching on a non-single filter clears only single ones, so
                // several non-single filters can be active together. Switching a filter off
                // touches nothing else.
                1 -> {
                    filter.active = !filter.active
                    if (filter.active) {
                        if (filter.single != false) {
                            filters.forEach {
                                if (it != filter)
                                    it.active = false
                            }
                        } else {
                            filters.forEach {
                                if (it.single != false) {
                                    it.active = false
                                }
                            }
                        }
                    }
                }
                else -> {
                    // Radio mode: the tapped filter is always the only active one, even when it
                    // was already active.
                    filters.forEach {
                        it.active = false
                    }
                    filter.active = true
                }
            }

            val noDataText = filters.firstOrNull { f -> f.active && !f.noDataText.isNullOrBlank() }?.noDataText
            if (!noDataText.isNullOrBlank()) {
                noDataTextCallback?.invoke(noDataText)
            } else {
                noDataTextCallback?.invoke(null)
            }
        }
    }

    /**
     * A null state is ignored. The current filterType and filters are copied in so the state
     * reflects this view before the query and indices are rebuilt.
     */
    fun setState(state: SmartFilterModel.FilterState?) {
        if (state != null) {
            this.state = state
            state.filterType = filterType
            state.filters = filters
            updateQuery()
            updateIndices()
        }
    }

    /**
     * A null callback is ignored; a new one immediately gets the current no-data text.
     */
    fun setNoDataTextCallback(noDataTextCallback: ((String?) -> Unit)?) {
        if (noDataTextCallback != null) {
            this.noDataTextCallback = noDataTextCallback
            updateNoDataText()
        }
    }

    fun setFilterIndices(indices: String?) {
        if (indices != null) {
            // Non-numeric parts are dropped and unknown positions match nothing: "0,x,2" activates
            // filters 0 and 2, and an empty string deactivates all of them. A content reload
            // always follows.
            val activeIndices = indices.split(",").mapNotNull { it.toIntOrNull() }
            filters?.forEachIndexed { i, f -> f.active = activeIndices.contains(i) }
            updateQuery()
            updateIndices()
            updateFilterList()
            getContent?.invoke()
        }
    }

    /**
     * Null is ignored, so the type cannot be reset to null after it has been set.
     */
    fun setFilterType(filterType: Int?) {
        if (filterType != null) {
            this.filterType = filterType
            state?.let {
                it.filterType = filterType
            }
        }
    }

    /**
     * The styles are stored at once, while the search style is applied asynchronously. Chips are
     * redrawn with the new styles only when a "search" style resolves; otherwise the styles take
     * effect on the next updateFilterList.
     */
    fun setStyles(styles: List<Style>?) {
        if (styles != null) {
            this.styles = styles
            val activity = context as? BaseActivity
                ?: (context as? ContextThemeWrapper)?.baseContext as? BaseActivity
                ?: return

            activity.coroutineScope.launch {
                val searchStyle = LayerStyleHelper.getNullableStyle(
                        styles,
                        "search",
                        styleConditions,
                        EvaluateContext(activity)
                )

                if (searchStyle != null) {
                    withContext(Dispatchers.Main) {
                        val searchView = findViewById<SearchView>(R.id.search)
                        searchView.let { sv ->
                            val textView: EditText = sv.findViewById(androidx.appcompat.R.id.search_src_text)
                            val buttonIcon: ImageView = sv.findViewById(androidx.appcompat.R.id.search_button)
                            val closeIcon: ImageView = sv.findViewById(androidx.appcompat.R.id.search_close_btn)

                            StyleHelper.setTextStyle(
                                    textView,
                                    searchStyle,
                                    activity,
                                    activity,
                                    true,
                                    searchTextColorLiveData
                            )

                            val textColor = SystemHelper.parseColor(context, searchStyle.textColor, "#000000")
                            buttonIcon.imageTintList = ColorStateList.valueOf(textColor)
                            closeIcon.imageTintList = ColorStateList.valueOf(textColor)

                            // A missing background colour falls back to transparent, which leaves
                            // the current background unchanged.
                            val bgColor = SystemHelper.parseColor(context, searchStyle.backgroundColor, Color.TRANSPARENT)
                            if (bgColor != Color.TRANSPARENT) {
                                sv.setBackgroundColor(bgColor)
                            }
                        }

                        updateFilterList()
                    }
                }
            }
        }
    }

    /**
     * Unlike most setters, this accepts null, which clears the chip row and the state's filters.
     */
    fun setFilters(filters: List<Filter>?) {
        this.filters = filters
        state?.let {
            it.filters = filters
        }
        updateQuery()
        updateIndices()
        updateNoDataText()
        updateFilterList()
    }

    fun setStyleConditions(styleConditions: MutableMap<Style, Evaluable>?) {
        if (styleConditions != null) {
            this.styleConditions = styleConditions
        }
    }

    fun setSearchHint(searchHint: String?) {
        if (searchHint != null) {
            val searchView = findViewById<SearchView>(R.id.search)
            searchView.setQueryHint(searchHint)
        }
    }

    fun setSearchEnabled(searchEnabled: Boolean) {
        val searchView = findViewById<SearchView>(R.id.search)
        searchView.visibility = if (searchEnabled) VISIBLE else GONE
    }

    fun setSearch(search: String?) {
        val searchView = findViewById<SearchView>(R.id.search)
        val query = searchView.query
        // setQuery fires onQueryTextChange, so the value is only written when it differs, to avoid
        // a needless reload.
        if (search != null && search != query.toString()) {
            searchView.setQuery(search, false)
        }
    }

    /**
     * Hiding removes every chip view; showing again rebuilds them from the current filters.
     */
    fun setHideFilters(hideFilters: Boolean) {
        this.hideFilters = hideFilters
        updateFilterList()
    }
}
