package de.syreren.views

import de.syreren.events.AFEventManager

/**
 * Same sequence as fireResumeEvents: "didStart" only on appStart, then "nodeShown", "onFocus" and
 * "didEnterForeground" in order.
 */
suspend fun AFView.fireUpdateEvents(appStart: Boolean) {
    if (appStart) {
        AFEventManager.fireEvent("didStart", mActivity, this, node, null)
    }
    AFEventManager.fireEvent("nodeShown", mActivity, this, node, null)
    AFEventManager.fireEvent("onFocus", mActivity, this, node, null)
    AFEventManager.fireEvent("didEnterForeground", mActivity, this, node, null)
}
