/*
 * A layout view that gets its layers from the layout store, a container or layout layer, a list of
 * layers, or ready-made views. Each source leads to showLayers, which stores the view maps,
 * publishes the views to LayerContainerViewModel on the main thread, resumes them if active, and
 * then runs actions that were waiting for the container to be ready. The view maps are shared with
 * lookups by name, transition name and screen view. Relayouts are counted through changes and
 * relayoutPending. Between beginChange and endChange, layout requests are held and only the last
 * endChange lays out, once. Lifecycle, state and back-press calls are passed on to the child
 * views.
 */
package de.syreren.views.layer

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MediatorLiveData
import de.syreren.JSON
import de.syreren.R
import de.syreren.databinding.LayerContainerBinding
import de.syreren.databinding.LayerContainerHorizontalBinding
import de.syreren.databinding.LayerContainerHorizontalWithBarBinding
import de.syreren.databinding.LayerContainerSwipeBinding
import de.syreren.databinding.LayerContainerVerticalBinding
import de.syreren.databinding.LayerContainerVerticalWithBarBinding
import de.syreren.databinding.LayerContainerZoomBinding
import de.syreren.enums.LayerScroll
import de.syreren.layers.Layer
import de.syreren.layers.Layout
import de.syreren.layers.LayoutStore
import de.syreren.layers.subLayer.ContainerLayer
import de.syreren.layers.subLayer.LayoutLayer
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.form.FormLayerView
import de.syreren.views.layer.views.LayerContainerView
import de.syreren.views.layer.views.LayerContainerViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The view of a layout: it gets its layers from the layout store (a layout name), from a container
 * or layout layer, or as ready views, builds a [LayerView] for each through
 * [LayerView.getLayerView] and shows them in a layer_container layout, where each child is placed
 * by its [MosLayoutEngine].
 */
