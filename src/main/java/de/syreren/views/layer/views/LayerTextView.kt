/*
 * A layer text view that applies nullable style settings through app-level helpers, skipping any
 * null value, and reports its size to an optional layout engine. Touches on Spanned text are
 * matched to an ExtendedClickableSpan under the finger. Releasing on a link calls its onClick.
 * Pressing a link in a selectable view schedules a delayed message that copies the link's URL, and
 * lifting, cancelling or moving past touch slop removes that message. Measuring and padding
 * lookups log any exception and fall back to the stored size or zero.
 */
package de.syreren.views.layer.views

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.text.Spanned
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.abs
import com.orhanobut.logger.Logger
import de.syreren.Mos
import de.syreren.R
import de.syreren.custom.ExtendedClickableSpan
import de.syreren.enums.ScaleType
import de.syreren.enums.TextAlign
import de.syreren.utils.StyleHelper
import de.syreren.views.layer.MosLayoutEngine

class LayerTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * While null, updateSize does nothing, so the view reports no size.
     */
    var layoutEngine: MosLayoutEngine? = null
    /**
     * Only when true does pressing a link schedule the long-press copy.
     */
    var selectable = false

    init {
        clipToOutline = true
        setPadding(0, 0, 0, 0)
    }

    /**
     * Nothing happens unless the application context is Mos and both backendService and
     * typefaceManager are non-null.
     */
    fun setFont(font: String?) {
        font?.also {
            (context.applicationContext as? Mos)?.also { mos ->
                mos.backendService?.also { backendService ->
                    backendService.typefaceManager?.also { typefaceManager ->
                        typefaceManager.setTypeface(this, it)
                    }
                }
            }
        }
    }

    fun setTextAlignment(textAlign: TextAlign?) {
        textAlign?.also {
            StyleHelper.setTextAlignment(this, it)
        }
    }

    fun setScaleType(scaleType: ScaleType?) {
        scaleType?.also {
            // This is the StyleHelper.setTextAlignment overload that takes a ScaleType.
            StyleHelper.setTextAlignment(this, it)
        }
    }

    /**
     * The font size stays a string and goes with the scalable flag to systemHelper, which is
     * skipped when the application is not Mos or the helper is null.
     */
    fun setFontSizeInfo(fontSizeInfo: LayerTextViewModel.FontSizeInfo?) {
        fontSizeInfo?.also {
            (context.applicationContext as? Mos)?.also { mos ->
                mos.systemHelper?.setFontSize(
                    this, it.fontSize, it.fontScalable
                )
            }
        }
    }

    fun setFontPadding(padding: Int) {
        setPadding(padding, padding, padding, padding)
        // The shadow radius equals the padding (padding 4 gives 4f), with no offset and colour 0,
        // which is fully transparent.
        setShadowLayer(padding.toFloat(), 0f, 0f, 0)
    }

    fun setLineBreakInfo(lineBreakInfo: LayerTextViewModel.LineBreakInfo?) {
        lineBreakInfo?.also {
            StyleHelper.setLineBreakMode(
                this, it.lineBreakMode, it.maxLines
            )
        }
    }

    fun setTextBackgroundColor(color: Int) {
        setBackgroundColor(color)
    }

    /**
     * The long-press copy sets this to true, so the next ACTION_UP on the link skips onClick.
     */
    private var touchAlreadyHandled = false
    /**
     * The press position on a link, which ACTION_MOVE compares against touchSlop.
     */
    private var downX = 0f
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        try {
            val action = event?.action
            val text: CharSequence? = text
            // For example, with touchSlop 24 a move of 30 px in either axis counts as leaving the
            // press.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
                || (action == MotionEvent.ACTION_MOVE
                        && (abs(event!!.x - downX) > touchSlop || abs(event.y - downY) > touchSlop))
            ) {
                // The handler is null while the view is detached. The token removes only messages
                // posted with "longLinkCopy".
                handler?.removeCallbacksAndMessages("longLinkCopy")
            }
            // Only ACTION_UP and ACTION_DOWN are hit-tested. ACTION_MOVE goes on to super.
            if (text is Spanned && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {
                val x = event!!.x.toInt()
                val y = event.y.toInt()
                // Maps view coordinates into layout coordinates. For example, x 50 with
                // totalPaddingLeft 10 and scrollX 0 gives 40.
                val actualX = x - totalPaddingLeft
                val actualY = y - totalPaddingTop
                val finalX = actualX + scrollX
                val finalY = actualY + scrollY
                val layout = layout
                val line = layout?.getLineForVertical(finalY)
                // Without a layout the offset is 0, so a span at the start of the text is used.
                val off = layout?.getOffsetForHorizontal(line ?: 0, finalX.toFloat()) ?: 0
                // Returns the spans covering that offset. Only the first one is used.
                val link = text.getSpans(off, off, ExtendedClickableSpan::class.java)
                if (link != null && link.isNotEmpty()) {
                    if (action == MotionEvent.ACTION_UP) {
                        if (!touchAlreadyHandled) {
                            handler.removeCallbacksAndMessages("longLinkCopy")
                            link[0].onClick(this)
                        }
                    } else if (selectable) {
                        downX = event.x
                        downY = event.y
                        // A long press on a link copies its URL to the clipboard
                        handler.postAtTime(
                            {
                                val clipboard =
                                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                clipboard.setPrimaryClip(
                                    ClipData.newPlainText(
                                        "Copied Link", link[0].url.url
                                    )
                                )
                                (context as? Activity)?.also { activity ->
                                    (context.getApplicationContext() as Mos).showMessage(
                                        activity,
                                        context.getResources().getString(R.string.linkCopied),
                                        null
                                    )
                                }
                                // Set only after the delay has passed without the message being
                                // removed.
                                touchAlreadyHandled = true
                            },
                            "longLinkCopy",
                            SystemClock.uptimeMillis() + ViewConfiguration.getLongPressTimeout()
                        )
                    }
                    // Runs for each link ACTION_DOWN and ACTION_UP. On ACTION_DOWN it clears the
                    // flag before the copy can run, and on ACTION_UP it clears it after the check,
                    // so the next gesture starts fresh.
                    touchAlreadyHandled = false
                    // Consumes the event, so TextView's default handling never sees touches on
                    // links.
                    return true
                }
            }
        } catch (exc: Exception) {
            // After any failure the event falls through to super.onTouchEvent.
            Logger.e(exc, "Error during on click")
        }
        return super.onTouchEvent(event)
    }

    /**
     * Kept for the onMeasure fallback. Both are 0 until the first size change.
     */
    private var currentWidth = 0
    private var currentHeight = 0
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        currentWidth = w
        currentHeight = h
        updateSize(w, h)
    }

    /**
     * Empty text is reported with height 0. Size is set in one call only when neither dimension is
     * defined, both are positive and both differ from the last values. Otherwise each dimension is
     * updated on its own. For example, w 200 and h 40 with last values 200 and 30 skip the
     * combined call and only call setContentHeight(40).
     */
    private fun updateSize(w: Int, h: Int) {
        layoutEngine?.also { engine ->
            val lWidth = w
            val lHeight: Int = if (text.isEmpty()) {
                0
            } else {
                h
            }
            if (!engine.widthDefined && !engine.heightDefined && lWidth > 0 && lHeight > 0
                && lWidth != engine.lastWidth && lHeight != engine.lastHeight
            ) {
                engine.setContentSize(lWidth, lHeight)
            } else {
                if (!engine.widthDefined && lWidth > 0 && lWidth != engine.lastWidth) {
                    engine.setContentWidth(lWidth)
                }
                // Checks the raw h, so empty text with a non-zero height still reports 0 when the
                // last height differs.
                if (!engine.heightDefined && h > 0 && lHeight != engine.lastHeight) {
                    engine.setContentHeight(lHeight)
                }
            }
        }
    }

    override fun getExtendedPaddingTop(): Int {
        return try {
            super.getExtendedPaddingTop()
        } catch (exc: Exception) {
            Logger.e(exc, "Error in getExtendedPaddingTop")
            0
        }
    }

    override fun getExtendedPaddingBottom(): Int {
        return try {
            super.getExtendedPaddingBottom()
        } catch (ignore: Exception) {
            Logger.e("Error in getExtendedPaddingBottom")
            0
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } catch (exc: Exception) {
            // Falls back to the last size seen in onSizeChanged.
            Logger.e(exc, "Error during on measure")
            setMeasuredDimension(currentWidth, currentHeight)
        }
    }

    /**
     * Always false in both directions, so parents never treat this view as scrollable.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return false
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return false
    }

    /**
     * Returning false lets alpha be applied directly, without an offscreen buffer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }
}
