/*
 * Shows a node's child nodes as a navigation bar, either as NavbarItem rows in its own inflated
 * list or, when the style's preview layout is itemsOnMenu, as MenuItem rows inside a drawer
 * NavigationView, with one bar item that toggles that drawer. setup and setupR store the activity,
 * node, merged style and data, then call onUpdateBegin to clear the bar and onUpdateComplete to
 * rebuild it. Every view change is wrapped in a Runnable and run inside
 * withContext(Dispatchers.Main). Clicks launch coroutines on the activity's scope that either
 * toggle the drawer or ask the activity to show the clicked node.
 */
package de.syreren.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.orhanobut.logger.Logger
import de.syreren.AFNode
import de.syreren.AFStyle
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.enums.ActionType
import de.syreren.enums.PreviewLayout
import de.syreren.enums.TargetView
import de.syreren.tasks.NodeTaskHandler
import de.syreren.utils.MergeContainer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.ShowNodeContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NavbarContainer : LinearLayout, NodeTaskHandler {
    private var mParentView: AFView? = null
    var mNode: AFNode? = null
    private var mActivity: NodeActivity? = null
    private var mData: JSON? = null
    private var mStyle: AFStyle? = null
    private var menu: com.google.android.material.navigation.NavigationView? = null
    private var previewLayout: PreviewLayout? = null
    /**
     * Only setupR sets this, and nothing in this class clears it, so later updates keep adding bar
     * items in reverse order.
     */
    private var mRightToLeft = false

    constructor(ctx: Context) : super(ctx) {
        init(ctx)
    }

    constructor(ctx: Context, set: AttributeSet) : super(ctx, set) {
        init(ctx)
    }

    /**
     * Inflating with attachToRoot true makes the layout's views, including the R.id.linearLayout
     * list that items are added to, children of this view.
     */
    private fun init(ctx: Context) {
        val baseService = ctx.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        )
        val li = baseService as LayoutInflater
        li.inflate(R.layout.navbar_container, this, true)
    }

    /**
     * The raw arguments are stored first, so a null node still leaves the style, data and parent
     * view set. With a node, its own style is merged over the given one, and its dataContent is
     * merged into the same JSON instance the caller passed in.
     */
    private fun setInfos(node: AFNode?, style: AFStyle?, data: JSON?, parentView: AFView?) {
        mNode = node
        mParentView = parentView
        mData = data
        mStyle = style

        node ?: return

        mStyle = AFView.mergeStyles(style, node.style)
        node.extras.dataContent?.let {
            mData?.merge(it)
        }
    }

    /**
     * Fields must be set before the update calls: onUpdateBegin clears the bar only when mActivity
     * is non-null, and onUpdateComplete reads mParentView and mStyle.
     */
    suspend fun setup(activity: NodeActivity, node: AFNode?, style: AFStyle?, data: JSON?, parentView: AFView?) {
        mActivity = activity
        setInfos(node, style, data, parentView)
        onUpdateBegin(false)
        onUpdateComplete(node, null)
    }

    suspend fun setupR(activity: NodeActivity, node: AFNode?, style: AFStyle?, data: JSON?, parentView: AFView?) {
        mActivity = activity
        setInfos(node, style, data, parentView)
        mRightToLeft = true
        onUpdateBegin(false)
        onUpdateComplete(node, null)
    }

    /**
     * Nothing is added when the activity, node or parent view is missing. currentNode is the
     * parent view's node and becomes each bar item's parentNode. A missing or unknown preview
     * layout gives null, so neither branch runs and the bar stays empty.
     */
    override suspend fun onUpdateComplete(node: AFNode?, actionType: ActionType?) {
        mNode = node
        val activity = mActivity ?: return
        node ?: return
        val parentView = mParentView ?: return
        val currentNode = parentView.node

        val landscape = (activity.application as Mos).isLandscape()
        // valueOf throws for a name that is not in PreviewLayout, and the catch turns that into
        // null.
        previewLayout = mStyle?.getPreviewLayout(landscape)?.let { try { PreviewLayout.valueOf(it) } catch (e: Exception) { null } }

                     if (previewLayout == PreviewLayout.itemsOnNavbar)  {
                         val childNodes = mNode?.nodes
                         Logger.d("Adding ${childNodes?.size} elements to navbar")
                         childNodes ?: return
                         run {
                             if (!mRightToLeft) {
                                 // step(1) visits every index from first to last, and each item is
                                 // added in its own switch to the main dispatcher.
                                 childNodes.indices.step(1).forEach { index ->
                                     withContext(Dispatchers.Main) {
                                         addChildToContainer(
                                             childNodes[index],
                                             currentNode
                                         ).run()
                                     }
                                 }
                             } else {
                                 // right-to-left: add the items from last to first
                                 childNodes.indices.reversed().forEach { index ->
                                     withContext(Dispatchers.Main) {
                                         // For children A, B, C this adds C, then B, then A.
                                         addChildToContainer(
                                             childNodes[index],
                                             currentNode
                                         ).run()
                                     }
                                 }
                             }
                         }
                   } else if (previewLayout == PreviewLayout.itemsOnMenu)
                    {
                        // The drawer gets one MenuItem per child. The bar then gets a single item
                        // for the node itself, with a null parent, and clicking it toggles the
                        // drawer through clickItem.
                        withContext(Dispatchers.Main) { setupMenuLeft(node).run() }
                        withContext(Dispatchers.Main) { addChildToContainer(mNode, null).run() }
                    }
     }

    /**
     * Touches views, so callers run it on the main dispatcher. Only the bar list is cleared here;
     * the drawer list is rebuilt in setupMenuLeft.
     */
    private fun removeChildrenFromContainer(): Runnable {
     return Runnable {
        val scrollListLayout = findViewById<LinearLayout>(R.id.linearLayout)
        scrollListLayout.removeAllViews()
        requestLayout()
     }
    }

    /**
     * Each item gets a new JSON parsed from mData's string form, so merging the child's
     * dataContent into it leaves the container's mData unchanged. The child's style is merged over
     * the container style.
     */
    fun addChildToContainer(child: AFNode?, parentNode: AFNode?) : Runnable {
        return Runnable {
            val extras = child?.extras?.dataContent
            val data = JSON(this.mData?.toJSONString())
            if (extras != null) {
                data.merge(extras)
            }
            val item: NavbarItem? = mActivity?.let { NavbarItem(it, child, parentNode, AFView.mergeStyles(mStyle, child?.style), data) }
            item?.setOnClickListener {mActivity?.coroutineScope?.launch { clickItem(item) } }
            val scrollListLayout = findViewById<LinearLayout>(R.id.linearLayout)
            scrollListLayout.addView(item)
            requestLayout()
        }
    }

    /**
     * In itemsOnMenu mode a click only toggles the drawer, which relies on setupMenuLeft having
     * set menu first. In the other mode the activity is asked to show the item's node, with this
     * container's parent view and a container holding mStyle and empty data.
     */
    suspend fun clickItem(item: NavbarItem) {
        if (previewLayout == PreviewLayout.itemsOnMenu) {
            val menuView: View = menu!!
            val parentLayout = mActivity?.findViewById<DrawerLayout>(R.id.drawer_layout)
            if (parentLayout != null) {
                if (parentLayout.isDrawerOpen(menuView)) {
                    parentLayout.closeDrawer(menuView)
                } else {
                    parentLayout.openDrawer(menuView)
                }
            }
        } else {
            mActivity?.showNode(
                ShowNodeContext(
                    item.node,
                    item.parentNode,
                    mParentView,
                    MergeContainer(mStyle, JSON(emptyMap())), false, null, null, null,
                    null, null, false, null, null
                )
            )
        }
    }

    /**
     * The NavigationView is looked up and the slidingmenu content inflated only while menu is
     * null, so later updates reuse the same drawer content. Its list is cleared and refilled on
     * each call, with the content background color and "#cccccc" as the parseColor fallback.
     */
    private fun setupMenuLeft(node: AFNode) : Runnable {
        return Runnable {
        if (menu == null) {
            menu = mActivity?.findViewById(R.id.menu_left)
            if (menu != null) {
                val mLayoutInflater = mActivity?.layoutInflater
                val menuContent = mLayoutInflater?.inflate(R.layout.slidingmenu, menu, false)
                menu!!.addView(menuContent)
            }
        }
        val nodes = node.nodes
        val scrollListLayout = menu?.findViewById<LinearLayout>(R.id.linearLayout)
        val landscape = (mActivity?.application as Mos).isLandscape()
        val color = mStyle?.getContentBackgroundColor(landscape)
        if (scrollListLayout != null) {
            scrollListLayout.setBackgroundColor(
                SystemHelper.parseColor(color, "#cccccc")
            )
            scrollListLayout.removeAllViews()

            for (nodeitem in nodes) {
                val activity = mActivity
                if (activity != null) {
                    MenuItem(activity, nodeitem, AFView.mergeStyles(mStyle, nodeitem.style)).apply {
                        // Each menu entry launches showNode on the activity's coroutine scope with
                        // its own node.
                        setOnClickListener { activity.coroutineScope.launch { showNode(nodeitem) } }
                        scrollListLayout.addView(this)
                    }
                }
            }
            scrollListLayout.requestLayout()
        }
        }
    }

    /**
     * Toggling the drawer first means a pick from an open drawer closes it. The node is then shown
     * with this container's node as parent, this view as the caller and TargetView.view as the
     * target.
     */
    suspend fun showNode(node: AFNode?) {
        val menuView: View = menu!!
        val parentLayout = mActivity?.findViewById<DrawerLayout>(R.id.drawer_layout)
        if (parentLayout != null) {
            if (parentLayout.isDrawerOpen(menuView)) {
               parentLayout.closeDrawer(menuView)
           } else {
               parentLayout.openDrawer(menuView)
           }
        }
        mActivity?.showNode(
           ShowNodeContext(
               node,
               mNode,
               this,
               MergeContainer(mStyle, JSON(emptyMap())), false, null, TargetView.view, null,
               null, null, false, null, null
           )
        )
    }

    /**
     * The reset flag is ignored; the bar list is cleared whenever an activity has been set.
     */
    override suspend fun onUpdateBegin(reset: Boolean) {
       if (mActivity != null) {
            Logger.d("Remove Navbar Items")
            withContext (Dispatchers.Main) { removeChildrenFromContainer().run() }
        }
    }

    override suspend fun onUpdateFailed() {
    }

    override fun onBeforeUpdateComplete(node: AFNode, actionType: ActionType?) {
    }

    /**
     * This replaces mData without merging the node's dataContent, and only items created
     * afterwards see the new data.
     */
    override suspend fun setData(data: JSON?) {
        mData = data
    }

    override suspend fun submitForm(params: String) {
    }

    override fun resetFirstShown() {
        mParentView?.resetFirstShown()
    }

    override suspend fun dataUpdated() {
    }

    override fun getData(): JSON? {
        return mData
    }

    override suspend fun showLoading(caller: AFView?) {
    }

    override suspend fun hideLoading(caller: AFView?) {
    }

    /**
     * Builds a new MergeContainer on each call from the current mStyle and empty data, matching
     * the one passed by clickItem.
     */
    override fun getContainer(): MergeContainer {
        return  MergeContainer(mStyle, JSON(emptyMap()))
    }

    /**
     * Requires setup or setupR to have set mActivity.
     */
    override fun getActivity(): BaseActivity {
        return mActivity as BaseActivity
    }

    /**
     * This container does no preloading, so it always reports no node for any url.
     */
    override fun getPreloadedNode(url: String) : AFNode? {
        return null
    }

    override fun hasPreloadedNode(url: String): Boolean {
        return false
    }
}
