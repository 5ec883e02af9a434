package de.syreren.views

import android.view.View
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView

/**
 * One shown view of the app (a layered or a tabbed one) as the activity and its fragment see it:
 * its Android view, its root layer and the insets it has to keep free.
 */
interface IMosViewInstance {
    /**
     * Can be null when the view has no root layer.
     */
    val layoutRoot: LayerView?

    fun getView(): View

    suspend fun waitForReady()

    fun setNavbarHeight(navbarHeight: Int)

    fun setInsetTop(insetTop: Int)

    fun setInsetBottom(insetBottom: Int)

    fun setKeyboardHeight(keyboardHeight: Int)

    /**
     * Tells whether onBackPressed has something to go back to inside this view.
     */
    fun canGoBack(): Boolean

    fun onBackPressed()

    suspend fun onResume()

    suspend fun onPause()

    fun setPopUp(container: ContainerView)
}
