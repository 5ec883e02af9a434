package de.syreren.views.layer.smartList

import de.syreren.layers.Action

// image is for images in active cell
data class ActiveCellAction(
    var image: String? = null,
    var actions: List<Action>? = null,
    var isHasActive: Boolean = false
)
