/*
 * Builds a menu row from an inflated layout, showing a node's title and colouring its background,
 * title and both arrow icons from an optional style. Each colour is looked up for the orientation
 * reported by the application and passed to SystemHelper.parseColor along with a white or black
 * default. Only the NodeActivity constructor fills the row; the three platform constructors
 * inflate nothing.
 */
package de.syreren.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import de.syreren.AFNode
import de.syreren.AFStyle
import de.syreren.Mos
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.utils.SystemHelper

class MenuItem : AFView {
    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, set: AttributeSet) : super(ctx, set)
    constructor(ctx: Context, set: AttributeSet, i: Int) : super(ctx, set, i)

    constructor(ctx: NodeActivity, node: AFNode, style: AFStyle?) : super(ctx) {
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true the layout's views become children of this row, so the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.item_menu_item, this, true)

        // Throws ClassCastException if the application object is not a Mos.
        val isLandscape = (ctx.application as Mos).isLandscape()

        this.findViewById<RelativeLayout>(R.id.menuItemContainer).apply {
            setBackgroundColor(
                SystemHelper.parseColor(
                    style?.getPreviewBackgroundColor(isLandscape),
                    "#ffffff"
                )
            )
        }

        this.findViewById<TextView>(R.id.textView).apply {
            text = node.title
            setTextColor(
                SystemHelper.parseColor(
                    style?.getPreviewTitleForegroundColor(isLandscape),
                    "#000000"
                )
            )
        }

        // Both arrows share one looked-up colour, so they are always tinted alike.
        val foregroundColor = style?.getPreviewForegroundColor(isLandscape)
        this.findViewById<ImageView>(R.id.leftArrow).setColorFilter(SystemHelper.parseColor(foregroundColor, "#000000"))
        this.findViewById<ImageView>(R.id.rightArrow).setColorFilter(SystemHelper.parseColor(foregroundColor, "#000000"))
    }

    /**
     * Empty because the row's content is set only once, in the constructor.
     */
    override suspend fun dataUpdated() {}
}
