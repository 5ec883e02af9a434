/*
 * Turns one configured layer into an Android view and keeps its state, visibility, border, click
 * actions and dynamic value in step with the layer definition. Building a LayerView starts init in
 * the activity's coroutine scope. init copies fields from the context and the layer, builds the
 * layout engine, applies the border and overlay model, and switches to the initial state.
 * getViewSync wraps the inner view in an overlay view when borders, radii, shadows, actions or
 * warnings need one, and load, unload and checkState then drive visibility. State switches run on
 * one shared single-thread dispatcher, and views that read another view's state register with it
 * so informLayerStateListeners can make them re-check. The companion's getLayerView merges data
 * and styles into the layer, picks the view class for its type and waits for initialization before
 * handing the view out.
 */
package de.syreren.views.layer

import android.content.Intent
import android.view.View
import androidx.databinding.BindingAdapter
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.AtomicDouble
import com.google.common.util.concurrent.ThreadFactoryBuilder
import com.orhanobut.logger.Logger
import de.syreren.AppState
import de.syreren.BackendService
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.database.LayerStyleStore
import de.syreren.database.TranslationStore
import de.syreren.databinding.OverlayViewBinding
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluableLiveDataString
import de.syreren.evaluable.EvaluateContext
import de.syreren.events.AFEventHandling
import de.syreren.layers.Action
import de.syreren.layers.Layer
import de.syreren.layers.LayerCondition
import de.syreren.layers.LayerState
import de.syreren.layers.enums.LayerConditionType
import de.syreren.layers.enums.LayerType
import de.syreren.layers.subLayer.BarcodeRendererLayer
import de.syreren.layers.subLayer.CalendarLayer
import de.syreren.layers.subLayer.ChatLayer
import de.syreren.layers.subLayer.ColorLayer
import de.syreren.layers.subLayer.ContainerLayer
import de.syreren.layers.subLayer.GalleryLayer
import de.syreren.layers.subLayer.GoniometerLayer
import de.syreren.layers.subLayer.GradientLayer
import de.syreren.layers.subLayer.GridLayer
import de.syreren.layers.subLayer.ImageLayer
import de.syreren.layers.subLayer.LayoutLayer
import de.syreren.layers.subLayer.LevelLayer
import de.syreren.layers.subLayer.MapLayer
import de.syreren.layers.subLayer.MultiLayoutLayer
import de.syreren.layers.subLayer.PDFLayer
import de.syreren.layers.subLayer.PaginationLayer
import de.syreren.layers.subLayer.ProgressBarLayer
import de.syreren.layers.subLayer.RoutingLayer
import de.syreren.layers.subLayer.RulerLayer
import de.syreren.layers.subLayer.SmartListLayer
import de.syreren.layers.subLayer.StackLayoutLayer
import de.syreren.layers.subLayer.TextLayer
import de.syreren.layers.subLayer.VideoLayer
import de.syreren.layers.subLayer.WebLayer
import de.syreren.layers.subLayer.YouTubeLayer
import de.syreren.layers.subLayer.form.BarcodeLayer
import de.syreren.layers.subLayer.form.CheckBoxLayer
import de.syreren.layers.subLayer.form.DatePickerLayer
import de.syreren.layers.subLayer.form.FormLayer
import de.syreren.layers.subLayer.form.PickerLayer
import de.syreren.layers.subLayer.form.SegmentedLayer
import de.syreren.layers.subLayer.form.SelectBoxLayer
import de.syreren.layers.subLayer.form.SliderLayer
import de.syreren.layers.subLayer.form.SpeechRecognitionLayer
import de.syreren.layers.subLayer.form.TextBoxLayer
import de.syreren.layers.subLayer.form.TouchLayer
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.form.BarcodeLayerView
import de.syreren.views.layer.form.CameraLayerView
import de.syreren.views.layer.form.CheckBoxLayerView
import de.syreren.views.layer.form.DatePickerLayerView
import de.syreren.views.layer.form.FormLayerView
import de.syreren.views.layer.form.SegmentedLayerView
import de.syreren.views.layer.form.SelectBoxLayerView
import de.syreren.views.layer.form.SliderLayerView
import de.syreren.views.layer.form.SpeechRecognition
import de.syreren.views.layer.form.TextBoxLayerView
import de.syreren.views.layer.form.TouchLayerView
import de.syreren.views.layer.form.picker.PickerLayerView
import de.syreren.views.layer.smartList.SmartList
import de.syreren.views.layer.views.LayerViewBaseModel
import de.syreren.views.layer.views.OverlayView
import de.syreren.views.layer.views.OverlayViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import kotlin.jvm.Volatile
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class LayerView(context: LayerContext, layer: Layer) {

    /**
     * Held weakly, so once the activity is collected most methods return early or fall back to
     * appContext instead of keeping the activity alive.
     */
    val activity = WeakReference(context.activity)
    /**
     * Application context kept for building a placeholder view once the activity is gone.
     */
    protected val appContext = context.activity.applicationContext
    /**
     * Copied from the context and refreshed by update; checkState passes it into the
     * EvaluateContext used for condition evaluation.
     */
    var tabIndex: Int? = context.tabIndex
    /**
     * Replaced by updateLayoutEngine whenever init decides the constraints need rebuilding, and
     * set to null by onDestroy.
     */
    var layoutEngine: MosLayoutEngine? = null
        protected set
    var mosView = MosView()

    private var dynamicValue: Evaluable? = null
    private var dynamicValueJson: JSON? = null

    private var conditions: List<LayerCondition>? = null
    internal var states: Map<String, LayerState>? = null

    /**
     * Counter read by getCurrentTranslation and raised by newTranslation; getLayerView takes one
     * value from it for the language listener it registers.
     */
    private var currentTranslation = AtomicInteger(0)

    /**
     * processActions returns without running actions once this reference is cleared.
     */
    val lifecycleOwner = WeakReference(context.lifecycleOwner)
    /**
     * Set to true by onResume and to false by onPause, for subclasses to read.
     */
    protected var isActive: Boolean = false

    /**
     * The state that is currently applied. setStates resets it to null when no state update is
     * pending, and so does resetState; getField falls back to state and then "default" while it is
     * null.
     */
    internal var currentState: String? = null
    /**
     * The layer's configured state, "default" when the layer names none; checkState ends up on it
     * when the layer has conditions and none of them matches.
     */
    private var state: String? = null
    /**
     * Base opacity and hidden flag from the layer or its "default" state entry; setStates copies
     * them into currentOpacity and currentlyHidden unless a state update is pending.
     */
    internal var opacity: Float = 0f

    internal var hidden: Boolean = false

    private var lastBorderColor: LiveData<Int>? = null

    /**
     * Built from the parent path, type and name, for example a parent path "root" with a text
     * layer named "title" gives "root_text-title".
     */
    val path: String = "${context.path}_${layer.type}-${layer.name}"
    val backendService: BackendService = context.backendService
    /**
     * Set once checkState finishes; isHidden and load run checkState first while it is false, and
     * resetState clears it again.
     */
    internal var isStateChecked: Boolean = false
    var translationListener: (suspend () -> Boolean)? = null
    /**
     * The live values that setVisibility applies to the child model, as opposed to the base values
     * in opacity and hidden.
     */
    internal val currentOpacity = AtomicDouble(1.0)
    internal val currentlyHidden = AtomicBoolean(false)
    /**
     * Evaluated layer value from init; getViewSync uses it as the content description of views
     * without an overlay.
     */
    private var evaluatedValue: String? = null

    var layer: Layer? = null
        internal set
    var name: String? = null

    open var trackingKey : String? = null

    private var feedbackEnabled = true

    private var description: String? = null

    /**
     * Run by processActions when the overlay is clicked; a non-empty list alone makes
     * overlayViewNeeded true.
     */
    var actions: List<Action> = emptyList()

    /**
     * Passed to OverlayView.addView when getViewSync wraps the inner view.
     */
    protected var centerVertical: Boolean = false

    var grid : GridLayerView? = null

    /**
     * Subclasses override this to expose their own setup; getLayerView awaits it after baseInitJob
     * and before the first setVisibility.
     */
    open val initJob: Deferred<Unit>? = null

    private var newBind = false
    internal var autoPlayGallery: AutoPlayGalleryLayerView? = null
    internal var gallery: GalleryLayerView? = null
    internal var alwaysClicked: View? = null

    internal var animationDuration: Long = 0L
    /**
     * Views that read this view's state through getState; informLayerStateListeners makes each of
     * them run checkState. The list is only replaced, never changed in place, and the additions
     * run on lockContext, so a copy read elsewhere stays consistent.
     */
    internal var stateListeners = listOf<LayerView>()
    /**
     * Callbacks from registerStateListener, held weakly; informLayerStateListeners drops the
     * cleared ones.
     */
    internal var stateEventListeners = listOf<WeakReference<suspend () -> Boolean>>()
    private var animating = false

    /**
     * Replaced from the context on every init and read whenever an EvaluateContext is built for
     * this view.
     */
    @Volatile
    open var data: JSON = JSON(emptyMap())

    /**
     * Hash of the last overlay-capable view built by getViewSync; load and unload ignore any view
     * whose hash differs.
     */
    internal var viewHash = -1

    val overlayViewModel = OverlayViewModel()
    /**
     * Condition Evaluables keyed by their expression string, so repeated checkState passes reuse
     * one Evaluable per expression instead of creating a new one each time.
     */
    private val evaluables: MutableMap<String, Evaluable> = mutableMapOf()
    var container: ContainerView? = null
    private val fallBackModel = LayerViewBaseModel()

    /**
     * Subclasses return the model bound to their inner view; setVisibility does nothing when this
     * is null.
     */
    open val childModel: LayerViewBaseModel?
        get() = fallBackModel

    /**
     * Kept in a field so that the weak reference handed to the overlay in init resolves for as
     * long as this view lives.
     */
    private val clickCallback = {
        processActions()
    }

    /**
     * Used as the listener for condition expressions and app-state fields. It returns true and
     * schedules checkState only while the activity exists and is not destroyed; with a missing
     * activity the comparison with false fails and it returns false.
     */
    private val stateChangeListener: (suspend () -> Boolean) = {
        var result = false
        if (activity.get()?.isDestroyed == false) {
            result = true
            activity.get()?.coroutineScope?.launch {
                checkState()
            }
        }
        result
    }

    /**
     * Subclasses override this with their real view. The base version logs a warning and returns
     * an empty View on the activity, or on the application context once the activity is gone.
     */
    protected open val innerView: View
        get() {
            Logger.w("Dummy view used. Layer type may be invalid.")
            return View(activity.get() ?: appContext)
        }

    /**
     * An overlay is built for actions, any positive border width or corner radius, a positive
     * shadow elevation, or when the application has displayLayerWarnings on. For example, a layer
     * with no actions, no border and elevation 0 gets none.
     */
    open val overlayViewNeeded: Boolean
        get() = actions.isNotEmpty() ||
                (overlayViewModel.borderConfig.get()?.borderWidth
                    ?: 0f) > 0 ||
                (overlayViewModel.borderConfig.get()?.topLeftRadius
                    ?: 0f) > 0 ||
                (overlayViewModel.borderConfig.get()?.topRightRadius
                    ?: 0f) > 0 ||
                (overlayViewModel.borderConfig.get()?.bottomLeftRadius
                    ?: 0f) > 0 ||
                (overlayViewModel.borderConfig.get()?.bottomRightRadius
                    ?: 0f) > 0 ||
                ((overlayViewModel.shadowElevation.get().toFloat()) > 0) ||
                ((activity.get()?.application as? Mos)?.displayLayerWarnings
                    ?: false)

    /**
     * Builds the view the parent inserts. Errors from innerView are logged and replaced by an
     * empty View, so this method always returns a view.
     */
    fun getViewSync(): View {
        val innerView = try {
            innerView
        } catch (e: Exception) {
            Logger.e(e, "Error getting inner view")
            View(activity.get() ?: appContext)
        }
        // Without an activity no overlay is inflated and viewHash stays as it was, so load and
        // unload will ignore the returned view.
        val activity = this.activity.get() ?: return innerView
        val outerView: View = if (overlayViewNeeded) {
            val binding: OverlayViewBinding = DataBindingUtil.inflate(
                activity.layoutInflater,
                R.layout.overlay_view,
                activity.drawerLayout,
                false
            )
            binding.data = overlayViewModel
            // Binding to the activity's lifecycle lets the overlay layout observe the LiveData
            // fields of overlayViewModel.
            binding.lifecycleOwner = activity
            (binding.root as? OverlayView)?.addView(innerView, centerVertical)
            binding.root
        } else {
            // Without an overlay the inner view clips to its own outline, since no overlay is
            // there to do it.
            innerView.clipToOutline = true
            innerView
        }
        // Only the view recorded here is accepted by load and unload.
        viewHash = outerView.hashCode()

        (description ?: (if (outerView is OverlayView) name else evaluatedValue ?: name))?.let {
            // A set description always wins; otherwise overlays get the layer name, and plain
            // views get the evaluated value or, failing that, the name.
            outerView.contentDescription = it
        }
        return outerView
    }

    /**
     * Runs getViewSync on the main thread, because it inflates layouts and touches views.
     */
    suspend fun getView(): View = withContext(Dispatchers.Main) {
        getViewSync()
    }

    /**
     * Runs checkState once before the first answer so the hidden flag reflects the layer's
     * conditions rather than just its defaults.
     */
    suspend fun isHidden(): Boolean {
        if (!isStateChecked) {
            checkState()
        }
        return currentlyHidden()
    }

    private var visibilityRepeat: Boolean = false

    open fun currentlyHidden(): Boolean {
        return currentlyHidden.get()
    }

    var isVisibleInGallery = true

    /**
     * Starts init for the constructor arguments as soon as the object is built. It is null, and
     * init never runs from here, when the activity or its coroutine scope is missing.
     */
    val baseInitJob: Deferred<Unit>? = activity.get()?.coroutineScope?.async {
        init(context, layer)
    }

    init {
        // The overlay holds the click callback only weakly
        val reference = WeakReference(clickCallback)
        // The overlay's callback looks the reference up on each click and does nothing once it has
        // been cleared.
        overlayViewModel.clickCallback.set { reference.get()?.invoke() }
    }

    fun setAlwaysClicked(alwaysClicked: View) {
        this.alwaysClicked = alwaysClicked
    }

    /**
     * Returns false when this view is hidden; otherwise it asks the enclosing container, or else
     * the grid, and is visible only if that one is.
     */
    protected suspend fun isVisible(callers: List<LayerView>): Boolean {
        if (isHidden()) {
            return false
        }

        // A layer is only visible if its container or grid is visible as well
        val container = container
        // The walk stops at navbar containers, at the view itself and at any view already in
        // callers, which prevents endless recursion through cyclic parent links.
        if (container != null && !container.isNavbar && container != this && !callers.contains(container)) {
            return container.isVisible(callers + this)
        }
        val grid = grid ?: return true
        return grid.isVisible(callers + this)
    }

    // Does nothing by default; subclasses may react to visibility changes
    open suspend fun visibilityChanged(visible: Boolean) {
    }

    /**
     * Stores the new tab index before init so that conditions re-evaluated by init see it.
     */
    open suspend fun update(context: LayerContext, layer: Layer) {
        tabIndex = context.tabIndex
        init(context, layer)
    }

    /**
     * Shared by construction and update; a null layer leaves the view unchanged.
     */
    protected suspend fun init(
        context: LayerContext,
        layer: Layer?
    ) {
        if (layer == null) {
            return
        }

        // Check if we need to add the constraints
        val oldConstraints = this.layer?.constraints
        val isConfigured = this.layer != null
        // True only when the view was already set up and the new constraints equal the old ones.
        // In that case updateLayoutEngine keeps the existing engine and no relayout is requested
        // at the end.
        val constraintsChanged = this.layer != null && oldConstraints == layer.constraints
        this.layer = layer

        // Set fields from context and layer
        setFieldsFromContext(context)
        // Evaluated after setFieldsFromContext, because evaluation reads the data just copied from
        // the context.
        this.evaluatedValue = getDynamicValue(layer.value)

        setFieldsFromLayer(layer)

        // Update layout engine
        updateLayoutEngine(constraintsChanged, layer)

        // Check for initial state
        val updatedState = setStates(layer)

        // Update styles
        setBorder(layer)
        updateOverlayViewModel(layer)

        // Set initial state
        val state = state
        // The initial state is switched asynchronously, and only when setStates reports no pending
        // update; a pending update keeps the state that is already applied.
        if (!updatedState && state != null) {
            activity.get()?.coroutineScope?.launch {
                this@LayerView.switchState(state, initialState = true)
            }
        }

        // Re measure sub views
        if (!constraintsChanged && isConfigured) {
            container?.shouldRelayout()
        }
    }

    private fun setFieldsFromContext(context: LayerContext) {
        this.container = context.container
        this.grid = context.grid
        // Replacing data here makes later evaluations of this view's expressions use the new
        // context data.
        data = context.data
        this.mosView = context.mosView
    }

    private fun setFieldsFromLayer(layer: Layer) {
        name = layer.name
        description = layer.description

        opacity = layer.getOpacity()
        hidden = layer.isHidden()
        // Falls back to "default", so state is never null after init.
        state = layer.state ?: "default"

        states = layer.states ?: mapOf()
        conditions = layer.conditions
        actions = layer.action ?: listOf()
        trackingKey = layer.trackingKey
    }

    /**
     * Returns true when a state other than the configured one is currently applied. For example,
     * with state "default" and currentState "pressed" the result is true; with currentState null
     * it is false.
     */
    private fun setStates(layer: Layer): Boolean {
        val updatedState = if (layer.states?.get("default") != null) {
            opacity = layer.states?.get("default")?.opacity ?: layer.getOpacity()
            hidden = layer.states?.get("default")?.hidden ?: layer.isHidden()
            currentState != null && currentState != state
        } else if (currentState != null && currentState != state) {
            true
        } else {
            false
        }

        // Without a pending update the live values go back to the base values and the applied
        // state is forgotten, so a later switch starts fresh.
        if (!updatedState) {
            currentOpacity.set(opacity.toDouble())
            currentlyHidden.set(hidden)
            currentState = null
        }
        return updatedState
    }

    /**
     * A new engine is created unless init found the constraints unchanged on an already configured
     * view; rotation is updated either way and defaults to 0.
     */
    private fun updateLayoutEngine(constraintsChanged: Boolean, layer: Layer) {
        if (!constraintsChanged) {
            layoutEngine = MosLayoutEngine(this, layer)
            // Constraints are only added when the activity and its systemHelper exist.
            activity.get()?.systemHelper?.let { layoutEngine!!.addConstraints(it) }
        }
        layoutEngine?.rotation = layer.layerRotation ?: 0f
    }

    /**
     * Each corner uses its own radius or falls back to borderRadius. The resulting config goes
     * into overlayViewModel, where overlayViewNeeded also reads it.
     */
    private suspend fun setBorder(layer: Layer) {
        val activity = activity.get()
        val systemHelper = activity?.systemHelper

        val bottomRight =
            UnitSize(layer.bottomRightRadius ?: layer.borderRadius, systemHelper).getSize(180 * 6)
                .toFloat()
        val bottomLeft =
            UnitSize(layer.bottomLeftRadius ?: layer.borderRadius, systemHelper).getSize(180 * 6)
                .toFloat()
        val topRight =
            UnitSize(layer.topRightRadius ?: layer.borderRadius, systemHelper).getSize(180 * 6)
                .toFloat()
        val topLeft =
            UnitSize(layer.topLeftRadius ?: layer.borderRadius, systemHelper).getSize(180 * 6)
                .toFloat()
        val borderLiveData = layer.borderColor?.let {
            // The color is parsed into LiveData so that colors which can change are followed by
            // the observer below.
            SystemHelper.parseColorLiveData(activity, it, 0)
        }
        val borderWidth = layer.borderWidth?.let {
            UnitSize(it, systemHelper).getSize(180 * 6).toFloat()
        } ?: 0f

        // With no color or a width of 0 or less, the config carries color 0, and any observer left
        // on the previous color is removed.
        if (borderLiveData == null || borderWidth <= 0) {
            overlayViewModel.borderConfig.set(
                OverlayViewModel.BorderConfig(
                    topLeft,
                    topRight,
                    bottomLeft,
                    bottomRight,
                    borderWidth,
                    0
                )
            )

            // Reset last border color
            lastBorderColor?.let { lastColor ->
                this.activity.get()?.let { currentActivity ->
                    withContext(Dispatchers.Main) {
                        // Observers are removed on the main thread because LiveData requires it.
                        lastColor.removeObservers(currentActivity)
                    }
                }
            }
        } else {
            // If the activity is gone nothing is observed, but lastBorderColor is still replaced
            // below.
            this.activity.get()?.let { currentActivity ->
                withContext(Dispatchers.Main) {
                    lastBorderColor?.let {
                        it.removeObservers(currentActivity)
                    }

                    // Each color emission rebuilds the whole config with the corner radii and
                    // width captured above.
                    borderLiveData.observe(currentActivity) { color ->
                        overlayViewModel.borderConfig.set(
                            OverlayViewModel.BorderConfig(
                                topLeft,
                                topRight,
                                bottomLeft,
                                bottomRight,
                                borderWidth,
                                color
                            )
                        )
                    }
                }
            }
        }
        // Remembered so the next setBorder call can remove the observers it added.
        lastBorderColor = borderLiveData
    }

    /**
     * The overlay shows action handling only when there are actions and the subclass does not
     * disable them.
     */
    private fun updateOverlayViewModel(layer: Layer) {
        overlayViewModel.hasActions.set(actions.any() && !disableActions())
        layer.touchFeedback?.let { overlayViewModel.feedback.set(it) }
        // Negative elevations are clamped to 0, for example -2 becomes 0.
        overlayViewModel.shadowElevation.set(maxOf(layer.shadowElevation ?: 0f, 0f))
    }

    /**
     * Click entry point. It needs permission from every enclosing container or grid, a live
     * activity and lifecycle owner, and a Mos application with an events scope; if any of these is
     * missing, nothing happens.
     */
    private fun processActions() {
        if (!actionAllowed(setOf())) return

        val activity = this.activity.get() ?: return
        val lifecycleOwner = this.lifecycleOwner.get() ?: return

        val application = (activity.application as? Mos) ?: return
        val scope = application.eventsScope ?: return

        scope.launch {
            // The extra view is clicked on the main thread before the layer's own actions run.
            if (alwaysClicked != null) {
                withContext(Dispatchers.Main) {
                    alwaysClicked?.performClick()
                }
            }

            val rootContainer = getRoot()
            // startAction and endAction on the root container surround the action handling.
            rootContainer?.startAction()

            val context = EventContext(
                null, null, null, null, null,
                activity,
                lifecycleOwner,
                mosView,
                this@LayerView,
                activity.getMosViewInstance()
            )

            AFEventHandling.handleLayerActions(actions, context)

            rootContainer?.endAction()
        }
    }

    /**
     * Null when the activity is gone or the layout root is not a ContainerView.
     */
    private fun getRoot(): ContainerView? {
        return activity.get()?.getMosViewInstance()?.layoutRoot as? ContainerView
    }

    /**
     * Only acts on the overlay view recorded in viewHash. The first load, or a forced one, marks
     * the view loaded and runs checkState if it has not run yet; visibility is applied on every
     * call.
     */
    open suspend fun load(force: Boolean, view: View) {
        if (view !is OverlayView) return
        if (view.hashCode() != viewHash) return
        if (force || !view.isLoaded) {
            view.isLoaded = true
            if (!isStateChecked) {
                checkState()
            }
        }
        setVisibility()
    }

    /**
     * Runs the non-forced load inside the activity scope's context, and does nothing when the
     * activity or its scope is missing.
     */
    suspend fun load(view: View) {
        val scope = activity.get()?.coroutineScope ?: return
        withContext(scope.coroutineContext) {
            load(false, view)
        }
    }

    /**
     * The counterpart of load: clears the loaded flag on the recorded overlay view and reapplies
     * visibility.
     */
    open suspend fun unload(view: View) {
        if (view !is OverlayView) return
        if (view.hashCode() != viewHash) return
        if (view.isLoaded) {
            view.isLoaded = false
        }
        setVisibility()
    }

    open suspend fun onResume() {
        isActive = true
    }

    open suspend fun onPause() {
        isActive = false
        newBind = true
    }

    /**
     * Drops the container and layout engine references.
     */
    open suspend fun onDestroy() {
        container = null
        layoutEngine = null
    }

    /**
     * Applies currentlyHidden and currentOpacity to the child model on the main thread, asking the
     * container to relayout first when the layout engine reports dependencies.
     */
    internal suspend fun setVisibility() {
        val hidden = currentlyHidden()
        val model = childModel ?: return

        val opacity = currentOpacity.get().toFloat()

        // Ask the container to relayout when the layout engine depends on this view's visibility.
        if ((model.isVisible.get() == View.GONE) == hidden) {
            // Visibility stays the same here, so a relayout is only requested when the engine sets
            // externallyDependency.
            layoutEngine?.let {
                if (it.externallyDependency) {
                    container?.shouldRelayout()
                }
            }
        }
        // Visibility flips here, so a relayout is requested when the engine sets
        // hasExternalDependencies.
        if ((model.isVisible.get() == View.GONE) != hidden) {
            layoutEngine?.let {
                if (it.hasExternalDependencies) {
                    container?.shouldRelayout()
                }
            }
        }

        // The model is updated on the main thread because it is bound to views.
        withContext(Dispatchers.Main) {

            applyVisibility(
                model = model,
                targetAlpha = opacity,
                visibility = if (hidden) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            )
        }
    }

    /**
     * A negative index is also compared with the "indexFromBehind" field, so "-1" matches a view
     * whose indexFromBehind is "-1"; otherwise the field's value must equal the given value
     * exactly, null included.
     */
    private suspend fun checkField(field: String, value: String?, caller: LayerView): Boolean {
        if (field == "index" && value != null) {
            val number = value.toIntOrNull()
            if (number != null && number < 0) {
                if (getField("indexFromBehind", caller) == value) {
                    return true
                }
            }
        }
        val currentValue = getField(field, caller)
        return currentValue == value
    }

    /**
     * The base class only answers "state"; every other field is null unless a subclass overrides
     * this. A non-null caller is registered as a state listener, so it re-checks when this state
     * changes.
     */
    open suspend fun getField(field: String, caller: LayerView?): String? {
        return when (field) {
            "state" -> {
                if (caller != null) {
                    withContext(lockContext) {
                        getState(caller)
                    }
                }

                currentState ?: state ?: "default"
            }
            else -> null
        }
    }

    /**
     * Adds the caller to stateListeners at most once, on lockContext, so informLayerStateListeners
     * later makes it run checkState.
     */
    suspend fun getState(caller: LayerView): String? {
        withContext(lockContext) {
            if (stateListeners.contains(caller).not()) {
                stateListeners = stateListeners + caller
            }
        }
        return currentState
    }

    /**
     * Only "state" is supported; any other field is ignored. The function is held weakly, so the
     * caller must keep its own reference for it to keep firing.
     */
    open suspend fun registerStateListener(field: String, function: suspend () -> Boolean) {
        when (field) {
            "state" -> {
                withContext(lockContext) {
                    stateEventListeners = stateEventListeners + WeakReference(function)
                }
            }
        }
    }

    /**
     * Walks the layer's conditions and switches to the state of the first one that matches,
     * falling back to the layer's own state. Without conditions the current state is kept.
     */
    open suspend fun checkState(z: Boolean = false) {
        // Without conditions the currently applied state is passed to switchState unchanged.
        var newState = currentState
        val conditions = this.conditions
        // With conditions the result starts at the configured state and is replaced by the state
        // of the first matching condition.
        if (!conditions.isNullOrEmpty()) {
            newState = state
            // Without an activity the check stops here, and isStateChecked stays false.
            val activity = activity.get() ?: return
            val context = EvaluateContext(activity, null, this, tabIndex = tabIndex)
            loop@ for (condition in conditions) {
                val type = condition.type
                val params = condition.params
                val conditionState = condition.state
                val expression = condition.conditions
                if (expression != null) {
                    // An expression condition takes precedence over the condition's type; it
                    // matches only when the evaluation returns the exact string "true".
                    val evaluable = evaluables[expression] ?: Evaluable(JSON(expression))
                    evaluables[expression] = evaluable
                    // The listener is registered on every pass, so a change in the expression's
                    // inputs triggers another checkState.
                    evaluable.registerListener(context, stateChangeListener)
                    if (evaluable.evaluate(context) == "true") {
                        newState = conditionState
                        break@loop
                    }
                    continue@loop
                }
                when (type) {
                    LayerConditionType.layerStatus -> {
                        val field = params?.field
                        val value = params?.value
                        val layerName = params?.layer
                        if (layerName != null && field != null) {
                            // A view with neither a container nor a grid cannot look up other
                            // layers, so this condition is skipped.
                            if (container == null && grid == null) continue@loop
                            try {
                                // Look the layer up in the container first, then in the grid
                                val view = container?.getViewByName(layerName, null, z)
                                    ?: grid?.getViewByName(layerName, null, z)
                                if (view == null) {
                                    // When the named layer is not found yet, a single second pass
                                    // with z set to true is launched; that pass starts no further
                                    // retry.
                                    if (!z) {
                                        activity.coroutineScope.launch {
                                            checkState(true)
                                        }
                                    }
                                } else if (view.checkField(field, value, this)) {
                                    newState = conditionState
                                    break@loop
                                }
                            } catch (e: ExecutionException) {
                                Logger.e(e, "state check failed error: %s", layerName)
                            } catch (e: InterruptedException) {
                                Logger.e(e, "state check failed error: %s", layerName)
                            }
                        }
                    }
                    LayerConditionType.formData -> {
                        val formDataKey = params?.formDataKey
                        val validationExpression = params?.validationExpression
                        if (formDataKey != null && validationExpression != null) {
                            // A form listener is registered on each pass, so a form change re-runs
                            // checkState.
                            activity.registerFormListener(null) {
                                checkState(false)
                                true
                            }
                            // A missing form value is matched as an empty string, and
                            // containsMatchIn accepts a match anywhere, for example "\d" matches
                            // "ab1".
                            val formValue = activity.getFormValue(formDataKey) ?: ""
                            if (Regex(validationExpression).containsMatchIn(formValue)) {
                                newState = conditionState
                                break@loop
                            }
                        }
                    }
                    LayerConditionType.appState -> {
                        val component = params?.component
                        val field = params?.field
                        val value = params?.value
                        if (component != null && field != null) {
                            // The listener makes a change of this app-state field trigger
                            // checkState; the value must equal the condition's value, null
                            // included.
                            AppState.registerAppStateListener(component, field, stateChangeListener)
                            val appValue = AppState.getAppState(component, field)
                            if (appValue == value) {
                                newState = conditionState
                                break@loop
                            }
                        }
                    }
                    else -> continue@loop
                }
            }
        }
        // The state is always applied, then the view is marked checked and its visibility
        // refreshed.
        switchState(newState)
        isStateChecked = true
        setVisibility()
    }

    /**
     * Switches to the state following the current one in [states], wrapping around at the end.
     */
    suspend fun switchStates(states: List<String>?, duration: Long) {
        // Moves one step through the list and wraps around at the end. For example, with [a, b,
        // c]: b goes to c, c goes to a, and a state not in the list gives index -1 + 1 = 0, which
        // is a.
        if (!states.isNullOrEmpty()) {
            val currentState = this.currentState ?: state ?: "default"
            switchState(states[(states.indexOf(currentState) + 1) % states.size], duration)
        }
    }

    /**
     * Every state switch runs on the single lockContext thread, so switches never overlap and stay
     * in step with listener registration.
     */
    internal suspend fun switchState(state: String?, delay: Long = 0, initialState: Boolean = false) {
        withContext(lockContext) {
            applySwitchState(state, delay, initialState)
        }
    }

    /**
     * Works on copies of both lists, so registrations made while it runs are not lost.
     */
    internal suspend fun informLayerStateListeners() {
        val stateListeners = this.stateListeners
        val stateEventListeners = this.stateEventListeners
        val activity = activity.get() as? BaseActivity

        if (activity != null) {
            for (view in stateListeners) {
                // Each dependent view re-evaluates its conditions in its own coroutine.
                activity.coroutineScope.launch { view.checkState() }
            }
        }

        // Drop listeners whose references were cleared, notify the others
        val remaining = mutableListOf<WeakReference<suspend () -> Boolean>>()
        stateEventListeners.forEach { reference ->
            val listener = reference.get() ?: return@forEach
            activity?.coroutineScope?.launch { listener() }
            remaining += reference
        }
        // The pruned list is written back only when no registration replaced the list in the
        // meantime; otherwise the cleared references are dropped on a later call.
        if (this.stateEventListeners == stateEventListeners) {
            this.stateEventListeners = remaining
        }
    }

    /**
     * Each entry names its action under "type" or "action"; only "setLayerValue" is handled here,
     * and others are ignored.
     */
    open suspend fun layerAction(parameter : JSON) {
        for (action in parameter.toListJSON()) {
            val actionName = action.getString("type") ?: action.getString("action")
            when (actionName) {
                "setLayerValue" -> {
                    var value = action.getString("params", "value")
                    val activity = activity.get()
                    // A value that refers to a translation is resolved for the current language
                    // before setValue; if no store is available, the raw value is passed on.
                    if (activity != null && value != null
                        && TranslationStore.containsTranslation(value)
                    ) {
                        val lang = SystemHelper.getLanguage(activity)
                        val translationStore = (activity.applicationContext as? Mos)?.backendService?.translationStore
                        if (translationStore != null) {
                            value = translationStore.replaceInString(value, lang)
                        }
                    }
                    setValue(value)
                }
            }
        }
    }

    /**
     * The base class ignores the value; layers that show a value override this.
     */
    protected open suspend fun setValue(value: String?) {

    }

    /**
     * Gets activity result.
     *
     * @param resultCode  the result code of the following activity
     * @param data  the data of the following activity
     */
    open suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){

    }


    /**
     * Checks if used actions are allowed.
     *
     * @param callers  the caller of the current view
     */
    open fun actionAllowed(callers: Set<LayerView>): Boolean {
        // Walks up through the container, or else the grid. Any parent that refuses makes the
        // result false, and a view without parents, or one already in callers, allows the action.
        if (!callers.contains(this)) {
            when {
                container != null -> {
                    if (!container!!.actionAllowed(callers union setOf(this))) return false
                }
                grid != null -> {
                    if (!grid!!.actionAllowed(callers union setOf(this))) return false
                }
                else -> return true
            }
        }
        return true
    }

    /**
     * Evaluates the layer value against this view's data and then translates placeholders into the
     * current language. A null JSON clears the cached Evaluable and gives null, as does a missing
     * activity.
     */
    internal suspend fun getDynamicValue(dynamicValueJSON: JSON?): String? {
        if (dynamicValueJSON == null) {
            dynamicValueJson = null
            dynamicValue = null
            return null
        }
        // The Evaluable is reused while the JSON is equal to the cached one, so listeners
        // registered on it stay attached.
        val dynamicValue = if (dynamicValueJson == dynamicValueJSON) {
            this@LayerView.dynamicValue ?: Evaluable(dynamicValueJSON)
        } else {
            Evaluable(dynamicValueJSON)
        }
        this@LayerView.dynamicValue = dynamicValue
        this@LayerView.dynamicValueJson = dynamicValueJSON
        val activity = activity.get() ?: return null
        val evaluateContext = EvaluateContext(activity, null, this@LayerView, data)
        // A null result gives null.
        val rawValue = dynamicValue.evaluate(evaluateContext) ?: return null
        val translationStore = (activity.application as? Mos)?.backendService?.translationStore
            ?: return rawValue
        val language = SystemHelper.getLanguage(activity)
        // The raw value is kept when translation gives null.
        return translationStore.replaceInString(rawValue, language) ?: rawValue
    }

    /**
     * Attaches the Evaluable to the LiveData and registers the LiveData's listener so it updates
     * whenever the expression's inputs change.
     */
    internal suspend fun bindDynamicValue(
        dynamicValueJSON: JSON?,
        liveData: EvaluableLiveDataString,
        keepObserver: Boolean = false
    ) {
        if (dynamicValueJSON == null) {
            dynamicValueJson = null
            dynamicValue = null
            return
        }
        val dynamicValue = if (dynamicValueJson == dynamicValueJSON) {
            this@LayerView.dynamicValue ?: Evaluable(dynamicValueJSON)
        } else {
            Evaluable(dynamicValueJSON)
        }
        this@LayerView.dynamicValue = dynamicValue
        this@LayerView.dynamicValueJson = dynamicValueJSON
        liveData.evaluable = dynamicValue
        liveData.layer = WeakReference(this@LayerView)
        // reset runs before the listener is registered and update runs after it, so the first
        // value comes from the fresh state.
        liveData.reset()
        val evaluateContext = getEvaluateContext()
        if (evaluateContext != null) {
            dynamicValue.registerListener(evaluateContext, liveData.listener, keepObserver)
        }
        liveData.update()
        // The cache is cleared afterwards, so a later call with the same JSON builds a new
        // Evaluable and registerListener finds no match.
        dynamicValueJson = null
        this.dynamicValue = null
    }

    /**
     * Adds a listener only when the JSON equals the one cached by getDynamicValue; any other JSON,
     * or a null one, is ignored.
     */
    internal suspend fun registerListener(
        dynamicValueJSON: JSON?,
        listener: suspend () -> Boolean,
        keepObserver: Boolean = false
    ) {
        if (dynamicValueJSON == null) return
        if (dynamicValueJSON == dynamicValueJson) {
            val dynamicValue = dynamicValue
            val activity = activity.get() ?: return
            dynamicValue?.registerListener(
                EvaluateContext(
                    activity,
                    null,
                    this@LayerView,
                    data
                ), listener, keepObserver
            )
        }
    }

    /**
     * Null once the activity is gone; otherwise it carries this view and its current data.
     */
    fun getEvaluateContext(): EvaluateContext? {
        return activity.get()?.let { EvaluateContext(it, null, this, data) }
    }

    /**
     * Forces the next isHidden or load to run checkState again from scratch.
     */
    open suspend fun resetState() {
        currentState = null
        isStateChecked = false
    }

    /**
     * Checks if view is in a scroll view.
     *
     * @param callers  the callers of the current view
     */
    open fun inScrollView(callers: List<LayerView> = emptyList()): Boolean {
        // Any view inside a grid counts as scrolling; otherwise the answer comes from the
        // container, and it is false without a parent or when a cycle is reached.
        if (callers.contains(this)) return false
        if (grid == null) {
            return if (container != null) container!!.inScrollView(
                callers + this
            )
            else false
        }
        return true
    }

    /** @return The current translation that is used **/
    fun getCurrentTranslation(): Int {
        return currentTranslation.get()
    }

    /** Add another translation counter and get the current value **/
    fun newTranslation(): Int {
        // Each call returns a number one higher, for example 1 and then 2, giving each
        // registration its own id.
        return currentTranslation.incrementAndGet()
    }

    open fun focus() {
        // The counter is raised rather than set, so every call is a new value that observers see
        // as a change.
        overlayViewModel.focus.set(overlayViewModel.focus.get() + 1)
    }

    // functions that can/should be overridden:

    open fun canGoBack(): Boolean {
        return false
    }

    open fun disableActions(): Boolean {
        return false
    }

    open fun invalidate() {

    }

    open fun onBackPressed(): Boolean {
        return false
    }

    open fun setInFrame(inFrame: Boolean) {

    }

    open fun sizeChanged() {

    }

    /**
     * Lets the application supply views for layer types built outside this file, such as routing
     * and handwriting recognition.
     */
    abstract class Factory<T : LayerView, U : Layer> {
        abstract fun createLayerView(context: LayerContext, layer: U): T
    }

    companion object {
        /**
         * One shared thread for all layer views; every state switch and listener registration runs
         * on it.
         */
        internal val lockContext = Executors.newSingleThreadExecutor(
            ThreadFactoryBuilder().setNameFormat("LayerLockContext").build()
        ).asCoroutineDispatcher()

        /**
         * Matches style names that end in a parenthesised part and captures its content, for
         * example "button(dark)" captures "dark"; with "a(b)(c)" the greedy prefix leaves "c".
         */
        private val conditionPattern =
            Pattern.compile(".*\\((.*)\\)")

        fun getLockContext() = lockContext

        @JvmStatic
        @BindingAdapter("android:visibility")
        fun setVisibility(view: View, visible: Boolean) {
            // Lets layouts bind a boolean to android:visibility, where false means GONE rather
            // than INVISIBLE.
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }

  // Merges the layer, resolves and translates its value, picks the matching view and waits for it to be set up
  internal suspend fun getLayerView(context: LayerContext, layer: Layer): LayerView {
   // The context data feeds the dataKey merge.
   val data = context.data

   var mergedLayer = mergeLayer(data, layer, context.activity)

   val type = mergedLayer.type
   // Placeholders are replaced in the serialized value, and the result is parsed back into JSON.
   mergedLayer.value?.toJSONString()?.let {
    // Resolve placeholders in the layer value
    val replaceString = ReplaceHelper.replaceInString(context.activity, it, true, false)
    mergedLayer.value = JSON(replaceString)
   }

   val activity = context.activity
   val language: String = SystemHelper.getLanguage(activity, true)
   val backendService: BackendService? = (activity.application as? Mos)?.backendService
   val translationStore: TranslationStore? = backendService?.translationStore
   // When true, a language listener is registered once the view exists; it is always false without
   // a translation store.
   val translate: Boolean = translationStore?.let { mergedLayer.translate(it, language) } ?: false

   // The class check is made on the layer that was passed in, and the merged layer is then cast to
   // the same class. A failed check gives null and so a plain LayerView.
   val layerView: LayerView? = when (type) {
    LayerType.color -> if(layer is ColorLayer) ColorLayerView(context, mergedLayer as ColorLayer) else null
    LayerType.image -> if(layer is ImageLayer) ImageLayerView(context, mergedLayer as ImageLayer) else null
    LayerType.text -> if(layer is TextLayer) TextLayerView(context, mergedLayer as TextLayer) else null
    LayerType.gallery -> if(layer is GalleryLayer) GalleryLayerView(context, mergedLayer as GalleryLayer) else null
    LayerType.container -> if(layer is ContainerLayer) ContainerView(context, mergedLayer as ContainerLayer) else null
    LayerType.textBox -> if(layer is TextBoxLayer) TextBoxLayerView(context, mergedLayer as TextBoxLayer) else null
    LayerType.checkBox -> if(layer is CheckBoxLayer) CheckBoxLayerView(context, mergedLayer as CheckBoxLayer) else null
    LayerType.selectBox -> if(layer is SelectBoxLayer) SelectBoxLayerView(context, mergedLayer as SelectBoxLayer) else null
    LayerType.pagination -> if(layer is PaginationLayer) PaginationLayerView(context, mergedLayer as PaginationLayer) else null
    LayerType.grid -> if(layer is GridLayer) GridLayerView(context, mergedLayer as GridLayer) else null
    LayerType.segmented -> if(layer is SegmentedLayer) SegmentedLayerView(context, mergedLayer as SegmentedLayer) else null
    LayerType.slider -> if(layer is SliderLayer) SliderLayerView(context, mergedLayer as SliderLayer) else null
    LayerType.video -> if(layer is VideoLayer) VideoLayerView(context, mergedLayer as VideoLayer) else null
    LayerType.youTube -> if(layer is YouTubeLayer) YouTubeLayerView(context, mergedLayer as YouTubeLayer) else null
    LayerType.datePicker -> if(layer is DatePickerLayer) DatePickerLayerView(context, mergedLayer as DatePickerLayer) else null
    LayerType.picker -> if(layer is PickerLayer) PickerLayerView.getLayer(context, mergedLayer as PickerLayer) else null
    LayerType.web -> if(layer is WebLayer) WebLayerView(context, mergedLayer as WebLayer) else null
    LayerType.barcode -> if(layer is BarcodeLayer) BarcodeLayerView(context, mergedLayer as BarcodeLayer) else null
    LayerType.layout -> if(layer is LayoutLayer) ContainerView(context, mergedLayer as LayoutLayer) else null
    LayerType.multiLayout -> if(layer is MultiLayoutLayer) MultiLayoutLayerView(context, mergedLayer as MultiLayoutLayer) else null
    LayerType.map -> if(layer is MapLayer) MapLayerView(context, mergedLayer as MapLayer) else null
    LayerType.level -> if(layer is LevelLayer) LevelLayerView(context, mergedLayer as LevelLayer) else null
    LayerType.ruler -> if(layer is RulerLayer) RulerLayerView(context, mergedLayer as RulerLayer) else null
    LayerType.camera -> if(layer is FormLayer) CameraLayerView(context, mergedLayer as FormLayer) else null
    LayerType.touch -> if(layer is TouchLayer) TouchLayerView(context, mergedLayer as TouchLayer) else null
    LayerType.goniometer -> if(layer is GoniometerLayer) GoniometerLayerView(context, mergedLayer as GoniometerLayer) else null
    LayerType.chat -> if(layer is ChatLayer) ChatLayerView(context, mergedLayer as ChatLayer) else null
    LayerType.smartList -> if(layer is SmartListLayer) SmartList(context, mergedLayer as SmartListLayer) else null
    LayerType.speechRecognition -> if(layer is SpeechRecognitionLayer) SpeechRecognition(context, mergedLayer as SpeechRecognitionLayer) else null
    LayerType.barcodeRenderer -> if(layer is BarcodeRendererLayer) BarcodeRendererLayerView(context, mergedLayer as BarcodeRendererLayer) else null
    LayerType.routing -> if(layer is RoutingLayer) {
     // Routing views come from the application's factories, picked by background type. A missing
     // factory gives null, and so the plain fallback.
     if(layer.backgroundType == "image"){
      (context.activity.application as Mos).imageRoutingLayerViewFactory?.createLayerView(context, mergedLayer)
     }else{
      (context.activity.application as Mos).routingLayerViewFactory?.createLayerView(context, mergedLayer)
     }
    } else null
    LayerType.gradient -> if(layer is GradientLayer) GradientLayerView(context, mergedLayer as GradientLayer) else null
    LayerType.progressBar -> if(layer is ProgressBarLayer) ProgressBarLayerView(context, mergedLayer as ProgressBarLayer) else null
    LayerType.pdf -> PDFLayerView(context, mergedLayer as PDFLayer)
    LayerType.calendar -> CalendarLayerView(context, mergedLayer as CalendarLayer)
    LayerType.handwritingRecognition -> (context.activity.application as Mos).handwritingLayerViewFactory?.createLayerView(context, mergedLayer)
    LayerType.autoPlayGallery -> AutoPlayGalleryLayerView(context, mergedLayer as GalleryLayer)
    LayerType.spinner -> SpinnerLayerView(context, mergedLayer)
    LayerType.stackLayout -> StackLayoutLayerView(context, mergedLayer as StackLayoutLayer)
    else -> null
   }

   // Unknown or mismatched types still get a LayerView, whose innerView is the logged placeholder.
   val finalView = layerView ?: LayerView(context, mergedLayer)
   // Both setup jobs must finish before visibility is applied, so the view is fully configured
   // when it is returned.
   finalView.baseInitJob?.await()
   finalView.initJob?.await()
   finalView.setVisibility()

   // The listener re-translates this view when the language setting changes, and carries the
   // translation id current at registration.
   if(translate && translationStore != null){
    val translationId = finalView.newTranslation()
    val listener: (suspend () -> Boolean) = { updateTranslatedLayer(finalView, translationId, mergedLayer, translationStore, activity, context) }
    finalView.translationListener = listener
    (activity.applicationContext as? Mos)?.registerSettingsListener("AF_SETTING_LANGUAGE", listener)
   }

   return finalView
  }

        /**
         * Collects form views into result without duplicates, descending into containers, grids
         * and galleries through their own getFormLayers.
         */
        internal fun addFormLayers(view: LayerView, result: MutableList<FormLayerView>) {
            if (view is FormLayerView) {
                if (!result.contains(view)) {
                    result.add(view)
                }
            } else if (view is ContainerView) {
                view.getFormLayers(result)
            } else if (view is GridLayerView) {
                view.getFormLayers(result)
            } else if (view is GalleryLayerView) {
                view.getFormLayers(result)
            } else if (view is AutoPlayGalleryLayerView) {
                view.getFormLayers(result)
            }
        }

        // Styles whose name carries a condition are only applied when that condition evaluates to "true";
        // evaluated conditions are cached per condition name.
        private suspend fun mergeLayerStyle(layer: Layer, layerStyles: List<LayerStyleStore.LayerStyle>, layerStyleStore: LayerStyleStore, conditionCache: MutableMap<String, Boolean>, activity: BaseActivity): Layer {
            // Styles are merged one after another in list order; a style without a condition in
            // its name is always applied.
            var finalLayer = layer
            for (layerStyle in layerStyles) {
                val matcher = conditionPattern.matcher(layerStyle.name)
                if (matcher.matches()) {
                    // The captured group may be empty, for example for a name ending in "()".
                    val conditionName = matcher.group(1) ?: ""

                    // Only a cached false skips a style without evaluating again; a cached true or
                    // an unknown name is evaluated and cached again.
                    if (conditionCache[conditionName] == false) {
                        continue
                    }
                    val conditionJson = layerStyleStore.getLayerStyleCondition(conditionName)
                    // A named condition with no stored JSON does not block the style.
                    if (conditionJson != null) {
                        val result = Evaluable(conditionJson).evaluate(EvaluateContext(activity, null, null, null)) == "true"
                        conditionCache[conditionName] = result
                        if (!result) {
                            continue
                        }
                    }
                }


                val layerJson = layerStyle.layer

                val layerType = finalLayer.type
                if (layerType != null) {
                    // The style is given the running layer's type so that Layer.getLayer builds
                    // the matching layer class.
                    layerJson.put(layerType.toString(), "type")
                }

                finalLayer = finalLayer.merge(Layer.getLayer(layerJson))
            }
            return finalLayer
        }

        /**
         * Builds the effective layer in order: the bare type, type styles, class styles, id
         * styles, the layer itself, and finally the data entry under dataKey.
         */
        internal suspend fun mergeLayer(data: JSON?, layer: Layer, activity: BaseActivity): Layer {
            val layerName = layer.name
            val layerType = layer.type
            var dataLayer: Layer? = null
            val dataKey = layer.dataKey
            if (data != null && dataKey != null) {
                var jsonLayer = data.getJSON(dataKey)
                if (jsonLayer != null && layerType != null) {
                    val hidden = jsonLayer.getString("hidden")
                    if (hidden != null) {
                        // Placeholders in the data entry's hidden and state values are replaced
                        // before the entry is parsed.
                        jsonLayer.put(ReplaceHelper.replaceInString(activity, hidden, true, false), "hidden")
                    }
                    val state = jsonLayer.getString("state")
                    if (state != null) {
                        jsonLayer.put(ReplaceHelper.replaceInString(activity, state, true, false), "state")
                    }
                    // The entry gets the layer's type so that it parses into the same layer class.
                    jsonLayer.put(layerType.toString(), "type")
                    dataLayer = Layer.getLayer(jsonLayer)
                }
            }
            var result = layer
            if (layerType != null) {
                val backendService = when (val application = activity.application) {
                    is Mos -> application.backendService
                    else -> null
                }
                val layerStyleStore = backendService?.layerStyleStore
                if (layerStyleStore != null) {
                    val conditionCache = mutableMapOf<String, Boolean>()

                    // The style cascade starts from an empty layer that only knows its type.
                    var finalLayer = Layer.getLayer(JSON("{}").apply {
                        put(layerType.name, "type")
                    })

                    val intermediateLayerStyles = layerStyleStore.getLayerStyle(layerType.name) ?: emptyList()
                    finalLayer = mergeLayerStyle(finalLayer, intermediateLayerStyles, layerStyleStore, conditionCache, activity)

                    // Classes from the data entry replace the layer's own classes when present and
                    // non-empty.
                    val finalLayers: List<String>? = if (dataLayer?.classes != null && !dataLayer.classes.isNullOrEmpty()) {
                        dataLayer.classes
                    } else {
                        layer.classes
                    }
                    if (finalLayers != null) {
                        for (styleName in finalLayers) {
                            // For example, a text layer named "title" with class "big" looks up
                            // styles under "text", ".big" and "#title".
                            val selector = ".$styleName"
                            val classLayerStyles = layerStyleStore.getLayerStyle(selector) ?: emptyList()
                            finalLayer = mergeLayerStyle(finalLayer, classLayerStyles, layerStyleStore, conditionCache, activity)
                        }
                    }
                    if (layerName != null) {
                        val idSelector = "#$layerName"
                        val idStyles = layerStyleStore.getLayerStyle(idSelector) ?: emptyList()
                        finalLayer = mergeLayerStyle(finalLayer, idStyles, layerStyleStore, conditionCache, activity)
                    }

                    // The layer's own definition is merged over the styled base.
                    result = finalLayer.merge(layer)
                }
            }
            if (dataLayer != null) {
                // Data from dataKey is merged last, even when no style store exists.
                result = result.merge(dataLayer)
            }
            // The original name is restored, whatever the merged styles or data set.
            result.name = layerName
            return result
        }
    }
}
