package de.syreren.views.layer

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.AtomicDouble
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.layers.Action
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.views.OverlayView
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class LayerView {

    private var container: ContainerView? = null
    internal var currentState: String? = null
    private var layoutEngine: MosLayoutEngine? = null
    private var newBind: Boolean = false
    private var state: String? = null

    private lateinit var activity: WeakReference<MosActivity>
    private lateinit var lifecycleOwner: WeakReference<LifecycleOwner>

    internal var stateListeners: List<LayerView> = emptyList()
    internal lateinit var currentOpacity: AtomicDouble

    private var actions: List<Action> = emptyList()
    private var viewHash: Int = 0

    private fun processActions() {
        // Actions are skipped when not allowed, when either weak reference is cleared, or when
        // there is no Mos application or events scope.
        if (!actionAllowed(setOf())) return

        val activity = this.activity.get() ?: return
        val lifecycleOwner = this.lifecycleOwner.get() ?: return

        val application = (activity.application as? Mos) ?: return
        val scope = application.eventsScope ?: return

        scope.launch {
            // The always-clicked handler runs on the main thread before the layer actions.
            if (alwaysClicked != null) {
                withContext(Dispatchers.Main) {
                    runAlwaysClicked(this@LayerView)
                }
            }

            val rootContainer = getRoot()
            rootContainer?.startAction()

            val context = EventContext(
                null, null, null, null, null,
                activity,
                lifecycleOwner,
                mosView,
                this@LayerView,
                activity.mosViewInstance
            )

            AFEventHandling.handleLayerActions(actions, context)

            rootContainer?.endAction()
        }
    }

    private fun getRoot(): ContainerView? {
        return activity.get()?.mosViewInstance?.layoutRoot as? ContainerView
    }

    open suspend fun load(force: Boolean, view: View) {
        if (view !is OverlayView) return
        // Only the view whose hash was recorded in viewHash is handled. Any other view is ignored
        // without updating visibility.
        if (view.hashCode() != viewHash) return
        if (force || !view.isLoaded) {
            view.isLoaded = true
            // checkState runs only while isStateChecked is false, even on a forced reload.
            if (!isStateChecked) {
                checkState()
            }
        }
        // Visibility is refreshed whether or not this call loaded the view.
        setVisibility()
    }

    suspend fun load(view: View) {
        // Nothing loads once the activity is gone.
        val scope = activity.get()?.coroutineScope ?: return
        withContext(scope.coroutineContext) {
            load(false, view)
        }
    }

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

    open suspend fun onDestroy() {
        container = null
        layoutEngine = null
    }

    protected suspend fun setVisibility() {
        val hidden = currentlyHidden()
        val model = childModel ?: return

        // Opacity is read before switching to the main thread, so the value applied is the one
        // seen here.
        val opacity = currentOpacity.get().toFloat()

        // Ask the container to relayout when the layout engine depends on this view's visibility.
        if ((model.isVisible.get() == View.GONE) == hidden) {
            layoutEngine?.let {
                if (it.externallyDependency) {
                    container?.shouldRelayout()
                }
            }
        }
        // Visibility is about to flip, so relayout when the engine has external dependencies.
        if ((model.isVisible.get() == View.GONE) != hidden) {
            layoutEngine?.let {
                if (it.hasExternalDependencies) {
                    container?.shouldRelayout()
                }
            }
        }

        withContext(Dispatchers.Main) {

            applyVisibility(
                view = model,
                opacity = opacity,
                visible = if (hidden) {
                    View.GONE
                } else {
                    View.VISIBLE
                },
                caller = this@LayerView
            )
        }
    }

    /**
     * A negative "index" also matches when "indexFromBehind" equals the same text, e.g. "-1".
     * Otherwise the field's current value must equal value exactly, so null matches only null.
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

    open suspend fun getField(field: String, caller: LayerView?): String? {
        return when (field) {
            "state" -> {
                if (caller != null) {
                    withContext(lockContext) {
                        readStateFor(caller)
                    }
                }

                // For "state" this never returns null: currentState, then state, then "default".
                currentState ?: state ?: "default"
            }
            else -> null
        }
    }

    suspend fun getState(caller: LayerView): String? {
        withContext(lockContext) {
            if (stateListeners.contains(caller).not()) {
                // Builds a new list instead of mutating, and adds each caller at most once.
                stateListeners = stateListeners + caller
            }
        }
        // Read outside the lock; unlike getField this may return null.
        return currentState
    }

    open suspend fun registerStateListener(field: String, function: suspend () -> Boolean) {
        when (field) {
            "state" -> {
                withContext(lockContext) {
                    registerStateListenerLocked(function)
                }
            }
        }
    }

    internal var isStateChecked: Boolean = false
    private var isActive: Boolean = false

    companion object {
        /**
         * One single-thread dispatcher shared by every LayerView, so state-listener work under
         * withContext(lockContext) never runs concurrently across instances.
         */
        private val lockContext: ExecutorCoroutineDispatcher =
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}
