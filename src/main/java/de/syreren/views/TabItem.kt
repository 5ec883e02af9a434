/*
 * A tab view that, when built from a BaseActivity and a MosView, inflates item_tab and shows
 * either a pair of background images or a pair of indicator views, switching between them in
 * setActive. The other constructors inflate nothing and leave every view field null, so
 * setHighlightColor and setActive then change nothing. init chooses the mode once: useImage
 * becomes true only when imageActiveView exists and the view's tabbarBackgroundImageActive string
 * is non-empty. The activity is held weakly, and load needs both it and its systemHelper before it
 * marks the tab loaded.
 */
package de.syreren.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import de.syreren.BaseActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.utils.EnumConverter
import de.syreren.utils.ImageHelper
import de.syreren.utils.SystemHelper
import java.lang.ref.WeakReference

class TabItem : FrameLayout {
    private var mosView: MosView? = null
    private var isActive = false
    private var mTabIndicatorActive: View? = null
    private var mTabIndicatorInactive: View? = null
    private var imageActiveView: ImageView? = null
    private var imageInactiveView: ImageView? = null
    private var useImage: Boolean = false
    private var bgImage: ImageView? = null
    private var isLoaded: Boolean = false
    private var backgroundImage: String? = null
    /**
     * Weak so that the tab does not keep the activity alive; load returns early once the activity
     * has been collected.
     */
    private var activity: WeakReference<BaseActivity>? = null

    constructor(ctx: Context) : super(ctx) {}

    constructor(ctx: Context, attrSet: AttributeSet) : super(ctx, attrSet) {}

    constructor(ctx: Context, attrSet: AttributeSet, i: Int) : super(ctx, attrSet, i) {}

    internal constructor(ctx: BaseActivity, mosView: MosView) : super(ctx) {
        this.mosView = mosView
        activity = WeakReference(ctx)
        init(ctx)
    }

    private fun init(activity: BaseActivity) {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is attached to this view, so the findViewById calls below search its
        // children.
        inflater.inflate(R.layout.item_tab, this, true)

        //fill views
        imageActiveView = findViewById(R.id.backgroundImageActive) as ImageView?
        imageInactiveView = findViewById(R.id.backgroundImageInactive) as ImageView?
        mTabIndicatorInactive = findViewById(R.id.tabIndicatorInactive)
        mTabIndicatorActive = findViewById(R.id.tabIndicatorActive)
        val background = mosView?.tabbarBackgroundImageActive
        val backgroundActive = mosView?.tabbarBackgroundImageInactive
        val backgroundActiveScaleType = mosView?.tabbarBackgroundImageActiveScaleType
        val backgroundInactiveScaleType = mosView?.tabbarBackgroundImageInactiveScaleType
        // Without a systemHelper, init stops here, before contentDescription and the images are
        // set. useImage then stays false, so setActive drives the indicators.
        val systemHelper = activity.systemHelper ?: return
        this.contentDescription = mosView?.name
        if (imageActiveView != null && !background.isNullOrEmpty()) {
            useImage = true
            // In image mode both indicators stay GONE for good, because setActive then toggles
            // only the image views.
            mTabIndicatorInactive?.visibility = View.GONE
            mTabIndicatorActive?.visibility = View.GONE
            imageActiveView?.scaleType = EnumConverter.getImageScaleType(backgroundActiveScaleType)
            ImageHelper.setImage(imageActiveView!!, background, activity, systemHelper, null, null, true)
        }
        if (imageInactiveView != null && !backgroundActive.isNullOrEmpty()) {
            imageInactiveView?.scaleType = EnumConverter.getImageScaleType(backgroundInactiveScaleType)
            ImageHelper.setImage(imageInactiveView!!, backgroundActive, activity, systemHelper, null, null, true)
        }
    }

    fun load() {
        if (activity==null) return
        val activity=activity?.get() ?: return
        if (isLoaded) return
        val systemHelper = activity.systemHelper ?: return
        // Set only after the activity and systemHelper checks pass, so a call that fails them
        // leaves the tab loadable by a later call. Once set, the isLoaded check above makes every
        // later call return at once.
        isLoaded = true
        val image=bgImage
        val string=backgroundImage
        if (image!=null && string != null) {
            image.visibility = View.VISIBLE
            ImageHelper.setImage(image, string, activity, systemHelper, null, null, true)
        }
        isLoaded = true
    }

    /**
     * Colours the indicator shown while the tab is active; without a colour the layout's one stays.
     */
    fun setHighlightColor(color: String?) {
        color ?: return
        mTabIndicatorActive?.setBackgroundColor(SystemHelper.parseColor(color, "#00000000"))
    }

    fun setActive(active: Boolean) {
        this.isActive = active
        if (useImage) {
            // INVISIBLE rather than GONE keeps each view's space in the layout. For example,
            // setActive(false) leaves only imageInactiveView visible.
            imageActiveView?.visibility = if (active) View.VISIBLE else View.INVISIBLE
            imageInactiveView?.visibility = if (active) View.INVISIBLE else View.VISIBLE
        } else {
            mTabIndicatorActive?.visibility = if (active) View.VISIBLE else View.INVISIBLE
            mTabIndicatorInactive?.visibility = if (active) View.INVISIBLE else View.VISIBLE
        }
    }
}
