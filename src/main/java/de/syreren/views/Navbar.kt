/*
 * A Toolbar that fills itself with navigation content for a screen, in two forms. For a MosView, a
 * ContainerView built from the view's navbar layout becomes its only child. For a NodeActivity, a
 * NavbarContainer of node items does. Each setup first works out the height (default 80dp, 0 when
 * disabled) and the status bar colour, then on the main thread swaps the child, binds the
 * background colour, writes the height into RelativeLayout params and toggles visibility.
 * navbarDisabled, navbarHeight, the reused containerView and the last observed colour LiveData
 * carry over between setups. setImage relies on the activity stored by setup and on
 * navbarImageView and navbarText, which nothing here assigns.
 */
package de.syreren.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import de.syreren.AFNode
import de.syreren.AFStyle
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.utils.ImageHelper
import de.syreren.utils.OutlineProvider
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class Navbar : Toolbar {

    /**
     * Created on the first setup that has a navbar layout and reused afterwards; later setups
     * update it in place and reset its state instead of rebuilding it.
     */
    var containerView: ContainerView? = null
        private set
    /**
     * Kept so the next install can remove its observers before observing the new colour; without
     * that, colours of earlier screens would keep repainting the background.
     */
    var lastNavbarBackgroundColorLiveData: LiveData<Int>? = null
    var navbarImageView: ImageView?= null
    var navbarText: TextView?= null
    var navbarDisabled: Boolean = false
        private set
    /**
     * -1 until the first setup, then the height in pixels, or 0 when disabled.
     */
    internal var navbarHeight: Int = -1
    private var navbarLayout: String? = null
    /**
     * Activity from the last setup, used only by setImage and cleared by onDestroy.
     */
    private var mActivity: MosActivity? = null

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, set: AttributeSet) : super(ctx, set)
    constructor(ctx: Context, set: AttributeSet, i: Int) : super(ctx, set, i)

    suspend fun setup(ctx: MosActivity?, mosView: MosView, statusBarBackground: View) {

        if (ctx == null) {
            return
        }

        // Elevation is only applied when the view sets one, so an earlier elevation otherwise
        // stays in place.
        mosView.navbarElevation?.let {
            withContext(Dispatchers.Main) {
                outlineProvider = OutlineProvider()
                elevation = SystemHelper.dpToPx(ctx, it)
            }
        }

        var containerViewExists = false

        navbarLayout = mosView.navbarLayout
        navbarLayout?.let {
            // This return leaves setup itself, not just the let block, so height, status bar
            // colour and container all stay unchanged.
            val app = ctx.application as? Mos ?: return
            val backendService = app.backendService ?: return
            val layerContext = LayerContext(ctx, ctx, backendService, mosView, mosView.content ?: JSON(),
                ctx.getFormData(null), "navbar"
            )
            // A null navbarLayout skips this whole block, so an existing container from an earlier
            // screen is kept and shown again below.
            if (containerView == null) {
                containerView = ContainerView(layerContext, it, false)
            } else {
                containerView?.let { containerView ->
                    containerView.update(layerContext, it)
                    containerView.resetState()
                    // Only the update path sets this; it selects the height-only branch further
                    // down.
                    containerViewExists = true
                }
            }
        }

        mActivity = ctx
        // Falls back to "80dp" when the view gives no height; the size is rounded to whole pixels
        // below.
        val navBarHeight = UnitSize(mosView.navbarHeight ?: "80dp", mActivity?.systemHelper)
        // A null flag keeps the previous value, so a hide() or an earlier disable carries over to
        // views that do not set it.
        navbarDisabled = mosView.navbarDisabled ?: navbarDisabled
        this.navbarHeight = if (navbarDisabled) 0 else navBarHeight.getSize(1).roundToInt()

        setStatusbarColor(ctx, statusBarBackground, mosView)

        containerView?.let {

            // New or not yet attached content is installed here; an existing one only gets its height synced
            if (!containerViewExists || getChildAt(0) == null) {

                withContext(Dispatchers.Main) {

                    // The container's views are built on the main thread because they are added to
                    // this toolbar right after.
                    val innerViews = it.getViewSync()
                    val liveData = lastNavbarBackgroundColorLiveData
                    liveData?.removeObservers(ctx)
                    val currentNavbarBackgroundColorLiveData =
                        SystemHelper.parseColorLiveData(ctx, mosView.navbarBackgroundColor, -1)

                    // The observer is bound to the activity's lifecycle; -1 is the fallback passed
                    // to the colour parser.
                    currentNavbarBackgroundColorLiveData.observe(ctx) { color ->
                        setBackgroundColor(color)
                    }

                    lastNavbarBackgroundColorLiveData = currentNavbarBackgroundColorLiveData

                    innerViews.isFocusableInTouchMode = true
                    setPadding(0, 0, 0, 0)

                    if (!navbarDisabled) {
                        // Clearing first keeps the container as the only child, which later setups
                        // test through getChildAt(0).
                        removeAllViews()
                        addView(innerViews, Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        visibility = VISIBLE
                        // Params that are not RelativeLayout.LayoutParams end the block here,
                        // which also skips the requestLayout below.
                        val relativeLayoutParams = layoutParams as? RelativeLayout.LayoutParams  ?: return@withContext
                        relativeLayoutParams.height = navbarHeight
                        layoutParams = relativeLayoutParams

                    } else {
                        // When disabled the content is never added, so getChildAt(0) can stay null
                        // and the next setup takes this install branch again.
                        visibility = GONE
                    }

                    requestLayout()
                }
                // Returns so the visibility block at the end does not run a second time.
                return

            } else if (layoutParams == null || layoutParams.height != navbarHeight)  {
                withContext(Dispatchers.Main) {
                    // As in the install branch, params that are null or not
                    // RelativeLayout.LayoutParams leave the height untouched.
                    val relativeLayoutParams = layoutParams as? RelativeLayout.LayoutParams ?: return@withContext
                    relativeLayoutParams.height = navbarHeight
                    layoutParams = relativeLayoutParams
                }
            }

            // Reached only for an existing, attached container; it just syncs visibility with the
            // flag.
            withContext(Dispatchers.Main) {
                visibility = if (!navbarDisabled) VISIBLE else GONE
            }
        }
    }

    /**
     * Priority: explicit status bar colour, then the navbar colour (passed with true), then the
     * app's navbarColor string altered, then the notificationColor resource altered.
     */
    suspend fun setStatusbarColor(ctx: MosActivity?, view: View, mosView: MosView?) {

        if (ctx == null) {
            return
        }

        val statusbarBackgroundColor = mosView?.statusbarBackgroundColor
        val navbarBackgroundColor = mosView?.navbarBackgroundColor
        if (!statusbarBackgroundColor.isNullOrEmpty()) {
            SystemHelper.setStatusBarColor(ctx, view, statusbarBackgroundColor)
        } else if (!navbarBackgroundColor.isNullOrEmpty()) {
            SystemHelper.setStatusBarColor(ctx, view, navbarBackgroundColor, true)
        } else {
            val navbarColor = ctx.getString(R.string.navbarColor)
            val colorValue = SystemHelper.parseColor(ctx, navbarColor, "#00000000")
            // A parsed value of 0 (the transparent fallback) counts as no colour and falls through
            // to notificationColor.
            if (colorValue != 0) {
                SystemHelper.setStatusBarColor(ctx, view, SystemHelper.alterColor(colorValue))
            } else {
                // Missing resources give 0.
                val notificationColor = ctx.resources?.getColor(R.color.notificationColor) ?: 0
                SystemHelper.setStatusBarColor(ctx, view, SystemHelper.alterColor(notificationColor))
            }
        }
    }

    /**
     * The node-based form (NodeActivity and its AFViews): the bar shows the node's child nodes as
     * navbar items through a NavbarContainer; their clicks open nodes relative to titleView when
     * one is given (the current view of a tab), else to view. The disabled flag and the colours
     * come from the style's content block; the height is the default of setup above.
     */
    suspend fun setup(ctx: NodeActivity, node: AFNode, style: AFStyle, data: JSON, view: AFView, titleView: LayeredView? = null) {
        // Selects the landscape or portrait variant of each style value read below.
        val landscape = (ctx.application as Mos).isLandscape()
        navbarDisabled = style.getContentNavbarDisabled(landscape) ?: navbarDisabled
        this.navbarHeight = if (navbarDisabled) 0 else UnitSize("80dp", ctx.systemHelper).getSize(1).roundToInt()
        setStatusbarColor(ctx, style)
        // An existing NavbarContainer child is reused; anything else is removed and replaced by a
        // new one.
        val items = withContext(Dispatchers.Main) {
            getChildAt(0) as? NavbarContainer ?: NavbarContainer(ctx).also {
                removeAllViews()
                addView(it, Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        items.setup(ctx, node, style, data, titleView ?: view)
        withContext(Dispatchers.Main) {
            // A missing or unparsable colour falls back to transparent.
            setBackgroundColor(SystemHelper.parseColor(ctx, style.getString("content", "navbarBackgroundColor", landscape), "#00000000"))
            (layoutParams as? RelativeLayout.LayoutParams)?.let {
                it.height = navbarHeight
                layoutParams = it
            }
            visibility = if (navbarDisabled) GONE else VISIBLE
        }
    }

    /**
     * The node-based form: the same order as above (status bar colour, navbar colour, app
     * resources), applied to the window, as NodeActivity has no status bar backdrop view.
     */
    suspend fun setStatusbarColor(ctx: NodeActivity, style: AFStyle) {
        val landscape = (ctx.application as Mos).isLandscape()
        val statusbarBackgroundColor = style.getString("content", "statusbarBackgroundColor", landscape)
        val navbarBackgroundColor = style.getString("content", "navbarBackgroundColor", landscape)
        // Unlike the navbar colour, an explicit status bar colour is used as parsed, without
        // alterColor.
        val color = if (!statusbarBackgroundColor.isNullOrEmpty()) {
            SystemHelper.parseColor(ctx, statusbarBackgroundColor, "#00000000")
        } else if (!navbarBackgroundColor.isNullOrEmpty()) {
            SystemHelper.alterColor(SystemHelper.parseColor(ctx, navbarBackgroundColor, "#00000000"))
        } else {
            val colorValue = SystemHelper.parseColor(ctx, ctx.getString(R.string.navbarColor), "#00000000")
            SystemHelper.alterColor(if (colorValue != 0) colorValue else ctx.resources.getColor(R.color.notificationColor))
        }
        withContext(Dispatchers.Main) {
            ctx.window.statusBarColor = color
        }
    }

    /**
     * The node-based form: a refresh clears the navbar items; the setup after the update builds
     * them again.
     */
    suspend fun startRefresh() {
        (getChildAt(0) as? NavbarContainer)?.onUpdateBegin(true)
    }

    /**
     * If setup has not run and the bar is not disabled, this still returns -1.
     */
    fun getNavbarHeight(): Int {
        return if (navbarDisabled) 0 else navbarHeight
    }

    /**
     * Only clears the flag; the view is shown again by the next setup.
     */
    fun show() {
        navbarDisabled = false
    }

    /**
     * Only sets the flag; getNavbarHeight reports 0 from now on, and the next setup hides the view.
     */
    fun hide() {
        navbarDisabled = true
    }

    /**
     * Only drops these references; after this setImage does nothing until another setup stores an
     * activity.
     */
    fun onDestroy() {

        mActivity = null
        navbarImageView = null
        navbarText = null
    }

    /**
     * A non-empty image shows the image view and hides the text; null or empty clears the image
     * and shows the text instead.
     */
    suspend fun setImage(image: String?) {
        val ctx = mActivity ?: return
        val imageView = navbarImageView ?: return

        if (!image.isNullOrEmpty()) {
            // Without a system helper it returns and leaves both views unchanged.
            val systemHelper = ctx.systemHelper ?: return
            withContext(Dispatchers.Main) {
                ImageHelper.setImage(imageView, image, ctx, systemHelper, null, null)
                navbarText?.visibility = GONE
                navbarImageView?.visibility = VISIBLE
            }
        } else {
            withContext(Dispatchers.Main) {
                // Resource id 0 clears the drawable.
                navbarImageView?.setImageResource(0)
                navbarText?.visibility = VISIBLE
                navbarImageView?.visibility = GONE
            }
        }
    }
}
