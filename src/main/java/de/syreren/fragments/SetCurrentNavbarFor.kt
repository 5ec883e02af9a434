/*
 * Makes the view the current navbar unless it is a tab and a navbar is already set.
 */
package de.syreren.fragments

import de.syreren.MosView

internal suspend fun MosFragment.setCurrentNavbarFor(mosView: MosView) {
    if (mosView.type != MosView.Type.Tab || viewModel.currentNavbar.value == null) {
        viewModel.setCurrentNavbar(mosView)
    }
}
