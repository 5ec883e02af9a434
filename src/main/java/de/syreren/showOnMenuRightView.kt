/*
 * Creates the right menu view on the first call, and later calls keep the existing instance.
 */
package de.syreren

import de.syreren.views.MenuView

fun MosActivity.showOnMenuRightView() {
    if (menuRight == null) {
        menuRight = MenuView(this, false)
    }
}
