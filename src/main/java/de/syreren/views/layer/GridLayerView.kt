/*
 * Shows the child layers of a grid layer in a grid bound to a LayerGridViewModel. The init job and
 * update copy the layer's settings into the model, then run the child listener. In the lazy modes
 * the layer's children go to the model as GridData, and only insert layers get their own views. In
 * the other modes each child gets its own view, and filter hands the visible containers and their
 * spans to the model. Filter runs are serialized through a lock with a pending flag, and work
 * queued through runWhenAdded runs once the inflated view has been posted.
 */
package de.syreren.views.layer

import android.view.View
import androidx.databinding.DataBindingUtil
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.custom.GridData
import de.syreren.database.TranslationStore
import de.syreren.databinding.LayerGridBinding
import de.syreren.databinding.LayerGridWithBarBinding
import de.syreren.enums.GridDisplayMode
import de.syreren.layers.Layer
import de.syreren.layers.enums.LayerConstraintType
import de.syreren.layers.subLayer.GridLayer
import de.syreren.layers.subLayer.InsertLayer
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.form.FormLayerView
import de.syreren.views.layer.form.picker.PickerLayerView
import de.syreren.views.layer.views.LayerGridViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A grid of its child layers (12 columns unless the layer says otherwise); each child is shown in
 * a container, an insert layer adds one container per item. In the lazy display modes the grid is
 * filled with [GridData] and the containers are built by its adapter.
 */
class GridLayerView(context: LayerContext, layer: GridLayer) : LayerView(context, layer), LayerViewFinder {

    /** Column span, ratio and height of the element at one index */
    data class GridConfiguration(val columnSpan: Int?, val aspectRatio: Double?, val height: UnitSize?)

    /**
     * Bound to the inflated layout in innerView; filter and setModel write to it, and layerAction
     * uses it for scroll requests.
     */
    private val model = LayerGridViewModel()
    override val childModel: LayerGridViewModel
        get() = model

    /** Ids of the children are nextId plus their index */
    var nextId = 0
    /**
     * Filled in mapLazyChildren, keyed by the child layer's id; a container whose layer is null
     * goes under -1, and a later container with the same key replaces the earlier one.
     */
    val cachedContainers: MutableMap<Int, ContainerView> = mutableMapOf()
    /**
     * Read in filter under nextId plus the child index, so an insert layer is found only when it
     * is stored under that same key.
     */
    val cachedInsertLayers: MutableMap<Int, InsertLayerView> = mutableMapOf()
    val insertLayersList: MutableList<InsertLayerView> = mutableListOf()
    val insertLayersSet: MutableSet<InsertLayerView> = mutableSetOf()
    var insertLayers: List<InsertLayerView> = emptyList()
    /**
     * Grid constraint values per child index, read by filter; indices follow layer.children, not
     * childViews.
     */
    val configurations: MutableMap<Int, GridConfiguration> = mutableMapOf()
    var filterLockClosed = false
    /**
     * Set when a filter call finds another filter running; the running one checks it after each
     * pass and runs again.
     */
    @Volatile
    private var filterPending = false
    /**
     * Tells runWhenAdded whether the grid has been shown; before that, functions queue in
     * waitingForAdded.
     */
    val added = AtomicBoolean(false)
    var waitingForAdded: List<() -> Unit> = emptyList()

    private var childViews: List<LayerView> = emptyList()
    private var childListener: (suspend () -> Boolean)? = null

    /**
     * Is false when the layer is not a GridLayer, because the display mode is then null.
     */
    val isLazy: Boolean
        get() = (layer as? GridLayer)?.displayMode.let { it == GridDisplayMode.Lazy || it == GridDisplayMode.LazyAndPaged }

    val isPaged: Boolean
        get() = (layer as? GridLayer)?.displayMode == GridDisplayMode.LazyAndPaged

