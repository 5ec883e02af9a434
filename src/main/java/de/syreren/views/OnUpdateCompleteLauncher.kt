/*
 * Returns a callback that launches onUpdateComplete for the node and type in the activity's scope.
 */
package de.syreren.views

import de.syreren.AFNode
import de.syreren.enums.ActionType
import kotlinx.coroutines.launch

internal fun AFView.onUpdateCompleteLauncher(node: AFNode, type: ActionType): () -> Unit = { mActivity.coroutineScope.launch {onUpdateComplete(node, type)} }
