/*
 * NavbarItem builds one navigation-bar tile from a node's preview. It inflates navbar_item,
 * colours the icon text from the style's preview foreground colour and sizes the tile as a square
 * from the preview font size. It then fills the tile with an image, a FontAwesome glyph or a plain
 * label, chosen by previewType. An image loads in the activity's coroutine scope, and the tile is
 * widened to the bitmap's aspect ratio once it arrives. load and dataUpdated are empty, so the
 * tile does not change after construction.
 */
package de.syreren.views

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import de.syreren.AFNode
import de.syreren.AFStyle
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.enums.PreviewType
import de.syreren.utils.FontAwesomeHelper
import de.syreren.utils.ImageHelper
import de.syreren.utils.StyleHelper
import de.syreren.utils.SystemHelper
import kotlinx.coroutines.launch

class NavbarItem : AFView {
    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, set: AttributeSet) : super(ctx, set)
    constructor(ctx: Context, set: AttributeSet, defStyle: Int) : super(ctx, set, defStyle)
    /**
     * Only this constructor inflates content and sets container; the other three only call super.
     */
    constructor(ctx: NodeActivity, node: AFNode?, parentNode: AFNode?, style: AFStyle?, data: JSON) : super(ctx) {
        this.mData = data

        node?.let {
            this.node = it
        }
        this.parentNode = parentNode

        // A null node or a missing testId leaves contentDescription unset.
        val testId = node?.extras?.testId
        if (testId != null) {
            this.contentDescription = testId
        }

        var landscape = (ctx.application as Mos).isLandscape()
        var inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.navbar_item, this, true)
        this.container = findViewById(R.id.root)
        var icon: TextView = findViewById(R.id.icon)
        var image: ImageView = findViewById(R.id.image)

        // Falls back to opaque white when the style or its preview colour is absent.
        val fg = SystemHelper.parseColor(style?.getPreviewForegroundColor(landscape), "#FFFFFFFF")
        icon.setTextColor(fg)

        // Defaults to 32.0 when the style gives no preview size; the same scaled px value becomes
        // both height and width.
        var fs = StyleHelper.getPreviewFontSize(ctx, style, landscape) ?: 32.0
        var sh = mActivity.systemHelper
        if (sh != null) {
            // square tile sized from the preview font size
            this.container?.layoutParams?.height = sh.toScaledPx(fs).toInt()
            this.container?.layoutParams?.width = this.container?.layoutParams?.height!!
        }

        if (node?.previewType == PreviewType.image) {
            var url = node?.preview
            if (url != null) {
                if (sh != null) {

                    ctx.coroutineScope.launch {
                        val drawable = ImageHelper.loadImage(
                            url,
                            mActivity,
                            sh,
                            null,
                            null,
                            true
                        )
                        // Non-bitmap drawables keep factor 1.0, so the tile stays square; a
                        // 200x100 bitmap gives 2.0, making the tile twice as wide as it is tall.
                        var factor = 1.0;
                        if (drawable is BitmapDrawable){
                            var bm = drawable.bitmap
                            factor = bm.width.toDouble() / bm.height.toDouble()
                        }
                        image.setImageDrawable(drawable)
                        // widen the tile to the image's aspect ratio
                        this@NavbarItem.container?.layoutParams?.width = ((this@NavbarItem.container?.layoutParams?.height ?: 0) * factor).toInt()


                    }
                }
            }
        } else if (node?.previewType == PreviewType.fontAwesomeLabel) {
            var backendService = (ctx.applicationContext as Mos).backendService
            backendService?.typefaceManager?.setTypeface(icon, "FontAwesome")
            // Disabling ellipsizing keeps a glyph from being cut to an ellipsis.
            icon.ellipsize = null

            icon.setText(FontAwesomeHelper.getIcon(node?.preview))
            if (sh != null) {
                sh.setFontSize(icon, fs)
            }
        }
        else if ((node?.previewType ?: null) == PreviewType.label) {
            icon.setText(node?.preview)
            if (sh != null) {
                sh.setFontSize(icon, fs)
            }
        }
    }

    override fun load() {

    }

    override suspend fun dataUpdated() {

    }

    /**
     * Holds R.id.root; the image coroutine resizes it after loading.
     */
    private var container: FrameLayout? = null
}
