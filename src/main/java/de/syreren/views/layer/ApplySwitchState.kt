/*
 * Switches a LayerView to a named state: the target hidden flag and opacity come from the states
 * map, the current values and visibility change only when they differ, and state listeners are
 * then told. Unless initializing, the work runs between beginChange and endChange on container and
 * grid, and each return after beginChange first calls endChange.
 */
package de.syreren.views.layer

internal suspend fun LayerView.applySwitchState(state: String?, duration: Long, initialize: Boolean) {

    state?:return

    if (state == currentState)// the state which should be switched to is already set
        return //so the state check returns

    animationDuration = duration

    if (!initialize) {
        container?.beginChange()
        grid?.beginChange()
    }

    // A state missing from the map keeps the layer's own hidden and opacity values as targets.
    var targetHidden = hidden
    var targetOpacity = opacity

    if (states?.containsKey(state) == true) {
        val targetConfig = states?.get(state)

        // A config without hidden or opacity falls back to the current value, so that property
        // stays unchanged.
        targetHidden = targetConfig?.hidden ?: currentlyHidden.get() == true

        targetOpacity = targetConfig?.opacity ?: currentOpacity.get().toFloat()
    }

    if (targetHidden == currentlyHidden.get() &&
        targetOpacity == currentOpacity.get().toFloat() &&
        currentState != null &&
        currentState == state
    ) {
        if (!initialize) {
            container?.endChange()
            grid?.endChange()
        }
        return
    }

    isStateChecked = true

    if (targetOpacity != currentOpacity.get().toFloat() || targetHidden != currentlyHidden.get()) {
        currentOpacity.set(targetOpacity.toDouble())
        currentlyHidden.set(targetHidden)
        setVisibility()
    }

    currentState = state

    informLayerStateListeners()

    if (initialize) return

    container?.endChange()
    grid?.endChange()

}
