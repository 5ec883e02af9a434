package de.syreren.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The layout that wraps a map in a node's view; AFView applies the content margins to it when the
 * view has no pager.
 */
class MapWrapperLayout : FrameLayout {
    constructor(ctx: Context) : super(ctx)
    /**
     * Inflating from XML uses this constructor with the attribute set.
     */
    constructor(ctx: Context, set: AttributeSet) : super(ctx, set)
}