    /**
     * Each access inflates a new view tree with its own binding to the model, so the caller should
     * keep the returned view.
     */
    override val innerView: View
        get() {
            val activity = activity.get() ?: return super.innerView
            // The layout with the scroll bar is used only when verticalScrollIndicator is true;
            // null counts as false.
            val root = if ((layer as? GridLayer)?.verticalScrollIndicator == true) {
                DataBindingUtil.inflate<LayerGridWithBarBinding>(activity.layoutInflater, R.layout.layer_grid_with_bar, activity.drawerLayout, false).also {
                    it.data = model
                    it.lifecycleOwner = activity
                }.root
            } else {
                DataBindingUtil.inflate<LayerGridBinding>(activity.layoutInflater, R.layout.layer_grid, activity.drawerLayout, false).also {
                    it.data = model
                    it.lifecycleOwner = activity
                }.root
            }
            // Waiting work runs once the grid is shown
            root.post {
                activity.coroutineScope.launch {
                    markAddedAndTakeWaiting(this@GridLayerView).forEach { it() }
                }
            }
            return root
        }

    /**
     * Is null when the activity or its scope is gone; getViewByName waits on it when called as
     * blocking.
     */
    override val initJob: Deferred<Unit>? = (activity.get())?.coroutineScope?.async {
        baseInitJob?.await()
        val activity = activity.get() ?: return@async
        setModel(context, layer, activity)
        val children = layer.children ?: emptyList()
        // The listener is kept in childListener and run once here; update replaces it with a
        // listener for the new children.
        val listener = initListener(children, context, activity)
        childListener = listener
        listener()
    }

    /**
     * Missing values fall back to 12 columns and scrolling on; scroll direction, spacing and
     * layout engine stay as they were when the layer leaves them out.
     */
    private fun setModel(context: LayerContext, layer: GridLayer, activity: MosActivity) {
        val systemHelper = activity.systemHelper
        layoutEngine?.let { model.layoutEngine.set(it) }
        model.layerContext.set(context)
        model.columnCount.set(layer.columns ?: 12)
        model.scrolling.set(layer.scrolling ?: true)
        layer.scrollDirection?.let { model.scrollDirection.set(it) }
        // Each inset is resolved by UnitSize against 0 and rounded to whole pixels.
        model.insetLeft.set(UnitSize(layer.insetLeft, systemHelper).getSize(0).roundToInt())
        model.insetTop.set(UnitSize(layer.insetTop, systemHelper).getSize(0).roundToInt())
        model.insetRight.set(UnitSize(layer.insetRight, systemHelper).getSize(0).roundToInt())
        model.insetBottom.set(UnitSize(layer.insetBottom, systemHelper).getSize(0).roundToInt())
        layer.horizontalItemSpacing?.let { model.horizontalItemSpacing.set(it) }
        layer.verticalItemSpacing?.let { model.verticalItemSpacing.set(it) }
        model.usingData.set(isLazy)
    }

    /**
     * Runs the same steps as the init job, but on the changed layer, after the base class has
     * updated.
     */
    override suspend fun update(context: LayerContext, layer: Layer) {
        super.update(context, layer)
        val gridLayer = layer as? GridLayer ?: return
        val activity = activity.get() ?: return
        setModel(context, gridLayer, activity)
        val listener = initListener(gridLayer.children ?: emptyList(), context, activity)
        childListener = listener
        listener()
    }

    /**
     * Builds the views of the children, all at once, each in its own coroutine.
     */
    suspend fun mapLazyChildren(context: LayerContext, activity: MosActivity, children: List<Layer>) {
        // The copy points the children at this grid and at no container, so their lookups reach
        // the grid and not an outer container.
        val childContext = context.copy()
        childContext.grid = this
        childContext.container = null
        val translationStore = (activity.application as? Mos)?.backendService?.translationStore
        val language = SystemHelper.getLanguage(activity, true)
        // In the lazy modes the adapter builds the containers; only insert layers get a view here
        childViews = coroutineScope {
            children.mapIndexedNotNull { index, child ->
                child.constraints.firstOrNull { it.type == LayerConstraintType.grid }?.let {
                    // A colSpan of "6" gives 6; a value that is not a number gives null, and
                    // filter then uses a span of 12.
                    putGridConfiguration(this@GridLayerView, index, GridConfiguration(it.colSpan?.toIntOrNull(), it.ratio?.toDoubleOrNull(), it.height?.let { height -> UnitSize(height, activity.systemHelper) }))
                }
                // Views are built in parallel, and awaitAll keeps the order of the children; a
                // builder returning null leaves that child out.
                if (isLazy && child !is InsertLayer) null
                else async(block = layerViewBuilder(index, child.copy(), childContext, activity, translationStore, language))
            }.awaitAll().filterNotNull()
        }
        childViews.forEach { view ->
            (view as? ContainerView)?.let { cachedContainers[view.layer?.id ?: -1] = it }
        }
        // Views built while the grid is already active would miss the resume call, so they get it
        // here.
        if (isActive) {
            childViews.forEach { it.onResume() }
        }
    }

