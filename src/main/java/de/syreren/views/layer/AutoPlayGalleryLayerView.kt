/*
 * Builds its items from one of two sources and shows them through a LayerGalleryViewModel that the
 * bound layout observes. The static source is the layer's "data" gallery items plus one item per
 * entry of the list at the layer's path. The query source is a live query whose rows are turned
 * into items by a template. Either source ends in showContainers, which swaps the model's
 * containers under lockContext. Index and child-count readers, whether views or callbacks,
 * register through getField and registerStateListener. They are held weakly and are refreshed from
 * the model's index callback.
 */
package de.syreren.views.layer

import android.content.Intent
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MediatorLiveData
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.TemplateManager
import de.syreren.databinding.LayerAutoPlayGalleryBinding
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.GalleryLayer
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.form.FormLayerView
import de.syreren.views.layer.views.LayerGalleryViewModel
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A gallery that shows one item at a time and moves on by itself after the timer interval (an
 * item's "galleryTimer" wins). The items come from the layer's gallery items with data, from a
 * path into the data, or from a query with a template.
 */
class AutoPlayGalleryLayerView(context: LayerContext, layer: GalleryLayer) : LayerView(context, layer), LayerViewFinder {

    /**
     * These lists are replaced by new lists rather than changed in place. Each entry is a weak
     * reference, so registering a reader does not keep that reader alive.
     */
    internal var adding = false
    internal var itemsAdded = false
    internal var lastLiveData: MediatorLiveData<List<JSON>>? = null
    internal var indexListener = listOf<WeakReference<LayerView>>()
    internal var childCountListener = listOf<WeakReference<LayerView>>()
    internal var childCountEventListener = listOf<WeakReference<suspend () -> Boolean>>()
    internal var indexEventListener = listOf<WeakReference<suspend () -> Boolean>>()

    /**
     * Taken once from the construction context and passed on to every item's LayerContext.
     */
    private val form = context.form
    private val model = LayerGalleryViewModel()
    override val childModel: LayerGalleryViewModel
        get() = model

    private var scrollEvent: String? = null
    /**
     * Starts at -1 so that the first move to index 0 already fires the scroll event.
     */
    private var oldIndex = -1
    /**
     * Each goDelta or goToIndex request gets a new iteration number, so two requests with the same
     * delta or index are still distinct values in the model.
     */
    private var iteration = 0

    /**
     * Runs the child click actions on the app's events scope; if the activity or lifecycle owner
     * is gone, the click does nothing.
     */
    private val childClickListener: () -> Unit = {
        activity.get()?.let { act ->
            lifecycleOwner.get()?.let { lO ->
                (act.application as? Mos)?.eventsScope?.launch {
                    runChildClickActions(act, lO)
                }
            }
        }
    }

    /**
     * Called by the model when the index changes. It refreshes the index readers, then fires the
     * scroll event only for a real change: going from 0 to 1 sets oldIndex to 1 and sends
     * container 1's trackingKey, or 1 when it has none.
     */
    private val indexListenerCallback: () -> Unit = {
        activity.get()?.let { act ->
            act.coroutineScope.launch {
                refreshIndexListeners()
                refreshIndexEventListeners()
            }
            val event = scrollEvent
            val index = model.state.currentIndex
            if (event != null && index != oldIndex) {
                oldIndex = index
                val trackingKey = model.childContainer.get()?.getOrNull(index)?.trackingKey ?: index
                (act.application as? Mos)?.eventsScope?.launch {
                    fireIndexEvent(event, act, trackingKey)
                }
            }
        }
    }

    /**
     * Inflated against drawerLayout without attaching to it; when the activity is gone, an empty
     * View stands in.
     */
    override val innerView: View
        get() = activity.get()?.let { activity ->
            DataBindingUtil.inflate<LayerAutoPlayGalleryBinding>(
                activity.layoutInflater,
                R.layout.layer_auto_play_gallery, activity.drawerLayout, false
            ).also {
                it.data = model
                it.lifecycleOwner = activity
            }.root
        } ?: View(activity.get())

    /**
     * indexListenerCallback is declared above this block, so it is already set here; this property
     * keeps it reachable for as long as the view lives.
     */
    init {
        // The model holds the callback only weakly
        val reference = WeakReference(indexListenerCallback)
        model.indexListener.set { reference.get()?.invoke() }
    }

    /**
     * init awaits the base init first, so the layer, data and actions are in place before items
     * are built.
     */
    override val initJob: Deferred<Unit>? = activity.get()?.coroutineScope?.async {
        init(layer)
    }

    /**
     * Items are rebuilt only when the new layer differs from the old one by equals.
     */
    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = this.layer
        super.update(context, layer)
        if (layer is GalleryLayer && oldLayer != layer) {
            init(layer)
        }
    }

    private suspend fun init(layer: GalleryLayer) {
        baseInitJob?.await()
        // A missing timer interval is stored as 0.0.
        model.timerInterval.set(layer.timerInterval ?: 0.0)
        scrollEvent = layer.scrollEvent
        // The click listener is installed only when the layer has actions, and the model gets it
        // through a weak reference.
        if (actions.isNotEmpty()) {
            val reference = WeakReference(childClickListener)
            model.onClickListener.set { reference.get()?.invoke() }
        }
        val table = layer.table
        val query = layer.query
        // The query source wins when there is a table, a query, a template or template field, and
        // a layout or layout field; its items then arrive through onQueryResult.
        if (table != null && query != null && (layer.template != null || layer.templateField != null) && (layer.layout != null || layer.layoutField != null)) {
            beginUpdatingQuery(layer, table, query)
            return
        }
        val act = activity.get() ?: return
        val lO = lifecycleOwner.get() ?: return
        // Only entries whose dataSourceType is "data" are kept; a missing type counts as "url" and
        // is dropped.
        val items = layer.galleryItems.filter { (it.dataSourceType ?: "url") == "data" }.toMutableList()
        val path = layer.path
        val layout = layer.layout
        if (path != null && layout != null) {
            // Empty path segments are dropped. For path "a.b" pointing at a three-entry list, this
            // adds items with sources "a.b.0", "a.b.1" and "a.b.2", all with the layer's layout.
            data.getListJSON(*path.split(".").filter { it.isNotEmpty() }.toTypedArray())?.indices?.forEach {
                items.add(de.syreren.layers.subLayer.GalleryItem(layout, "$path.$it", "data"))
            }
        }
        // Items without a layout or data source are skipped, but the rest keep their list position
        // as index, so a skipped item leaves a gap in the indexes and container paths.
        showContainers(items.mapIndexedNotNull { index, item ->
            val layoutName = item.layoutName ?: return@mapIndexedNotNull null
            val dataSource = item.dataSource ?: return@mapIndexedNotNull null
            // A data source that resolves to nothing gives the item an empty JSON.
            val itemData = data.getJSON(*dataSource.split(".").filter { it.isNotEmpty() }.toTypedArray()) ?: JSON()
            val itemContext = LayerContext(act, lO, backendService, mosView, itemData, form, "${this.path}_child-$index")
            childContainer(index, itemContext, layoutName).also {
                it.galleryTimer = itemData.getDouble("galleryTimer")
            }
        })
    }

    /**
     * Reuses the container at the index, or builds a new one, for the given layout.
     */
    private suspend fun childContainer(index: Int, context: LayerContext, layout: String): ContainerView {
        // The container at the same index is reused and given the new layout; otherwise a new one
        // is built. Either way it is linked back to this gallery and its state is checked.
        return (model.childContainer.get()?.getOrNull(index)?.also {
            it.loadLayout(context, layout)
        } ?: ContainerView(context, layout)).apply {
            autoPlayGallery = this@AutoPlayGalleryLayerView
            inFrame = false
            checkState()
        }
    }

    /**
     * The model is changed on the main thread because the bound views read it. Every new list
     * starts again at index 0.
     */
    private suspend fun showContainers(containers: List<ContainerView>) {
        val waiting = Ref.BooleanRef()
        withContext(lockContext, AddGalleryItemStart(waiting, this))
        try {
            withContext(Dispatchers.Main) {
                model.childContainer.set(containers)
                model.state.size = containers.size
                model.state.currentIndex = 0
            }
        } finally {
            // Runs even when the main-thread step fails or is cancelled.
            withContext(lockContext, ResetAdding(this))
        }
        withContext(lockContext, MarkItemsAdded(this))
        val act = activity.get() ?: return
        // Pruning of weak listener entries runs afterwards on the activity scope, not inside this
        // call.
        act.coroutineScope.launch(block = PruneLayerRefs(this))
        act.coroutineScope.launch(block = PruneEventListeners(this))
    }

    private suspend fun beginUpdatingQuery(layer: GalleryLayer, table: String, query: String) {
        val act = activity.get() ?: return
        // A null query result is passed on as an empty list, which shows no items.
        val observer = ObserverWrapper { list ->
            act.coroutineScope.launch(block = NotifyQueryResult(this, list ?: emptyList()))
        }
        // Each query parameter goes through ReplaceHelper before the live query is registered.
        val liveData = backendService.database?.registerLiveData(table, query, layer.queryParams?.map {
            ReplaceHelper.replaceInString(act, it, true, false)
        }?.toTypedArray(), act)
        // The observer swap runs on the main thread, where LiveData observers must be attached.
        withContext(Dispatchers.Main, SwapLiveDataObserver(this, act, liveData, observer))
    }

    /**
     * Each row gives one item: the template (or the one named in its template field) applied to
     * the row is its data, the layout (or the one in its layout field) is shown.
     */
    suspend fun onQueryResult(list: List<JSON>) {
        // The activity, lifecycle owner and a GalleryLayer are all needed; without any one of them
        // the result is ignored.
        val act = activity.get() ?: return
        val lO = lifecycleOwner.get() ?: return
        val layer = layer as? GalleryLayer ?: return
        val templateStore = backendService.templateStore
        val defaultTemplate = layer.template?.let { templateStore?.getTemplate(it) }
        val containers = list.mapIndexedNotNull { index, row ->
            val template = layer.templateField?.let { row.getString(it) }?.let { templateStore?.getTemplate(it) } ?: defaultTemplate
            val layout = layer.layoutField?.let { row.getString(it) } ?: layer.layout
            if (template == null || layout == null) return@mapIndexedNotNull null
            val itemData = JSON(TemplateManager.applyTemplateJson(template, row.toMap()))
            val itemContext = LayerContext(act, lO, backendService, mosView, itemData, form, "${path}_child-$index")
            childContainer(index, itemContext, layout).also {
                // Query items read their timer from "_galleryTimer", not from "galleryTimer" as
                // static items do.
                it.galleryTimer = itemData.getDouble("_galleryTimer")
            }
        }
        withContext(lockContext, ResetAddingAgain(this))
        showContainers(containers)
        act.coroutineScope.launch(block = PruneLayerRefsAgain(this))
    }

    fun goDelta(delta: Int) {
        model.goDelta.set(LayerGalleryViewModel.IndexIteration(delta, iteration++))
    }

    private fun goToIndex(index: Int) {
        model.goToIndex.set(LayerGalleryViewModel.IndexIteration(index, iteration++))
    }

    fun requestViewPager(paginationLayerView: PaginationLayerView) {
        model.paginationLayerView.set(paginationLayerView)
    }

    fun getFormLayers(result: MutableList<FormLayerView>) {
        model.childContainer.get()?.forEach {
            it.getFormLayers(result)
        }
    }

    override fun disableActions() = true

    /**
     * Each entry is matched by "type", or "action" when there is no type. The whole parameter is
     * then handed to the base class as well.
     */
    override suspend fun layerAction(parameter: JSON) {
        parameter.toListJSON().forEach { parameterAction ->
            when (parameterAction.getString("type") ?: parameterAction.getString("action")) {
                "goLeft" -> withContext(Dispatchers.Main) { goPrevious() }
                "goRight" -> withContext(Dispatchers.Main) { goNext() }
                "goToIndex" -> parameterAction.getInteger("params", "index")?.let { goToIndex(it) }
                "goToStart" -> goToIndex(0)
                "goToEnd" -> goToIndex(-1)
            }
        }
        super.layerAction(parameter)
    }

    /**
     * A callback already in the list, compared by identity, is not added again; the base class
     * registers it in every case.
     */
    override suspend fun registerStateListener(field: String, function: suspend () -> Boolean) {
        super.registerStateListener(field, function)
        when (field.lowercase(Locale.ROOT)) {
            "childcount" -> if (childCountEventListener.none { it.get() == function }) {
                childCountEventListener = childCountEventListener + WeakReference(function)
            }
            "index", "indexfrombehind" -> if (indexEventListener.none { it.get() == function }) {
                indexEventListener = indexEventListener + WeakReference(function)
            }
        }
    }

    /**
     * Field names match without regard to case, so "childCount" and "ChildCount" both work.
     */
    override suspend fun getField(field: String, caller: LayerView?): String? {
        when (field.lowercase(Locale.ROOT)) {
            "childcount" -> {
                if (caller != null && childCountListener.none { it.get() == caller }) {
                    childCountListener = childCountListener + WeakReference(caller)
                }
                // A negative model size is reported as 0.
                return max(model.state.size, 0).toString()
            }
            "index", "indexfrombehind" -> {
                if (caller != null && indexListener.none { it.get() == caller }) {
                    indexListener = indexListener + WeakReference(caller)
                }
                val index = model.state.currentIndex
                if (index < 0) return "-1"
                // indexFromBehind counts from the end: index 1 of 4 gives -3, and the last item
                // gives -1. A negative current index gives "-1" for both fields.
                return if (field.lowercase(Locale.ROOT) == "index") index.toString() else (index - model.state.size).toString()
            }
        }
        return super.getField(field, caller)
    }

    override suspend fun getViewByName(name: String?, callers: List<LayerViewFinder>?, blocking: Boolean): LayerView? {
        if (name != null && name == this.name) {
            return this
        }
        // The callers list stops cycles. A view already on the search path is not asked again.
        if (name == null || callers?.contains(this) == true) {
            return null
        }
        // Search order is the items with their contents, then the enclosing container, grid and
        // gallery.
        val callersNotNull = (callers ?: emptyList()) + this
        model.childContainer.get()?.forEach {
            if (name == it.name) return it
            if (it !in callersNotNull) it.getViewByName(name, callersNotNull, blocking)?.let { view -> return view }
        }
        container?.takeIf { it !in callersNotNull }?.getViewByName(name, callersNotNull, blocking)?.let { return it }
        grid?.takeIf { it !in callersNotNull }?.getViewByName(name, callersNotNull, blocking)?.let { return it }
        return gallery?.takeIf { it !in callersNotNull }?.getViewByName(name, callersNotNull, blocking)
    }

    override suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        model.childContainer.get()?.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun canGoBack(): Boolean {
        // The first item that can go back settles it; only when none can does the base class
        // decide.
        return model.childContainer.get()?.any { it.canGoBack() } == true || super.canGoBack()
    }

    override fun onBackPressed(): Boolean {
        return model.childContainer.get()?.any { it.onBackPressed() } == true || super.onBackPressed()
    }
}
