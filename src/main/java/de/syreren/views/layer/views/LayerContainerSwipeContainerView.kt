/*
 * Builds a strip of swipe-action views from a SwipeActionModel, with one child per action. Each
 * child is either an inflated button showing an image and/or a title, or a ContainerView rendered
 * from the action's layout. setSwipeActions rebuilds the whole strip and calls createSwipeView for
 * each action. createSwipeView records layout containers, and for an action flagged
 * activeOnLongSwipe it writes that action's view and actions back into the model, which
 * hasLongSwipe and triggerLongSwipe later read. totalSwipeWidth gives the strip width from the
 * number of children added, and onSizeChanged passes height changes on to the layout containers.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import de.syreren.Action
import de.syreren.BackendService
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.layers.subLayer.SwipeAction
import de.syreren.utils.ImageHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView

import kotlinx.coroutines.launch

import okhttp3.internal.toImmutableList

class LayerContainerSwipeContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {
    /**
     * Model last passed to setSwipeActions. createSwipeView writes longSwipeView and longActions
     * into it, so it has to be assigned before any child is built.
     */
    private var innerSwipeActions: LayerContainerViewModel.SwipeActionModel? = null

    /**
     * Fixed pixel width of each action (100 dp), used both for container widths and for
     * totalSwipeWidth.
     */
    val swipeWidth = SystemHelper.dpToPx(context, 100)
    var mosView: MosView? = null
    private var containers: List<ContainerView> = emptyList()
    /**
     * Receives the long-swipe actions. If it is null, triggerLongSwipe does nothing.
     */
    var handleActions: ((List<Action>) -> Unit)? = null
    /**
     * Height last pushed to the containers. A size change that only alters the width does not
     * resize them.
     */
    private var lastHeight = 0
    /**
     * Counts only the views actually added, so an action for which createSwipeView returned null
     * adds no width.
     */
    private var actionCount = 0

    /**
     * A null model clears the strip at once. A non-null model returns early, keeping the old
     * views, when the context is not a MosActivity or there is no backend service, although
     * innerSwipeActions has already been replaced by then.
     */
    fun setSwipeActions(swipeActions: LayerContainerViewModel.SwipeActionModel?) {
        this.innerSwipeActions = swipeActions
        if (swipeActions == null) {
            removeAllViews()
            containers = emptyList()
            actionCount = 0
            return
        }
        val activity = context as? MosActivity ?: return
        val application = (activity.applicationContext as? Mos) ?: return
        val backendService = application.backendService ?: return

        removeAllViews()
        containers = emptyList()
        val swipeActionList = swipeActions.actions
        // Marks the final action so createSwipeView knows it is building the last view.
        val lastActionItem = swipeActionList?.lastOrNull()
        var count = 0
        // The strip takes the colour of the last added view. For example, red, green, blue gives
        // blue, and with no views it stays 0, which is transparent.
        var lastColor = 0
        swipeActionList?.map {
            createSwipeView(this, it, it == lastActionItem, backendService)
        }?.filterNotNull()?.forEach {
            count++
            addView(it.view)
            lastColor = it.color
        }
        actionCount = count
        setBackgroundColor(lastColor)
    }

    /**
     * Example: three actions with swipeWidth 200 px (100 dp at density 2) give 600f.
     */
    val totalSwipeWidth: Float
        get() = if (actionCount > 0) (actionCount * swipeWidth).toFloat() else 0f

    /**
     * True only once a built action flagged activeOnLongSwipe has supplied a non-empty action
     * list.
     */
    fun hasLongSwipe(): Boolean {
        return innerSwipeActions?.longActions?.isNotEmpty() ?: false
    }

    fun triggerLongSwipe() {
        val swipeAction = innerSwipeActions ?: return
        val actions = swipeAction.longActions ?: return
        handleActions?.invoke(actions)
    }

    data class ViewResult(val view: View, val color: Int)

    /**
     * Returns null only when the context is not a MosActivity. Color.parseColor throws if
     * backgroundColor is not a parseable colour string.
     */
    private fun createSwipeView(view: ViewGroup, swipeAction: SwipeAction, lastView: Boolean, backendService: BackendService): ViewResult? {
        val layout = swipeAction.layout

        var swipeLayoutView: View?
        val context = context as? MosActivity ?: return null

        val backgroundColor = Color.parseColor(swipeAction.backgroundColor)
        val newContainers: MutableList<ContainerView> = mutableListOf()
        if (layout == null) {
            swipeLayoutView = context.layoutInflater.inflate(R.layout.swipe_button, view, false)

            if (lastView) {
                swipeLayoutView?.layoutParams?.also {
                    it.width = it.width
                }.also {
                    swipeLayoutView?.layoutParams = it
                }
            }

            swipeLayoutView?.findViewById<ImageView>(R.id.swipe_background)?.let {
                it.setBackgroundColor(backgroundColor)
            }

            if (swipeAction.imageUrl != null) {
                // The image goes into the side slot when a title is also shown, and into the
                // centre slot otherwise. The title choice below mirrors this.
                val swipe_image_id = if (swipeAction.title != null) R.id.swipe_image else R.id.swipe_image_center
                val imageView: ImageView? = swipeLayoutView?.findViewById(swipe_image_id)
                val imageUrl = swipeAction.imageUrl
                val systemHelper = context.systemHelper

                if (imageView != null && imageUrl != null && systemHelper != null) {
                    ImageHelper.setImage(imageView, imageUrl, context, systemHelper, swipeAction.imageCruncher)
                }
            }
            if (swipeAction.title != null) {
                val swipe_text_id = if (swipeAction.imageUrl != null) R.id.swipe_text else R.id.swipe_text_center
                val textView: TextView? = swipeLayoutView?.findViewById(swipe_text_id)
                textView?.text = swipeAction.title
                textView?.setTextColor(Color.parseColor(swipeAction.textColor))
            }
        } else {
            val lifecycle = context as LifecycleOwner
            // Falls back to a fresh MosView when none has been assigned to this view.
            val mosView = this.mosView ?: MosView()
            val data = swipeAction.data ?: JSON()
            val navigationPayload: JSON = JSON()
            val layerContext: LayerContext = LayerContext(context, lifecycle, backendService, mosView, data, navigationPayload, "swipeAction")
            val container = ContainerView(layerContext, layout)
            newContainers.add(container)
            // This is the parent's current height, which can be 0 before layout. onSizeChanged
            // later passes the real height on.
            val height = view.height
            val containerView = container.getViewSync()
            swipeLayoutView = containerView
            var params = containerView.layoutParams

            if (params == null) {
                params = LayoutParams(swipeWidth, LayoutParams.MATCH_PARENT)
                containerView.layoutParams = params
            } else {
                params.width = swipeWidth
                containerView.layoutParams = params
            }

            // Waits for both init jobs in order before sizing, checking state, resuming and
            // loading. The view is returned and added before this finishes.
            context.coroutineScope.launch {
                container.baseInitJob?.await()
                container.initJob?.await()
                container.setWidthAndHeight(swipeWidth, height);
                container.checkState()
                container.onResume()
                container.load(containerView)
            }
        }

        /**
         * Appended on each call, so it holds the containers of all actions built;
         * onSizeChanged resizes each of them.
         */
        containers = (containers + newContainers).toImmutableList()
        /**
         * If several actions are flagged, the last one built overwrites the earlier ones.
         */
        if (swipeAction.activeOnLongSwipe == true) {
            innerSwipeActions?.also {
                it.longSwipeView = swipeLayoutView
            }
            innerSwipeActions?.also {
                it.longActions = swipeAction.actions
            }
        }

        return ViewResult(swipeLayoutView!!, backgroundColor)
    }

    /**
     * Resizes every container collected by createSwipeView to swipeWidth by the new height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if(h != lastHeight){
            lastHeight = h
            containers.forEach { it.setWidthAndHeight(swipeWidth, h) }
        }
    }
}
