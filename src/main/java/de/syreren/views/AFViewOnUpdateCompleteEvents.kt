/*
 * Fires the same event sequence as fireResumeEvents after an update completes: didStart only when
 * appStart is true, then nodeShown, onFocus and didEnterForeground.
 */
package de.syreren.views

import de.syreren.events.AFEventManager

suspend fun AFView.fireUpdateEvents(appStart: Boolean) {
    if (appStart) {
        AFEventManager.fireEvent("didStart", mActivity, mActivity, null, node.events, null)
    }
    AFEventManager.fireEvent("nodeShown", mActivity, mActivity, null, node.events, null)
    AFEventManager.fireEvent("onFocus", mActivity, mActivity, null, node.events, null)
    AFEventManager.fireEvent("didEnterForeground", mActivity, mActivity, null, node.events, null)
}
