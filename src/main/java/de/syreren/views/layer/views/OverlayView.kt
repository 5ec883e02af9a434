/*
 * A ConstraintLayout that hosts one content view and can stack a border view and a clickable
 * overlay view above it, each pinned to the content view's edges. The setters store the
 * configuration, create the border or overlay views when first needed, and hand off removals to
 * coroutines that recheck the current state on the main thread. Rounded corners are applied in two
 * ways: the view outline clips the corners, and dispatchDraw erases them with an ALPHA_8 mask
 * drawn in DST_OUT mode. Mask bitmaps are recycled through a shared pool of soft references, and
 * size changes rebuild the mask and notify the registered callbacks.
 */
package de.syreren.views.layer.views

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.orhanobut.logger.Logger
import de.syreren.BaseActivity
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.enums.TouchFeedback
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.views.OverlayViewModel.BorderConfig
import java.lang.ref.SoftReference
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OverlayView : ConstraintLayout {
    /**
     * Created on first use by getTheBorder and given a stroke GradientDrawable, then cleared only
     * through removeBorder.
     */
    private var border: View? = null
    /**
     * Used as the background colour only while the view has a positive elevation; otherwise the
     * background stays transparent.
     */
    private var bestBg = context.getColor(R.color.background)
    /**
     * Last non-empty size seen by onSizeChanged, so callbacks fire only when the width or height
     * actually changes.
     */
    @Volatile
    var currentWidth = 0
    @Volatile
    var currentHeight = 0
    /**
     * Last size that super.onMeasure produced without throwing, reported again when a later
     * measurement fails.
     */
    private var ownMeasuredWidth = 0
    private var ownMeasuredHeight = 0
    var clickCallback: (() -> Unit)? = null
    /**
     * Also checked by removeOverlay, so a queued removal does nothing if actions were turned back
     * on before it ran.
     */
    private var innerHasActions: Boolean = false
    private var innerFeedback: TouchFeedback? = null
    private var overlay: View? = null

    @Volatile
    var container: ContainerView? = null
    var isLoaded = false
    /**
     * True only while the border config has a positive corner radius, and switches dispatchDraw to
     * the offscreen layer and mask path.
     */
    private var needsClipping: Boolean = false
    private var innerShadowElevation: Float = 0f
    private var innerBorderConfig: BorderConfig? = null

    /**
     * Mask for the most recent canvas size, returned to the shared pool whenever the radii change,
     * clipping is switched off or the view detaches.
     */
    private var outlineBitmap: Bitmap? = null

    constructor(context: Context) : this(context, null)

    // Used when inflating from XML
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // For inflation from XML with style attribute
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Any non-negative value only moves focus to the overlay, and nothing happens if no overlay
     * exists.
     */
    fun setFocus(focusTo: Int) {
        if (focusTo < 0) return
        overlay?.requestFocus()
    }

    var widthListener: ((width: Int) -> Unit) = {}

    /**
     * Applies the stroke, the outline shape and the mask state in that order. For example,
     * borderWidth 4 with topLeftRadius 16 gives a 4 px stroke with corner radius 14, which keeps
     * the stroke concentric with the 16 px outline because GradientDrawable insets the stroke by
     * half its width.
     */
    fun setBorderConfig(value: BorderConfig?) {
        innerBorderConfig = value
        if (value != null && value.borderWidth.roundToInt() > 0) {
            val border = getTheBorder()

            val gd = GradientDrawable()
            val xPadding = value.borderWidth / 2f
            gd.setStroke(value.borderWidth.roundToInt(), value.borderColor)
            gd.cornerRadii = floatArrayOf(value.topLeftRadius - xPadding,
                value.topLeftRadius - xPadding,
                value.topRightRadius - xPadding,
                value.topRightRadius - xPadding,
                value.bottomRightRadius - xPadding,
                value.bottomRightRadius - xPadding,
                value.bottomLeftRadius - xPadding,
                value.bottomLeftRadius - xPadding)
            border.background = gd
        } else {
            // Removal is deferred, and removeBorder rechecks the config, so a positive width set
            // in the meantime keeps the border. Without a MosActivity context nothing is removed.
            border?.let {
                (context as? MosActivity)?.coroutineScope?.launch {
                    removeBorder()
                }
            }
        }

        // Any positive radius makes the outline a rounded shape and turns on outline clipping, so
        // the corners are cut both here and by the mask in dispatchDraw.
        if (value != null && (value.topLeftRadius > 0
            || value.topRightRadius > 0
            || value.bottomRightRadius > 0
            || value.bottomLeftRadius > 0)) {
            val gd = MaterialShapeDrawable(ShapeAppearanceModel.builder()
                .setTopLeftCornerSize(value.topLeftRadius)
                .setTopRightCornerSize(value.topRightRadius)
                .setBottomRightCornerSize(value.bottomRightRadius)
                .setBottomLeftCornerSize(value.bottomLeftRadius).build())
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    gd.setBounds(0, 0, view.width, view.height)
                    gd.getOutline(outline)
                }
            }
            clipToOutline = true
        } else {
            // The default shape has square corners, so the outline is a plain rectangle that is
            // used only for the elevation shadow, with clipping off.
            val gd = MaterialShapeDrawable(ShapeAppearanceModel.builder().build())
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    gd.setBounds(0, 0, view.width, view.height)
                    gd.getOutline(outline)
                }
            }
            clipToOutline = false
        }
        invalidateOutline()
        // The mask depends on the radii, so it is handed back here and rebuilt on the next draw.
        outlineBitmap?.let { cache.add(SoftReference(it)) }
        outlineBitmap = null
        invalidate()

        // Runs after the mask was dropped above, so a later draw builds a mask with the new radii,
        // or builds none if no radius is left.
        checkIfNeedsClipping()

    }

    /**
     * A null value counts as 0, and any positive elevation paints bestBg behind the children.
     */
    fun setShadowElevation(value: Float?) {
        innerShadowElevation = value ?: 0f
        elevation = value ?: 0f
        if (innerShadowElevation > 0f) {
            setBackgroundColor(bestBg)
        } else {
            setBackgroundColor(Color.TRANSPARENT)
        }

        checkIfNeedsClipping()

    }

    fun setBestBg(value: Int?) {
        // A null or 0 value is ignored, and because 0 is also Color.TRANSPARENT a transparent
        // colour cannot be set through this method.
        if (value == null || value == 0) return
        bestBg = value
        // When the view is not elevated, the colour is only stored and is applied by the next
        // setShadowElevation with a positive value.
        if (elevation > 0f) {
            setBackgroundColor(value)
        }
    }

    /**
     * A true value creates the overlay if needed and wires its click handler, while false or null
     * schedules the overlay's removal.
     */
    fun setHasActions(value: Boolean?) {
        innerHasActions = value ?: false

        if (value == true) {
            val overlay = getTheOverlayInner()

            overlay.setOnClickListener {
                try {
                    // The feedback mode is read at click time, so a later setFeedback changes
                    // vibration without rewiring the listener. A null mode means both vibration
                    // and the visible touch background.
                    if (innerFeedback == null || innerFeedback == TouchFeedback.Vibration || innerFeedback == TouchFeedback.All) {
                        // FLAG_IGNORE_VIEW_SETTING lets the vibration fire even in Vibration mode,
                        // where the overlay's isHapticFeedbackEnabled is false.
                        overlay.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING)
                    }
                } catch (e: Exception) {
                    Logger.e(e, "Error performing haptic feedback")
                }
                clickCallback?.invoke()
            }
            if (innerFeedback == null || innerFeedback == TouchFeedback.Visible || innerFeedback == TouchFeedback.All) {
                overlay.setBackgroundResource(R.drawable.touch_bg)
                overlay.isHapticFeedbackEnabled = true
            } else {
                overlay.setBackgroundResource(android.R.color.transparent)
                overlay.isHapticFeedbackEnabled = false
            }

        } else {
            overlay?.let {
                (context as? MosActivity)?.coroutineScope?.launch {
                    removeOverlay()
                }
            }
        }
    }

    /**
     * Only restyles an existing overlay and never creates one, so for a view without actions the
     * value takes effect when setHasActions(true) runs.
     */
    fun setFeedback(value: TouchFeedback?) {
        innerFeedback = value
        if (value == null || value == TouchFeedback.Visible || innerFeedback == TouchFeedback.All) {
            overlay?.setBackgroundResource(R.drawable.touch_bg)
            overlay?.isHapticFeedbackEnabled = true
        } else {
            overlay?.setBackgroundResource(android.R.color.transparent)
            overlay?.isHapticFeedbackEnabled = false
        }
    }

    /**
     * Looks only at the radii, not the border width, so rounded corners with no stroke still use
     * the mask path.
     */
    private fun checkIfNeedsClipping() {
        val needsClipping = innerBorderConfig?.let {
            it.topLeftRadius > 0
                || it.topRightRadius > 0
                || it.bottomLeftRadius > 0
                || it.bottomRightRadius > 0
        } ?: false

        this.needsClipping = needsClipping
        if (!needsClipping) {
            outlineBitmap?.let {
                cache.add(SoftReference(it))
            }
            outlineBitmap = null
        }
    }

    /**
     * Pins all four edges to the content view, not to this layout, so the border and overlay
     * follow the content's bounds.
     */
    private fun connectToView(set: ConstraintSet, view: View) {
        set.connect(view.id, ConstraintSet.START, this.view.id, ConstraintSet.START)
        set.connect(view.id, ConstraintSet.END, this.view.id, ConstraintSet.END)
        set.connect(view.id, ConstraintSet.TOP, this.view.id, ConstraintSet.TOP)
        set.connect(view.id, ConstraintSet.BOTTOM, this.view.id, ConstraintSet.BOTTOM)
    }

    private fun getTheOverlayInner(): View {
        overlay?.let {
            return it
        }
        val overlay = View(context)
        overlay.id = generateViewId()
        overlay.isFocusable = true
        this.overlay = overlay

        // A size of 0 by 0 means match constraints, so the overlay takes its size from the edges
        // connected just below.
        this.addView(overlay, LayoutParams(0, 0))
        val set = ConstraintSet()
        set.clone(this)
        this.connectToView(set, overlay)
        set.applyTo(this)

        return overlay
    }

    /**
     * Returns the existing border, or creates one and adds it to the layout under the overlay.
     */
    private fun getTheBorder(): View {
        var border = this.border
        border?.let {
            return it
        }
        val activity = context as? Activity
        if (activity != null) {
            this.border?.let { return it }
            border = View(activity)
            border.id = generateViewId()
            val overlay = overlay
            this.border = border
            // Keep the overlay above the border
            if (overlay != null) {
                this.removeView(overlay)
            }
            this.addView(border, LayoutParams(0, 0))
            if (overlay != null) {
                this.addView(overlay, overlay.layoutParams)
            }
            val set = ConstraintSet()
            set.clone(this)
            this.connectToView(set, border)
            set.applyTo(this)
            return border
        } else {
            Logger.e("No activity for border")
            // Without an Activity context, a detached view is returned, so the drawable set on it
            // never appears.
            return View(context)
        }
    }

    var containerCallback: ((width: Int, height: Int) -> Unit) = { _, _ -> }

    /**
     * Its suspend callbacks run one after another on each size change, after containerCallback and
     * widthListener.
     */
    private val relativeSizeChangedListener = mutableMapOf<Int, suspend () -> Unit>()

    /**
     * Replaces all children with the given view and then re-attaches the border and the overlay in
     * that order, so both draw above the content.
     */
    fun addView(view: View, centerVertical: Boolean) {
        this.view = view
        if (view.id == -1) {
            view.id = generateViewId()
        }
        removeAllViews()
        val set = ConstraintSet()
        // With centerVertical the content matches the width and wraps its height, and its top and
        // bottom links to this layout center it vertically.
        if (centerVertical) {
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = layoutParams.leftMargin
            addView(view, layoutParams)
            set.connect(view.id, ConstraintSet.START, this.id, ConstraintSet.START)
            set.connect(view.id, ConstraintSet.END, this.id, ConstraintSet.END)
            set.connect(view.id, ConstraintSet.TOP, this.id, ConstraintSet.TOP)
            set.connect(view.id, ConstraintSet.BOTTOM, this.id, ConstraintSet.BOTTOM)
        } else {
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = layoutParams.leftMargin
            layoutParams.topMargin = layoutParams.rightMargin
            layoutParams.bottomMargin = layoutParams.topMargin
            addView(view, layoutParams)
        }
        // removeAllViews also detached the border and overlay, so they are re-added here with
        // their existing layout params and constraints.
        border?.let {
            this.addView(it, it.layoutParams)
            this.connectToView(set, it)
        }
        overlay?.let {
            this.addView(it, it.layoutParams)
            this.connectToView(set, it)
        }
        set.applyTo(this)
    }

    private suspend fun removeOverlay() {
        // The main thread orders removals so the field is cleared once, while the view itself is
        // removed in a later main-thread task.
        withContext(Dispatchers.Main) {
            // The overlay is kept if actions were enabled again after this removal was scheduled.
            overlay?.takeIf { !innerHasActions }?.let { oldView ->
                overlay = null
                (context as? MosActivity)?.coroutineScope?.launch(Dispatchers.Main) {
                    removeView(oldView)
                }
            }

        }
    }

    private suspend fun removeBorder() {
        withContext(Dispatchers.Main) {
            // The border is removed only if the current width rounds to 0 or less. For example,
            // 0.4 rounds to 0, so the border is removed.
            border?.takeIf { (innerBorderConfig?.borderWidth?.roundToInt() ?: 0) <= 0 }?.let { oldView ->
                border = null
                (context as? MosActivity)?.coroutineScope?.launch(Dispatchers.Main) {
                    removeView(oldView)
                }
            }

        }
    }

    /**
     * The content view that the border and overlay are constrained to, which starts as a
     * placeholder that is never attached.
     */
    var view: View = View(context)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Layout errors are logged and swallowed, so the children keep their previous positions.
        try {
            super.onLayout(changed, left, top, right, bottom)
        } catch (e: Exception) {
            Logger.e(e, "Error during layout")
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The offscreen layer confines the later DST_OUT erase to this view's own drawing, so the
        // content beneath it in the window is not cut away.
        if (needsClipping) {
            canvas.saveLayerAlpha(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), 255)
        }
        try {
            super.dispatchDraw(canvas)
        } catch (e: StackOverflowError) {
            // Retry drawing on the next frame
            this.handler.postDelayed({
                invalidate()
            }, 1)
        } catch (e: RuntimeException) {
            Logger.e(e, "Error in dispatch draw")
        }
        // An empty canvas is skipped because a bitmap with a zero dimension cannot be created.
        if (needsClipping && canvas.let { it.width * it.height } > 0) {
            var mask = outlineBitmap
            // The mask is reused across frames and rebuilt only after it has been dropped or when
            // none exists yet.
            if (mask == null) {
                mask = generateOutlineBitmap(canvas.width, canvas.height)
            }
            if (mask != null) {
                outlineBitmap = mask
                // Cut away everything outside the rounded outline
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                canvas.drawBitmap(mask, 0f, 0f, paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // If measuring throws, the last good size is reported, which is 0 by 0 before the first
        // successful pass.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            this.ownMeasuredWidth = super.getMeasuredWidth()
            this.ownMeasuredHeight = super.getMeasuredHeight()
        } catch (e: Exception) {
            this.setMeasuredDimension(ownMeasuredWidth, ownMeasuredHeight)
        }
    }

    companion object {
        /**
         * Shared by all instances, and the soft references let the garbage collector reclaim masks
         * that are not in use.
         */
        private val cache = mutableSetOf<SoftReference<Bitmap>>()
        /**
         * Takes the first pooled bitmap of exactly the requested size out of the pool, and
         * otherwise allocates a new ALPHA_8 bitmap. Entries whose bitmap has been collected are
         * skipped but stay in the set.
         */
        fun getBitmap(width: Int, height: Int): Bitmap {
            val iterator = cache.iterator()
            while (iterator.hasNext()) {
                val bitmap = iterator.next().get()
                if (bitmap != null && bitmap.width == width && bitmap.height == height) {
                    iterator.remove()
                    return bitmap
                }
            }
            return Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        }

    }

    // Builds a mask that is opaque outside the rounded outline and transparent inside it
    private fun generateOutlineBitmap(width: Int, height: Int): Bitmap? {
        if (!needsClipping) return null
        // Each corner gives an x and y radius pair, in clockwise order from the top left, as
        // Path.addRoundRect expects.
        val cornerRadii: FloatArray = listOf(
            innerBorderConfig?.topLeftRadius ?: 0f,
            innerBorderConfig?.topLeftRadius ?: 0f,
            innerBorderConfig?.topRightRadius ?: 0f,
            innerBorderConfig?.topRightRadius ?: 0f,
            innerBorderConfig?.bottomRightRadius ?: 0f,
            innerBorderConfig?.bottomRightRadius ?: 0f,
            innerBorderConfig?.bottomLeftRadius ?: 0f,
            innerBorderConfig?.bottomLeftRadius ?: 0f
        ).toFloatArray()
        val mutableOutline = Path()
        mutableOutline.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadii, Path.Direction.CW)
        val mask = getBitmap(width, height)
        val canvas = Canvas(mask)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The default paint fills every pixel fully opaque, which also overwrites whatever a
        // reused pooled bitmap still held.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        // SRC_OUT keeps the existing alpha only where the path does not cover it, so the inside
        // becomes transparent. A half-covered edge pixel keeps about half its alpha, so DST_OUT
        // later fades the child pixel there by about half.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        canvas.drawPath(mutableOutline, paint)
        return mask
    }

    /**
     * The mask goes back to the pool on detach, and the next draw takes it from the pool or builds
     * a new one.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        outlineBitmap?.let {
            cache.add(SoftReference(it))
            outlineBitmap = null
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero area triggers no mask and no callbacks.
        if (h*w == 0) return
        // For example, a resize from 100 by 50 to 100 by 80 passes this check because the height
        // changed, and widthListener receives 100 again.
        if (w != currentWidth || h != currentHeight) {
            currentWidth = w
            currentHeight = h
            val activity = context as? BaseActivity
            outlineBitmap = generateOutlineBitmap(w,h)
            // The callbacks run only when the context is a BaseActivity with a coroutine scope,
            // and otherwise they are never called.
            activity?.coroutineScope?.launch {
                containerCallback(w, h)
                widthListener(w)
                relativeSizeChangedListener.values.forEach {
                    it()
                }
            }

        }
    }
}
