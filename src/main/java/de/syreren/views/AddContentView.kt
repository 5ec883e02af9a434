/*
 * Empties the given container and puts one view in it, stretched to fill both ways, after
 * recording it in layeredViewView.
 */
package de.syreren.views

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

private suspend fun LayeredView.addContentView(contentView: ViewGroup, view: View) {
    contentView.removeAllViews()
    val p = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    layeredViewView = view
    contentView.addView(view, p)
}