    fun translationListener(view: LayerView, translation: Int, layer: Layer, translationStore: TranslationStore, activity: MosActivity, context: LayerContext): suspend () -> Boolean = {
        updateTranslatedLayer(view, translation, layer, translationStore, activity, context)
    }

    /**
     * An insert layer that is not yet in insertLayers is registered first, so the filter pass that
     * follows includes its items.
     */
    suspend fun insertLayerChanged(view: InsertLayerView) {
        if (view !in insertLayers) addInsertLayer(this, view)
        filter()
    }

    /**
     * Points the insert layer at the picker of the given name, so it shows the picked files.
     */
    suspend fun connectPicker(pickerName: String, view: InsertLayerView) {
        // Waits for the whole tree to be built; if no view has that name or the view is not a
        // picker, the insert layer is left unchanged.
        val picker = getViewByName(pickerName, null, true) as? PickerLayerView ?: return
        view.picker = picker
        view.pickerUpdated()
    }

    /**
     * Shows the containers of the visible children; insert layers give one element per item.
     */
    suspend fun filter() {
        // filterLock sets locked.element when another filter holds the lock.
        val locked = Ref.BooleanRef()
        withContext(lockContext, filterLock(locked))
        if (locked.element) {
            // The running filter goes round once more
            filterPending = true
            withContext(lockContext, filterLock(locked))
            // After asking the running filter for one more pass, a second failed attempt means the
            // request is handed over, so this call ends.
            if (locked.element) return
        }
        try {
            do {
                filterPending = false
                val layer = layer as? GridLayer
                val elements = mutableListOf<ContainerView>()
                val spans = mutableMapOf<ContainerView, Int>()
                val data = mutableListOf<GridData>()
                // Example: with nextId 100 and children text, insert with two items, image, the
                // data ids are "100", the two item ids, then "102".
                if (isLazy) {
                    layer?.children?.forEachIndexed { index, child ->
                        val insert = cachedInsertLayers[nextId + index]
                        if (child !is InsertLayer) {
                            // The height is passed as the raw constraint value, while span and
                            // ratio come from the parsed configuration.
                            data += GridData(child, null, null, configurations[index]?.columnSpan ?: 12, "${nextId + index}", child.constraints.firstOrNull { it.type == LayerConstraintType.grid }?.height, configurations[index]?.aspectRatio)
                        } else insert?.dataList?.forEach { specs ->
                            data += GridData(null, specs.data, insert, specs.columnSpan ?: 12, specs.id ?: "", specs.height, specs.aspectRatio)
                        }
                    }
                } else {
                    childViews.forEachIndexed { index, view ->
                        if (view.isHidden()) return@forEachIndexed
                        when (view) {
                            is InsertLayerView -> view.getSpecsList().forEach { specs ->
                                val container = specs.container ?: return@forEach
                                container.columnSpan = specs.columnSpan
                                container.aspectRatio = specs.aspectRatio
                                container.height = specs.height
                                elements += container
                                spans[container] = specs.columnSpan ?: 12
                            }
                            is ContainerView -> {
                                configurations[index]?.let {
                                    view.columnSpan = it.columnSpan
                                    view.aspectRatio = it.aspectRatio
                                    view.height = it.height
                                }
                                elements += view
                                spans[view] = view.columnSpan ?: 12
                            }
                        }
                    }
                }
                // The model is only changed on the main thread, as it is bound to the views.
                withContext(Dispatchers.Main) {
                    if (isLazy) {
                        model.dataElements.set(data)
                    } else {
                        model.columnSpans.set(spans)
                        model.elements.set(elements)
                    }
                    model.state.size = if (isLazy) data.size else elements.size
                }
            } while (filterPending)
        } finally {
            // The lock is released even when a pass throws, so later filter calls are not shut
            // out.
            withContext(lockContext, filterUnlock())
        }
        // A request that came in between the last check of the loop and the unlock would otherwise
        // be lost.
        if (filterPending) filter()
    }