open class ContainerView private constructor(
    context: LayerContext,
    layer: Layer,
    layout: String?,
    children: List<Layer>?,
    views: List<LayerView>?,
    private var shouldHaveOverlay: Boolean
) : LayerView(context, layer), LayerViewFinder {

    /**
     * The content comes from the layer itself in initJob: its children for a ContainerLayer, its
     * named layout for a LayoutLayer.
     */
    constructor(context: LayerContext, layer: Layer, shouldHaveOverlay: Boolean = false) :
            this(context, layer, null, null, null, shouldHaveOverlay)

    /**
     * A root container that fills its parent and shows the layout of the given name.
     */
    constructor(context: LayerContext, layout: String, shouldHaveOverlay: Boolean = false) :
            this(context, Layer(true), layout, null, null, shouldHaveOverlay)

    /**
     * The layers are wrapped in a ContainerLayer and also shown directly as the content.
     */
    constructor(context: LayerContext, children: List<Layer>, shouldHaveOverlay: Boolean = false) :
            this(context, ContainerLayer(children), null, children, null, shouldHaveOverlay)

    /**
     * A container of views that already exist, e.g. the main container and a pop-up.
     */
    constructor(context: LayerContext, layer: Layer, views: List<LayerView>) :
            this(context, layer, null, null, views, false)

    /**
     * Replaced by loadLayout and the update methods; addLayers copies it for the children.
     */
    var context: LayerContext = context
        private set

    private val model = LayerContainerViewModel()
    override val childModel: LayerContainerViewModel
        get() = model

    /**
     * The layout whose store listener is registered; a change of name moves the listener.
     */
    var layoutName: String? = layout
        private set
    /**
     * These maps are rebuilt together by showLayers. layerToView is filled later by load, matched
     * through each child's view hash.
     */
    var layers: List<Layer> = emptyList()
    var layerViews: List<LayerView> = emptyList()
    var layerToLayerView: Map<Layer, LayerView> = mapOf()
    var nameToView: Map<String, LayerView> = mapOf()
    var layerToView: Map<LayerView, WeakReference<View>> = mapOf()

    /** Views whose state depends on this container's layout; checked again when it changes */
    var valueListener: List<WeakReference<LayerView>> = emptyList()
    var valueEventListener: List<WeakReference<suspend () -> Boolean>> = emptyList()
    var lastLiveData: MediatorLiveData<List<JSON>>? = null

    /**
     * True only when the context path is exactly "navbar".
     */
    var isNavbar: Boolean = context.path == "navbar"
    var inFrame: Boolean = false
        /**
         * Renamed for the JVM, because the generated setter would clash with the override of
         * setInFrame below; that override assigns this property, so the value reaches every child.
         */
        @JvmName("changeInFrame")
        set(value) {
            field = value
            layerViews.forEach { it.setInFrame(value) }
        }
    /**
     * Set by an auto-play gallery for the item this container shows.
     */
    var galleryTimer: Double? = null
    var id: Int = -1
    var columnSpan: Int? = null
    var aspectRatio: Double? = null
    var height: UnitSize? = null

    /** False until the first layers are shown; actions for children wait in [waitingForChildren] */
    var isContainerReady: Boolean = false
    var waitingForChildren: List<suspend () -> Unit> = emptyList()

    /**
     * Counts open changes, and while any are open, relayout requests only set relayoutPending.
     */
    private val changes = AtomicInteger(0)
    @Volatile
    private var relayoutPending = false

    val webLayer: List<WebLayerView>
        get() = layerViews.filterIsInstance<WebLayerView>()

    /**
     * Reacts only to the layout currently named by layoutName, checked at the time of the change,
     * so a store update after a switch of layout is ignored.
     */
    private val layoutListener = object : LayoutStore.LayoutListener {
        override fun layoutChanged(name: String, layout: Layout) {
            if (name != layoutName) return
            activity.get()?.coroutineScope?.launch {
                updateLayers(this@ContainerView, layout.layers, false)
            }
        }
    }

    override val overlayViewNeeded: Boolean
        get() = shouldHaveOverlay || super.overlayViewNeeded

    /**
     * The first matching case wins. Zoomable beats swipe actions, swipe beats scrolling, and
     * "both" uses the vertical layouts, so a zoomable container that scrolls vertically gets the
     * zoom layout.
     */
    override val innerView: View
        get() {
            val activity = activity.get() ?: return super.innerView
            val inflater = activity.layoutInflater
            val parent = activity.drawerLayout
            val containerLayer = layer as? ContainerLayer
            val scroll = containerLayer?.scrollDirection
            val bar = containerLayer?.scrollIndicator == true
            val binding: ViewDataBinding = when {
                containerLayer?.zoomable == true ->
                    DataBindingUtil.inflate<LayerContainerZoomBinding>(inflater, R.layout.layer_container_zoom, parent, false).also { it.data = model }
                !containerLayer?.swipeLeftActions.isNullOrEmpty() || !containerLayer?.swipeRightActions.isNullOrEmpty() ->
                    DataBindingUtil.inflate<LayerContainerSwipeBinding>(inflater, R.layout.layer_container_swipe, parent, false).also { it.data = model }
                (scroll == LayerScroll.vertical || scroll == LayerScroll.both) && bar ->
                    DataBindingUtil.inflate<LayerContainerVerticalWithBarBinding>(inflater, R.layout.layer_container_vertical_with_bar, parent, false).also { it.data = model }
                scroll == LayerScroll.vertical || scroll == LayerScroll.both ->
                    DataBindingUtil.inflate<LayerContainerVerticalBinding>(inflater, R.layout.layer_container_vertical, parent, false).also { it.data = model }
                scroll == LayerScroll.horizontal && bar ->
                    DataBindingUtil.inflate<LayerContainerHorizontalWithBarBinding>(inflater, R.layout.layer_container_horizontal_with_bar, parent, false).also { it.data = model }
                scroll == LayerScroll.horizontal ->
                    DataBindingUtil.inflate<LayerContainerHorizontalBinding>(inflater, R.layout.layer_container_horizontal, parent, false).also { it.data = model }
                else ->
                    DataBindingUtil.inflate<LayerContainerBinding>(inflater, R.layout.layer_container, parent, false).also { it.data = model }
            }
            binding.lifecycleOwner = activity
            return binding.root
        }

    /**
     * Loads the content once the base init has set the layer, the layout engine and the state.
     */
    override val initJob: Deferred<Unit>? = activity.get()?.coroutineScope?.async {
        baseInitJob?.await()
        updateModel()
        val currentLayer = this@ContainerView.layer
        // Ready views take precedence over a layout name, then a layer list, then the layer's own
        // type; anything else shows nothing.
        when {
            views != null -> showLayerViews(layer, views)
            layout != null -> updateLayoutAndGrid(this@ContainerView, context, layout, true)
            children != null -> updateLayers(this@ContainerView, children, true)
            currentLayer is ContainerLayer -> updateLayers(this@ContainerView, currentLayer.children ?: emptyList(), true)
            currentLayer is LayoutLayer -> loadLayoutLayer(context, currentLayer, true)
        }
    }

    private fun updateModel() {
        model.layoutEngine.set(layoutEngine)
        model.mosView.set(mosView)
        // Main container means no enclosing container, grid or gallery.
        model.isMainContainer.set(container == null && grid == null && gallery == null)
        val containerLayer = layer as? ContainerLayer ?: return
        model.zoomable.set(containerLayer.zoomable == true)
        containerLayer.minZoom?.let { model.minZoom.set(it) }
        containerLayer.maxZoom?.let { model.maxZoom.set(it) }
        // The boolean marks the left swipe (true) against the right swipe (false); a missing list
        // clears the model.
        model.swipeLeftActions.set(containerLayer.swipeLeftActions?.let {
            LayerContainerViewModel.SwipeActionModel(it, true, null, null)
        })
        model.swipeRightActions.set(containerLayer.swipeRightActions?.let {
            LayerContainerViewModel.SwipeActionModel(it, false, null, null)
        })
    }

    fun setShouldHaveOverlay(shouldHaveOverlay: Boolean) {
        this.shouldHaveOverlay = shouldHaveOverlay
    }

    /**
     * Shows the layout of the given name, taken from the layout store; a later change of that
     * layout in the store is shown too.
     */
    suspend fun loadLayout(context: LayerContext, layout: String) {
        // The old listener is dropped only when the name changes. A layout missing from the store
        // is shown as no layers, which removes the current children.
        val layoutStore = backendService.layoutStore
        val oldLayout = layoutName
        if (oldLayout != null && oldLayout != layout) {
            layoutStore?.deregisterListener(oldLayout, layoutListener)
        }
        layoutName = layout
        this.context = context
        layoutStore?.registerListener(layout, layoutListener)
        addLayers(layoutStore?.getLayout(layout)?.layers ?: emptyList())
    }

    suspend fun update(context: LayerContext, layout: String) {
        updateLayoutAndGrid(this, context, layout, false)
    }

    suspend fun update(context: LayerContext, layers: List<Layer>) {
        this.context = context
        updateLayers(this, layers, false)
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        super.update(context, layer)
        this.context = context
        updateModel()
        when (layer) {
            is ContainerLayer -> updateLayers(this, layer.children ?: emptyList(), false)
            is LayoutLayer -> loadLayoutLayer(context, layer, false)
        }
    }

    /**
     * A layout layer names its layout in its value; with a table, a query and a template the layout
     * is shown with the data of the first row of the query instead.
     */
    private suspend fun loadLayoutLayer(context: LayerContext, layer: LayoutLayer, first: Boolean) {
        val table = layer.table
        val query = layer.query
        val templateName = layer.templateName
        // The query route needs all three of table, query and template name. A template missing
        // from the store ends the call without changes.
        if (table != null && query != null && templateName != null) {
            val template = backendService.templateStore?.getTemplate(templateName) ?: return
            val queryParams = layer.queryParams?.toTypedArray() ?: arrayOf()
            val liveData = backendService.database?.registerLiveData(table, query, queryParams, activity.get())
            val observer = ObserverWrapper { all ->
                activity.get()?.coroutineScope?.launch {
                    updateObserver(context, all ?: emptyList(), template, layer.staticTemplateName, layer)
                }
            }
            // The observer is attached on the main thread; replacing the one from any earlier call
            // is left to observeLiveData.
            val activity = activity.get() ?: return
            withContext(Dispatchers.Main) {
                observeLiveData(this@ContainerView, activity, liveData, observer)
            }
        } else {
            // A null dynamic value means no layout is loaded.
            val layout = getDynamicValue(layer.value) ?: return
            val layerContext = context.copy()
            // The layer's data is merged into a new JSON built from the context map, and that JSON
            // is set on the copied context, so the caller's context is not the object changed.
            layer.data?.let {
                val data = JSON(layerContext.data.toMap())
                data.merge(it)
                layerContext.data = data
            }
            updateLayoutAndGrid(this, layerContext, layout, first)
        }
    }

    /**
     * Builds the views of the given layers as children of this container. A view is kept when its
     * layer and the data are unchanged; views no longer used are destroyed.
     */
    suspend fun addLayers(layers: List<Layer>) {
        // Old views are reused only when the child data equals what was used last time. Each view
        // is taken from the map by layer equality and removed from it, so of two equal layers only
        // the first gets the old view and the second is built again.
        val childContext = context.copy()
        childContext.container = this
        val sameData = childContext.data == lastData
        val oldViews = layerToLayerView.toMutableMap()
        val newLayerToView = mutableMapOf<Layer, LayerView>()
        val views = layers.map { layer ->
            val old = if (sameData) oldViews.remove(layer) else null
            val view = old ?: LayerView.getLayerView(childContext, layer)
            newLayerToView[layer] = view
            view
        }
        lastData = childContext.data
        val removed = layerViews.filter { it !in views }
        showLayers(layers, views, newLayerToView)
        // Views that are no longer used are destroyed only after the new ones are shown, so the
        // screen is never left without a child.
        removed.forEach { it.onDestroy() }
    }

    private var lastData: JSON? = null

    private suspend fun showLayerViews(layer: Layer, views: List<LayerView>) {
        // A view without a layer is keyed under this container's layer. Several such views share
        // that key, and the last one wins in the map.
        showLayers(views.map { it.layer ?: layer }, views, views.associateBy { it.layer ?: layer })
    }

    /**
     * The order matters: state first, then the model on the main thread, resume if active,
     * pruning, and last the ready flag. The waiting actions are taken under lockContext but run
     * outside it, so they can themselves take the lock.
     */
    private suspend fun showLayers(layers: List<Layer>, views: List<LayerView>, layerToLayerView: Map<Layer, LayerView>) {
        this.layers = layers
        this.layerToLayerView = layerToLayerView
        this.layerViews = views
        this.nameToView = views.mapNotNull { view -> view.name?.let { it to view } }.toMap()
        withContext(Dispatchers.Main) {
            model.childLayers.set(views)
        }
        if (isActive) {
            views.forEach { it.onResume() }
        }
        pruneLayerViews(this)
        pruneValueEventListeners(this)
        val waiting = withContext(lockContext) {
            isContainerReady = true
            waitingForChildren.also { waitingForChildren = emptyList() }
        }
        waiting.forEach { it() }
    }

    /**
     * Tells the grid holding this container that its content changed.
     */
    fun checkGrid() {
        grid?.sizeChanged()
    }

    /**
     * The navbar is connected to this container now: layers placed or checked against it are laid
     * out and checked again.
     */
    suspend fun navbarIsReady() {
        // Layout and state are checked again once the navbar is connected.
        shouldRelayout()
        layerViews.forEach { it.checkState() }
    }

    fun setInsets(top: Int, bottom: Int) {
        model.insetTop.set(top)
        model.insetBottom.set(bottom)
        shouldRelayout()
    }

    /**
     * A size set here overrides the one the layout engine measures, and triggers a relayout.
     */
    fun setWidthAndHeight(width: Int, height: Int) {
        layoutEngine?.setWidth = width
        layoutEngine?.setHeight = height
        shouldRelayout()
    }

    fun keyboardChanged(visible: Boolean) {
        shouldRelayout()
        // Child containers are told as well, so nested layouts lay themselves out again.
        layerViews.forEach { (it as? ContainerView)?.keyboardChanged(visible) }
    }

    /**
     * Lays the children out again, or after the last pending change has ended.
     */
    fun shouldRelayout() {
        // Bumping layoutIteration makes the bound layout lay the children out again. After two
        // beginChange calls, setInsets only marks a relayout as pending; the first endChange
        // leaves one change open, and the second one lays out, once.
        if (changes.get() > 0) {
            relayoutPending = true
            return
        }
        relayoutPending = false
        model.layoutIteration.set(model.layoutIteration.get() + 1)
    }

    fun beginChange() {
        changes.incrementAndGet()
    }

    fun endChange() {
        // An endChange without a matching beginChange sets the counter back to 0 rather than
        // letting it go negative.
        if (changes.decrementAndGet() <= 0) {
            changes.set(0)
            if (relayoutPending) shouldRelayout()
        }
    }

    /** While an action runs, the state changes it makes are laid out once, at its end */
    fun startAction() = beginChange()

    fun endAction() = endChange()

    fun getFormLayers(result: MutableList<FormLayerView>) {
        layerViews.forEach { addFormLayers(it, result) }
    }

    suspend fun focusFirstFocusableLayer() {
        withContext(Dispatchers.Main) {
            // Only children already matched to screen views by load are considered; the first
            // focusable one in map order gets focus.
            layerToView.values.firstNotNullOfOrNull { it.get()?.takeIf { view -> view.isFocusable } }?.requestFocus()
        }
    }

    /**
     * Whether this container has the name, or its layer has, e.g. the layer a grid wraps in it.
     */
    fun hasEffectiveName(name: String): Boolean = this.name == name || layer?.name == name

    fun getViewByTransitionName(transitionName: String): LayerView? {
        return layerViews.firstOrNull { it.layer?.transitionName == transitionName }
            ?: layerViews.firstNotNullOfOrNull { (it as? ContainerView)?.getViewByTransitionName(transitionName) }
    }

    /**
     * Puts the view of [container] into [view] with the given height, e.g. an ad row of a list.
     */
    fun adContainerView(container: ContainerView, view: FrameLayout, height: Int): View {
        // A view can have only one parent, so it is removed from its old one first. The wrapper's
        // own height is set too when it has layout params.
        val node = container.getViewSync()
        (node.parent as? ViewGroup)?.removeView(node)
        view.removeAllViews()
        view.addView(node, ViewGroup.LayoutParams.MATCH_PARENT, height)
        view.layoutParams = view.layoutParams?.also { it.height = height }
        return node
    }

    override suspend fun getViewByName(name: String?, callers: List<LayerViewFinder>?, blocking: Boolean): LayerView? {
        if (name != null && name == this.name) {
            return this
        }
        if (name == null || callers?.contains(this) == true) {
            return null
        }
        // Blocking searches wait for initJob, so that children exist before they are looked up.
        if (blocking) {
            initJob?.await()
        }
        // Direct children found by name come first; then each child that can search is searched
        // deeply, then the surrounding containers. Callers already on the path are skipped to stop
        // cycles.
        nameToView[name]?.let { return it }
        val callersNotNull = (callers ?: emptyList()) + this
        layerViews.forEach {
            if (it is LayerViewFinder && it !in callersNotNull) {
                it.getViewByName(name, callersNotNull, blocking)?.let { view -> return view }
            }
        }
        container?.takeIf { it !in callersNotNull }?.getViewByName(name, callersNotNull, blocking)?.let { return it }
        grid?.takeIf { it !in callersNotNull }?.getViewByName(name, callersNotNull, blocking)?.let { return it }
        gallery?.takeIf { it !in callersNotNull }?.getViewByName(name, callersNotNull, blocking)?.let { return it }
        return autoPlayGallery?.takeIf { it !in callersNotNull }?.getViewByName(name, callersNotNull, blocking)
    }

    /**
     * "layout" gives the name of the shown layout; the caller is checked again when it changes.
     */
    override suspend fun getField(field: String, caller: LayerView?): String? {
        // Gives null when the content did not come from a named layout.
        if (field == "layout") {
            if (caller != null) {
                withContext(lockContext) {
                    if (valueListener.none { it.get() == caller }) valueListener = valueListener + WeakReference(caller)
                }
            }
            return layoutName
        }
        return super.getField(field, caller)
    }

    override suspend fun registerStateListener(field: String, function: suspend () -> Boolean) {
        // Layout listeners stay in this container only, are not passed to the base class, and are
        // not checked for duplicates.
        if (field == "layout") {
            withContext(lockContext) {
                valueEventListener = valueEventListener + WeakReference(function)
            }
            return
        }
        super.registerStateListener(field, function)
    }

    override fun inScrollView(callers: List<LayerView>): Boolean {
        val scroll = (layer as? ContainerLayer)?.scrollDirection
        // Any scroll direction other than none counts, so a scrolling container reports itself as
        // a scroll view to its children.
        if (scroll != null && scroll != LayerScroll.none) return true
        return super.inScrollView(callers)
    }

    /**
     * The children of the given container view, found by the views they were built with.
     */
    private fun childViews(view: View): Map<LayerView, View> {
        // Screen views are matched to child views by hashCode against viewHash; a child whose view
        // is not on screen is left out.
        val containerView = findLayerContainerView(view) ?: return emptyMap()
        val byHash = (0 until containerView.childCount).mapNotNull { containerView.getChildAt(it) }.associateBy { it.hashCode() }
        return layerViews.mapNotNull { child -> byHash[child.viewHash]?.let { child to it } }.toMap()
    }

    private fun findLayerContainerView(view: View): LayerContainerView? {
        if (view is LayerContainerView) return view
        val group = view as? ViewGroup ?: return null
        for (i in 0 until group.childCount) {
            findLayerContainerView(group.getChildAt(i))?.let { return it }
        }
        return null
    }

    override suspend fun load(force: Boolean, view: View) {
        super.load(force, view)
        // The view tree is read on the main thread. New matches are added to layerToView and
        // replace entries for the same child.
        val children = withContext(Dispatchers.Main) { childViews(view) }
        layerToView = layerToView + children.mapValues { WeakReference(it.value) }
        children.forEach { (child, childView) -> child.load(force, childView) }
    }

    override suspend fun unload(view: View) {
        super.unload(view)
        layerToView.forEach { (child, childView) -> childView.get()?.let { child.unload(it) } }
    }

    override suspend fun checkState(z: Boolean) {
        super.checkState(z)
        layerViews.forEach { it.checkState(z) }
    }

    override suspend fun resetState() {
        super.resetState()
        layerViews.forEach { it.resetState() }
    }

    override suspend fun visibilityChanged(visible: Boolean) {
        super.visibilityChanged(visible)
        layerViews.forEach { it.visibilityChanged(visible) }
    }

    override suspend fun onResume() {
        super.onResume()
        layerViews.forEach { it.onResume() }
    }

    override suspend fun onPause() {
        super.onPause()
        layerViews.forEach { it.onPause() }
    }

    override suspend fun onDestroy() {
        // The store listener is dropped, and passing null live data with an empty observer ends
        // any query observation. The children are destroyed before the base class.
        layoutName?.let { backendService.layoutStore?.deregisterListener(it, layoutListener) }
        activity.get()?.let { activity ->
            withContext(Dispatchers.Main) { observeLiveData(this@ContainerView, activity, null, ObserverWrapper {}) }
        }
        destroyLayerViews(this)
        super.onDestroy()
    }

    override suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        layerViews.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onBackPressed(): Boolean {
        // Only the children decide, and the first one that handles back stops the rest.
        return layerViews.any { it.onBackPressed() }
    }

    override fun canGoBack(): Boolean {
        return layerViews.any { it.canGoBack() }
    }

    override fun setInFrame(inFrame: Boolean) {
        this.inFrame = inFrame
    }

    override fun sizeChanged() {
        shouldRelayout()
    }
}
