/*
 * AFItem is a tappable frame view tied to one AFNode, its parent node, a style and a JSON data
 * object, all supplied by the NodeActivity constructor. The item acts as its own NodeTaskHandler:
 * updateNode either reports an already complete node at once or starts a NodeTask for the node URL
 * with this item receiving the callbacks. Most of those callbacks are empty here, so subclasses
 * decide what happens. Once setOnClickListener is called, each tap runs on the activity's
 * coroutine scope and asks the activity to show the node. onDestroy drops the activity, node and
 * parent references.
 */
package de.syreren.views

import android.content.Context
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.FrameLayout

import com.orhanobut.logger.Logger

import de.syreren.AFEvent
import de.syreren.AFNode
import de.syreren.AFStyle
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.enums.AFViewType
import de.syreren.enums.ActionType
import de.syreren.enums.EventScope
import de.syreren.enums.PreviewLayout
import de.syreren.tasks.NodeTask
import de.syreren.tasks.NodeTaskHandler
import de.syreren.utils.MergeContainer
import de.syreren.utils.context.ShowNodeContext

import kotlinx.coroutines.launch

open class AFItem : AFAbstract, NodeTaskHandler {

    protected var node: AFNode? = null
    private var mData: JSON? = null
    protected var mActivity: NodeActivity? = null

    private var mParentNode: AFNode? = null
    protected var style: AFStyle? = null

    protected var layout: PreviewLayout? = null
    private var overlay: View? = null

    private var mEnabled = true

    protected var isLoaded = false

    private var previewEvents: ArrayList<AFEvent>? = null

    private var mView: AFView? = null

    /**
     * Reading this property creates the overlay on first access, which also adds it as a child
     * view.
     */
    val itemOverlay: View?
        get() {
            initOverlay()
            return overlay
        }

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, set: AttributeSet) : super(ctx, set)

    constructor(
        ctx: Context,
        set: AttributeSet,
        defStyle: Int
    ) : super(ctx, set, defStyle)

    /**
     * The fields are assigned before fillEvents runs, because fillEvents reads the node.
     */
    constructor(
        ctx: NodeActivity,
        view: AFView,
        node: AFNode,
        parent: AFNode,
        style: AFStyle?,
        data: JSON
    ) : super(ctx) {
        mActivity = ctx
        mView = view
        this.node = node
        mParentNode = parent
        this.style = style
        mData = data

        fillEvents()
    }

    protected override suspend fun updateNode() {
        updateNode(false)
    }

    /**
     * The order is onUpdateBegin, then exactly one outcome: no node calls onUpdateFailed, a
     * complete node that is not forced calls onUpdateComplete with a null action type, and
     * anything else starts a NodeTask. Both parent branches build the same task.
     */
    private suspend fun updateNode(mustUpdate: Boolean) {
        onUpdateBegin(mustUpdate)

        val node = node
        if (node == null) {
            onUpdateFailed()
        } else if (node.isComplete && !mustUpdate) {
            onUpdateComplete(node, null)
        } else {
            if (mParentNode != null) {
                NodeTask(
                    this,
                    mActivity as BaseActivity,
                    node.url,
                    null,
                    mustUpdate
                ).execute()
            } else {
                NodeTask(
                    this,
                    mActivity as BaseActivity,
                    node.url,
                    null,
                    mustUpdate
                ).execute()
            }
        }
    }

    /**
     * Taps do nothing while mActivity or its coroutineScope is null. The touch overlay is added
     * only when the node has a view type other than noView or has at least one event, so plain
     * items get no touch background.
     */
    fun setOnClickListener(callback: NodeTaskHandler) {
        setOnClickListener {
            mActivity?.coroutineScope?.launch {
                click(callback)
            }
        }

        val node = node
        if (node != null && (node.viewType != AFViewType.noView || node.events.isNotEmpty())) {
            initOverlay()
        }
    }

    private suspend fun click(callback: NodeTaskHandler) {
        // When mEnabled is false, taps are ignored entirely, with no feedback and no navigation.
        if (mEnabled) {
            if (overlay != null) {
                overlay?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }

            // The container built here uses the style plus an empty JSON object, the same as
            // getContainer returns.
            mActivity?.showNode(
                ShowNodeContext(
                    node,
                    mParentNode,
                    callback,
                    MergeContainer(style, JSON(mapOf())),
                    true,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                ),
            )
        }
    }

    /**
     * The item is marked loaded only when a node is present, so an item without a node stays
     * unloaded.
     */
    open fun load() {
        if (node != null) {
            isLoaded = true
        }
    }

    /**
     * The list is created on the first event of any scope. A node whose events include no preview
     * ones leaves an empty list, and a node with no events leaves it null.
     */
    private fun fillEvents() {
        node?.events?.forEach {event ->
            if (previewEvents == null) {
                previewEvents = ArrayList<AFEvent>()
            }
            if (event.scope == EventScope.preview) {
                previewEvents?.add(event)
            }
        }
    }

    override fun toString(): String {
        return if (node != null) AFNode.getTitle(node) else "AFItem"
    }

    override suspend fun onPause() {
        super.onPause()
        Logger.i("OnPause: Item: %s", AFNode.getTitle(node))

    }

    override suspend fun onDestroy() {
        Logger.i("onDestroy: Item: %s", AFNode.getTitle(node))
        // The title is captured before the node is cleared below.
        internalIdentifier = AFNode.getTitle(node)

        mActivity = null
        node = null
        mParentNode = null
    }

    override fun onBeforeUpdateComplete(node: AFNode, actionType: ActionType?) {
    }

    override suspend fun onUpdateComplete(node: AFNode?, actionType: ActionType?) {
    }

    override suspend fun onUpdateFailed() {
    }

    /**
     * Preloading is not supported here: this returns null, and hasPreloadedNode below returns
     * false.
     */
    override fun getPreloadedNode(url: String): AFNode? {
        return null
    }

    override fun hasPreloadedNode(url: String): Boolean {
        return false
    }

    override suspend fun onUpdateBegin(mustUpdate: Boolean) {
    }

    override fun getContainer(): MergeContainer {
        return MergeContainer(style, JSON(mapOf()))
    }

    override suspend fun showLoading(caller: AFView?) {
    }

    override suspend fun hideLoading(caller: AFView?) {
    }

    override fun resetFirstShown() {
    }

    override fun getActivity(): BaseActivity {
        return mActivity as BaseActivity
    }

    override fun getData(): JSON? {
        return mData
    }

    override suspend fun setData(data: JSON?) {
        mData = data
    }

    override suspend fun submitForm(params: String) {
    }

    /**
     * The overlay is created once. MATCH_PARENT sizing makes it cover the whole frame, so the
     * touch background spans the item. The node's testId, when present, becomes its content
     * description.
     */
    private fun initOverlay() {
        if (overlay == null) {
            overlay = View(mActivity as Context?)
            overlay?.isHapticFeedbackEnabled = true
            overlay?.setBackgroundResource(R.drawable.touch_bg)

            val name = node?.extras?.testId

            if (name != null) {
                overlay?.contentDescription = name
            }

            val fl = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            addView(overlay, fl)
        }
    }

    override suspend fun dataUpdated() {
    }

    companion object {

        protected const val TAG: String = "AFItem"
    }
}
