/*
 * Fires a layoutShown event with mActivity in both activity slots and node.events.
 */
package de.syreren.views

import de.syreren.events.AFEventManager

private suspend fun LayeredView.notifyLayoutShown() {
    AFEventManager.fireEvent("layoutShown", mActivity, mActivity, null, node.events, null)
}
