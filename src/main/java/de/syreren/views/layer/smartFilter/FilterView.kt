package de.syreren.views.layer.smartFilter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.layers.subLayer.Style
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize

/**
 * One filter of a smart filter bar: its label and, when there are unread entries, a count.
 * filterStyle 0 draws a tab whose label and underline take the primary color when active;
 * filterStyle 1 draws a rounded button filled with the primary color when active and with the
 * configured background color otherwise, its label then in the secondary color.
 */
class FilterView(private val activity: BaseActivity, private val filterStyle: Int) : LinearLayout(activity) {
    private val text = TextView(activity)
    private val unread = TextView(activity)
    /**
     * Defaults that apply until the setters run.
     */
    private var primaryColor = Color.parseColor("#0094D4")
    private var secondaryColor = Color.WHITE
    private var fontColor = Color.BLACK
    private var configBackgroundColor = Color.WHITE
    private var active = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val padding = dp(8)
        setPadding(padding, padding, padding, padding)
        text.gravity = Gravity.CENTER
        text.maxLines = 1
        addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The badge is 10 sp white text on a rounded primary-colour background.
        unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        unread.setTextColor(Color.WHITE)
        unread.gravity = Gravity.CENTER
        unread.setPadding(dp(4), 0, dp(4), 0)
        // Hidden until a positive count is set.
        unread.visibility = GONE
        addView(unread, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also { it.marginStart = dp(4) })
        // Applied here so the view has colours before any setter runs.
        updateColors()
    }

    fun getText(): TextView = text

    fun setText(value: String) {
        text.text = value
    }

    fun setPrimaryColor(color: Int) {
        primaryColor = color
        updateColors()
    }

    fun setSecondaryColor(color: Int) {
        secondaryColor = color
        updateColors()
    }

    fun setFontColor(color: Int) {
        fontColor = color
        updateColors()
    }

    fun setConfigBackgroundColor(color: Int) {
        configBackgroundColor = color
        updateColors()
    }

    fun setActive(active: Boolean) {
        this.active = active
        updateColors()
    }

    /** A count of 0 or less hides the badge. */
    fun setUnreadCount(count: Int) {
        unread.text = count.toString()
        unread.visibility = if (count > 0) VISIBLE else GONE
    }

    /**
     * Applies the style's font and color. The size is the shared largest size of the bar, so all
     * labels have one size; absolute sizes are set in sp at 90%, like StyleHelper does.
     */
    fun setStyle(style: Style, activity: BaseActivity, textSize: UnitSize) {
        style.textFont?.let { font ->
            (activity.applicationContext as? Mos)?.backendService?.typefaceManager?.setTypeface(text, font)
        }
        val size = textSize.getSize(640.0)
        // A size of 0 or less leaves the text size unchanged.
        if (size > 0) {
            if (textSize.isAbsolute())
                // Example: an absolute 20 becomes 18 sp. A relative size is used directly as
                // pixels.
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (size * 0.9).toFloat())
            else
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
        }
        style.textColor?.let {
            fontColor = SystemHelper.parseColor(activity, it, fontColor)
            updateColors()
        }
    }

    private fun updateColors() {
        // The 16 dp radius rounds both the badge and the style-1 button.
        val radius = dp(16).toFloat()
        unread.background = GradientDrawable().apply {
            cornerRadius = radius
            setColor(primaryColor)
        }
        // Any filterStyle other than 1 is drawn as style 0.
        if (filterStyle == 1) {
            background = GradientDrawable().apply {
                cornerRadius = radius
                setColor(if (active) primaryColor else configBackgroundColor)
                setStroke(dp(1), primaryColor)
            }
            text.setTextColor(if (active) secondaryColor else fontColor)
        } else {
            // Style 0 has square corners. When active, the 2 dp primary-colour stroke runs around
            // all sides.
            background = GradientDrawable().apply {
                setColor(configBackgroundColor)
                if (active) setStroke(dp(2), primaryColor)
            }
            text.setTextColor(if (active) primaryColor else fontColor)
        }
    }

    /**
     * Truncates: 8 dp at density 2.625 gives 21 px.
     */
    private fun dp(value: Int): Int = (value * activity.resources.displayMetrics.density).toInt()
}
