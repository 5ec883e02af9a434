/*
 * Creates the left menu view on the first call, and later calls keep the existing instance.
 */
package de.syreren

import de.syreren.views.MenuView

fun MosActivity.showOnMenuLeftView() {
    if (menuLeft == null) {
        menuLeft = MenuView(this, true)
    }
}
