/*
 * Pages horizontally through a list of ContainerView items one page at a time, using a
 * GalleryAdapter and GallerySnapHelper it creates itself. A scroll listener works out the snapped
 * index, marks which container is in frame, reports the real index and count to an optional
 * pagination layer, and, in circular mode, jumps back by the whole data length when it settles
 * inside the offset items at either end. Index requests that arrive before any items exist, or
 * before the first size change in circular mode, are stored and replayed later. An auto-advance
 * timer on the app's uiHandler steps one page forward, is restarted after each settled scroll and
 * is stopped on detach.
 */
package de.syreren.views.layer.views

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.syreren.Mos
import de.syreren.adapter.GalleryAdapter
import de.syreren.utils.GallerySnapHelper
import de.syreren.utils.UnitSize
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.PaginationLayerView
import de.syreren.views.layer.views.LayerGalleryViewModel.GalleryState
import de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration
import de.syreren.views.layer.views.LayerGalleryViewModel.PageConfiguration
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class LayerGalleryView : RecyclerView {
    /**
     * Only currentIndex is read here; -1 means no page has been snapped yet.
     */
    private var state: GalleryState = GalleryState(-1, -1)
    var scrollCircular: Boolean = false
    /**
     * Extra items at each end in circular mode; every reader treats null as 1.
     */
    var offscreenCount: Int? = null
    var indexListener: (() -> Unit)? = null

    private var inFrame = false
    private var childContainer: kotlin.collections.List<ContainerView> = listOf()
    private var calculatedPageWidth = 0
    private var originalPaddingLeft = 0
    private var pageConfiguration: PageConfiguration? = null
    private var timerInterval = 0.0
    private val fallBackWidth = UnitSize("100%", null)
    /**
     * Stays true until the first size change in circular mode; while it is true, setGoToIndex only
     * stores its target.
     */
    private var init = true
    /**
     * Pending relative and absolute moves, held until items exist and then consumed once.
     */
    private var shouldGoDelta: Int? = null
    private var shouldGoTo: Int? = null
    /**
     * Token for postAtTime and removeCallbacksAndMessages, so stopping removes only this gallery's
     * timer callbacks.
     */
    private lateinit var handlerId: String
    private val gallerySnapHelper = GallerySnapHelper()
    private var paginationLayerView: PaginationLayerView? = null

    constructor(context: android.content.Context) : this(context, null)
    constructor(context: android.content.Context, attrs: android.util.AttributeSet?) : this(context, attrs, 0)
    constructor(context: android.content.Context, attrs: android.util.AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // memoryCritical is checked before lowMemory, so when both are set the cache size is 0.
        val itemViewCacheSize = if ((context.applicationContext as? Mos)?.memoryCritical == true) {
            0
        } else if ((context.applicationContext as? Mos)?.lowMemory == true) {
            1
        } else {
            5
        }

        setItemViewCacheSize(itemViewCacheSize)

        val linearLayoutManager = LinearLayoutManager(context).apply {
            initialPrefetchItemCount = 5
            isItemPrefetchEnabled = true
            orientation = LinearLayoutManager.HORIZONTAL
        }
        layoutManager = linearLayoutManager

        gallerySnapHelper.attachToRecyclerView(this)

        val galleryAdapter = GalleryAdapter()
        adapter = galleryAdapter
        gallerySnapHelper.adapter = WeakReference(galleryAdapter)

        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The snap helper gives an index relative to the first visible item, e.g. first
                // visible 3 and snap index 1 gives 4; with no snap view this becomes first visible
                // minus one.
                val position = (gallerySnapHelper.findSnapViewIndex(linearLayoutManager, true) ?: -1) + linearLayoutManager.findFirstVisibleItemPosition()
                // A remaining distance of 0 means the snap has settled; a null distance counts as
                // not settled.
                val snapDelta = if (position >= 0) {
                    gallerySnapHelper.findSnapView(linearLayoutManager)?.let { snapView ->
                        gallerySnapHelper.calculateDistanceToFinalSnap(linearLayoutManager, snapView)
                    }?.getOrNull(0)
                } else {
                    null
                }
                val posChanged = state.currentIndex != position
                state.currentIndex = position

                if (posChanged) {
                    galleryAdapter.items?.forEachIndexed { index, containerView ->
                        containerView.inFrame = index == position
                    }
                }
                informPaginationLayer()

                val offset = offscreenCount ?: 1

                // While still moving, stop the timer and return, unless the position just changed
                // in circular mode into an edge zone; with size 7 and offset 1, positions 1 to 5
                // return early, 0 and 6 go on.
                if (snapDelta != 0) {
                    if (!posChanged || !scrollCircular) {
                        stopTimer()
                        return
                    }
                    if (position >= offset && position < (galleryAdapter.items?.size ?: 0) - offset) {
                        stopTimer()
                        return
                    }
                }

                if (scrollCircular) {
                    val size: Int = galleryAdapter.items!!.size
                    // Number of real items, e.g. size 7 with offset 1 gives 5.
                    val dataLength = size - (offset * 2)

                    val scrollDelta = when {
                        // skip the scroll event caused by the circular jump itself
                        circularScroll -> {
                            circularScroll = false
                            0
                        }
                        // prepending items scroll if page = 1
                        position < offset -> calculatedPageWidth * dataLength
                        //  appending items scroll if page = last
                        position >= size - offset -> -calculatedPageWidth * dataLength
                        else -> 0
                    }

                    // scrollBy fires onScrolled again, so the flag is set first and that event
                    // yields 0; e.g. page width 300, data length 5, position 0 scrolls 1500 to
                    // position 5.
                    if (scrollDelta != 0) {
                        circularScroll = true
                        recyclerView.scrollBy(scrollDelta, 0)
                    } else {
                        indexListener?.invoke()
                        restartTimer()
                    }
                } else {
                    indexListener?.invoke()
                    restartTimer()
                }
            }
        })

        // A fixed id keeps handlerId distinct between galleries.
        if (id == View.NO_ID) {
            id = generateViewId()
        }

        handlerId = "gallery_handler_$id"

        // Lets neighbouring pages draw inside the padding instead of being clipped.
        clipToPadding = false
        scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePageSizes()
        (adapter as? GalleryAdapter)?.setSize(if (calculatedPageWidth > 0) {
            calculatedPageWidth
        } else {
            w
        }, h)

        // On the first size change, the stored target (default 0) is replayed; now that init is
        // false, setGoToIndex moves past the leading offset items.
        if (scrollCircular && init) {
            init = false

            val i = this.shouldGoTo ?: 0
            this.shouldGoTo = null
            setGoToIndex(IndexIteration(i, -1))
        }
    }

    fun setState(state: GalleryState) {
        this.state = state
    }

    fun setInsetLeft(insetLeft: Int) {
        originalPaddingLeft = insetLeft
        // The page offset is resolved against a base of 0 and added to the inset; the snap helper
        // gets the same padding so snap positions line up.
        val leftPadding = insetLeft + (pageConfiguration?.pageOffset?.getSize(0)?.roundToInt() ?: 0)
        setPadding(leftPadding, paddingTop, paddingRight, paddingBottom)
        gallerySnapHelper.padding = leftPadding
    }

    fun setInsetTop(insetTop: Int) {
        setPadding(paddingLeft, insetTop, paddingRight, paddingBottom)
    }

    fun setInsetRight(insetRight: Int) {
        setPadding(paddingLeft, paddingTop, insetRight, paddingBottom)
    }

    fun setInsetBottom(insetBottom: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, insetBottom)
    }

    fun setTimerInterval(interval: Double?) {
        timerInterval = interval ?: 0.0

        restartTimer()
    }

    fun setPageConfiguration(pageConfig: PageConfiguration?) {
        this.pageConfiguration = pageConfig

        // Recomputes the padding from the stored inset, so the page offset is not added twice.
        val leftPadding = originalPaddingLeft + (pageConfiguration?.pageOffset?.getSize(0)?.roundToInt() ?: 0)
        setPadding(leftPadding, paddingTop, paddingRight, paddingBottom)
        gallerySnapHelper.padding = leftPadding

        updatePageSizes()
    }

    fun setChildContainer(containerViews: kotlin.collections.List<ContainerView>?) {
        childContainer = containerViews.orEmpty()

        (adapter as? GalleryAdapter)?.updateItems(childContainer)

        gallerySnapHelper.childCount = childContainer.size

        // Stored moves are replayed after the adapter holds the new items, the relative move
        // before the absolute one.
        if (shouldGoDelta != null) {
            val i = shouldGoDelta!!
            shouldGoDelta = null
            setGoDelta(IndexIteration(i, -1))
        }

        if (shouldGoTo != null) {
            val i = shouldGoTo!!
            shouldGoTo = null
            setGoToIndex(IndexIteration(i, -1))
        }

        // While attached, only the container at the current index is marked in frame.
        if (inFrame) {
            childContainer.forEachIndexed { index, containerView ->
                containerView.inFrame = index == state.currentIndex
            }
        }
    }

    fun setPaginationLayerView(paginationLayer: PaginationLayerView?) {
        paginationLayerView = paginationLayer

        informPaginationLayer()
    }

    fun setOnClickListener(onClickListener: (() -> Unit)?) {
        (adapter as? GalleryAdapter)?.onClickListener = onClickListener
    }

    fun setGoDelta(goDelta: IndexIteration?) {
        if (goDelta == null) {
            return
        }

        val totalCount = childContainer.size

        // With no items, the step is stored for setChildContainer.
        if (totalCount < 1) {
            shouldGoDelta = goDelta.index

            return
        }

        val newDelta = state.currentIndex + goDelta.index
        val delta = when {
            // A negative target wraps only in circular mode, e.g. current 1, step -3, total 7
            // gives newDelta -2 and delta 5 - 1 = 4.
            newDelta < 0 -> {
                if (!scrollCircular) {
                    return
                }

                (newDelta + totalCount) - state.currentIndex
            }
            newDelta < totalCount -> goDelta.index
            else -> {
                if (!scrollCircular) {
                    return
                }

                (newDelta - totalCount) - state.currentIndex
            }
        }

        // Steps of -1, 0 or 1 page are animated; larger jumps move at once.
        if (delta > -2 && delta < 2) {
            smoothScrollBy(calculatedPageWidth * delta, 0)
        } else {
            scrollBy(calculatedPageWidth * delta, 0)
        }
    }

    fun setGoToIndex(goToIndex: IndexIteration?) {
        if (goToIndex == null) {
            return
        }

        val totalCount = childContainer.size

        // Stores the target when there are no items, or in circular mode before the first size
        // change.
        if (totalCount < 1 || scrollCircular && init) {
            shouldGoTo = goToIndex.index

            return
        }

        var newIndex = goToIndex.index

        val offset = offscreenCount ?: 1

        // Maps a logical index to an adapter position: circular mode shifts it past the leading
        // offset items, and a negative index counts from the end, e.g. size 7 and offset 1 map 0
        // to 1 and -1 to 5.
        when {
            newIndex < 0 -> {
                if (scrollCircular && childContainer.size >= offset) {
                    newIndex -= offset
                }

                newIndex += childContainer.size
            }
            else -> if (scrollCircular && childContainer.size >= offset) {
                newIndex += offset
            }
        }


        val rec = layoutManager as? LinearLayoutManager
        if (rec != null) {
            // Uses the snap helper's offset so the target page lands where a snap would place it.
            rec.scrollToPositionWithOffset(newIndex, gallerySnapHelper.offset)
        } else {
            scrollToPosition(newIndex)
        }
    }

    private fun updatePageSizes() {
        // The page width is resolved against the width inside the horizontal padding, with 100% of
        // that as the fallback.
        val totalWidth = width - paddingLeft - paddingRight

        calculatedPageWidth = (pageConfiguration?.pageWidth ?: fallBackWidth).getSize(totalWidth).roundToInt()

        (adapter as? GalleryAdapter)?.offscreenCount = offscreenCount ?: 1

        (adapter as? GalleryAdapter)?.setSize(calculatedPageWidth, height)
    }

    /**
     * Removes every callback posted with this gallery's token.
     */
    private fun stopTimer() {
        (context.applicationContext as? Mos)?.uiHandler?.removeCallbacksAndMessages(handlerId)
    }

    private fun restartTimer() {
        stopTimer()

        // A container's own galleryTimer overrides the view-wide interval; seconds become
        // milliseconds, e.g. 2.5 gives 2500.
        val container = childContainer.getOrNull(state.currentIndex)
        val localTimerInterval = container?.galleryTimer ?: timerInterval

        if (localTimerInterval > 0) {
            (context.applicationContext as? Mos)?.uiHandler?.postAtTime({
                // Each tick moves one page forward through setGoDelta; in circular mode the end
                // wraps to the start.
                setGoDelta(IndexIteration(1, -1))
            }, handlerId, SystemClock.uptimeMillis() + (localTimerInterval * 1000).roundToInt())
        }
    }

    /**
     * Set just before a circular jump, so the scroll event caused by that jump is ignored once.
     */
    private var circularScroll = false

    private fun informPaginationLayer() {
        // Reports values with the circular offset items removed.
        paginationLayerView?.galleryChangedListener?.invoke(getRealCount(childContainer.size), getRealIndex(state.currentIndex))
    }

    /**
     * Removes the offset items at both ends, e.g. 7 items with offset 1 gives 5.
     */
    private fun getRealCount(count: Int): Int {
        return if (scrollCircular) {
            count - ((offscreenCount ?: 1) * 2)
        } else {
            count
        }
    }

    /**
     * Shifts past the leading offset items, e.g. adapter position 1 with offset 1 gives 0.
     */
    private fun getRealIndex(index: Int): Int {
        return if (scrollCircular) {
            index - (offscreenCount ?: 1)
        } else {
            index
        }
    }

    /**
     * Clears the in-frame flags and stops the timer, so no page step runs while the view is off
     * screen.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        inFrame = false
        stopTimer()
        (adapter as? GalleryAdapter)?.let {
            it.items?.forEach { it.inFrame = false }
        }
    }

    /**
     * Restores the in-frame flag for the current index and restarts the timer for the current
     * page.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        inFrame = true
        restartTimer()
        (adapter as? GalleryAdapter)?.let {
            it.items?.forEachIndexed { index, view ->
                view.inFrame = index == state.currentIndex
            }
        }
    }
}
