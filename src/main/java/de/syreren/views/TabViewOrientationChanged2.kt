/*
 * Reapplies the tab view's style for a new orientation: background colour and image, tab bar
 * height, pager colour and tab bar setup, then a fresh layout.
 */
package de.syreren.views

import android.view.View
import android.widget.ImageView
import de.syreren.Mos
import de.syreren.R
import de.syreren.utils.ImageHelper
import de.syreren.utils.StyleHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import kotlin.math.roundToInt

suspend fun TabView.orientationChanged(isLandscape:Boolean){

    setBackgroundColor(SystemHelper.parseColor(style.getContentBackgroundColor(isLandscape), "#FFFFFF"))

    // The image is chosen by the application's own landscape flag, not the isLandscape argument.
    val backgroundImage:String? = style.getContentBackgroundImage((mActivity.getApplication() as Mos).isLandscape())
    // Without a systemHelper the function stops here, so only the background colour has been
    // updated.
    val systemHelper = mActivity.systemHelper ?: return
    if(backgroundImage != null){
        // A null or empty image name leaves the image view's visibility unchanged.
        if(backgroundImage!!.length > 0){
            val bg = findViewById<ImageView>(R.id.backgroundImage)
            bg.setVisibility(View.VISIBLE)
            ImageHelper.setImage(bg, backgroundImage!!, mActivity, systemHelper, null, null, true)
        }
    }

    val tabHeight = StyleHelper.getContentTabbarHeight(mActivity, style, isLandscape)
    // Falls back to 70dp when the style gives no height; the size is rounded to whole pixels.
    tabbarheight = UnitSize(tabHeight ?: "70dp", systemHelper).getSize(1).roundToInt()

    if (viewPager != null) {
        viewPager!!.setBackgroundColor(SystemHelper.parseColor(style.getContentBackgroundColor(isLandscape), "#000000"))
    }

    if (activeTabbar != null) {
        activeTabbar!!.setup(mActivity, style, tabbarheight)
    }

    // Runs last so the layout uses the new tabbarheight.
    setupLayout()
}
