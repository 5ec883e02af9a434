/*
 * Runs the app-start and completeness checks on the root view, then updates its node. The update
 * is launched at once when a backend service exists; otherwise it is stored in
 * serviceConnectedThread.
 */
package de.syreren

import kotlinx.coroutines.launch

suspend inline fun Any.onCreateMos(mos: Mos, activity: NodeActivity) {
    if (mos.isAppStart())
        activity.rootView?.appStart()

    activity.rootView?.checkForComplete()

    val thread: suspend () -> Unit = {
        activity.serviceConnectedThread = null
        activity.rootView?.updateNode()
    }

    if (mos.getBackendService(null) != null)
        activity.coroutineScope.launch { thread() }
    else
        activity.serviceConnectedThread = thread
}
