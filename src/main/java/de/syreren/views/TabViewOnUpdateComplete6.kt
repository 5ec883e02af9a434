package de.syreren.views

import de.syreren.events.AFEventManager

/**
 * didStart fires only on first start; the other three events fire on every call, in this order.
 */
internal suspend fun TabView.onUpdateComplete(isDidStart: Boolean){

    if (isDidStart) {
        AFEventManager.fireEvent("didStart", mActivity, mActivity, null, node.events, null)
    }
    AFEventManager.fireEvent("nodeShown", mActivity, mActivity, null, node.events, null)
    AFEventManager.fireEvent("onFocus", mActivity, mActivity, null, node.events, null)
    AFEventManager.fireEvent("didEnterForeground", mActivity, mActivity, null, node.events, null)
}
