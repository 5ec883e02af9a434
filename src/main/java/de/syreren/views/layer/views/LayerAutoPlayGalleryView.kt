/*
 * Cycles a list of ContainerView items with two stacked frames: one shown and one off-screen
 * holding the preloaded next item. setChildContainer places items 0 and 1 into the frames.
 * Navigation through setGoDelta or setGoToIndex reaches scrollToPosition, which reuses the
 * preloaded frame or loads the target first. swipe then slides both frames; when the slide ends
 * the frames swap roles, the following item is preloaded and the timer is rearmed. The timer posts
 * a weakly referenced runnable on the application's uiHandler, tagged with handlerId, that
 * advances by one.
 */
package de.syreren.views.layer.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.PaginationLayerView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class LayerAutoPlayGalleryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var indexListener: (() -> Unit)? = null

    private var paginationLayerView: PaginationLayerView? = null;

    private var timerInterval: Double = 0.0
    /**
     * currentIndex stays -1 until setChildContainer sets it to 0.
     */
    var state: LayerGalleryViewModel.GalleryState = LayerGalleryViewModel.GalleryState(-1, -1)

    internal var childContainer: List<ContainerView> = listOf()

    /**
     * Index of the item currently placed in nextView; -1 means nothing has been placed yet.
     */
    internal var loaded: Int = -1

    /**
     * view1 and view2 swap between the currentView and nextView roles after every completed swipe.
     */
    private val view1 = FrameLayout(context)
    private val view2 = FrameLayout(context)

    internal var currentView = view1
    internal var nextView = view2

    /**
     * Token for every message this view posts, so stopTimer removes only its own callbacks from
     * the shared handler.
     */
    private val handlerId: String

    init {
        val ac = (context as? BaseActivity)

        // Without a BaseActivity, Float.MAX_VALUE keeps view2 out of sight.
        val sw = ac?.systemHelper?.deviceWidthPx ?: Float.MAX_VALUE
        view2.translationX = sw

        this.addView(this.view1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        this.addView(this.view2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // handlerId is built from the id, so a view without an id (-1) gets a generated one first.
        if (this.id == -1) {
            this.id = View.generateViewId()
        }

        this.handlerId = "auto_play_gallery_handler_" + this.id
    }

    private fun swipe() {
        // Parks nextView just right of the visible area, using the laid-out width rather than the
        // device width used at init.
        this.nextView.translationX = this.width.toFloat()

        val current = this.childContainer.getOrNull(this.state.currentIndex)
        val next = this.childContainer.getOrNull(this.loaded)
        // Updated before the animation so informPaginationLayer and the later restartTimer see the
        // incoming item.
        this.state.currentIndex = this.loaded
        if (next != null) {
            next.inFrame = true
        }

        // Both 500 ms animations run at the same time, pushing the old frame left while the new
        // one slides in.
        val currentAnim = ObjectAnimator.ofFloat(this.currentView, "translationX", - this.width.toFloat())
        currentAnim.duration = 500
        currentAnim.start()

        val nextAnim = ObjectAnimator.ofFloat(this.nextView, "translationX", 0f)
        nextAnim.duration = 500
        nextAnim.start()

        nextAnim.addListener(object: Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                current?.inFrame = false
                val temp = this@LayerAutoPlayGalleryView.nextView
                this@LayerAutoPlayGalleryView.nextView = this@LayerAutoPlayGalleryView.currentView
                this@LayerAutoPlayGalleryView.currentView = temp

                // Preload the following item into the now hidden view
                val index = (this@LayerAutoPlayGalleryView.state.currentIndex + 1) % this@LayerAutoPlayGalleryView.childContainer.size
                // Wraps around the end of the list, e.g. size 3 and currentIndex 2 gives index 0.
                val toLoad = this@LayerAutoPlayGalleryView.childContainer.getOrNull(index)
                if (toLoad != null) {
                    this@LayerAutoPlayGalleryView.nextView.removeAllViews()
                    // The view is attached at once; its content is loaded asynchronously in the
                    // activity's coroutine scope, so it may fill in later.
                    val v = toLoad.getViewSync()
                    (this@LayerAutoPlayGalleryView.context as? BaseActivity)?.coroutineScope?.launch {
                        toLoad.load(v)
                    }
                    this@LayerAutoPlayGalleryView.nextView.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    this@LayerAutoPlayGalleryView.loaded = index
                    // The timer is rearmed here only when a following item exists.
                    this@LayerAutoPlayGalleryView.restartTimer()
                }
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        this.informPaginationLayer()
    }

    private fun stopTimer() {
        val app = context.applicationContext as? Mos
        app?.uiHandler?.removeCallbacksAndMessages(this.handlerId)
    }

    internal fun restartTimer() {
        this.stopTimer()
        // A per-item galleryTimer takes precedence over the global interval; zero or negative
        // disables auto play.
        val interval = this.childContainer.getOrNull(this.state.currentIndex)?.galleryTimer ?: this.timerInterval
        if (interval > 0) {
            // The pending runnable holds only a weak reference, so it does not keep the view
            // alive; if the view is gone, the post does nothing.
            val reference = WeakReference<LayerAutoPlayGalleryView>(this)
            val post = Runnable {
                setGoDeltaWeak(reference)
            }
            val app = context.applicationContext as? Mos
            // Seconds become milliseconds, e.g. 2.5 gives 2500 ms after the current uptime.
            app?.uiHandler?.postAtTime(post, this.handlerId, SystemClock.uptimeMillis() + (interval * 1000).roundToInt())
        }
    }

    private fun scrollToPosition(pos: Int) {
        // The target already sits in the hidden frame, so it can slide in without reloading.
        if(pos == this.loaded) {
            this.swipe()
            return
        }
        val toLoad = this.childContainer.getOrNull(pos)
        if (toLoad != null) {
            this.nextView.removeAllViews()
            val v = toLoad.getViewSync()
            (this@LayerAutoPlayGalleryView.context as? BaseActivity)?.coroutineScope?.launch {
                toLoad.load(v)
            }
            this.nextView.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            this.loaded = pos
            this.swipe()
        }
    }

    private fun informPaginationLayer() {
        // Reports the item count and the shown index to the pagination layer, if one is set.
        this.paginationLayerView?.galleryChangedListener?.invoke(this.childContainer.size, this.state.currentIndex)
    }

    fun setPaginationLayerView(pagination: PaginationLayerView?) {
        this.paginationLayerView = pagination
        this.informPaginationLayer()
    }

    fun setTimerInterval(timerInterval: Double?) {
        this.timerInterval = timerInterval ?: 0.0
        this.restartTimer()
    }

    fun setChildContainer(childContainer: List<ContainerView>?) {
        this.childContainer = childContainer ?: listOf()
        for (c in this.childContainer) {
            c.inFrame = false
        }
        this.state.currentIndex = 0
        // Item 1 is placed into nextView below, so loaded points at it.
        this.loaded = 1
        currentView.removeAllViews()
        nextView.removeAllViews()
        val current = this.childContainer.getOrNull(0)
        val next = this.childContainer.getOrNull(1)
        current?.inFrame = true
        val currentView = current?.getViewSync()
        val nextView = next?.getViewSync()
        if (current != null && currentView != null) {
            (this@LayerAutoPlayGalleryView.context as? BaseActivity)?.coroutineScope?.launch {
                current.load(currentView)
            }
            current.inFrame = true
            this.currentView.addView(currentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

        if (next != null && nextView != null) {
            (this@LayerAutoPlayGalleryView.context as? BaseActivity)?.coroutineScope?.launch {
                next.load(nextView)
            }
            next.inFrame = false
            this.nextView.addView(nextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Wraps a no-argument lambda into a View click listener; null clears the listener.
     */
    fun setOnClickListener(onClickListener: (() -> Unit)?) {
        if (onClickListener != null) {
            val listener: (view: View) -> Unit = {
                onClickListener()
            }
            this.setOnClickListener(listener)
        } else {
            super.setOnClickListener(null);
        }
    }

    fun setGoDelta(goDelta: LayerGalleryViewModel.IndexIteration?) {
        if (goDelta != null) {
            val size = this.childContainer.size
            if (size > 1) {
                // The second modulo keeps the result non-negative, e.g. currentIndex 0, delta -1,
                // size 4: -1 % 4 = -1, +4 = 3, % 4 = 3.
                val pos = (((this.state.currentIndex + goDelta.index) % size) + size) % size
                this.scrollToPosition(pos)
            }
        }
    }

    fun setGoToIndex(goToIndex: LayerGalleryViewModel.IndexIteration?) {
        if (goToIndex != null) {
            // With one or no items, navigation is ignored; an index outside the list loads
            // nothing, since getOrNull returns null.
            if (this.childContainer.size > 1) {
                this.scrollToPosition(goToIndex.index)
            }
        }
    }

    companion object {
        /**
         * Called by the timer runnable; an index of 1 advances the gallery by one item.
         */
        fun setGoDeltaWeak(reference: WeakReference<LayerAutoPlayGalleryView>) {
            val view = reference.get()
            view?.setGoDelta(LayerGalleryViewModel.IndexIteration(1, -1))
        }
    }
}
