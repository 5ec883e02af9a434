/*
 * Shows rows from a database table as a list layer, with filtering, search, sorting, sections, ads
 * and tile mode. The init block wires the model's callbacks and creates the adapter, then init
 * copies the SmartListLayer configuration into the adapter, the filter model and this class's
 * field-name properties. getContent builds the filter and search arguments and registers live data
 * for the table; each emitted iterator goes to observeIterator. transformContent maps each JSON
 * row to a SmartListItem, and sort reorders those items by a field or by distance. Other layer
 * views read state through getField, which also registers them in weakly held listener lists, and
 * change state through layerAction.
 */
package de.syreren.views.layer.smartList

import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.TemplateManager
import de.syreren.databinding.LayerSmartListBinding
import de.syreren.evaluable.EvaluateContext
import de.syreren.layers.Action
import de.syreren.layers.subLayer.ImageCruncherComplexConfig
import de.syreren.layers.subLayer.SmartListLayer
import de.syreren.utils.GeoHelper
import de.syreren.utils.LayerStyleHelper
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.smartFilter.Filter
import de.syreren.views.layer.views.LayerSmartListView
import de.syreren.views.layer.views.LayerSmartListViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.ranges.IntRange
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * childModel exposes the same model instance that innerView binds to the layout, so the adapter,
 * the filter model and the view all share one state object.
 */
class SmartList(private val layerContext: LayerContext, layer: SmartListLayer): LayerView(layerContext, layer) {
    internal val model = LayerSmartListViewModel()
    override val childModel: LayerSmartListViewModel
        get() = model
    private var query : String? = null
    private var table: String? = null

    /**
     * Time in milliseconds of the last location-permission prompt; askForPermission uses it to
     * allow at most one prompt every 5000 ms.
     */
    private var lastRequest: Long = 0

    var lastLiveData: LiveData<Iterator<List<JSON>>>? = null
    var lastObserver: Observer<Iterator<List<JSON>>>? = null
    /**
     * Set by onResume so that the next getContent reloads quietly: no updating spinner and
     * hasCompletedList left as it is. getContent clears it again right away.
     */
    private var fromResume = false
    private var isInFrame = true

    /**
     * Filter and search strings from the previous getContent call. They decide whether the new
     * result should scroll the list back to the top.
     */
    private var oldFilter: String? = null
    private var oldSearch: String? = null

    /**
     * When true, transformContent also collects one SmartListItemSection per distinct section into
     * model.sections; when false, model.sections stays null.
     */
    private var displaysSectionsOnRight = false

    /**
     * Reset to false at the start of every load that does not come from a resume; nothing in this
     * class sets it back to true.
     */
    var hasCompletedList = false

    /**
     * Sort mode 0 natural, 1 by sort field, 2 by distance; sortOrder 1 means descending and
     * anything else ascending. Both apply only while pageSize is -1.
     */
    private var sort: Int? = null
    private var sortOrder: Int? = null

