/*
 * Destroys the given root view after switching to the main dispatcher.
 */
package de.syreren

import de.syreren.views.AFView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun onDestroyMain(rootView: AFView) {

    withContext(Dispatchers.Main) {

        onDestroyRootView(rootView)
    }
}
