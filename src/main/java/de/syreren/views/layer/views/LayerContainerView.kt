/*
 * Hosts the views of a list of child LayerViews inside a FrameLayout and places each one through
 * that layer's own layout engine. setChildLayers compares the new list with the current one and
 * fetches views for added layers synchronously. It then launches a coroutine in the activity scope
 * that builds a name lookup and fresh params, runs a first engine pass in preLayout, and switches
 * to Main to attach the views in addViews. After that, layout() reruns only the engines that need
 * it. It also registers a draw listener, so a size change that arrives while a pass is still
 * pending triggers one more pass on the next draw. The viewsAdded and layouting flags keep
 * layout() from running before the views are attached or while a pass is already in progress.
 */
package de.syreren.views.layer.views

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.R
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.MosLayoutEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Die LayoutEngine in [LayerView]s liefert die Daten, um das innere Container-Layout aufzubauen (Root-, Mini-Root bzw.
 * Komponenten-Container).
 */
class LayerContainerView : FrameLayout {
    var layoutEngine: MosLayoutEngine? = null
    /**
     * False from the start of a child rebuild in updateChildren until addViews finishes; layout()
     * returns early and setDesiredAlpha defers the alpha while it is false.
     */
    private var viewsAdded = false
    /**
     * Insertion order follows innerChildren and decides the child index order in addViews.
     */
    private var layerToView = mapOf<LayerView, View>()
    private var layerToParams = mapOf<LayerView, LayoutParams>()
    /**
     * Handed to every engine, so a layer can be positioned relative to other layers by name.
     */
    private var nameToLayers = mapOf<String, LayerView>()
    private var oldWidth = -1
    private var oldHeight = -1
    private var desiredAlpha = 1.0f
    /**
     * Inner insets used in the last engine pass; layout() compares them with the current values to
     * detect an inset change.
     */
    private var layoutForInsetTop = -1
    private var layoutForInsetBottom = -1
    private var layouting = false
    private var systemInsetBottom = 0
    private var systemInsetTop = 0
    private var innerInsetBottom: Int? = null
    private var innerInsetTop: Int? = null
    private var currentWidth = -1
    private var currentHeight = -1
    /**
     * True from the end of layout() until the next draw; onSizeChanged sets shouldLayout instead
     * of laying out while it is set.
     */
    private var layoutPending = false
    private var shouldLayout = false
    private var sizeChanged = false
    private var insetsChanged = false
    private var firstAfterAdded = false
    private var isMainContainer = false
    private var innerChildren = listOf<LayerView>()
    internal var removeDrawListener = false
    /**
     * Each draw clears layoutPending. If a size change came in meanwhile, it reruns layout(true),
     * which sets layoutPending again and keeps the listener alive; otherwise it only marks the
     * listener for removal.
     */
    internal val drawListener = ViewTreeObserver.OnDrawListener {
        layoutPending = false
        if (shouldLayout) {
            shouldLayout = false
            layout(true)
        } else {
            removeDrawListener = true
        }
    }
    /**
     * Does the actual unregistering, because ViewTreeObserver does not allow an OnDrawListener to
     * be removed from inside its own onDraw callback.
     */
    private val globalListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (removeDrawListener) {
                removeDrawListener = false
                viewTreeObserver.removeOnDrawListener(drawListener)
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }
    /**
     * Only the first real size change is delayed; later changes lay out immediately.
     */
    private var firstSizeChange = true
    private var wrapWidth = false
    private var wrapHeight = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
        // The wrapWidth and wrapHeight attributes are later passed to engines as the layoutWidth
        // and layoutHeight flags, together with engines whose width or height is not defined.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.LayerContainerView,
            0,
            0
        )
        try {
            wrapWidth = typedArray.getBoolean(R.styleable.LayerContainerView_wrapWidth, false)
            wrapHeight = typedArray.getBoolean(R.styleable.LayerContainerView_wrapHeight, false)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing both listeners here stops a pending draw/layout cycle from outliving the
        // window.
        viewTreeObserver.removeOnDrawListener(drawListener)
        viewTreeObserver.removeOnGlobalLayoutListener(globalListener)
    }

    /**
     * Ist der äußerste Container.
     */
    fun setIsMainContainer(isMain: Boolean) {
        isMainContainer = isMain
    }

    fun setInsetTop(insetTop: Int?) {
        innerInsetTop = insetTop
        insetsChanged = true
    }

    fun setInsetBottom(insetBottom: Int?) {
        innerInsetBottom = insetBottom
        insetsChanged = true
    }

    fun setDesiredAlpha(newAlpha: Float?) {
        // Null resets to fully opaque; before the views are attached, addViews applies the value
        // instead.
        desiredAlpha = newAlpha ?: 1.0f
        if (viewsAdded) {
            alpha = desiredAlpha
        }
    }

    fun setChildLayers(childLayers: List<LayerView>?) {
        innerChildren = childLayers ?: emptyList()
        updateChildren()
    }

    fun setLayoutIteration(iteration: Int) {
        // Iteration 0 is ignored. If the views are not attached yet, layout() returns early and
        // addViews later picks up sizeChanged.
        if (iteration > 0) {
            sizeChanged = true
            layout()
        }
    }

    fun setSystemInsets(insets: Insets?) {
        systemInsetTop = insets?.top ?: 0
        systemInsetBottom = insets?.bottom ?: 0
        // System insets become top and bottom padding, while the inner insets are passed to the
        // engines instead.
        setPadding(0, systemInsetTop, 0, systemInsetBottom)
    }

    private fun updateChildren() {
        // Child-Layer berechnen
        val oldLayers = layerToView.keys
        // The diff only checks membership, so a pure reorder such as old [A, B] to new [B, A]
        // gives empty toAdd and toRemove, and the existing order stays.
        val toAdd = innerChildren.filterNot { it in oldLayers }
        val toRemove = oldLayers.filterNot { it in innerChildren }

        if (toAdd.isNotEmpty() || toRemove.isNotEmpty()) {
            // Hinzugefügte Layer voranmelden
            val newViews = mutableMapOf<LayerView, View>()
            toAdd.forEach {
                // Views are fetched synchronously and each gets a freshly generated id.
                val view = it.getViewSync()
                view.id = generateViewId()
                newViews[it] = view
            }

            // Views anordnen
            layerToView = innerChildren.mapNotNull { child ->
                (layerToView[child] ?: newViews[child])?.let { child to it }
            }.toMap()

            // Alte Größe ermitteln
            var theWidth = width
            // Fallback size: the measured size, then the engine's last size, then the helper's
            // screen size, then 1080x1920. For example, width 0, lastWidth 0 and a
            // non-BaseActivity context give 1080.
            var theHeight = height
            val layoutWidth = layoutEngine?.lastWidth ?: 0
            val layoutHeight = layoutEngine?.lastHeight ?: 0
            val helper = (context as? BaseActivity)?.systemHelper
            if (theWidth <= 0) {
                theWidth = when {
                    layoutWidth > 0 -> layoutWidth
                    helper != null -> helper.widthPx.roundToInt()
                    else -> 1080
                }
            }
            if (theHeight <= 0) {
                theHeight = when {
                    layoutHeight > 0 -> layoutHeight
                    helper != null -> helper.heightPx.roundToInt()
                    else -> 1920
                }
            }
            oldWidth = theWidth
            oldHeight = theHeight

            // This blocks layout() during the asynchronous rebuild; if the context is not a
            // BaseActivity with a scope, nothing is launched and viewsAdded stays false.
            viewsAdded = false
            (context as? BaseActivity)?.coroutineScope?.launch {
                // Namen und Params erst hier aufbauen, nachdem die neuen Layer-Views vorangemeldet sind.
                val newLayerToNames = mutableMapOf<String, LayerView>()
                val newLayerParams = mutableMapOf<LayerView, LayoutParams>()
                // WICHTIG: wir wollen immer jede View komplett neu layouten, also keine alten Params berücksichtigen!
                innerChildren.forEach { n ->
                    newLayerParams[n] = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                    // Für View-Elemente, die sich relativ auf mehrere andere beziehen, brauchen wir alle Namen und Views vor
                    // dem Layouting, daher erstellen wir die Liste schon vorher.
                    n.name?.let {
                        newLayerToNames[it] = n
                    }
                }
                // Both maps are replaced as a whole, so layout() never sees a partly built map.
                nameToLayers = newLayerToNames.toMap()
                layerToParams = newLayerParams.toMap()

                // Hinzugefügte Views das erste Mal layouten
                preLayout(theWidth, theHeight)

                // Auf dem Main Scope die Views schlussendlich hinzufügen
                withContext(Dispatchers.Main) {
                    addViews()
                }
            }
        }
    }

    /**
     * Runs every engine once at the given fallback size and records the inner insets used, so the
     * next layout() treats the insets as changed only if they moved afterwards.
     */
    private suspend fun preLayout(width: Int, height: Int) {
        layoutForInsetTop = innerInsetTop ?: 0
        layoutForInsetBottom = innerInsetBottom ?: 0

        // 1. Alle Layout-Engines "ausführen"
        var createdMaxX = 0
        var createdMaxY = 0
        val layoutWidth = wrapWidth || layoutEngine?.widthDefined == false
        val layoutHeight = wrapHeight || layoutEngine?.heightDefined == false

        // Iterates layerToParams, which holds exactly the current innerChildren, each with fresh
        // MATCH_PARENT params.
        layerToParams.forEach { entry ->
            val key = entry.key
            val params = entry.value
            layerToView[key]?.let { view ->
                key.layoutEngine?.let {
                    it.layout(view, params, layoutForInsetTop, layoutForInsetBottom, width, height, layoutWidth, layoutHeight, key, nameToLayers)
                    val keyMaxX = it.getMaxX(nameToLayers)
                    val keyMaxY = it.getMaxY(nameToLayers)
                    if (keyMaxX > createdMaxX) createdMaxX = keyMaxX
                    if (keyMaxY > createdMaxY) createdMaxY = keyMaxY
                }
            }
        }

        // A minimum size is set only when both extents are positive; for example, maxima of 300
        // and 0 leave the minimum untouched.
        if (createdMaxX > 0 && createdMaxY > 0) {
            withContext(Dispatchers.Main) {
                minimumWidth = createdMaxX
                minimumHeight = createdMaxY
            }
        }
    }

    @SuppressLint("AnimatorKeep")
    internal fun addViews() {
        // Neue Views hinzufügen
        var index = 0
        // Each view is first detached from any parent, this container included, so a reused view
        // is reinserted at its new index; views without params are skipped and use no index.
        layerToView.entries.forEach {
            val view = it.value
            layerToParams[it.key]?.let { params ->
                (view.parent as? ViewGroup)?.removeView(view)
                addView(view, index++, params)
            }
        }

        // Überflüssige Views entfernen
        for (loop in index until childCount) {
            getChildAt(loop)?.let { childView ->
                childView.animate().alpha(0f).setDuration(50).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        removeView(childView)
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}
                })
            }
        }

        viewsAdded = true
        // Makes the next layout() request a layout even if no engine reports that it did any work.
        firstAfterAdded = true
        // The main container switches alpha at once; other containers fade over 10 ms.
        if (isMainContainer) {
            alpha = desiredAlpha
        } else {
            animate().alpha(desiredAlpha).setDuration(10).setListener(null)
        }
        // Runs a layout that was requested during the rebuild, from setLayoutIteration or the
        // delayed first size change.
        if (sizeChanged) {
            layout()
        }
    }

    private fun layout(fromOnDraw: Boolean = false) {
        if (layouting || !viewsAdded) return

        sizeChanged = false
        layouting = true
        // The engine's setWidth and setHeight override the measured size; if either is below 1,
        // the pass is abandoned and layouting is cleared.
        val theWidth = layoutEngine?.setWidth ?: width
        val theHeight = layoutEngine?.setHeight ?: height
        if (theWidth < 1 || theHeight < 1) {
            layouting = false
            return
        }
        oldWidth = theWidth
        oldHeight = theHeight

        var changedViews = listOf<View>()
        val layoutWidth = wrapWidth || layoutEngine?.widthDefined == false
        val layoutHeight = wrapHeight || layoutEngine?.heightDefined == false

        // Innere Insets
        val newTop = innerInsetTop ?: 0
        val newBottom = innerInsetBottom ?: 0
        // Computed before the stored insets are overwritten, so it reflects the change since the
        // last pass.
        val insetsDifferent = (layoutForInsetBottom != newBottom || layoutForInsetTop != newTop)
        layoutForInsetTop = newTop
        layoutForInsetBottom = newBottom

        // Child-Layer layouten
        var layoutPerformed = false
        layerToView.entries.forEach {
            val layer = it.key
            it.value.let { view ->
                val layoutEngine = layer.layoutEngine
                val params = view.layoutParams
                // An engine reruns only on an inset change, an external dependency or a new
                // engine, and only if its params are this FrameLayout's LayoutParams, which the
                // engine changes in place.
                if (layoutEngine != null && (insetsDifferent || layoutEngine.externallyDependency || layoutEngine.isNew) && params is LayoutParams) {
                    val performed = layoutEngine.layout(
                        view,
                        params,
                        layoutForInsetTop,
                        layoutForInsetBottom,
                        theWidth,
                        theHeight,
                        layoutWidth,
                        layoutHeight,
                        layer,
                        nameToLayers
                    )
                    if (performed) {
                        // updateViewLayout is applied only to views that are still attached to
                        // this container.
                        if (view.parent == this) {
                            updateViewLayout(view, params)
                        }
                        changedViews = changedViews + it.value
                        layoutPerformed = true
                    }
                }
            }
        }
        // Clears the minimum size that preLayout set, once a normal pass has run.
        minimumWidth = 0
        minimumHeight = 0

        // Views neu rendern
        if (layoutPerformed || firstAfterAdded) {
            firstAfterAdded = false

            tryRequestLayout(changedViews)
        }

        layoutPending = true
        // A pass started from the draw listener does not register again, because the listeners are
        // still registered at that point.
        if (!fromOnDraw) {
            viewTreeObserver.addOnDrawListener(drawListener)
            viewTreeObserver.addOnGlobalLayoutListener(globalListener)
        }
        layouting = false
    }

    /**
     * Posted so it runs after the current pass; forceLayout makes each changed child lay out again
     * even if its measure spec is unchanged.
     */
    private fun tryRequestLayout(changedViews: List<View>) {
        post {
            changedViews.forEach { view -> view.forceLayout() }
            requestLayout()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // currentWidth and currentHeight start at -1, so the first call always counts as a change.
        val oldW = currentWidth
        val oldH = currentHeight
        currentWidth = w
        currentHeight = h
        val engine = layoutEngine
        // Engines that depend on content receive every new size, even when it is unchanged.
        if (engine?.isContentRelevant() == true) {
            engine.setContentSize(w, h)
        }
        if (w != oldW || h != oldH) {
            if (layoutPending) {
                shouldLayout = true
            } else {
                if (firstSizeChange) {
                    firstSizeChange = false
                    (context.applicationContext as? Mos)?.uiHandler?.postDelayed({
                        sizeChanged = true
                        layout()
                    }, 10)
                } else {
                    layout()
                }
            }
        }
    }
}
