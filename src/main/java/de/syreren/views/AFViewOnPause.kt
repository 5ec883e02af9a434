package de.syreren.views

import de.syreren.events.AFEventManager

/**
 * Fires "resignActive" before "viewDisappeared", each awaited in turn.
 */
suspend fun AFView.onPauseEvents() {
    AFEventManager.fireEvent("resignActive", mActivity, this, node, null)
    AFEventManager.fireEvent("viewDisappeared", mActivity, this, node, null)
}
