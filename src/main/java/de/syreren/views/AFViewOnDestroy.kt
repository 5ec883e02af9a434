/*
 * Fires viewDisappearedBackward for the activity and passes the node's events, or null when no
 * node is given.
 */
package de.syreren.views

import de.syreren.AFNode
import de.syreren.events.AFEventManager

internal suspend fun AFView.onDestroy(node: AFNode?) {
    AFEventManager.fireEvent(
        "viewDisappearedBackward",
        mActivity,
        mActivity,
        null,
        node?.events,
        null
    )
}
