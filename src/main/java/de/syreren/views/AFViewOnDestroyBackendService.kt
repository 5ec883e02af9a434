/*
 * Callable callback that runs the view's onDestroy by launching it on the activity's coroutine
 * scope.
 */
package de.syreren.views

import kotlinx.coroutines.launch

class AFViewOnDestroyBackendService(
    private val view: AFView
) : () -> Unit {

    override fun invoke() {
        launchOnDestroy()
    }

    private fun launchOnDestroy() {
        view.mActivity.coroutineScope.launch {
            view.onDestroy()
        }
    }
}
