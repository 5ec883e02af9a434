/*
 * Builds a paged gallery of ContainerView children for a GalleryLayer and keeps a
 * LayerGalleryViewModel in sync with it. Children come either from a live database query (table,
 * query, template or templateField, and layout or layoutField) or from gallery items that point
 * into this view's data. init copies the layer settings into fields and the model, then either
 * starts beginUpdatingQuery, whose observer feeds onQueryResult and then addItems, or calls
 * addItems directly. With circular scrolling, addItems pads the child list with offscreenCount
 * copies at each end, and getField, the index callback and getViewByName shift positions past that
 * padding. The adding, removing and archiving flags, read under lockContext, keep child additions
 * from overlapping.
 */
package de.syreren.views.layer

import android.content.Intent
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.TemplateManager
import de.syreren.adapter.GalleryAdapter
import de.syreren.databinding.LayerGalleryBinding
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.GalleryItem
import de.syreren.layers.subLayer.GalleryLayer
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.form.FormLayerView
import de.syreren.views.layer.views.LayerGalleryViewModel
import de.syreren.views.layer.views.OverlayView
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryLayerView(context: LayerContext, layer: GalleryLayer) : LayerView(context, layer), LayerViewFinder {

    /**
     * Set by addGalleryItem while it builds a child; addGalleryItem waits until this flag,
     * removing and archiving are all false before it claims it.
     */
    internal var adding = false
    private var removing = false
    private var archiving = false
    /**
     * The current query registration is kept so that beginUpdatingQuery can detach the previous
     * observer before it attaches a new one.
     */
    internal var lastLiveData: LiveData<List<JSON>>? = null
    private var lastObserver: Observer<List<JSON>>? = null

    private var queryName: String? = null
    private var queryParams: Array<String>? = null
    private var tableName: String? = null
    private var template: String? = null
    private var itemLayout: String? = null
    private var layoutField: String? = null

    private var templateField: String? = null
    private var scrollCircular = false
    private var galleryItems: List<GalleryItem>? = null
    private var dbResult: List<JSON>? = null
    private var scrollEvent: String? = null
    /**
     * These lists hold weak references, so registering here does not keep callers alive; they are
     * replaced with a new list on each addition rather than changed in place.
     */
    internal var indexListener = listOf<WeakReference<LayerView>>()
    internal var childCountListener = listOf<WeakReference<LayerView>>()
    internal var childCountEventListener = listOf<WeakReference<suspend () -> Boolean>>()
    internal var indexEventListener = listOf<WeakReference<suspend () -> Boolean>>()

    private val form = context.form

    /**
     * The last index reported through scrollEvent; starting at -1 lets the first real index fire
     * an event.
     */
    private var oldIndex = -1

    /**
     * Runs handleChildClick on the application's eventsScope, but only while both the activity and
     * the lifecycle owner are still reachable.
     */
    private val childClickListener: () -> Unit = {
        activity.get()?.let { act ->
            lifecycleOwner.get()?.let { lO ->
                (act.application as? Mos)?.eventsScope?.launch {
                    handleChildClick(act, lO)
                }
            }
        }
    }

    private val model: LayerGalleryViewModel = LayerGalleryViewModel()

    /**
     * Called by the model when the index changes. Example: circular, offscreenCount 2 and 5 items
     * gives childCount 9, so events fire only for indices 2 to 6, and originalIndex falls back to
     * index minus 2 when the child has no trackingKey.
     */
    private val indexListenerCallback: () -> Unit = {
        if (indexListener.isNotEmpty())
            activity.get()?.coroutineScope?.launch {
                pruneIndexListeners(this@GalleryLayerView)
            }
        if (indexEventListener.isNotEmpty())
            activity.get()?.coroutineScope?.launch {
                pruneIndexEventListeners(this@GalleryLayerView)
            }
        val event = scrollEvent
        if (event != null) {
            val index = model.state.currentIndex
            val childCount = model.state.size
            val offscreenCount = model.offscreenCount.get() ?: 1
            val offSet = if (scrollCircular) offscreenCount else 0

            if (index != oldIndex) {
                // Indices on the padding copies are skipped and oldIndex is left unchanged, so
                // landing on a duplicate at either end fires no scroll event.
                if (!scrollCircular || (index in offscreenCount until childCount - offscreenCount)) {
                    oldIndex = index
                    activity.get()?.let { activity ->
                        val originalIndex = model.childContainer.get()?.getOrNull(index)?.trackingKey ?: (index - offSet)
                        (activity.application as? Mos)?.eventsScope?.launch {
                            fireIndexEvent(event, activity, this@GalleryLayerView, context, originalIndex)
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts init as soon as the view is built, on the activity's coroutine scope; it is null when
     * the activity is already gone, and it is exposed as initJob.
     */
    private val internalInitJob = activity.get()?.coroutineScope?.async {
        init(layer)
    }

    init {
        // The model gets only a lambda that reaches the callback through a weak reference; the
        // callback itself stays alive through this view's field.
        val reference = WeakReference(indexListenerCallback)
        model.indexListener.set { reference.get()?.invoke() }
    }

    override val initJob: Deferred<Unit>?
        get() = internalInitJob


    /**
     * Re-runs init only when super.update leaves no layer or the layer has changed; a layer of any
     * other type is ignored after the base update.
     */
    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = this.layer
        super.update(context, layer)
        if (this.layer == null || oldLayer != layer) {
            if (layer !is GalleryLayer)
                return

            init(layer)
        }
    }

    private suspend fun init(layer: GalleryLayer) {
        // Waits for baseInitJob so the rest of init starts only after the base init has finished.
        baseInitJob?.await()
        indexListener = listOf()
        layer.galleryPageWidth?.let {
            val pageWidth = UnitSize(it, activity.get()?.systemHelper)
            val pageOffset = layer.galleryPageOffset?.let { po -> UnitSize(po, activity.get()?.systemHelper) }
            model.pageConfiguration.set(LayerGalleryViewModel.PageConfiguration(pageWidth, pageOffset))

            // Without a known device width 640 px is assumed. Example: width 1080 and itemWidth
            // 400 give ceil(2.7) = 3 offscreen pages; an item width of zero or wider than the
            // device gives 1.
            val deviceWidth = activity.get()?.systemHelper?.deviceWidthPx?.toDouble() ?: 640.0
            val itemWidth = pageWidth.getSize(deviceWidth - model.insetLeft.get() - model.insetRight.get())
            model.offscreenCount.set(if (itemWidth > 0 && deviceWidth >= itemWidth) ceil(deviceWidth / itemWidth).toInt() else 1)
        } ?: run {
            model.pageConfiguration.set(null)
        }
        // No timer interval on the layer is stored as 0.0.
        model.timerInterval.set(layer.timerInterval ?: 0.0)

        val insetLeft = layer.insetLeft
        val activity = activity.get()
        model.insetLeft.set(UnitSize(insetLeft, activity?.systemHelper).getSize(0.0).toInt())
        model.insetBottom.set(UnitSize(layer.insetBottom, activity?.systemHelper).getSize(0.0).toInt())
        model.insetRight.set(UnitSize(layer.insetRight, activity?.systemHelper).getSize(0.0).toInt())
        model.insetTop.set(UnitSize(layer.insetTop, activity?.systemHelper).getSize(0.0).toInt())

        val path = layer.path
        val items = layer.galleryItems.toMutableList()
        tableName = layer.table
        queryName = layer.query
        queryParams = layer.queryParams?.toTypedArray()
        template = layer.template
        itemLayout = layer.layout
        scrollEvent = layer.scrollEvent
        layoutField = layer.layoutField
        templateField = layer.templateField
        scrollCircular = layer.scrollCircular ?: false
        model.scrollCircular.set(scrollCircular)

        // Query mode needs a table, a query, some template source and some layout source. The
        // early return means path items, static galleryItems and the click listener are not set up
        // in this mode.
        if (tableName != null && queryName != null && (template != null || templateField != null) && (itemLayout != null || layoutField != null)) {
            activity?.coroutineScope?.launch {
                beginUpdatingQuery()
            }
            return
        }

        path?.let {
            val l = layer.layout
            // The path is split at dots with trailing empty parts dropped, and each list entry
            // becomes a data item. Example: path "a.b" with 3 entries adds data sources "a.b.0",
            // "a.b.1" and "a.b.2".
            val d = data.getListJSON(*path.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
            if (l != null && d != null) {
                for (i in 0 until d.size) {
                    items.add(GalleryItem(l, "$path.$i", "data"))
                }
            }
        }

        // The click listener is attached through a weak reference, and only when this layer has
        // actions.
        if (actions.isNotEmpty()) {
            val reference = WeakReference(childClickListener)
            model.onClickListener.set { reference.get()?.invoke() }
        }

        // Only "data" items are kept; an item with no source type counts as "url" and is dropped.
        this.galleryItems = items.filter {
            (it.dataSourceType ?: "url") == "data"
        }

        // Clearing dbResult makes addItems take the static-item branch.
        dbResult = null
        activity?.coroutineScope?.launch {
            addItems()
        }

    }

    override val childModel: LayerGalleryViewModel get() {
        return model
    }

    override val innerView: View get() {
        // Inflates the gallery layout bound to the model, with the activity as lifecycle owner;
        // without an activity a plain View is returned.
        return activity.get()?.let { activity ->
            DataBindingUtil.inflate<LayerGalleryBinding>(
                    activity.layoutInflater,
                    R.layout.layer_gallery, activity.drawerLayout, false).also {
                it.data = model
                it.lifecycleOwner = activity
            }.root
        } ?: View(activity.get())
    }

    /**
     * Builds the child list from static galleryItems when dbResult is null, otherwise from the
     * query rows, then resets the model's size and index.
     */
    internal suspend fun addItems() {
        val act = activity.get() ?: return
        val lO = lifecycleOwner.get() ?: return

        val dbResult = this.dbResult
        if (dbResult == null) {
            val galleryItems = this.galleryItems ?: return
            val isScrollCircular = model.scrollCircular.get()
            val offscreenCount = model.offscreenCount.get() ?: 1
            val itemCount = galleryItems.size
            // Example with items A, B, C and offscreenCount 2: start maps (1, 0) to indices 1 and
            // 2, giving B, C; end gives A, B; the result is B C A B C A B. The modulo lets the
            // padding wrap when offscreenCount exceeds the item count.
            val extendedItemList = if (isScrollCircular && itemCount > 0) {
                val start = (0 until offscreenCount).reversed().map {
                    it % itemCount
                }.map {
                    galleryItems[itemCount - 1 -it]
                }
                val end = (0 until offscreenCount).map { it % itemCount }.map { galleryItems[it] }
                start + galleryItems + end
            } else {
                galleryItems
            }


            // The index passed in is the position in the padded list and is used to reuse the
            // child at that position; items whose addGalleryItem returns null are dropped, so
            // later children shift down.
            val view = extendedItemList.mapIndexedNotNull { index, it -> addGalleryItem(it, index) }
            model.state.size = view.count()
            model.childContainer.set(view)
            model.state.size = view.count()
            // The index is reset to 0, which in circular mode is the first padding copy.
            model.state.currentIndex = 0
            if (childCountListener.isNotEmpty()) {
                act.coroutineScope.launch {
                    pruneChildCountListeners()
                }
            }
        } else {
            val defaultTemplate: JSON? = template?.let {
                backendService.templateStore?.getTemplate(it)
            }

            if (layoutEngine == null) return
            // With one row or none, circular scrolling is turned off, and this is written back to
            // the model too.
            val isScrollCircular = this.scrollCircular && dbResult.size > 1
            model.scrollCircular.set(isScrollCircular)
            val offscreenCount = model.offscreenCount.get() ?: 1
            // Example with rows R0, R1, R2 and offscreenCount 2: start picks R2, R1 and reverses
            // them to R1, R2; end is R0, R1; the result is R1 R2 R0 R1 R2 R0 R1, the same shape as
            // the static branch.
            val extendedDBList = dbResult.run {
                if (isScrollCircular) {
                    val sizeW = size
                    val start = (0 until offscreenCount)
                            .map { sizeW - 1 - (it % sizeW) }
                            .map {
                                this[it]
                            }.reversed()
                    val end = (0 until offscreenCount)
                            .map {
                                it % sizeW
                            }.map {
                                this[it]
                            }
                    start + this + end
                } else {
                    this
                }
            }
            val oldItemList = model.childContainer.get()
            // Each row may name its own template through templateField and its own layout through
            // layoutField, falling back to the default template and itemLayout. A row with neither
            // template nor layout becomes null and is filtered out below.
            val view = extendedDBList.mapIndexed { index, it ->
                val template = templateField?.let { key -> it.getString(key) }
                        ?.let { backendService.templateStore?.getTemplate(it) }
                        ?: defaultTemplate
                val layoutN = layoutField?.let { key -> it.getString(key) } ?: itemLayout
                if (template == null || layoutN == null)
                    return@mapIndexed null
                // The row is merged into the template, and the timer is read from "_galleryTimer"
                // of the result; the static branch reads "galleryTimer" instead.
                val data = JSON(TemplateManager.applyTemplateJson(template, it.toMap()))
                val galleryTimer = data.getDouble("_galleryTimer")
                // The child's context name ends in its position in the padded list, so a child at
                // a given position keeps the same name across reloads.
                val context = LayerContext(act, lO, backendService, mosView, data, form, "${path}_child-$index")

                (oldItemList?.getOrNull(index)?.also {
                    it.loadLayout(context, layoutN)
                } ?: ContainerView(context, layoutN)).apply {
                    gallery = this@GalleryLayerView
                    this.galleryTimer = galleryTimer
                    inFrame = false
                    checkState()
                }
            }

            model.childContainer.set(view.filterNotNull())
            val oldViews = model.childContainer.get()
            // Size becomes -1 only when the model holds no container list.
            model.state.size = oldViews?.count() ?: -1
            model.state.currentIndex = 0
            if (childCountListener.isNotEmpty()) {
                act.coroutineScope.launch {
                    pruneChildCountListenersAgain()
                }
            }
            if (childCountEventListener.isNotEmpty()) {
                act.coroutineScope.launch {
                    filterChildCountEventListeners()
                }
            }
        }
    }

    /**
     * The counter gives every navigation request a new iteration value, so two identical requests
     * in a row still carry different values.
     */
    private var iteration = 0
    internal fun goDelta(delta: Int) {
        model.goDelta.set(LayerGalleryViewModel.IndexIteration(delta, iteration++))
    }

    private fun goToIndex(index: Int) {
        model.goToIndex.set(LayerGalleryViewModel.IndexIteration(index, iteration++))
    }

    private suspend fun addGalleryItem(item: GalleryItem, containerIndex: Int): ContainerView? {
        val act = activity.get() ?: return null
        val lO = lifecycleOwner.get() ?: return null
        val layoutName = item.layoutName
        val dataSource = item.dataSource
        // wait until no other add, remove or archive operation is running
        run {
            var l = true
            while (l) {
                withContext(lockContext) {
                    l = removing || adding || archiving
                    if (!l) {
                        adding = true
                    }
                }
                if (l)
                    delay(1)
            }
        }

        // The flag must be released on this early exit, or every later addGalleryItem would keep
        // waiting.
        if (layoutName == null || dataSource == null) {
            withContext(lockContext) {
                adding = false
            }
            return null
        }
        // Only "data" sources are loaded here; for any other type the existing child at
        // containerIndex, or null, is returned without a reload.
        val dataSourceType = item.dataSourceType ?: "url"

        var container: ContainerView? = model.childContainer.get()?.getOrNull(containerIndex)
        when (dataSourceType) {
            "data" -> {
                // The dotted dataSource is resolved against this view's data, and an empty JSON is
                // used when nothing is found.
                val data = data.getJSON(*dataSource.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                        ?: JSON()
                val context = LayerContext(act, lO, backendService, mosView, data, form, "${path}_child-$containerIndex")
                container = container?.also {
                    it.loadLayout(context, layoutName)
                } ?: ContainerView(context, layoutName)
                container.gallery = this
                container.galleryTimer = context.data.getDouble("galleryTimer")
            }
        }

        container?.inFrame = false
        // The child is linked to this view's container and its state is checked only when a layout
        // engine exists.
        layoutEngine?.let {
            container?.container = this.container
            container?.checkState()
        }
        withContext(lockContext) {
            adding = false
        }
        return container
    }

    /**
     * Returns early if the activity, table or query is missing. Each query parameter goes through
     * ReplaceHelper before registration, and each result delivered to the observer launches
     * onQueryResult on the activity scope.
     */
    internal suspend fun beginUpdatingQuery() {
        val act = activity.get() ?: return
        val table = tableName ?: return
        val query = queryName ?: return

        val observer = Observer<List<JSON>> {
            act.coroutineScope.launch {
                onQueryResult(it)
            }
        }
        val liveData = backendService.database?.registerLiveData(table, query, queryParams?.map {
            ReplaceHelper.replaceInString(act, it, true, false)
        }?.toTypedArray(), act)
        // LiveData requires observeForever and removeObserver on the main thread; the old observer
        // is removed and unregistered before the new one is attached.
        withContext(Dispatchers.Main) {
            lastObserver?.let {
                lastLiveData?.removeObserver(it)
                backendService.database?.unregisterLiveData(it)
            }
            lastLiveData = liveData
            lastObserver = observer
            lastLiveData?.observeForever(observer)
        }
    }

    internal suspend fun onQueryResult(result: List<JSON>) {
        dbResult = result
        // Clearing galleryItems and setting dbResult sends addItems into the query branch.
        galleryItems = null
        addItems()
    }


    override suspend fun unload(view: View) {
        super.unload(view)
        // The adapter is emptied whether the unloaded view is the RecyclerView itself or a
        // RecyclerView wrapped in an OverlayView.
        when (val v = view as? RecyclerView ?: (view as? OverlayView)?.view as? RecyclerView) {
            is RecyclerView -> when (val adapter = v.adapter) {
                is GalleryAdapter -> adapter.updateItems(emptyList())
            }
        }
    }

    override fun canGoBack(): Boolean {
        model.childContainer.get()?.let {
            // any stops at the first child that reports it can go back; only then is the base
            // check skipped.
            if (it.any { it.canGoBack() })
                return true
        }
        return super.canGoBack()
    }

    override fun onBackPressed(): Boolean {
        model.childContainer.get()?.let {
            // Children are asked in order, and only up to the first one that handles back; later
            // children are not called.
            if (it.any { it.onBackPressed() })
                return true
        }
        return super.onBackPressed()
    }


    override fun disableActions() = true

    override suspend fun layerAction(parameter: JSON) {
        // Each action is named by "type", falling back to "action". Names not listed here are
        // ignored, and the whole parameter is still passed to super afterwards.
        parameter.toListJSON().forEach { parameterAction ->
            val actionName = parameterAction.getString("type") ?: parameterAction.getString("action")
            when (actionName) {
                "goLeft" -> {
                    withContext(Dispatchers.Main) {
                        goDelta(-1)
                    }
                }
                "goRight" -> {
                    withContext(Dispatchers.Main) {
                        goDelta(1)
                    }
                }
                "goToIndex" -> {
                    // The index comes from params.index; the action does nothing when that value
                    // is missing.
                    val index = parameterAction.getInteger("params", "index")
                    index?.let {
                        goToIndex(index)
                    }
                }
                "goToStart" -> {
                    goToIndex(0)
                }
                "goToEnd" -> {
                    goToIndex(-1)
                }
            }
        }
        super.layerAction(parameter)
    }

    override suspend fun registerStateListener(field: String, listener: suspend () -> Boolean) {
        // A listener is stored only once per lambda, compared by identity; "index" and
        // "indexfrombehind" share one list, and other fields are left to super.
        super.registerStateListener(field, listener)
        when (field.lowercase(Locale.ROOT)) {
            "childcount" -> {
                if (childCountEventListener.find { it.get() == listener } == null) {
                    childCountEventListener = childCountEventListener + WeakReference(listener)
                }
            }
            "index", "indexfrombehind" -> {
                if (indexEventListener.find { it.get() == listener } == null) {
                    indexEventListener = indexEventListener + WeakReference(listener)
                }
            }
            else -> Unit
        }
    }

    override suspend fun getField(field: String, caller: LayerView?): String? {
        when (field.lowercase(Locale.ROOT)) {
            "childcount" -> {
                // Callers reading childcount or index are remembered once each, by identity; a
                // null caller is not recorded.
                caller?.let {
                    if (childCountListener.find { it.get() == caller } == null) {
                        childCountListener = childCountListener + WeakReference(caller)
                    }
                }
                // max turns a size of -1 into "0".
                return max(model.state.size, 0).toString()
            }
            "index", "indexfrombehind" -> {
                caller?.let {
                    if (indexListener.find { it.get() == caller } == null) {
                        indexListener = indexListener + WeakReference(caller)
                    }
                }
            }
            else -> Unit
        }

        try {
            when (field.lowercase(Locale.ROOT)) {
                "index" -> {
                    var index = model.state.currentIndex
                    val childCount = model.state.size
                    if (index < 0) {
                        return "-1"
                    }

                    val offscreenCount = model.offscreenCount.get() ?: 1
                    val isScrollCircular = model.scrollCircular.get()
                    // Example: circular, offscreenCount 2, 9 children and currentIndex 3 give "1",
                    // the position among the real items.
                    index = if (isScrollCircular && childCount > offscreenCount) index - offscreenCount else index

                    return index.toString()
                }
                "indexfrombehind" -> {
                    var index = model.state.currentIndex
                    var childCount = model.state.size
                    if (index < 0) {
                        return "-1"
                    }

                    val offscreenCount = model.offscreenCount.get() ?: 1
                    val isScrollCircular = model.scrollCircular.get()

                    // Example: circular, offscreenCount 2, 9 children and currentIndex 3 give
                    // index 1 and childCount 5, so "-4". Without circular scrolling, the last of 5
                    // children gives "-1".
                    if (isScrollCircular && childCount > offscreenCount) {
                        index -= offscreenCount
                        childCount -= offscreenCount * 2
                    }
                    return (index - childCount).toString()
                }
                else -> Unit
            }
        } catch (e: NumberFormatException) {
            Logger.e(e, "Wrong index")
        }
        // Fields not answered above, including childcount and index when this view returned early,
        // are resolved by super.
        return super.getField(field, caller)
    }

    override suspend fun getViewByName(name: String?, callers: List<LayerViewFinder>?, blocking: Boolean): LayerView? {
        // check for equality
        if (name != null && name == this.name) {
            return this
        }

        // ignore view if no name is given or it was already called
        if (name == null || callers?.contains(this) == true) {
            return null
        }

        // copy the callers into a new list
        val callersNotNull: MutableList<LayerViewFinder> = mutableListOf()
        if (callers != null) {
            callersNotNull.addAll(callers)
        }

        // add view to caller list to prevent loops
        callersNotNull.add(this)

        // look in container children
        var i = 0
        val isScrollCircular = model.scrollCircular.get()
        // i is incremented before the check, so the first offscreenCount children (the leading
        // padding) are skipped; the trailing padding is still searched.
        model.childContainer.get()?.forEach {
            i++
            if (isScrollCircular && (i <= (model.offscreenCount.get() ?: 1)))
                return@forEach
            if (name == it.name)
                return it
            // Children already in the callers list are not searched again, which stops loops
            // between views.
            if (!callersNotNull.contains(it))
                it.getViewByName(name, callersNotNull, blocking)?.let {
                    return it
                }
        }
        // look in parent container
        container?.getViewByName(name, callersNotNull, blocking)?.let {
            return it
        }
        grid?.getViewByName(name, callersNotNull, blocking)?.let {
            return it
        }
        gallery?.getViewByName(name, callersNotNull, blocking)?.let {
            return it
        }
        return autoPlayGallery?.getViewByName(name, callers, blocking)

    }

    override suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded to every child after the base handling.
        model.childContainer.get()?.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun requestViewPager(paginationLayerView: PaginationLayerView) {
        // The pagination view is stored in the model.
        model.paginationLayerView.set(paginationLayerView)
    }

    fun getFormLayers(result: MutableList<FormLayerView>) {
        // Each child adds its own form layers to the shared result list.
        model.childContainer.get()?.forEach {
            it.getFormLayers(result)
        }
    }
}
