package de.syreren.views

import de.syreren.events.AFEventManager

/**
 * "didStart" fires only when appStart is true; the other three events always fire, in this order,
 * each awaited before the next.
 */
suspend fun AFView.fireResumeEvents(appStart: Boolean) {
    if (appStart) {
        AFEventManager.fireEvent("didStart", mActivity, this, node, null)
    }
    AFEventManager.fireEvent("nodeShown", mActivity, this, node, null)
    AFEventManager.fireEvent("onFocus", mActivity, this, node, null)
    AFEventManager.fireEvent("didEnterForeground", mActivity, this, node, null)
}
