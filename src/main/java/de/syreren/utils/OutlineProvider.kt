package de.syreren.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Outline of a view's whole bounds, so that an elevated view (the navbar) casts its shadow.
 */
class OutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // Reads the view's current width and height each time the outline is computed, so the
        // shadow follows size changes.
        outline.setRect(0, 0, view.width, view.height)
    }
}