    fun getFormLayers(result: MutableList<FormLayerView>) {
        childViews.forEach { addFormLayers(it, result) }
        // Views held by insert layers are searched as well, so form fields in inserted items are
        // included.
        insertLayersList.forEach { insert -> insert.cache.forEach { addFormLayers(it, result) } }
    }

    /**
     * Runs [function] once the grid has been shown, or now if it has been already.
     */
    fun runWhenAdded(function: () -> Unit) {
        // waitingForAdded is replaced by a new list, not changed in place.
        if (added.get()) function() else waitingForAdded = waitingForAdded + function
    }

    /** Changes in the grid are laid out by the container holding it once they end */
    fun beginChange() {
        container?.beginChange()
    }

    fun endChange() {
        container?.endChange()
    }

    override fun sizeChanged() {
        container?.shouldRelayout()
    }

    override suspend fun layerAction(parameter: JSON) {
        super.layerAction(parameter)
        for (action in parameter.toListJSON()) {
            // The action name is read from "type" first and from "action" when "type" is missing.
            when (action.getString("type") ?: action.getString("action")) {
                "goToIndex" -> action.getInteger("params", "index")?.let {
                    // Each request carries a new iteration number, so two requests for the same
                    // index still differ.
                    model.goToIndex.set(LayerGridViewModel.IndexIteration(it, iteration++))
                }
                "goToName" -> action.getString("params", "name")?.let {
                    model.goToName.set(LayerGridViewModel.NameIteration(it, iteration++))
                }
            }
        }
    }

    private var iteration = 0

    /**
     * callers lists the finders already searched; skipping them stops lookups from going round
     * between a grid and its children or parents.
     */
    override suspend fun getViewByName(name: String?, callers: List<LayerViewFinder>?, blocking: Boolean): LayerView? {
        if (name != null && name == this.name) {
            return this
        }
        if (name == null || callers?.contains(this) == true) {
            return null
        }
        if (blocking) {
            initJob?.await()
        }
        val callersNotNull = (callers ?: emptyList()) + this
        val candidates = childViews + insertLayersList.flatMap { it.cache }
        // Direct children are checked by name before any subtree is searched, so a near match wins
        // over a deeper one.
        candidates.forEach {
            if (it.name == name) return it
        }
        candidates.forEach {
            if (it is LayerViewFinder && it !in callersNotNull) {
                it.getViewByName(name, callersNotNull, blocking)?.let { view -> return view }
            }
        }
        // Outward lookups go to the container, the enclosing grid and the gallery, in that order;
        // the first hit is returned.
        container?.takeIf { it !in callersNotNull }?.getViewByName(name, callersNotNull, blocking)?.let { return it }
        grid?.takeIf { it !in callersNotNull }?.getViewByName(name, callersNotNull, blocking)?.let { return it }
        return gallery?.takeIf { it !in callersNotNull }?.getViewByName(name, callersNotNull, blocking)
    }

    override fun inScrollView(callers: List<LayerView>): Boolean {
        return true
    }

    override suspend fun onResume() {
        super.onResume()
        childViews.forEach { it.onResume() }
    }

    override suspend fun onPause() {
        super.onPause()
        childViews.forEach { it.onPause() }
    }

    /**
     * Children are destroyed and dropped before the base class, so later lookups or filters no
     * longer see them.
     */
    override suspend fun onDestroy() {
        childViews.forEach { it.onDestroy() }
        childViews = emptyList()
        super.onDestroy()
    }
}
