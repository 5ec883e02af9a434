/*
 * Fires the resignActive event and then the viewDisappeared event from the view node's events, in
 * that order.
 */
package de.syreren.views

import de.syreren.events.AFEventManager

suspend fun AFView.onPauseEvents() {
    AFEventManager.fireEvent("resignActive", mActivity, mActivity, null, node.events, null)
    AFEventManager.fireEvent("viewDisappeared", mActivity, mActivity, null, node.events, null)
}
