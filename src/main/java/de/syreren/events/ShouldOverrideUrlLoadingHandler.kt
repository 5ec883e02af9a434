/*
 * Callback contract that decides, for a WebView and a URL, whether loading is overridden.
 */
package de.syreren.events

import android.webkit.WebView

interface ShouldOverrideUrlLoadingHandler {
    fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
}