    /**
     * Callback for the location permission result. It reloads the sorted listeners only when at
     * least two results came back and the first two were both granted. It is kept as a field
     * because askForPermission registers it only through a WeakReference, and a field stays
     * reachable as long as this SmartList does.
     */
    private val listener: (permissions: Array<String>, grantResults: IntArray) -> Unit = { _, grantResults ->
        if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            (activity.get() as? MosActivity)?.coroutineScope?.launch {
                sortedListenerUpdate()
            }
        }
    }

    /**
     * Increases with every scroll request in layerAction, so two requests for the same index or id
     * are still different values when they are set on the model.
     */
    var iteration = 0

    /**
     * Last visible item range that scroll tracking dealt with; scrollTracking launches a new
     * tracking action only when the current range differs from it.
     */
    var oldIndices: IntRange? = null

    private val internalInitJob: Deferred<Unit>?
    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    /**
     * Marks the running getContent call as superseded. A newer call invokes it, so the older call
     * sees its own flag set and does not clear the newer call's callback when it finishes.
     */
    private var stopCurrent: (() -> Unit)? = null

    /**
     * The integer codes are distinct but not in declaration order (LAYERED is 2, NATIVE_SMALL is
     * 3), so code that uses them must refer to the constants by name.
     */
    companion object {
        const val NATIVE_BIG = 0
        const val NATIVE_AD = 1
        const val NATIVE_SMALL = 3
        const val LAYERED = 2
        const val HEADER = 4
        const val NATIVE_BIG_ACTION = 5
        const val NATIVE_SMALL_ACTION = 6
        const val NATIVE_BIG_IMAGE = 7
        const val NATIVE_TEXT_IMAGE = 8
        const val NATIVE_SMALL_ROUNDED = 9
        const val NATIVE_SMALL_ACTION_RIGHT = 10

        /**
         * Inside every \Q...\E quoted block, puts a backslash before each ':' and '='. Example:
         * "\Qa:b=c\E" becomes "\Qa\:b\=c\E". Text outside the quotes is left alone, and a string
         * with neither marker is returned unchanged. The non-greedy match ends each block at the
         * first \E that follows, and a block with no characters between the markers is not
         * matched.
         */
        fun replaceRegex(string: String): String = if (string.contains("\\Q") || string.contains("\\E")) {
            string.replace(Regex("\\\\Q(.+?)\\\\E")) {
                "\\Q" + it.groups[1]?.value?.replace(":", "\\:")?.replace("=", "\\=") + "\\E"
            }
        } else {
            string
        }
    }

    /**
     * A value of 0 leaves search out of the query arguments in getContent; the same holds for
     * filterType and the filter argument. Both default to 1 when the layer does not set them.
     */
    private var searchType = 1
    private var filterType = 1

    /**
     * Names of settings under which the search text, filter indices, sort mode and sort order are
     * saved and loaded; a null name means that value is not persisted.
     */
    private var filterSetting: String? = null
    private var sortSetting: String? = null
    private var sortOrderSetting: String? = null
    private var searchSetting: String? = null

    /**
     * -1 means the list is not paged. Any other value turns off client-side sorting and makes
     * getField report "natural" and "asc".
     */
    private var pageSize: Int = -1

    private var scrollEvent: String? = null
    private var fullyVisible: Boolean? = null

    private var imageCruncherConfig: ImageCruncherComplexConfig? = null

    /**
     * Does nothing without a table. The database's updateTable receives getContent as its
     * completion callback, so a pull-to-refresh finishes by reloading the list.
     */
    internal suspend fun updateTable() {
        val table = table ?: return

        (activity.get() as? MosActivity)?.application.let { it as? Mos }
            ?.backendService?.database?.updateTable(table, false) {
                getContent()
            }
    }

    /**
     * Copies the fields into locals so that the null checks smart-cast. A missing search or filter
     * value is saved as an empty string. sort and sortOrder are written with the same names that
     * loadSettings and setSort parse, so a saved value reads back as the same number.
     */
    private suspend fun runSaveSettingsRunnable() {
        val searchSetting = searchSetting
        val filterSetting = filterSetting
        val sortSetting = sortSetting
        val sortOrderSetting = sortOrderSetting

        if (searchSetting != null || filterSetting != null || sortSetting != null || sortOrderSetting != null) {
            val state = model.filterModel.state
            // Returns without saving anything when the activity, the application or the database
            // is missing.
            val database = (activity.get() as? MosActivity)?.application
                .let { it as? Mos }
                ?.backendService?.database ?: return

            if (searchSetting != null) {
                database.setSetting(searchSetting, state.search ?: "")
            }

            if (filterSetting != null) {
                database.setSetting(filterSetting, state.filterIndices ?: "")
            }

            if (sortSetting != null) {
                database.setSetting(sortSetting, when (sort) {
                    1 -> "field"
                    2 -> "distance"
                    else -> "natural"
                })
            }

            if (sortOrderSetting != null) {
                database.setSetting(sortOrderSetting, when (sortOrder) {
                    1 -> "desc"
                    else -> "asc"
                })
            }
        }
    }

    /**
     * Runs once, from the coroutine started in the init block. The adapter is created before that
     * coroutine starts, so model.adapter.get() is normally non-null here.
     */
    private suspend fun init(layer: SmartListLayer) {
        val activity = activity.get() as? MosActivity

        emptyListener = emptyList()

        val styles = layer.styles

        model.adapter.get()?.apply {
            this.layerContext = this@SmartList.layerContext
            // Values under 2 and null both become 2; for example 1 gives 2 and 5 stays 5.
            adInterval = layer.adInterval?.takeIf { it >= 2 } ?: 2
            adOffset = layer.adOffset
            // && binds tighter than ||, so ads count as present when adUrl is set, or when
            // adQuery, adTable, adTemplate and adHeight are all set.
            hasAdUrl = layer.adUrl != null || layer.adQuery != null && layer.adTable != null && layer.adTemplate != null && layer.adHeight != null
            cellActions = layer.cellActions
            cellActionsAlignment = layer.cellActionsAlignment ?: 3
            centerImageAlpha = layer.centerImageAlpha ?: 1.0
            imageCruncherConfig = layer.imageCruncherConfig
            imagePaddingBottom = layer.imagePaddingBottom
            imagePaddingLeft = layer.imagePaddingLeft
            imagePaddingTop = layer.imagePaddingTop
            imageScaleType = layer.imageScaleType
            mosView = this@SmartList.mosView
            overlayAlign = layer.overlayAlign ?: 2
            overlayColor = SystemHelper.parseColor(activity, layer.overlayColor, Color.WHITE)
            calculateLayeredHeight()

            template = layer.template

            // getTextSize is called on each style for its effect with the activity's system helper
            // before the styles are handed to the adapter; when no helper is available the call is
            // skipped.
            styles?.let { styleList ->
                val systemHelper = (this@SmartList.activity.get() as? MosActivity)?.systemHelper
                if (systemHelper != null) {
                    styleList.forEach {
                        it.getTextSize(systemHelper)
                    }
                }
            }

            this.styles = layer.styles

            this.layerContext = this@SmartList.layerContext

            unreadImage = layer.unreadImage
        }

        model.filterModel.styles.set(styles)

        imageCruncherConfig = layer.imageCruncherConfig

        idField = layer.valueMap.idField
        imageField = layer.valueMap.image
        fallbackImage = layer.valueMap.fallbackImage
        imageTextField = layer.valueMap.imageText
        unreadField = layer.valueMap.isUnread
        favoriteField = layer.valueMap.isFavorite
        title = layer.valueMap.title
        subTitle = layer.valueMap.subTitle
        contentField = layer.valueMap.text
        rightTextField = layer.valueMap.rightText
        centerImageField = layer.valueMap.centerImage
        centerFirstLineField = layer.valueMap.centerImageFirstLine
        centerSecondLineField = layer.valueMap.centerImageSecondLine
        leftImageField = layer.valueMap.leftImage
        unreadImageField = layer.valueMap.unreadImage
        sectionField = layer.valueMap.section
        rightImageField = layer.valueMap.rightImage
        sortField = layer.valueMap.sortField
        latitudeField = layer.valueMap.latitude
        longitudeField = layer.valueMap.longitude
        trackingKeyField = layer.valueMap.trackingKey
        rightImageActions = layer.rightImageActions

        model.layout.set(layer.standardLayout)

        layoutField = layer.layoutField
        table = layer.table
        query = layer.query
        showNode = layer.showNode
        itemActions = layer.itemActions
        activeFavoriteImage = layer.activeFavoriteImage

        inactiveFavoriteImage = layer.inactiveFavoriteImage

        adUrl = layer.adUrl
        adTable = layer.adTable
        adQuery = layer.adQuery
        adQueryParams = layer.adQueryParams
        adTemplate = layer.adTemplate
        adLayout = layer.adLayout

        adHeight = layer.adHeight?.let {
            UnitSize(it, (this.activity.get() as? MosActivity)?.systemHelper)
        }

        model.standardNoDataText.set(layer.noDataText)

        searchType = layer.searchType ?: 1
        filterType = layer.filterType ?: 1

        // The filter model gets the layer's filter style type only when filters are part of the
        // query (filterType 1); otherwise it gets 0.
        model.filterModel.filterType.set(if (filterType == 1) {
            layer.filterOptions.filterType ?: 1
        } else {
            0
        })

        model.filterModel.filterStyle.set(layer.filterOptions.filterStyle ?: 0)

        // Missing primary and secondary colors fall back to "#0094D4" and "#FFFFFF".
        val filters = layer.filters?.map {
            Filter(it.display, it.filter, it.filterQuery, it.unreadQuery, it.showNode, it.noDataText, SystemHelper.parseColor(activity, it.primaryColor, "#0094D4"), SystemHelper.parseColor(activity, it.secondaryColor, "#FFFFFF"), it.initiallySelected,
                it.isSingleFilter, 0, it.backgroundColor, it.fontColor
            )
        }

        model.filterModel.filters.set(filters)

        // The filter state needs its filters before updateQuery runs, because updateQuery works
        // from the state's current filters.
        model.filterModel.state.filters = filters
        model.filterModel.state.updateQuery()

        model.filterModel.hideFilters.set(layer.hideFilters == true)
        model.filterModel.searchEnabled.set(layer.searchEnabled ?: false)
        model.filterModel.searchHint.set(layer.searchHint)
        model.filterModel.instantSearch.set(layer.instantSearch == true)
        model.filterModel.minSearchCharacters.set(layer.minSearchCharacters ?: 0)
        model.filterModel.mosView.set(mosView)

        displaysSectionsOnRight = layer.displaysSectionsOnRight ?: false

        // The empty list is replaced by transformContent. Null tells the view that there is no
        // side section index.
        model.sections.set(if (displaysSectionsOnRight) mutableListOf() else null)
        model.itemStyle.set(layer.itemStyle)

        model.pullToRefreshEnabled.set(layer.isPullToRefreshEnabled ?: true)

        searchSetting = layer.searchSetting
        filterSetting = layer.filterSetting
        sortSetting = layer.sortSetting
        sortOrderSetting = layer.sortOrderSetting

        pageSize = layer.pageSize ?: -1

        sort = layer.sort
        sortOrder = layer.sortOrder

        scrollEvent = layer.scrollEvent
        fullyVisible = layer.fullyVisible

        model.tileLayout.set(layer.tileLayout)

        // An explicit initialMode wins: only "tile" starts in tile mode. Without it, tile mode
        // starts only when a tile layout exists and the device type is "tab10".
        val initialMode = layer.initialMode
        model.isTileMode.set(
            if (initialMode != null) { initialMode == "tile"
            } else {
                if (model.tileLayout.get() != null) {
                    (this.activity.get() as? MosActivity)?.let {
                        SystemHelper.getDeviceType(it)
                    }  == "tab10"
                } else {
                    false
                }
            }
        )

        // From here on the code needs a live activity. If it is gone, tile width, insets and the
        // noData style keep their previous values.
        val currentActivity = this.activity.get() as? MosActivity ?: return

        layer.tileWidth?.let {
            model.tileWidth.set(UnitSize(it, currentActivity.systemHelper))
        }

        // Each inset is resolved through UnitSize with 0.0 as the argument to getSize, then
        // truncated to whole pixels.
        model.insetLeft.set(UnitSize(layer.insetLeft, currentActivity.systemHelper).getSize(0.0).toInt())
        model.insetTop.set(UnitSize(layer.insetTop, currentActivity.systemHelper).getSize(0.0).toInt())
        model.insetRight.set(UnitSize(layer.insetRight, currentActivity.systemHelper).getSize(0.0).toInt())
        model.insetBottom.set(UnitSize(layer.insetBottom, currentActivity.systemHelper).getSize(0.0).toInt())

        model.noDataStyle.set(LayerStyleHelper.getNullableStyle(styles, "noData", null, EvaluateContext(currentActivity)))
    }

    /**
     * Resets scrollToTop to -1 every time the view is built. Without a MosActivity it returns a
     * plain, empty View. initViews runs only when the inflated root is a LayerSmartListView.
     */
    override val innerView: View get() {
        model.scrollToTop.set(-1)

        val activity = activity.get() as? MosActivity ?: return View(activity.get())
        val binding = DataBindingUtil.inflate<LayerSmartListBinding>(activity.layoutInflater, R.layout.layer_smart_list, activity.drawerLayout, false)
        binding.data = model
        binding.lifecycleOwner = activity
        return (binding.root as? LayerSmartListView)?.also { it.initViews() } ?: binding.root
    }

    /**
     * Tracking happens whenever scrolling stops. RecyclerView also calls onScrolled with dx and dy
     * both 0 when the visible range changes after a layout, so that case is treated as idle too
     * and the first visible range gets tracked as well.
     */
    private fun getScrollListener(): RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (dx == 0 && dy == 0) {
                onScrollStateChanged(recyclerView, 0)
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollTracking()
            }
        }
    }

    /**
     * Does nothing without a layout manager or a configured scroll event. fullyVisible true counts
     * only items that are completely on screen; otherwise partly visible items count too.
     */
    private fun scrollTracking() {
        val manager = model.state.listManager?.get() ?: return
        val scrollEvent = scrollEvent ?: return

        val range = if (fullyVisible == true) {
            IntRange(manager.findFirstCompletelyVisibleItemPosition(), manager.findLastCompletelyVisibleItemPosition())
        } else {
            IntRange(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition())
        }

        if (range != oldIndices) {
            val activity = activity.get() as? MosActivity ?: return
            activity.coroutineScope?.launch {
                scrollTrackingAction(range, this@SmartList, activity, scrollEvent)
            }
        }
    }

    /**
     * Prunes the empty-state listeners: each live view gets checkState called, and references
     * whose view is gone are dropped.
     */
    internal fun informEmptyListener() {
        (activity.get() as? MosActivity)?.coroutineScope?.launch {
            emptyListener = emptyListener.filter {
                val view = it.get()
                view?.checkState()
                view != null
            }
        }
    }

    /**
     * The filter model's query takes precedence over the layer's query, and an empty string is the
     * last fallback. Filter and search go through replaceRegex before they are compared and passed
     * as arguments.
     */
    internal suspend fun getContent() {
        val query = model.filterModel.state.query ?: query ?: ""
        val filter = replaceRegex(model.filterModel.state.generateFilter(filterType))
        val search = replaceRegex(model.filterModel.state.generateSearch(searchType))

        // The current* fields are set only between the assignments below and the finally block. So
        // this early return skips only a call with identical arguments that arrives while another
        // call is suspended in that window.
        if (this.currentCustomQuery != null && currentFilter != null && currentSearch != null && currentCustomQuery == query && currentSearch == search && currentFilter == filter) {
            return
        }

        stopCurrent?.invoke()
        stopCurrent = null

        val activity = activity.get() as? MosActivity ?: return

        val stopped = Ref.BooleanRef()
        stopCurrent = {
            stopped.element = true
        }

        val table = table ?: return

        model.error.set(false)

        // A resume reload leaves the spinner off and passes false to registerIterableLiveData. Any
        // other reload shows the spinner, resets hasCompletedList and passes true.
        val isFiltered = if (fromResume) {
            false
        } else {
            hasCompletedList = false

            model.updating.set(true)
            true
        }

        fromResume = false

        // Each early exit after the spinner was turned on also clears model.updating, so the
        // spinner does not stay on.
        val application: Mos = activity.application as? Mos ?: run {
            model.updating.set(false)
            return
        }

        val backendService = application.backendService ?: run {
            model.updating.set(false)
            return
        }

        currentCustomQuery = this.query
        currentSearch = search
        currentFilter = filter

        // Scrolls to the top on the first load or when the filter or search string changed.
        // Example: the filter goes from "a" to "b" → true; a resume with the same strings → false.
        val shouldScrollToTop = oldFilter == null || oldSearch == null || oldFilter != filter || oldSearch != search
        oldFilter = filter
        oldSearch = search


        try {
            val database = backendService.database ?: run {
                model.updating.set(false)
                return
            }

            // Only the parts that are switched on become arguments, in the order filter then
            // search. Example: filterType 1 and searchType 0 give [filter]; both 0 give an empty
            // array.
            val searchArgs = if (filterType != 0) {
                if (searchType != 0) {
                    arrayOf(filter, search)
                } else {
                    arrayOf(filter)
                }
            } else if (searchType != 0) {
                arrayOf(search)
            } else {
                arrayOf<String>()
            }

            // Each call takes a fresh number from the shared counter. Its observer captures that
            // number and passes it to observeIterator with every emitted iterator.
            val currentRequest = currentRequest.incrementAndGet()

            val observer = Observer<Iterator<List<JSON>>> { iterator ->
                activity.coroutineScope?.launch {
                    observeIterator(this@SmartList, currentRequest, iterator, shouldScrollToTop, database, table, activity)
                }
            }

            // Live data is registered for the resolved query, not the layer's query field, so
            // filter-model queries reach the database. A null result (no database) only turns off
            // the spinner.
            val liveData =
                backendService.database?.registerIterableLiveData(table, query, searchArgs, pageSize, activity, isFiltered)

            if (liveData != null) {
                // observeContent runs on the main thread, where LiveData requires observers to be
                // added.
                withContext(Dispatchers.Main) {
                    observeContent(this@SmartList, activity, liveData, observer)
                }
            } else {
                model.updating.set(false)
            }

            currentCustomQuery = null
            currentSearch = null
            currentFilter = null
        } catch (e: Exception) {
            Logger.e(e, "Error getting content")
            model.error.set(true)
            model.updating.set(false)
        } finally {
            currentCustomQuery = null
            currentSearch = null
            currentFilter = null
        }

        // Clears stopCurrent only if no newer call has stopped this one. Once a newer call has
        // stopped it, stopCurrent already belongs to that newer call and is left in place.
        if (!stopped.element) {
            stopCurrent = null
        }
    }

    /**
     * Returns the input unchanged when the list is paged, the sort is natural, or there is no
     * content. The items are modified in place (rightText, distance), so the returned list and the
     * input share the same objects.
     */
    internal suspend fun sort(content: List<SmartListItem>?, again: (() -> Unit)?): List<SmartListItem>? {
        val sort = sort ?: 0
        val sortOrder = sortOrder ?: 0

        var content = content

        if (pageSize != -1 || sort == 0 || content == null) {
            return content
        }

        // Field sort first restores rightText from rightOriginalText, undoing the distance labels
        // of an earlier distance sort. It then orders by the sort string, with null keys first.
        if (sort == 1) {
            content.let { list ->
                content = list.map {
                    it.apply {
                        rightText = rightOriginalText
                    }
                }.sortedBy { it.sort }
            }
        } else if (sort == 2) {
            // Distance sort needs both fine and coarse location permission. If either is missing,
            // it asks (at most once per 5 s) and returns the list unsorted; the permission
            // listener reloads the sorted listeners later.
            if ((activity.get() as? MosActivity)?.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                askForPermission()

                return content
            }

            if ((activity.get() as? MosActivity)?.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                askForPermission()

                return content
            }

            // If no location is available, content stays in its current order, though a descending
            // sortOrder still reverses it below. again is handed on as the function argument, so
            // the caller can sort again.
            GeoHelper.getCurrentLocationWithUpdate((activity.get() as? MosActivity) ?: return content, "medium", function = { again?.invoke() })?.location?.let { myLocation ->
                content?.map { smartListItem ->
                    val targetLocation = Location(LocationManager.GPS_PROVIDER)

                    smartListItem.latitude?.let {
                        targetLocation.latitude = it
                    }

                    smartListItem.longitude?.let {
                        targetLocation.longitude = it
                    }

                    // An item with no coordinates keeps the Location default of 0.0 for both
                    // values and gets distance -1. That puts it before every located item in
                    // ascending order, with an empty label.
                    val distance = if (targetLocation.latitude != 0.0 || targetLocation.longitude != 0.0) {
                        myLocation.distanceTo(targetLocation)
                    } else {
                        -1f
                    }

                    return@map smartListItem.apply {
                        this.distance = distance.roundToInt()

                        // Distance labels are written only when the row has no right text of its
                        // own. Example: 1500 m → 1.5 rounds to "2 km"; 640.4 m → "640 m"; -1 → "".
                        if (rightOriginalText == null) {
                            this.rightText = if (distance > 1000) {
                                "${(distance / 1000).roundToInt()} km"
                            } else if (distance in 0f..1000f) {
                                "${distance.roundToInt()} m"
                            } else {
                                ""
                            }
                        }
                    }
                }?.sortedBy { it.distance }?.let {
                    content = it
                }
            }
        }

        // Reversal also applies to field sort and to any sort value other than 1 or 2, so an
        // unknown sort with sortOrder 1 just reverses the list.
        if (sortOrder == 1) {
            content = content?.reversed()
        }

        return content
    }

    /**
     * Throttled: a second call within 5000 ms of the last prompt returns without asking. The
     * callback is registered before the prompt so the result can reach listener.
     */
    private fun askForPermission() {
        val time = System.currentTimeMillis()
        if (time - lastRequest < 5000) {
            return
        }
        lastRequest = time

        (activity.get() as? MosActivity ?: return).also { activity ->
            SystemHelper.registerPermissionRequestCallback(MosPermissions.LOCATION, WeakReference(listener))
            PermissionHelper.askForPermission(activity, arrayOf(MosPermissions.LOCATION), activity.getString(R.string.sortPermissionQuestion))
        }
    }

    /**
     * Returns null for null input; an empty input gives an empty list. A section header is
     * inserted before the first row of each run of equal, non-empty section values. i counts
     * headers and rows together, so each header stores its own position in the returned list.
     * Example: sections A, A, B → [header A(0), row(1), row(2), header B(3), row(4)].
     */
    internal fun transformContent(content: List<JSON>?): List<SmartListItem>? {
        if (content == null) {
            return null
        }
        val toReturn = mutableListOf<SmartListItem>()
        var lastSection: String? = null
        var i = 0
        val sections = mutableListOf<SmartListItemSection>()
        val handledSections = mutableListOf<String>()
        content.forEach { json ->
            val item = SmartListItem()

            item.json = json

            val imageField = imageField?.let { json.getString(it) }
            if (imageField?.isNotEmpty() == true) {
                item.image = imageField
            }

            item.fallbackImage = fallbackImage

            val inactive = inactiveFavoriteImage
            val active = activeFavoriteImage
            val favoriteField = favoriteField
            val idField = idField

            // Favorites need all four settings. The favorite id is the table name, a dot and the
            // row's id value. The active image is used when the favorite field is a positive
            // integer, the inactive one otherwise, and also when the value is missing.
            if (inactive != null && active != null && idField != null && favoriteField != null) {
                val id = "${table}.${json.getString(idField)}"
                val value = json.getInteger(favoriteField)

                item.favoriteId = id

                item.favoriteImage = if (value?.let { it > 0 } == true) {
                        active
                    } else {
                        inactive
                    }
            }

            item.rightImage = rightImageField?.let { json.getString(it) }

            unreadField?.let { item.isUnread = json.getInteger(it)?.let { v -> v > 0 } == true }

            item.imageText = imageTextField?.let { json.getString(it) }
            item.subTitle = subTitle?.let { json.getString(it) }
            item.title = title?.let { json.getString(it) }
            item.text = contentField?.let { json.getString(it) }
            item.rightText = rightTextField?.let { json.getString(it) }

            // Keeps the row's own right text so that distance sort can skip rows that have one and
            // field sort can restore it.
            item.rightOriginalText = item.rightText

            sortField?.let {
                item.sort = json.getString(it)
            }

            latitudeField?.let {
                item.latitude = json.getDouble(it)
            }

            longitudeField?.let {
                item.longitude = json.getDouble(it)
            }

            trackingKeyField?.let {
                item.trackingKey = json.getString(it)
            }

            (centerImageField?.let { json.getString(it) })?.let {
                item.centerImage = it
                item.centerFirstLine = centerFirstLineField?.let { json.getString(it) }
                item.centerSecondLine = centerSecondLineField?.let { json.getString(it) }
            }

            (leftImageField?.let { json.getString(it) })?.let {
                item.leftImage = it
            }

            (unreadImageField?.let { json.getString(it) })?.let {
                item.unreadImage = it
            }

            idField?.let { json.getString(it) }?.let {
                item.id = it
            }

            // The showNode template is filled with the row's values, so each item gets its own
            // target.
            showNode?.let {
                item.showNode = TemplateManager.applyTemplate(it, json.toMap())
            }

            itemActions?.let {
                item.itemActions = it.map { action ->
                    Action(action)
                }
            }

            rightImageActions?.let {
                item.rightImageActions = it.map { action ->
                    Action(action)
                }
            }

            layoutField?.let {
                item.layout = json.getString(it)
            }

            // An empty or missing section does not update lastSection. So A, "", A yields only one
            // header, because the third row matches the remembered A.
            sectionField?.let { json.getString(it) }?.takeIf { it.isNotEmpty() && it != lastSection }?.let { section ->
                lastSection = section

                val sectionObject = SmartListItemSection(section, i).also {
                    i++
                }
                toReturn.add(sectionObject)

                // The side index lists each section once, at its first header. Example: A, B, A
                // gives three headers in the list but only A and B on the side.
                if (displaysSectionsOnRight && !handledSections.contains(section)) {
                    handledSections.add(section)
                    sections.add(sectionObject)
                }
            }

            toReturn.add(item)

            i++
        }

        if (displaysSectionsOnRight) {
            model.sections.set(sections)
        }

        return toReturn
    }

    private var adUrl: String? = null

    private var adTable: String? = null

    private var adQuery: String? = null

    private var adTemplate: String? = null

    private var adQueryParams: List<String>? = null

    private var adHeight: UnitSize? = null

    private var adDataFromQuery: JSON? = null

    private var adLayout: String? = null

    /**
     * Returns false when the ad layout, ad height, layout engine or ad data is missing. The first
     * successful query result is cached in adDataFromQuery and reused for later ad slots.
     */
    private suspend fun getAdNodeFromQuery(container: ContainerView, view: FrameLayout): Boolean {

        val layout = adLayout ?: return false
        val height = adHeight ?: return false

        val intHeight = height.getSize(0.0).roundToInt()
        val engine = layoutEngine ?: return false
        val data = adDataFromQuery ?: getAdDataFromQuery() ?: return false

        adDataFromQuery = data

        // The ad is rendered with a copy of the layer context, so assigning the ad data does not
        // change the context shared with the rest of the layer.
        val clonedContext = layerContext.copy()
        clonedContext.data = data

        container.update(clonedContext, layout)

        // The ad container view is created on the main thread. It is then sized to the engine's
        // last width and the ad height, resumed, and loaded with the resulting node.
        val node = withContext(Dispatchers.Main) {
            container.adContainerView(container, view, intHeight)
        }
        container.setWidthAndHeight(engine.lastWidth, intHeight)
        container.onResume()
        container.load(node)

        return true
    }

    /**
     * Returns at once; the ad loads in the activity's coroutine scope, and whether it succeeded is
     * not reported back.
     */
    fun getAdNode(container: ContainerView, view: FrameLayout) {
        val activity = activity.get() as? MosActivity ?: return

        activity.coroutineScope?.launch {
            getAdNodeFromQuery(container, view)
        }
    }

    /**
     * Needs the ad table, query and template. Only the first row of the result is used, filled
     * into the stored template. With no rows, or no template in the store, it returns null.
     */
    private suspend fun getAdDataFromQuery(): JSON? {
        val table = adTable ?: return null
        val query = adQuery ?: return null
        val template = adTemplate ?: return null

        val activity = activity.get() as? MosActivity ?: return null

        val application: Mos = activity.application as? Mos ?: return null
        val service = application.backendService ?: return null

        val templateJson = service.templateStore?.getTemplate(template) ?: return null

        val params = adQueryParams
        val database = service.database ?: return null
        val array = params?.toTypedArray()

        val content = database.query(table, query, array, activity)

        val returnJson = content?.getOrNull(0)?.let { TemplateManager.applyTemplateJson(templateJson, it) }

        return returnJson
    }

    /**
     * Inside a frame, the first resume does a full load with the spinner; later resumes reload
     * quietly. Outside a frame, every resume reloads quietly and marks the first load as done.
     * getContent runs on every resume.
     */
    override suspend fun onResume() {
        super.onResume()

        if (isInFrame) {
            if (first) {
                first = false
            } else {
                fromResume = true
            }
        } else {
            first = false
            fromResume = true
        }

        getContent()
    }

    /**
     * Leaving the frame turns off the updating spinner.
     */
    override fun setInFrame(inFrame: Boolean) {
        super.setInFrame(inFrame)

        this.isInFrame = inFrame

        if (!inFrame) {
            model.updating.set(false)
        }
    }

    /**
     * Each entry of the parameter list is handled in turn. Its kind is read from "type", or from
     * "action" when "type" is absent; unknown kinds are ignored. The base class handles the whole
     * parameter afterwards.
     */
    override suspend fun layerAction(parameter: JSON) {
        parameter.toListJSON().forEach { action ->
            when (action.getString("type") ?: action.getString("action")) {
                "scrollToTop" -> {
                    model.goToIndex.set(LayerSmartListViewModel.IndexIteration(0, iteration++))
                }
                "scrollToBottom" -> {
                    // Index -1 asks the view for the last item.
                    model.goToIndex.set(LayerSmartListViewModel.IndexIteration(-1, iteration++))
                }
                "scrollToIndex" -> {
                    action.getInteger("params", "index")?.let { index ->
                        model.goToIndex.set(LayerSmartListViewModel.IndexIteration(index, iteration++))
                    }
                }
                "scrollToId" -> {
                    action.getString("params", "id")?.let { id ->
                        model.goToId.set(LayerSmartListViewModel.IdIteration(id, iteration++))
                    }
                }
                "setSort" -> {
                    val sort = when (action.getString("params", "sort")) {
                        "natural" -> 0
                        "field" -> 1
                        "distance" -> 2
                        else -> null
                    }
                    val sortOrder = when (action.getString("params", "sortOrder")) {
                        "asc" -> 0
                        "desc" -> 1
                        else -> null
                    }

                    // Sorting changes only when the list is not paged and at least one given value
                    // differs from the current one. An unrecognized or absent value keeps the
                    // current setting. Example: sort "distance" while sort is already 2, with no
                    // sortOrder → nothing happens.
                    if (pageSize == -1 && (sort != null && sort != this.sort || sortOrder != null && sortOrder != this.sortOrder)) {
                        if (sort != null) {
                            this.sort = sort
                        }
                        if (sortOrder != null) {
                            this.sortOrder = sortOrder
                        }
                        val activity = activity.get() as? MosActivity

                        activity?.coroutineScope?.launch {
                            layerActionSortListeners()
                        }
                    }
                }
                "saveSettings" -> {
                    saveSettings()
                }
                "loadSettings" -> {
                    loadSettings()
                }
                "toggleTileMode" -> {
                    // Flips tile mode, then updates the views registered through
                    // getField("tileMode").
                    model.isTileMode.set(!model.isTileMode.get())

                    val activity = activity.get() as? MosActivity

                    activity?.coroutineScope?.launch {
                        layerActionTileModeListeners()
                    }
                }
            }
        }

        super.layerAction(parameter)
    }

    private suspend fun saveSettings() {
        if (searchSetting == null && filterSetting == null && sortSetting == null && sortOrderSetting == null) {
            return
        }

        runSaveSettingsRunnable()
    }

    /**
     * Reads values saved by runSaveSettingsRunnable. A missing database sets search and filter
     * indices to null, and an unrecognized sort string leaves the current value unchanged.
     */
    private suspend fun loadSettings() {
        val searchSetting = searchSetting
        val filterSetting = filterSetting
        val sortSetting = sortSetting
        val sortOrderSetting = sortOrderSetting

        if (searchSetting == null && filterSetting == null && sortSetting == null) {
            return
        }

        val backendService = (activity.get() as? MosActivity)?.application
            .let { it as? Mos }
            ?.backendService ?: return

        val database = backendService.database

        if (searchSetting != null) {
            model.filterModel.search.set(database?.getSettingString(searchSetting))
        }

        if (filterSetting != null) {
            model.filterModel.filterIndices.set(database?.getSettingString(filterSetting))
        }

        val sortValue = if (sortSetting != null) {
            when (database?.getSettingString(sortSetting)) {
                "natural" -> 0
                "field" -> 1
                "distance" -> 2
                else -> null
            }
        } else {
            null
        }

        val sortOrderValue = if (sortOrderSetting != null) {
            when (database?.getSettingString(sortOrderSetting)) {
                "asc" -> 0
                "desc" -> 1
                else -> null
            }
        } else {
            null
        }

        if (sortValue != null || sortOrderValue != null) {
            if (sortValue != null) {
                sort = sortValue
            }

            if (sortOrderValue != null) {
                sortOrder = sortOrderValue
            }

            // Sort listeners are updated here only when no search or filter setting was loaded.
            if (searchSetting == null && filterSetting == null) {
                (activity.get() as? MosActivity)?.coroutineScope?.launch {
                    loadSettingsSortListeners()
                }
            }
        }
    }

    private var imageField: String? = null
    private var sectionField: String? = null
    private var sortField: String? = null
    private var latitudeField: String? = null
    private var longitudeField: String? = null
    private var trackingKeyField: String? = null
    private var title: String? = null
    private var subTitle: String? = null
    private var contentField: String? = null
    private var unreadField: String? = null
    private var rightImageActions: List<JSON>? = null
    private var rightTextField: String? = null
    private var centerImageField: String? = null
    private var centerFirstLineField: String? = null
    private var centerSecondLineField: String? = null
    private var rightImageField: String? = null
    private var imageTextField: String? = null
    private var unreadImageField: String? = null
    private var leftImageField: String? = null
    private var idField: String? = null
    private var favoriteField: String? = null
    private var layoutField: String? = null
    private var fallbackImage: String? = null
    private var activeFavoriteImage: String? = null
    private var inactiveFavoriteImage: String? = null
    private var showNode: String? = null
    private var itemActions: List<JSON>? = null

    /**
     * True until the first resume inside a frame, which then does the full, non-quiet load.
     */
    private var first = true

    internal val currentRequest = AtomicInteger(0)
    internal val currentResult = AtomicInteger(0)

    private var currentCustomQuery: String? = null
    private var currentSearch: String? = null
    private var currentFilter: String? = null

    /**
     * The "tileMode", "sort", "sortOrder" and "empty" queries also register the calling view as a
     * listener. Each registration drops dead references and adds the caller at most once, checked
     * by equality.
     */
    override suspend fun getField(field: String, caller: LayerView?): String? {
        return when(field) {
            "tileMode" -> {
                caller?.let { c ->

                    var found = false

                    tileModeListener = tileModeListener.filter {
                        val view = it.get()
                        if (!found) {
                            found = view == c
                        }
                        view != null
                    }

                    if (!found) {
                        tileModeListener = tileModeListener + WeakReference(c)
                    }
                }

                model.isTileMode.get().toString()
            }
            "sort" -> {
                caller?.let { c ->
                    var found = false

                    sortListener = sortListener.filter {
                        val view = it.get()
                        if (!found) {
                            found = view == c
                        }
                        view != null
                    }

                    if (!found) {
                        sortListener = sortListener + WeakReference(c)
                    }
                }

                // A paged list always reports "natural" and "asc", whatever sort and sortOrder
                // hold.
                if (pageSize == -1) {
                    when (sort) {
                        1 -> "field"
                        2 -> "distance"
                        else -> "natural"
                    }
                } else {
                    "natural"
                }
            }
            "sortOrder" -> {
                caller?.let { c ->
                    var found = false

                    sortListener = sortListener.filter {
                        val view = it.get()
                        if (!found) {
                            found = view == c
                        }
                        view != null
                    }

                    if (!found) {
                        sortListener = sortListener + WeakReference(c)
                    }
                }

                if (pageSize == -1) {
                    when (sortOrder) {
                        1 -> "desc"
                        else -> "asc"
                    }
                } else {
                    "asc"
                }
            }
            "empty" -> {
                caller?.let { c ->
                    var found = false

                    emptyListener = emptyListener.filter {
                        val view = it.get()
                        if (!found) {
                            found = view == c
                        }
                        view != null
                    }

                    if (!found) {
                        emptyListener = emptyListener + WeakReference(c)
                    }
                }

                // this value is not returned; the base implementation answers
                (model.adapter.get()?.content?.let { it.isNotEmpty() }).toString()
                super.getField(field, caller)
            }
            "filterIndices" -> model.filterModel.filterIndices.get()
            "search" -> model.filterModel.state.generateSearch().replace("\\Q", "\\\\Q").replace("\\E", "\\\\E")
            "searchRaw" -> model.filterModel.search.get()
            "filter" -> model.filterModel.state.generateFilter()
            else -> super.getField(field, caller)
        }
    }

    /**
     * Views registered through getField, held weakly so that this list does not keep them alive.
     * Dead references are pruned whenever the list is used.
     */
    var emptyListener: List<WeakReference<LayerView>> = emptyList()
    var tileModeListener: List<WeakReference<LayerView>> = emptyList()
    var sortListener: List<WeakReference<LayerView>> = emptyList()

    init {
        // Pull-to-refresh updates the table first; updateTable then reloads the content in its
        // completion callback.
        model.refreshListener.set {
            (activity.get() as? MosActivity)?.coroutineScope?.launch {
                updateTable()
            }
        }

        model.getContent.set {
            (activity.get() as? MosActivity)?.coroutineScope?.launch {
                getContent()
            }
        }

        model.filterModel.getContent.set {
            (activity.get() as? MosActivity)?.coroutineScope?.launch {
                getContent()
            }
        }

        // A null text from the filter model restores the layer's default no-data text.
        model.filterModel.noDataTextCallback.set {
            model.standardNoDataText.set(it ?: layer.noDataText)
        }

        model.scrollListener.set(getScrollListener())

        // The adapter is set before the init job starts, because init configures it through
        // model.adapter.
        model.adapter.set(SmartListAdapter(layerContext.activity, layerContext.lifecycleOwner, this))

        // initJob is null when there is no MosActivity or no coroutine scope; in that case init
        // never runs.
        internalInitJob = (activity.get() as? MosActivity)?.coroutineScope?.async {
            init(layer)
        }
    }
}
