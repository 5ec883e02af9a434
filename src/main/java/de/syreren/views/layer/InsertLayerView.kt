/*
 * Builds the child containers of an insert layer from a source the layer chooses: a list inside
 * its own data, a picker's files, a database query or a URL. init runs once the base view has
 * initialised, and again when update receives a different layer. The data source builds children
 * at once, while the picker, query and URL sources store their settings in fields for
 * pickerUpdated, onQueryResult and the network callback. Each rebuild moves the old containers
 * into cache so getMatchingCacheItem can hand them back for reuse. It then fills specsList, or
 * dataList for lazy grids, and tells the grid and any childcount listeners.
 */
package de.syreren.views.layer

import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.TemplateManager
import de.syreren.layers.Layer
import de.syreren.layers.LayerConstraint
import de.syreren.layers.enums.LayerConstraintType
import de.syreren.layers.subLayer.InsertLayer
import de.syreren.layers.subLayer.LayoutLayer
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.form.picker.PickerLayerView
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Random
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InsertLayerView(context: LayerContext, layer: InsertLayer) : LayerView(context, layer) {

    /**
     * Matched against layer.source by exact, case-sensitive name through Source.valueOf; a missing
     * or unknown name leaves nodes, for which init builds no children.
     */
    internal enum class Source {
        nodes,
        picker,
        data,
        query,
        url
    }

    /**
     * InsertSpecs holds a built child container with its grid sizing; DataSpecs holds a raw item
     * for lazy grids, whose height stays an unparsed string and which getLayerView can turn into a
     * LayoutLayer.
     */
    data class InsertSpecs(var container: ContainerView? = null, var columnSpan: Int? = null, var aspectRatio: Double? = null, var height: UnitSize? = null)
    data class DataSpecs(var data: JSON? = null, var id: String? = null, var columnSpan: Int? = null, var aspectRatio: Double? = null, var height: String? = null)

    /**
     * Context the view was created with; its data is merged into every child item and its form is
     * passed to every child context. update does not reassign it.
     */
    private var parenContext: LayerContext
    private var specsList: List<InsertSpecs> = listOf()
    var dataList: List<DataSpecs> = listOf()
        private set
    /**
     * Containers from the previous pass that are still unclaimed; getMatchingCacheItem removes
     * each one it hands out, and the rebuild passes empty it when they finish.
     */
    internal var cache: List<ContainerView> = listOf()
    /**
     * Item keys that, when set, override the view-wide id, layout, column span, aspect ratio,
     * height and template per item; only the query and URL sources set them.
     */
    private var idField: String? = null
    private var layoutField: String? = null
    private var columnSpanField: String? = null
    private var aspectRatioField: String? = null
    private var heightField: String? = null
    private var templateField: String? = null
    private var columnSpan: Int? = null
    private var aspectRatio: Double? = null
    private var height: UnitSize? = null
    private var heightString: String? = null
    private var queryName: String? = null
    private var queryParams: Array<String>? = null
    private var tableName: String? = null
    /**
     * The LiveData and observer attached last, kept so beginUpdatingQuery can detach the old
     * observer before attaching a new one.
     */
    internal var lastLiveData: LiveData<Iterator<List<JSON>>>? = null
    /**
     * Coroutine handling the latest query emission; the next emission cancels and joins it before
     * it starts, so results are processed one at a time.
     */
    private var liveDataJob: Job? = null
    private var lastObserver: Observer<Iterator<List<JSON>>>? = null
    /**
     * Pending timer callback, removed before a new one is posted so only one refresh chain is
     * scheduled.
     */
    private var urlUpdateRunnable: Runnable? = null
    private var template: String? = null
    internal var picker: PickerLayerView? = null
    private var pickerName: String? = null
    private var layout: String? = null
    /**
     * Read and written inside lockContext; set while a non-lazy onQueryResult pass rebuilds
     * specsList and cleared in that pass's finally block.
     */
    internal var locked: Boolean = false
    var newWaiting: Boolean = false
    /**
     * Read by updateFromUrl to fill the If-Modified-Since and ETag request headers.
     */
    internal var eTag: String? = null
    internal var urlLastModified: String? = null
    private var updateMode: String? = null
    private var updateInterval: Int? = null
    internal var url: String? = null
    internal var sourcePath: String? = null
    internal var headers: Map<String, String>? = null
    internal var additionalHeaders: List<NetworkOptions.AdditionalHeader>? = null
    /**
     * Prefix for DataSpecs ids; starts as a random integer string and becomes the layer name once
     * update sees one.
     */
    private var ownId: String = Random().nextInt().toString()

    /**
     * Views that read childcount through getField; each gets checkState after every rebuild that
     * notifies listeners.
     */
    private var countListeners: List<LayerView>
    /**
     * Weak references to childcount callbacks from registerStateListener; after a rebuild each
     * still-reachable one is invoked and kept only if it returns true.
     */
    internal var countEventListener: List<WeakReference<suspend () -> Boolean>>

    init {
        parenContext = context
        countListeners = listOf()
        countEventListener = listOf()
    }

    /**
     * Starts init on the activity's coroutine scope during construction, and is null when the
     * activity is gone. It comes after the init block in declaration order, so the listener lists
     * are already set when it is evaluated.
     */
    private val internalInitJob = (activity.get() as MosActivity?)?.coroutineScope?.async {
        init(layer)
    }

    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    /**
     * Re-runs init only when the layer changed or the view moved to another mosView, and only for
     * an InsertLayer. The name is adopted as ownId first, so ids built afterwards carry it.
     */
    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = this.layer
        val oldView = mosView
        super.update(context, layer)
        name?.let{
            ownId = it
        }
        if (layer == oldLayer && oldView == context.mosView)
            return
        if (layer !is InsertLayer)
            return

        init(layer)
    }

    /**
     * Item type key: the hash of the name plus the item's own layout from layoutField, or else the
     * default layout. For name "list" and layout "card" it hashes "list--card", so items sharing a
     * layout share a type.
     */
    fun getViewType(data: JSON): Int {
        val layout = layoutField?.let { field ->
            data.getString(field)
        } ?: layout
        return (name + "--" + layout).hashCode()
    }

    /**
     * Builds a LayoutLayer for one raw item by applying the item's template from templateField, or
     * else the view-wide one, and then merging in parent data. The layer is pinned at 0,0 with
     * full width and the height from heightField. Layout and height are read from the untemplated
     * item, and the result is null when no layout is found.
     */
    suspend fun getLayerView(data: JSON): LayoutLayer? {
        val templateName = template
        val templateContent = if (templateName != null) backendService.templateStore?.getTemplate(templateName) else null
        val itemTemplateContent = templateField?.let { field ->
            data.getString(field)?.let{backendService.templateStore?.getTemplate(it)}
        } ?: templateContent
        val newData = itemTemplateContent?.let {
            JSON(TemplateManager.applyTemplateJson(it, data.toMap()))
        } ?: data
        addParentContent(newData)
        val layout = layoutField?.let { field ->
            data.getString(field)
        } ?: layout ?: return null
        val layer = LayoutLayer(layout, newData)
        layer.constraints = listOf(
            LayerConstraint(LayerConstraintType.pos, null, null, null, "0", "0", null, null, null, null),
            LayerConstraint(LayerConstraintType.size, null, null, null, null, null, "100%", heightField?.let { field -> data.getString(field) }, null, null)
        )
        return layer
    }

    private suspend fun init(layer: InsertLayer) {
        // Waits for the base view's own initialisation before reading or changing any state.
        baseInitJob?.await()
        // The stored query is cleared only when both table and query are set.
        if (tableName != null && queryName != null){
            tableName = null
            queryName = null
            queryParams = null
        }
        picker = null
        var source = Source.nodes
        try {
            if (layer.source != null)
                source = Source.valueOf(layer.source as String)
        }
        catch (error: IllegalArgumentException) {
            // unknown source names keep the default
        }
        val startIndex = layer.startIndex
        val endIndex = layer.endIndex
        val params = layer.sourceParams

        if (source == Source.data) {
            // Old containers move to cache and specsList empties inside lockContext before the
            // rebuild starts.
            withContext(lockContext) {
                cache = specsList.mapNotNull { it.container }
                specsList = listOf()
            }
            val path = params?.path
            val layout = params?.layout
            // These settings are locals, not the fields, so pickerUpdated and onQueryResult never
            // see them; 12 is the default column span.
            val columnSpan = params?.columnSpan ?: 12
            val aspectRatio = params?.aspectRatio
            val heightString = params?.height
            val height = if (heightString != null) UnitSize(heightString, (activity.get() as MosActivity?)?.systemHelper) else null
            val insertLayerView = this
            val activity = activity.get() as MosActivity? ?: return
            val owner = lifecycleOwner.get() as LifecycleOwner? ?: return

            if (path != null && layout != null) {
                // Splits the dotted path and drops trailing empty parts: "items.list." gives
                // ["items", "list", ""], lastIndex is 1, and getListJSON receives "items", "list".
                val pathParts = path.split(Regex("\\."))
                val lastIndex = pathParts.indexOfLast { value -> value.isNotEmpty() }
                val lastPart = pathParts.slice(0..lastIndex)
                val listJSON = insertLayerView.data.getListJSON(*lastPart.toTypedArray())
                if (listJSON != null) {
                    // Start and end are inclusive; negative values count from the list end, and a
                    // missing end means the last item. For 5 items, startIndex -2 and no endIndex
                    // give 3..4; startIndex -7 clamps to 0; endIndex -10 becomes -5, so nothing is
                    // built.
                    var iStart = startIndex ?: 0
                    if (iStart < 0)
                        iStart += listJSON.size
                    if (iStart < 0)
                        iStart = 0
                    var i = iStart
                    var iEnd = endIndex ?: -1
                    if (iEnd < 0)
                        iEnd += listJSON.size
                    while (i <= iEnd && i < listJSON.size) {
                        val item = listJSON[i]
                        addParentContent(item)
                        val itemContext = LayerContext(
                            activity,
                            owner,
                            backendService,
                            mosView,
                            item,
                            parenContext.form,
                            insertLayerView.path + "_child-" + i
                        )
                        itemContext.grid = grid
                        // Reuses an old container with the same layout and equal data, updating it
                        // in place, and otherwise creates a new one. A claimed container leaves
                        // cache, so no two items share it.
                        val res = getMatchingCacheItem(cache, itemContext, layout)
                        cache = res.first
                        val used = res.second
                        val container = if (used != null) {
                            used.update(itemContext, layout)
                            used
                        } else {
                            ContainerView(itemContext, layout)
                        }
                        val specs = InsertLayerView.InsertSpecs(
                            container,
                            columnSpan,
                            aspectRatio,
                            height
                        )
                        withContext(lockContext) {
                            specsList = specsList + specs
                        }
                        i++
                    }
                    // Listener checks run in separate coroutines, so they may finish after init
                    // returns.
                    for (listener in countListeners) {
                        activity.coroutineScope.launch {
                            listener.checkState()
                        }
                    }
                    if (countEventListener.isNotEmpty()) {
                        activity.coroutineScope.launch {
                            // countEventListener is reassigned inside the launched coroutine and
                            // keeps only the callbacks that are still reachable and return true.
                            countEventListener = countEventListener.filter { listener ->
                                listener.get()?.invoke() == true
                            }
                        }
                    }
                }
            }
            // Cache empties even when path or layout was missing, which drops every unclaimed
            // container.
            cache = listOf()
            grid?.insertLayerChanged(this)
        }
        else if (source == Source.picker){
            // The picker source only stores its settings in fields here; children are built in
            // pickerUpdated.
            withContext(lockContext) {
                specsList = listOf()
            }
            pickerName = params?.name
            this.layout = params?.layout
            columnSpan = params?.columnSpan ?: 12
            aspectRatio = params?.aspectRatio
            val heightString = params?.height
            height = if (heightString != null) {
                // also copies the raw string into the heightString field, which lazy DataSpecs use
                // as their default height.
                heightString.also {this.heightString = heightString}
                UnitSize(heightString, (activity.get() as MosActivity?)?.systemHelper)
            } else null

            val pickerName = pickerName
            if (pickerName != null)
                grid?.let { grid ->
                    (activity.get() as MosActivity?)?.coroutineScope?.launch {
                        // connectPicker runs in a launched coroutine, so init returns before it
                        // completes.
                        grid.connectPicker(pickerName, this@InsertLayerView)
                    }
                }
            cache = listOf()
            return
        }
        else if (source == Source.query){
            // Stores the query settings and per-item keys in fields, which onQueryResult reads on
            // every emission.
            tableName = params?.table
            queryName = params?.query
            queryParams = params?.queryParams?.toTypedArray()
            template = params?.template
            layout = params?.layout
            columnSpan = params?.columnSpan ?: 12
            aspectRatio = params?.aspectRatio
            val heightString = params?.height
            height = if (heightString != null) {
                heightString.also {this.heightString = heightString}
                UnitSize(heightString, (activity.get() as MosActivity?)?.systemHelper)
            } else null
            idField = params?.idField
            layoutField = params?.layoutField
            columnSpanField = params?.columnSpanField
            aspectRatioField = params?.aspectRatioField
            heightField = params?.heightField
            templateField = params?.templateField
            beginUpdatingQuery()
            return
        }
        else if (source == Source.url) {
            url = params?.url
            sourcePath = params?.path
            template = params?.template
            layout = params?.layout
            // Defaults to "onFocus", which refetches in onResume; "periodic" also posts a
            // repeating timer.
            updateMode = if (params?.updateMode != null) params.updateMode!! else "onFocus"
            updateInterval = params?.updateInterval
            headers = params?.headers
            additionalHeaders = params?.additionalHeaders
            columnSpan = params?.columnSpan ?: 12
            aspectRatio = params?.aspectRatio
            val heightString = params?.height
            height = if (heightString != null) {
                heightString.also {this.heightString = heightString}
                UnitSize(heightString, (activity.get() as MosActivity?)?.systemHelper)
            } else null
            idField = params?.idField
            layoutField = params?.layoutField
            columnSpanField = params?.columnSpanField
            aspectRatioField = params?.aspectRatioField
            heightField = params?.heightField
            templateField = params?.templateField

            updateFromUrl()
            if (updateMode == "periodic")
                setUrlUpdateTimer()
        }
    }

    fun getSpecsList(): List<InsertSpecs> = specsList

    private suspend fun beginUpdatingQuery() {
        val activity = activity.get() as MosActivity?
        if (activity == null || activity.isDestroyed)
            return
        // Paged grids request 100 rows; -1 is passed otherwise.
        val limit = if (grid?.isPaged == true) 100 else -1
        val table = tableName
        val name = queryName
        val activityAsLifecycleOwner = this.activity.get() as MosActivity? ?: return
        if (table == null || name == null)
            return
        val insertLayerView = this

        // Each emission takes only the first page from the iterator, or an empty list when there
        // is none, so an empty result clears the children. The work runs in a new coroutine that
        // first cancels and waits for the previous one.
        val observer = Observer<Iterator<List<JSON>>> { newData ->
            val oldJob = liveDataJob
            val data = Ref.ObjectRef<List<JSON>>()
            data.element = listOf()
            liveDataJob = activityAsLifecycleOwner.coroutineScope.launch {
                oldJob?.cancelAndJoin()
                if (newData.hasNext())
                    data.element = newData.next()
                insertLayerView.onQueryResult(data.element)
            }
        }
        // Null when there is no database; the old observer is then still removed and no new one is
        // attached.
        val liveData = backendService.database?.registerIterableLiveData(table, name, queryParams, limit, activityAsLifecycleOwner)
        // LiveData observers must be added and removed on the main thread. The observer attached
        // earlier is kept, so it is removed here before the new one is attached.
        withContext(Dispatchers.Main) {
            insertLayerView.lastObserver?.let { insertLayerView.lastLiveData?.removeObserver(it) }
            insertLayerView.lastLiveData = liveData
            insertLayerView.lastObserver = observer
            insertLayerView.lastLiveData?.observe(activityAsLifecycleOwner, observer)
        }
    }

    /**
     * Rebuilds children from query rows. Lazy grids only record DataSpecs and take no lock;
     * otherwise containers are reused or created and then updated in parallel.
     */
    internal suspend fun onQueryResult(result: List<JSON>?) {
        if (result == null)
            return
        if (grid?.isLazy == true) {
            val list = mutableListOf<DataSpecs>()
            for ((i, item) in result.withIndex()) {
                // Ids join ownId with the item's idField value, or else with the index: with ownId
                // "42" an item keyed "a" gives "42_a", and the third item without idField gives
                // "42_2".
                val id = idField?.let { ownId + "_" + item.getString(it) } ?: ownId + "_" + i

                val column = columnSpanField?.let { field ->
                    item.getInteger(field)
                } ?: columnSpan
                val ratio = aspectRatioField?.let { field ->
                    item.getDouble(field)
                } ?: aspectRatio
                val height = heightField?.let { field ->
                    item.getString(field)
                } ?: heightString
                list.add(DataSpecs(item, id, column, ratio, height))
            }
            dataList = list
            grid?.insertLayerChanged(this)
            for (listener in countListeners) {
                listener.checkState()
            }
            if (countEventListener.isNotEmpty()) {
                val activity = activity.get() as MosActivity?
                activity?.coroutineScope?.launch {
                    countEventListener = countEventListener.filter { listener ->
                        listener.get()?.invoke() == true
                    }
                }
            }
            return
        }
        val activity = activity.get() as MosActivity?
        val resources = activity?.systemHelper
        val layout = layout
        val layoutField = layoutField
        // Without a default layout or a layout key no child could be built, so the pass stops
        // before taking the lock.
        if (layout == null && layoutField == null)
            return
        val activityAsLifecycleOwner = this.activity.get() as MosActivity? ?: return
        val lifecycleOwner = lifecycleOwner.get() as LifecycleOwner? ?: return
        // wait until no other update holds the lock, then take it
        val responded = Ref.BooleanRef()
        responded.element = true
        val acquired = Ref.BooleanRef()
        try {
        // Polls locked every millisecond until it is free; the check and the set happen in one
        // lockContext block. acquired records that this pass took the lock, so finally releases
        // only its own lock.
        while (responded.element) {
            withContext(lockContext) {
                responded.element = locked
                if (!locked) {
                    locked = true
                    acquired.element = true
                }
            }
            if (responded.element)
                delay(1)
        }
        cache = specsList.filter {
            it.container != null
        }.map { spec ->
            spec.container!!
        }

        specsList = listOf()
        val templateName = template
        val templateContent = if (templateName != null) backendService.templateStore?.getTemplate(templateName) else null
        // First pass: applies templates, merges parent data and builds each item context, then
        // claims only exact matches (same layout and equal data, compared on the templated data).
        // Items without a layout are dropped here.
        val providedData: List<InsertElement> = result.mapIndexedNotNull { i, item ->
            val itemTemplateContent = templateField?.let { field ->
                item.getString(field)?.let{backendService.templateStore?.getTemplate(it)}
            } ?: templateContent
            val newData = itemTemplateContent?.let {
                JSON(TemplateManager.applyTemplateJson(it, item.toMap()))
            } ?: item
            addParentContent(newData)
            val itemContext = LayerContext(
                activityAsLifecycleOwner,
                lifecycleOwner,
                backendService,
                mosView,
                newData,
                parenContext.form,
                this@InsertLayerView.path + "_child" + i
            )
            itemContext.grid = grid
            val layout = layoutField?.let { field ->
                item.getString(field)
            } ?: layout
            if (layout == null)
                return@mapIndexedNotNull null

            val matchingCacheItem = getMatchingCacheItem(cache, itemContext, layout)
            cache = matchingCacheItem.first

            val columnSpan = columnSpanField?.let { field ->
                item.getInteger(field)
            } ?: columnSpan
            val aspectRatio = aspectRatioField?.let { field ->
                item.getDouble(field)
            } ?: aspectRatio
            val height = heightField?.let { field ->
                item.getString(field)?.let{UnitSize(it, resources)}
            } ?: height
            InsertElement(itemContext, layout, columnSpan, aspectRatio, height, matchingCacheItem.second)
        }
        // Second pass: unmatched items take any remaining container with the same layout. For old
        // A(data x) and B(data y) with new items [y2, x], x claims A first and y2 then gets B; a
        // single pass with fallback would hand A to y2 and leave x to take B.
        val contexts = providedData.map { data ->
            val itemContext = data.context
            val layout = data.layout
            if (data.container != null) {
                InsertElement(itemContext, layout, data.columnSpan, data.aspectRatio, data.height, data.container)
            } else {
                val res = getMatchingCacheItem(cache, itemContext, layout, true)
                cache = res.first
                InsertElement(itemContext, layout, data.columnSpan, data.aspectRatio, data.height, res.second)
            }
        }

        // Updates reused containers and creates new ones concurrently on the activity scope;
        // awaitAll keeps the input order.
        specsList = contexts.map { data ->
            val itemContext = data.context
            val layout = data.layout
            val container = data.container
            activityAsLifecycleOwner.coroutineScope.async {
                if (container != null)
                    container.update(itemContext, layout)
                InsertSpecs(container ?: ContainerView(itemContext, layout), data.columnSpan, data.aspectRatio, data.height)
            }
        }.awaitAll()
        cache = listOf()
        } finally {
            // Releases the lock taken above, also when the pass is cancelled or throws.
            if (acquired.element)
                // NonCancellable lets the release finish even when the next emission cancels this
                // job; otherwise locked would stay set and every later pass would keep polling.
                withContext(NonCancellable + lockContext) {
                    locked = false
                }
        }
        // Runs after the lock is released; here listener checks run inline rather than in launched
        // coroutines.
        grid?.insertLayerChanged(this)
        for (listener in countListeners) {
            listener.checkState()
        }
        if (countEventListener.isNotEmpty()) {
            // Keeps only callbacks that are still reachable and return true.
            val stillAliveListeners = mutableListOf<WeakReference<suspend () -> Boolean>>()
            for (listener in countEventListener) {
                val listenerCaller = listener.get()
                if (listenerCaller != null) {
                    val state = listenerCaller()
                    if (state)
                        stillAliveListeners.add(listener)
                }
            }
            countEventListener = stillAliveListeners
        }
    }

    /**
     * Copies the configured headers and adds If-Modified-Since, which defaults to a fixed earliest
     * date, and ETag, which defaults to an empty string. The response goes to UrlDataCallback, and
     * nothing is sent when there is no network manager.
     */
    internal suspend fun updateFromUrl(){
        val options = NetworkOptions(url)
        options.headers = headers?.toMutableMap() ?: mutableMapOf()
        options.headers?.put("If-Modified-Since", urlLastModified ?: "Thu, 1 Jan 1970 00:00:00 GMT")
        options.headers?.put("ETag", eTag ?: "")
        options.additionalHeaders = additionalHeaders
        backendService.networkManager?.getData(options, UrlDataCallback(this))
    }

    /**
     * Posts a runnable that fetches and then calls this method again, forming a chain that repeats
     * every updateInterval seconds (30 gives 30000 ms). It returns without scheduling when the
     * activity or interval is missing. The string token lets onPause and onDestroy remove the
     * pending runnable.
     */
    internal fun setUrlUpdateTimer() {
        val activity = activity.get() as MosActivity? ?: return
        val updateInterval = updateInterval ?: return
        val handler = (activity.applicationContext as Mos).handler
        urlUpdateRunnable?.let { handler?.removeCallbacks(it) }
        val runnable = Runnable {
            activity.coroutineScope.launch {
                updateFromUrl()
                setUrlUpdateTimer()
            }
        }
        urlUpdateRunnable = runnable
        handler?.postAtTime(runnable, "updateInsertLayerFromUrl", SystemClock.uptimeMillis() + updateInterval * 1000)
    }

    /**
     * Rebuilds children from the picker's files using the settings the picker source stored;
     * returns at once when no layout is set.
     */
    suspend fun pickerUpdated() {
        val layout = layout ?: return
        val activityAsLifecycleOwner = activity.get() as MosActivity? ?: return
        val lifecycleOwner = lifecycleOwner.get() as LifecycleOwner? ?: return
        cache = specsList.filter {
            it.container != null
        }.map { InsertSpecs ->
            InsertSpecs.container!!
        }
        specsList = listOf()
        // A missing picker or file list leaves specsList empty, and the grid is still notified.
        val fileList = picker?.getFileInfo(this)

        fileList?.let {
            for ((i, item) in fileList.withIndex()) {
                val specs = InsertSpecs()
                specs.columnSpan = columnSpan
                specs.aspectRatio = aspectRatio
                specs.height = height
                addParentContent(item)
                val itemContext = LayerContext(
                    activityAsLifecycleOwner,
                    lifecycleOwner,
                    backendService,
                    mosView,
                    item,
                    parenContext.form,
                    this.path + "_child-" + i
                )
                itemContext.grid = grid
                val res = getMatchingCacheItem(cache, itemContext, layout)
                cache = res.first
                val used = res.second
                val container = used?.apply {
                    update(itemContext, layout)
                } ?: ContainerView(itemContext, layout)

                specs.container = container
                specsList = specsList + listOf(specs)
            }
        }
        cache = listOf()
        grid?.insertLayerChanged(this)
        for (listener in countListeners) {
            activityAsLifecycleOwner.coroutineScope.launch {
                listener.checkState()
            }
        }
        if (countEventListener.isNotEmpty()) {
            activityAsLifecycleOwner.coroutineScope.launch {
                countEventListener = countEventListener.filter { listener ->
                    listener.get()?.invoke() == true
                }
            }
        }
    }

    /**
     * Merges parent context data into the item with negativeMerge; a failure is logged and the
     * item goes on as it was.
     */
    private fun addParentContent(json: JSON) {
        try {
            json.negativeMerge(parenContext.data)
        }
        catch (error: Exception) {
            Logger.e(error, "Error merging parent content for insert layer")
        }
    }

    /**
     * Matches "childcount" in any letter case and registers the caller once as a count listener so
     * it is rechecked after rebuilds. Counts dataList for lazy grids and specsList otherwise.
     */
    override suspend fun getField(field: String, caller: LayerView?): String? {
        when (field.lowercase(Locale.ROOT)) {
            "childcount" -> {
                if (caller != null && !countListeners.contains(caller))
                    countListeners += caller
                if (grid?.isLazy == true)
                    return dataList.size.toString()
                return specsList.size.toString()
            }
            else -> return super.getField(field, caller)
        }
    }

    /**
     * For childcount, adds a weak reference unless the same callback is already held.
     */
    override suspend fun registerStateListener(field: String, listener: suspend () -> Boolean) {
        super.registerStateListener(field, listener)

        when (field.lowercase(Locale.ROOT)) {
            "childcount" -> {
                val count = countEventListener.count { caller ->
                    caller.get() == listener
                }
                if (count == 0)
                    countEventListener += WeakReference(listener)
            }
        }
    }

    /**
     * The parameter is a list of calls whose action comes from "type" or else "action". setUrl
     * replaces url and refetches on the main dispatcher, and the whole parameter still goes to
     * super.
     */
    override suspend fun layerAction(parameter: JSON) {
        val callArray = parameter.toListJSON()
        for (call in callArray) {
            val action = call.getString("type") ?: call.getString("action")
            when (action) {
                "setUrl" -> {
                    withContext(Dispatchers.Main) {
                        url = call.getString("url")
                        updateFromUrl()
                    }
                }
            }
        }
        super.layerAction(parameter)
    }

    /**
     * onFocus mode refetches on every resume, and periodic mode also restarts the timer chain that
     * onPause removed.
     */
    override suspend fun onResume() {
        super.onResume()
        if (updateMode == "onFocus")
            updateFromUrl()
        else if (updateMode == "periodic") {
            updateFromUrl()
            setUrlUpdateTimer()
        }
    }

    /**
     * Removes every callback posted with the timer token, which stops the refresh chain until
     * onResume restarts it.
     */
    override suspend fun onPause() {
        super.onPause()
        (activity.get() as MosActivity?)?.let {
            (it.applicationContext as? Mos)?.handler?.removeCallbacksAndMessages("updateInsertLayerFromUrl")
        }
    }

    override suspend fun onDestroy() {
        super.onDestroy()
        (activity.get() as MosActivity?)?.let {
            (it.applicationContext as? Mos)?.handler?.removeCallbacksAndMessages("updateInsertLayerFromUrl")
        }
    }

    companion object {
        /**
         * Returns the first container with the same layout and equal data, or, when
         * allowLayoutFallback is set, the first one with the same layout, together with the cache
         * minus it. On an empty cache or no match the cache comes back unchanged with null; cache
         * - match removes only the first element equal to match.
         */
        fun getMatchingCacheItem(cache: List<ContainerView>, context: LayerContext, layout: String, allowLayoutFallback: Boolean = false): Pair<List<ContainerView>, ContainerView?> {
            val result = cache.fold(null as ContainerView?) { value, current ->
                if (value != null)
                    return@fold value
                if (current.layoutName == layout && current.context.data == context.data)
                    return@fold current
                null
            }
            val match = if (result == null && allowLayoutFallback)
                cache.fold(null as ContainerView?) { value, current ->
                    if (value != null)
                        return@fold value
                    if (current.layoutName == layout)
                        return@fold current
                    null
                }
            else
                result
            return Pair(if (match != null) cache - match else cache, match)
        }
    }
}
