/*
 * Calls the root view's onPause on whatever dispatcher the caller uses.
 */
package de.syreren

import de.syreren.views.AFView

suspend fun onPauseRootView(rootView: AFView) { rootView.onPause() }
