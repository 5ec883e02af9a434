package de.syreren.views.layer

import com.orhanobut.logger.Logger
import de.syreren.AppState
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluateContext
import de.syreren.layers.Layer
import de.syreren.layers.LayerCondition
import de.syreren.layers.LayerState
import de.syreren.layers.enums.LayerConditionType
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutionException

open class LayerView(
    private val activity: WeakReference<MosActivity>,
    private var container: ContainerView?,
    layer: Layer,
    private var grid: GridLayerView? = null
) {
    var layer: Layer = layer
        private set
    private var tabIndex: Int? = null
    var currentState: String? = null
    var isStateChecked: Boolean = false
    var states: Map<String, LayerState>? = null
    private var conditions: List<LayerCondition>? = null
    private var state: String? = null

    // Cached evaluables, keyed by their condition expression
    private val evaluables: MutableMap<String, Evaluable> = mutableMapOf()

    // Re-runs the condition check whenever a watched value changes
    private val stateChangeListener: suspend () -> Boolean = {
        checkState(false)
        true
    }

    /**
     * Walks the layer's conditions and switches to the state of the first one that matches,
     * falling back to the layer's own state. Without conditions the current state is kept.
     */
    open suspend fun checkState(z: Boolean) {
        var newState = currentState
        val conditions = this.conditions
        if (!conditions.isNullOrEmpty()) {
            // Once conditions exist, the baseline is the layer's own state, not the current one.
            // If nothing matches, it reverts.
            newState = state
            // If the activity is gone, return before switching, so isStateChecked stays unchanged.
            val activity = activity.get() ?: return
            val context = EvaluateContext(activity, null, this, tabIndex = tabIndex)
            loop@ for (condition in conditions) {
                val type = condition.type
                val params = condition.params
                val conditionState = condition.state
                val expression = condition.conditions
                if (expression != null) {
                    // Reuse one Evaluable per expression string across checks instead of parsing
                    // the JSON again.
                    val evaluable = evaluables[expression] ?: Evaluable(JSON(expression))
                    evaluables[expression] = evaluable
                    evaluable.registerListener(context, stateChangeListener)
                    if (evaluable.evaluate(context) == "true") {
                        newState = conditionState
                        break@loop
                    }
                    // A condition with an expression is decided by it alone; its type and params
                    // are ignored.
                    continue@loop
                }
                when (type) {
                    LayerConditionType.layerStatus -> {
                        val field = params?.field
                        val value = params?.value
                        val layerName = params?.layer
                        if (layerName != null && field != null) {
                            // With neither a container nor a grid there is nothing to search, so
                            // skip this condition.
                            if (container == null && grid == null) continue@loop
                            try {
                                // Look the layer up in the container first, then in the grid
                                val view = container?.getViewByName(layerName, null, z)
                                    ?: grid?.getViewByName(layerName, null, z)
                                if (view == null) {
                                    // The first pass relaunches once with z = true if the layer
                                    // isn't found; that rerun never relaunches, so the retries
                                    // can't chain.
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
                            activity.registerFormListener(null) {
                                checkState(false)
                            }
                            // A missing form value is matched as an empty string.
                            val formValue = activity.getFormValue(formDataKey) ?: ""
                            // An unanchored pattern matches anywhere in the value.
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
                            AppState.registerAppStateListener(component, field, stateChangeListener)
                            val appValue = AppState.getAppState(component, field)
                            // If both the app state and the expected value are null, the condition
                            // matches.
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
        // Switch first, then mark as checked, then update visibility for the new state.
        switchState(newState)
        isStateChecked = true
        setVisibility()
    }

    /**
     * Switches to the state following the current one in [states], wrapping around at the end.
     */
    suspend fun switchStates(states: List<String>?, duration: Long) {
        if (!states.isNullOrEmpty()) {
            // Fall back to the layer's state, then to "default", when no state has been applied
            // yet.
            val currentState = this.currentState ?: state ?: "default"
            // indexOf gives -1 for a state not in the list, so an unknown current state moves to
            // the first entry. With [a, b, c] and current c: (2 + 1) % 3 = 0, giving a.
            switchState(states[(states.indexOf(currentState) + 1) % states.size], duration)
        }
    }

}
