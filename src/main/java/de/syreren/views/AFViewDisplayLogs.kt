/*
 * Adds a faint log panel, 800 by 800, to the top end corner of the view and registers a listener
 * with the application so that the panel always shows the latest log lines it pushes.
 */
package de.syreren.views

import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import de.syreren.Mos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun AFView.displayLogs() {
    val logView = TextView(mActivity)
    // An alpha of 50 out of 255 gives a faint black backdrop.
    logView.setBackgroundColor(
        Color.argb(50, 0, 0, 0)
    )
    logView.gravity = Gravity.BOTTOM
    val params = FrameLayout.LayoutParams(800, 800)
    params.gravity = Gravity.TOP or Gravity.END
    this.addView(logView, params)
    val localListener: (List<String>) -> Unit = { logs ->
        val out = logs.joinToString("\n")
        mActivity.coroutineScope.launch(Dispatchers.Main) {
            // Each call replaces all of the text with the whole list joined by newlines, and the
            // text is set on the main dispatcher.
            logView.text = out
        }
    }
    logListener = localListener
    (mActivity.application as? Mos)?.registerLogListener(localListener)
}
