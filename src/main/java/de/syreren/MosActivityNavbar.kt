/*
 * Resizes the navbar on the main thread and publishes the new height through the activity's view
 * model.
 */
package de.syreren

import android.widget.RelativeLayout

import de.syreren.views.Navbar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MosActivity.updateNavbar(navbarHeight: Int, navbar: Navbar) {
    withContext (Dispatchers.Main) {
        viewModel.setNavbarHeight(navbarHeight)
        // The cast requires the navbar's parent to be a RelativeLayout; assigning the params back
        // makes the view request a new layout.
        val layoutParams = navbar.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = navbarHeight
        navbar.layoutParams = layoutParams
    }
}
