/*
 * Returns a callback that launches updateNode(false, false) in the activity's coroutine scope.
 */
package de.syreren.views

import kotlinx.coroutines.launch

internal fun AFView.updateNodeLauncher(): () -> Unit = { mActivity.coroutineScope.launch {updateNode(false, false)} }
