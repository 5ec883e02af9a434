/*
 * Installs a newly created view instance in the fragment. It pushes the view model's insets and
 * sizes to the instance, attaches it to the frame, and then runs resume work, one-time screen
 * tracking and the background update.
 */
package de.syreren.fragments

import android.view.ViewGroup
import de.syreren.Mos
import de.syreren.MosView
import de.syreren.views.IMosViewInstance

internal suspend fun MosFragment.updateViewInstance(view: IMosViewInstance, mosView: MosView) {
    mosViewInstance = view
    // LiveData values that have not been set yet fall back to 0.
    mosViewInstance?.setInsetTop(viewModel.insetTop.value ?: 0)
    // Views in a menu get the bottom inset without the tab bar and skip navbar, keyboard and event
    // setup.
    if (inMenu) {
        mosViewInstance?.setInsetBottom(viewModel.insetBottomWithoutTab.value ?: 0)
    }
    else {
        mosViewInstance?.setNavbarHeight(viewModel.navbarHeight.value ?: 0)
        mosViewInstance?.setInsetBottom(viewModel.insetBottom.value ?: 0)
        mosViewInstance?.setKeyboardHeight(viewModel.keyboardHeight.value ?: 0)
        if (resumed) {
            updateNavbar(mosView)
            updateEvents(mosView)
        }
    }

    // If frame or its target is null, the view is not attached and the postponed enter transition
    // is not started.
    frame?.get()?.let {
        (it as? ViewGroup)?.addView(view.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        startPostponedEnterTransition()
    }

    viewModel.updateGoBack()
    currentMosView = mosView
    if (needsResume) {
        fireResumeEvents()
    }
    if (resumed) {
        mosViewInstance?.onResume()
    }
    // The tracked flag limits the screen-view report to once. It is set even when there is no
    // tracking key.
    if (!tracked) {
        tracked = true
        if (currentMosView?.trackingKey != null) {
            (activity?.applicationContext as? Mos)?.trackScreenView(currentMosView)
        }
    }
    updateBackgroundColor()
}
