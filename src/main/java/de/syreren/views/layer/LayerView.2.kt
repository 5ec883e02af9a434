package de.syreren.views.layer

import android.view.View
import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.AtomicDouble
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.layers.Action
import de.syreren.layers.Layer
import de.syreren.layers.LayerCondition
import de.syreren.layers.LayerState
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.OverlayViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class LayerView {
    private var layer: Layer? = null

    private var grid: GridLayerView? = null
    private val activity: WeakReference<MosActivity> = WeakReference(null)
    private var mosView: MosView? = null
    private var container: ContainerView? = null

    private var name: String? = null
    private var description: String? = null

    internal var states: Map<String, LayerState>? = null
    internal var currentState: String? = null
    private var state: String? = null
    private var evaluatedValue: String? = null

    private var alwaysClicked: View? = null

    private var lastBorderColor: LiveData<Int>? = null
    private var layoutEngine: MosLayoutEngine? = null

    fun setAlwaysClicked(alwaysClicked: View) {
        this.alwaysClicked = alwaysClicked
    }

    internal var opacity: Float = 0f
    internal val currentOpacity = AtomicDouble(0.0)
    internal var hidden: Boolean = false
    internal val currentlyHidden = AtomicBoolean(false)

    private var conditions: List<LayerCondition>? = null
    private var actions = listOf<Action>()

    private val overlayViewModel = OverlayViewModel()
    private var tabIndex: Int? = null

    protected suspend fun isVisible(callers: List<LayerView>): Boolean {
        if (isHidden()) {
            return false
        }

        // A layer is only visible if its container or grid is visible as well
        val container = container
        // Navbar containers, the view itself and any view already in callers are skipped, so a
        // container cycle cannot recurse forever; each hop appends this view to callers.
        if (container != null && !container.isNavbar && container != this && !callers.contains(container)) {
            return container.isVisible(callers + this)
        }
        // Without a grid, visibility depends only on the container chain.
        val grid = grid ?: return true
        return grid.isVisible(callers + this)
    }

    // Does nothing by default; subclasses may react to visibility changes
    open suspend fun visibilityChanged(visible: Boolean) {
    }

    open suspend fun update(context: LayerContext, layer: Layer) {
        tabIndex = context.tabIndex
        init(context, layer)
    }

    protected suspend fun init(
        context: LayerContext,
        layer: Layer?
    ) {
        if (layer == null) {
            return
        }

        // Check if we need to add the constraints
        val oldConstraints = this.layer?.constraints
        // Captured before this.layer is overwritten below.
        val isConfigured = this.layer != null
        // True only when a previous layer exists and its constraints equal the new ones;
        // updateLayoutEngine builds a new engine whenever this is false, including on the first
        // init.
        val constraintsChanged = this.layer != null && oldConstraints == layer.constraints
        this.layer = layer

        // Set fields from context and layer
        setFieldsFromContext(context)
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
        // Only applied here when setStates reported no update; the launch runs asynchronously,
        // after init returns.
        if (!updatedState && state != null) {
            activity.get()?.coroutineScope?.launch {
                this@LayerView.applyState(this@LayerView, state)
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
        setData(context.data)
        this.mosView = context.mosView
    }

    private fun setFieldsFromLayer(layer: Layer) {
        name = layer.name
        description = layer.description

        opacity = layer.opacity
        hidden = layer.isHidden
        // The "default" fallback matches the key setStates looks up.
        state = layer.state ?: "default"

        states = layer.states ?: mapOf()
        conditions = layer.conditions
        actions = layer.action ?: listOf()
        setTrackingKey(layer.trackingKey)
    }

    private fun setStates(layer: Layer): Boolean {
        // A "default" entry in states overrides the layer's own opacity and hidden, and a null
        // field there falls back to the layer value.
        val updatedState = if (layer.states?.get("default") != null) {
            opacity = layer.states["default"]?.opacity ?: layer.opacity
            hidden = layer.states["default"]?.hidden ?: layer.isHidden
            // Reports an update when a different state is currently applied, which leaves
            // currentState and the atomic values untouched.
            currentState != null && currentState != state
        } else if (currentState != null && currentState != state) {
            true
        } else {
            false
        }

        // With no update pending, the atomic values take the resolved opacity and hidden, and
        // currentState is cleared.
        if (!updatedState) {
            currentOpacity.set(opacity.toDouble())
            currentlyHidden.set(hidden)
            currentState = null
        }
        return updatedState
    }

    private fun updateLayoutEngine(constraintsChanged: Boolean, layer: Layer) {
        if (!constraintsChanged) {
            layoutEngine = MosLayoutEngine(this, layer)
            layoutEngine!!.addConstraints(activity.get()?.systemHelper)
        }
        // Rotation is set whether or not the engine was rebuilt, defaulting to 0.
        layoutEngine?.setRotation(layer.layerRotation ?: 0f)
    }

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
            SystemHelper.parseColorLiveData(activity, it, 0)
        }
        val borderWidth = layer.borderWidth?.let {
            UnitSize(it, systemHelper).getSize(180 * 6).toFloat()
        } ?: 0f

        // A missing color or a non-positive width gives a border config with color 0 and detaches
        // the previous color.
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
                        lastColor.removeObservers(currentActivity)
                    }
                }
            }
        } else {
            this.activity.get()?.let { currentActivity ->
                withContext(Dispatchers.Main) {
                    // The previous color's observers are detached before observing the new one, so
                    // an older color cannot overwrite borderConfig.
                    lastBorderColor?.let {
                        it.removeObservers(currentActivity)
                    }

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
        // Stored even when null so the next call knows which LiveData to detach.
        lastBorderColor = borderLiveData
    }

    private fun updateOverlayViewModel(layer: Layer) {
        // Actions are shown only when there is at least one and disableActions() returns false.
        overlayViewModel.hasActions.set(actions.any() && !disableActions())
        overlayViewModel.feedback.set(layer.touchFeedback)
        // A missing or negative elevation becomes 0.
        overlayViewModel.shadowElevation.set(maxOf(layer.shadowElevation ?: 0f, 0f))
    }

}
