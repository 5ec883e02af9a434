/*
 * Fills a retry label with the current and maximum retry counts, formatted through the retryText
 * string resource.
 */
package de.syreren

import android.view.View
import android.widget.TextView

fun MosActivity.showRetryCountText(textView: TextView, retryCount: Int, maxRetry: Int) {
    // The label takes the progress view's visibility and stays hidden when there is no progress
    // view.
    textView.visibility = progress?.visibility ?: View.GONE
    textView.text = String.format(
        this.getString(R.string.retryText),
        retryCount,
        maxRetry
    )
}
