/*
 * Fires the node's resume events in a fixed order: didStart first, then nodeShown, onFocus and
 * didEnterForeground.
 */
package de.syreren.views

import de.syreren.events.AFEventManager

suspend fun AFView.fireResumeEvents(appStart: Boolean) {
    // didStart is fired only on app start and is skipped for other resumes.
    if (appStart) {
        AFEventManager.fireEvent("didStart", mActivity, mActivity, null, node.events, null)
    }
    AFEventManager.fireEvent("nodeShown", mActivity, mActivity, null, node.events, null)
    AFEventManager.fireEvent("onFocus", mActivity, mActivity, null, node.events, null)
    AFEventManager.fireEvent("didEnterForeground", mActivity, mActivity, null, node.events, null)
}
