/*
 * Shows a spannable message as a Snackbar on the drawer layout or as a Toast. If an action text
 * and a view are given, the result is a snackbar with that action. Otherwise a plain snackbar is
 * used when asSnack is set and a view exists, and a toast in every other case. Before a snackbar,
 * an optional drawable is sized to a line height cached on the app and placed as an image span.
 */
package de.syreren

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.snackbar.Snackbar
import com.orhanobut.logger.Logger

fun presentMessage(
    app: Mos,
    actionText: String?,
    view: DrawerLayout?,
    drawable: Drawable?,
    spannable: SpannableStringBuilder,
    isLong: Boolean,
    activity: Activity,
    callback: View.OnClickListener?,
    asSnack: Boolean,
    topRight: Boolean
) {
    if (null != actionText && null != view) {
        if (null != drawable) {
            // Measures the line height once from a snackbar that is never shown and caches it on
            // app, so later calls reuse it.
            if (null == app.lineHeight) {
                @Suppress("deprecation")
                val snackbar = Snackbar.make(view, spannable, Snackbar.LENGTH_LONG)
                val view = snackbar.view
                @Suppress("deprecation") val tv =
                //noinspection deprecation
                    view.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
                app.lineHeight = tv.lineHeight
            }
            if (null != app.lineHeight) {
                // Squares the drawable to one text line, for example a line height of 48 gives
                // bounds from 0,0 to 48,48.
                drawable.setBounds(0, 0, app.lineHeight!!, app.lineHeight!!)
            }
            // The image span covers the first character (index 0 to 1), so the spannable must not
            // be empty.
            spannable.setSpan(ImageSpan(drawable, 0), 0, 1, 0)
        }
        val inputMethodManager =
            app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard first so it does not cover the bar.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        val snackbar = Snackbar.make(
            view, spannable,
            if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT
        )
        // Sets the anchor only when the activity has a view with that id.
        if (null != activity.findViewById<View?>(R.id.snackbar_anchor)) {
            snackbar.setAnchorView(R.id.snackbar_anchor)
        }
        snackbar.setAction(actionText, callback)
        snackbar.show()
    } else {
        // With no action, a snackbar is used only if asSnack is set and a view exists; the
        // drawable handling repeats the branch above.
        if (asSnack && null != view) {
            if (null != drawable) {
                if (null == app.lineHeight) {
                    @Suppress("deprecation")
                    val snackbar = Snackbar.make(view, spannable, Snackbar.LENGTH_LONG)
                    val view = snackbar.view
                    @Suppress("deprecation") val tv =
                    //noinspection deprecation
                        view.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
                    app.lineHeight = tv.lineHeight
                }
                if (null != app.lineHeight) {
                    drawable.setBounds(0, 0, app.lineHeight!!, app.lineHeight!!)
                }
                spannable.setSpan(ImageSpan(drawable, 0), 0, 1, 0)
            }
            val inputMethodManager =
                app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            val snackbar = Snackbar.make(
                view, spannable,
                if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT
            )
            // Here the anchor is set without a lookup, and any exception is only logged, so the
            // bar is still shown.
            try {
                snackbar.setAnchorView(R.id.snackbar_anchor)
            } catch (e: Exception) {
                Logger.e(e, "Could not set anchor")
            }
            snackbar.show()
        } else {
            // The toast path ignores the drawable, the action and the callback, and uses the
            // activity as context.
            val duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            val toast = Toast.makeText(activity, spannable, duration)
            // topRight pins the toast to the top end corner with no offset.
            if (topRight) {
                toast.setGravity(Gravity.END or Gravity.TOP, 0, 0)
            }
            toast.show()
        }
    }
}
