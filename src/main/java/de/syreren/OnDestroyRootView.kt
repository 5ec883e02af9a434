/*
 * Calls the root view's onDestroy on whatever dispatcher the caller uses.
 */
package de.syreren

import de.syreren.views.AFView

suspend fun onDestroyRootView(rootView: AFView) { rootView.onDestroy() }
