/*
 * Applies style settings to Android TextViews and reads per-node content and preview values from
 * AFStyle. setTextStyle is the main path: it launches a coroutine on the main thread that sets the
 * font, then the size, then a color observer, and finally, if requested, the gravity through the
 * ScaleType overload of setTextAlignment. The only state kept between calls is the caller's
 * AtomicReference to the color LiveData, so repeated calls for one view must pass the same
 * reference. The AFStyle getters look up a block name, a key and a landscape flag, and return null
 * when there is no style.
 */
package de.syreren.utils

import android.content.Context
import android.os.Build
import android.text.Layout
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import de.syreren.AFStyle
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.TypefaceManager
import de.syreren.enums.LineBreakMode
import de.syreren.enums.Orientation
import de.syreren.enums.ReloadMode
import de.syreren.enums.ScaleType
import de.syreren.enums.TextAlign
import de.syreren.layers.subLayer.Style
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object StyleHelper {

    /**
     * A -1 maxLines means single line in every mode except characterWrap and wordWrap. Any
     * maxLines below 2 leaves the view's existing maxLines untouched; for example, truncateMiddle
     * with 3 gives multi-line, maxLines 3 and middle ellipsis.
     */
    fun setLineBreakMode(view:TextView?, mode:LineBreakMode?, maxLines:Int) {
        // A null mode falls back to truncateEnd before the null-view check, so every branch below
        // has a concrete mode.
        val mode:LineBreakMode = mode ?: LineBreakMode.truncateEnd
        if(view == null)
            return

        when(mode) {
            LineBreakMode.characterWrap -> {
                // With maxLines 1 this branch turns on single line but leaves ellipsize as it was,
                // unlike the truncate modes.
                view.isSingleLine = maxLines == 1
                if(maxLines > 1) {
                    view.maxLines = maxLines
                    view.ellipsize = TextUtils.TruncateAt.MIDDLE
                }
            }
            LineBreakMode.wordWrap -> {
                view.isSingleLine = maxLines == 1
                if(maxLines > 1) {
                    view.maxLines = maxLines
                    view.ellipsize = TextUtils.TruncateAt.END
                }
            }
            LineBreakMode.clip -> {
                view.isSingleLine = maxLines == 1 || maxLines == -1
                if(maxLines > 1)
                    view.maxLines = maxLines
                // Clearing ellipsize lets overflowing text be cut off without an ellipsis.
                view.ellipsize = null
            }
            LineBreakMode.marquee -> {
                view.isSingleLine = maxLines == 1 || maxLines == -1
                if(maxLines > 1)
                    view.maxLines = maxLines
                view.ellipsize = TextUtils.TruncateAt.MARQUEE
            }
            LineBreakMode.truncateEnd -> {
                view.isSingleLine = maxLines == 1 || maxLines == -1
                if(maxLines > 1)
                    view.maxLines = maxLines
                view.ellipsize = TextUtils.TruncateAt.END
            }
            LineBreakMode.truncateMiddle -> {
                view.isSingleLine = maxLines == 1 || maxLines == -1
                if(maxLines > 1)
                    view.maxLines = maxLines
                view.ellipsize = TextUtils.TruncateAt.MIDDLE
            }
            LineBreakMode.truncateStart -> {
                view.isSingleLine = maxLines == 1 || maxLines == -1
                if(maxLines > 1)
                    view.maxLines = maxLines
                view.ellipsize = TextUtils.TruncateAt.START
            }
        }
    }
    fun setTextAlignment(view:TextView?, scaleType:ScaleType?) {
        // A null scaleType returns before font padding is touched; a null view instead runs
        // through and every assignment is skipped.
        if (scaleType == null)
            return

        view?.includeFontPadding = false
        when(scaleType) {
            // Each horizontal alignment is paired with vertical centering, and each vertical one
            // with horizontal centering, unless both edges are named.
            ScaleType.AlignLeft -> view?.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            ScaleType.AlignCenter -> view?.gravity = Gravity.CENTER
            ScaleType.AlignRight -> view?.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            ScaleType.AlignTop -> view?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            ScaleType.AlignTopLeft -> view?.gravity = Gravity.TOP or Gravity.LEFT
            ScaleType.AlignTopRight -> view?.gravity = Gravity.TOP or Gravity.RIGHT
            ScaleType.AlignBottom -> view?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            ScaleType.AlignBottomLeft -> view?.gravity = Gravity.BOTTOM or Gravity.LEFT
            ScaleType.AlignBottomRight -> view?.gravity = Gravity.BOTTOM or Gravity.RIGHT
            else -> { view?.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL }
        }
    }
    fun setTextAlignment(view:TextView, textAlign:TextAlign?) {
        view.includeFontPadding = false
        // Only the horizontal gravity is set, so any vertical gravity from the ScaleType overload
        // is replaced.
        when(textAlign) {
            TextAlign.left -> view.gravity = Gravity.LEFT
            TextAlign.center -> view.gravity = Gravity.CENTER_HORIZONTAL
            TextAlign.right -> view.gravity = Gravity.RIGHT
            TextAlign.justified -> {
                // Justification leaves gravity unchanged, and below API level Q this case changes
                // nothing but font padding.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    view.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
            }
            else -> view.gravity = Gravity.LEFT
        }
    }

    fun setTextStyle(text: TextView?, style: Style?, activity: BaseActivity?, lifecycleOwner:LifecycleOwner, applyAlign:Boolean, liveDataReference:AtomicReference<LiveData<Int>>) {
        if(text == null || style == null || activity == null)
            return

        // Work is queued on the activity's scope, so the method returns before any style is
        // applied.
        activity.coroutineScope.launch(Dispatchers.Main) {
            val font = style.textFont
            // Without a font, or without a typeface manager, the current typeface stays.
            if(font != null) {
                val application = activity.applicationContext as Mos
                val typefaceManager:TypefaceManager? = application.backendService.typefaceManager
                typefaceManager?.setTypeface(text, font)
            }

            // A missing system helper stops here, after the font is applied: size, color and
            // alignment are all skipped.
            val systemHelper = activity.systemHelper?: return@launch
            val textSize = style.getTextSize(systemHelper)
            if(textSize != null) {
                val size:Double = textSize.getSize(640.0)
                if(textSize.isAbsolute())
                    // Absolute sizes are scaled down and set in sp, for example 20 becomes 18sp;
                    // other sizes are used as raw pixels.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (size * 0.9).toFloat())
                else
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
            }


            val liveData = SystemHelper.parseColorLiveData(activity, style.textColor, 0)
            withContext(Dispatchers.Main) {
                // Drop the observer of a previously applied color before observing the new one
                val oldLiveData = liveDataReference.get()
                // removeObservers drops every observer this lifecycle owner has on the old
                // LiveData; otherwise the previous color source could keep overwriting the new
                // color.
                oldLiveData?.removeObservers(lifecycleOwner)
                liveData.observe(lifecycleOwner) { color ->
                    text.setTextColor(color)
                }
                // Storing the new LiveData lets the next call for this view remove its observer.
                liveDataReference.set(liveData)
            }

            // Alignment runs last, so it follows the font padding change and overrides any gravity
            // set earlier.
            if(applyAlign)
                setTextAlignment(text, style.getScaleType())
        }
    }

    // The node-based views (AFView and the views beside it) read their content and preview
    // settings through the helpers below; each value comes from the node's AFStyle.

    /**
     * The activity orientation of a node: the "orientation" of its style's content block, else the
     * app's orientation.
     */
    fun getOrientation(context: Context, style: AFStyle?, appOrientation: Orientation?): Int {
        // When the application is not Mos, the portrait values are read.
        val landscape = (context.applicationContext as? Mos)?.isLandscape() ?: false
        val name = style?.getString("content", "orientation", landscape)
        // The style value must match an Orientation constant name exactly; a missing or unmatched
        // name falls back to appOrientation, which may itself be null.
        return EnumConverter.getOrientation(Orientation.values().firstOrNull { it.name == name } ?: appOrientation)
    }

    /**
     * The context is not read; the result is null when there is no style or no such value.
     */
    fun getContentMarginTop(context: Context, style: AFStyle?, isLandscape: Boolean) =
        style?.getDouble("content", "marginTop", isLandscape)

    fun getContentMarginLeft(context: Context, style: AFStyle?, isLandscape: Boolean) =
        style?.getDouble("content", "marginLeft", isLandscape)

    fun getContentMarginRight(context: Context, style: AFStyle?, isLandscape: Boolean) =
        style?.getDouble("content", "marginRight", isLandscape)

    fun getContentMarginBottom(context: Context, style: AFStyle?, isLandscape: Boolean) =
        style?.getDouble("content", "marginBottom", isLandscape)

    /**
     * A layout given to the node directly wins over the "layout" of its style's content block.
     */
    fun getContentLayoutName(context: Context, style: AFStyle?, isLandscape: Boolean) =
        style?.layout ?: style?.getString("content", "layout", isLandscape)

    /**
     * The tab bar height as a size string such as "70dp".
     */
    fun getContentTabbarHeight(context: Context, style: AFStyle?, isLandscape: Boolean) =
        style?.getString("content", "tabbarHeight", isLandscape)

    /**
     * Reads from the preview block rather than content, under the same null rules as the margins.
     */
    fun getPreviewFontSize(context: Context, style: AFStyle?, isLandscape: Boolean) =
        style?.getDouble("preview", "fontSize", isLandscape)

    /**
     * Without a reload mode in its caching settings a node is reloaded only when asked to.
     */
    fun getStandardReloadMode(context: Context) = ReloadMode.manual
}
