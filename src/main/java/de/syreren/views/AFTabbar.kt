/*
 * Tab bar with two modes. Either it renders a layout string from a MosView through a
 * ContainerView, or it holds a row of equally weighted tab views in a LinearLayout that is created
 * on first use. The MosActivity setup must run first: it stores the activity and MosView that
 * loadLayout and addTab read. Layout rendering runs in the activity's coroutine scope and attaches
 * views on the main dispatcher, and setActiveTab only switches TabItem entries.
 */
package de.syreren.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.lifecycle.LiveData

import de.syreren.AFNode
import de.syreren.AFStyle
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.NodeActivity
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AFTabbar : FrameLayout {

    /// Tabbar Layout Stringified Layout
    private var tabBarLayout: String? = null
    
    /// Linear layout of tabs
    private var linearLayout: LinearLayout? = null
    
    /// Array of tabs
    private var mTabs: List<View> = emptyList()
    
    /// Global reference to context
    private var mActivity: MosActivity? = null
    
    /**
     * Kept so that a repeated setup can remove the previous observer first; otherwise two colour
     * sources would both set the background.
     */
    private var lastColorLiveData: LiveData<Int>? = null

    /// Container View for Layout rendering
    var containerView: ContainerView? = null
        /**
         * Assigned only in loadLayout, after the container's init job has finished.
         */
        private set
    
    /// MosView object used to render the tabbar
    private var mosView: MosView? = null
    
    /// Setup tabbar
    suspend fun setup(ctx: MosActivity, mosView: MosView, tabbarHeight: Int) {
        this.mActivity = ctx
        this.mosView = mosView

        // The view must already have layout params, or setting the height fails.
        val params = layoutParams
        params.height = tabbarHeight
        lastColorLiveData?.removeObservers(ctx)

        lastColorLiveData = SystemHelper.parseColorLiveData(ctx, mosView.tabbarBackgroundColor, 0);
        lastColorLiveData?.observe(ctx) {
            this.setBackgroundColor(it)
        }
        // Assigning the params back applies the new height; changing the field alone does not.
        layoutParams = params
        
        tabBarLayout = mosView.layout
        
        // Returns at once when mosView.layout is null, leaving the bar to be filled through
        // addTab.
        loadLayout()
    }
    
    /// Setup the tabbar of the node-based TabView: its height and the tabbar colour of the style's
    /// content block
    suspend fun setup(ctx: NodeActivity, style: AFStyle, tabbarHeight: Int) {
        val landscape = (ctx.application as Mos).isLandscape()
        withContext(Dispatchers.Main) {
            val params = layoutParams
            params.height = tabbarHeight
            layoutParams = params
            // Falls back to fully transparent when the style has no tabbar colour for the current
            // orientation.
            setBackgroundColor(SystemHelper.parseColor(ctx, style.getString("content", "tabbarBackgroundColor", landscape), "#00000000"))
        }
    }

    /// Render UI of tabbar to UI tree
    private suspend fun loadLayout() {
        val stringifiedLayout = tabBarLayout ?: return
        
        // Renders nothing unless the view's context is a MosActivity whose application context is
        // Mos.
        val activity = this.context as? MosActivity ?: return
        val mos = activity.applicationContext as? Mos ?: return
        withContext(activity.coroutineScope.coroutineContext) {
            // An empty string when there is no MosView or no content.
            val content = mosView?.content?.toJSONString() ?: ""

            val data = JSON(
                    ReplaceHelper.replaceInString(
                            activity,
                            content,
                            needed = true,
                            inJSON = false,
                    )
            )

            // With no MosView an empty one is used, so the layer context is always built.
            val layerContext = LayerContext(
                    activity,
                    activity,
                    mos.backendService,
                    mosView ?: MosView(),
                    data,
                    activity.getFormData(null),
                    "tabBar"
            )

            val initializedView = ContainerView(layerContext, stringifiedLayout, false)
            // Waits for initialisation, when there is an init job, so that getView returns a built
            // tree.
            initializedView.initJob?.await()
            this@AFTabbar.containerView = initializedView
            val renderedView = initializedView.getView()

            // View tree changes run on the main thread; removeAllViews also drops any tab row
            // added earlier.
            withContext(Dispatchers.Main) {
                this@AFTabbar.removeAllViews()
                this@AFTabbar.addView(renderedView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            }

            // Loaded only after the rendered view is attached to this bar.
            initializedView.load(renderedView)
        }
    }

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, set: AttributeSet) : super(ctx, set)

    constructor(ctx: Context, set: AttributeSet, defStyleAttr: Int) : super(
            ctx,
            set,
            defStyleAttr
    )

    /// Add tabbar item
    /// @param mosView MosView object
    /// @param tabIndex Index of current tabItem in tabArray
    fun addTab(mosView: MosView, tabIndex: Int): View? {
        // Returns null in layout mode, and also before the MosActivity setup has stored an
        // activity.
        if (tabBarLayout != null) return null
        val activity = mActivity ?: return null
        
        // Created on the first addTab and reused afterwards, including after clearTabs.
        val linearLayout = linearLayout ?: let {
            LinearLayout(context).also {
                addView(it)
                linearLayout = it
            }
        }

        // A MosView that has a tabbarLayout gets a TabLayoutItem and returns early, so the TabItem
        // path below is skipped.
        if (mosView.tabbarLayout != null) {
            TabLayoutItem(activity, mosView, tabIndex).also {
                mTabs += it
                // addView with a width and height gives the child LinearLayout.LayoutParams, so
                // the cast below holds.
                linearLayout.addView(it, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                (it.layoutParams as LinearLayout.LayoutParams).let { params ->
                    params.weight = 1f
                    params.height = LayoutParams.MATCH_PARENT
                    it.layoutParams = params
                    linearLayout.requestLayout()
                }
                return it
            }
        }

        TabItem(activity, mosView).also {
            it.load()
            mTabs += it
            linearLayout.addView(it)
            (it.layoutParams as LinearLayout.LayoutParams).let { params ->
                params.weight = 1f
                params.height = LayoutParams.MATCH_PARENT
                it.layoutParams = params
                linearLayout.requestLayout()
            }
            return it
        }
    }

    /// Add the tab of a child node of the node-based TabView; the node's tabbar settings are read
    /// through the legacy reader of MosView
    fun addTab(node: AFNode, tabView: TabView, parentNode: AFNode, style: AFStyle, data: JSON, tabIndex: Int): View? {
        val activity = tabView.mActivity
        val landscape = (activity.application as Mos).isLandscape()
        // Builds a MosView from the node's orig JSON, or an empty JSON, in the current orientation
        // so that TabItem can read its tabbar fields. Unlike the other addTab, there is no
        // layout-mode or activity check.
        val mosView = MosView(node.orig ?: JSON(), true, SystemHelper.getDeviceType(activity), landscape)

        val linearLayout = linearLayout ?: let {
            LinearLayout(context).also {
                addView(it)
                linearLayout = it
            }
        }

        TabItem(activity, mosView).also {
            it.load()
            mTabs += it
            linearLayout.addView(it)
            (it.layoutParams as LinearLayout.LayoutParams).let { params ->
                params.weight = 1f
                params.height = LayoutParams.MATCH_PARENT
                it.layoutParams = params
                linearLayout.requestLayout()
            }
            return it
        }
    }

    /// Mark the tab at index as active, every other tab as inactive
    suspend fun setActiveTab(index: Int) {
        withContext(Dispatchers.Main) {
            // TabLayoutItem entries fail the cast and are skipped; an index outside the list
            // leaves every TabItem inactive.
            mTabs.forEachIndexed { i, tab -> (tab as? TabItem)?.setActive(i == index) }
        }
    }

    /// Clear tabs
    fun clearTabs() {
        // The LinearLayout stays attached and is only emptied, so the next addTab reuses it.
        mTabs = emptyList()
        linearLayout?.removeAllViews()
    }
}
