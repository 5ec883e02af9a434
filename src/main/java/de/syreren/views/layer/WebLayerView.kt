/*
 * Presents a layer that shows web content. It copies a WebLayer's settings into a
 * LayerWebViewModel and inflates a data-bound layout around that model. The view is driven mostly
 * through the model's observable fields. Initialisation starts asynchronously when the object is
 * built, and it runs again in update when a different WebLayer arrives. handleUrl sends some URLs
 * to another app, the PDF viewer or a YouTube player, and leaves the rest to the web view.
 */
package de.syreren.views.layer

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.custom.ExtendedWebView
import de.syreren.databinding.LayerWebBinding
import de.syreren.events.actions.ShareAction
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.WebLayer
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerWebViewModel
import de.syreren.views.layer.views.OverlayView
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class WebLayerView(context: LayerContext, layer: WebLayer) : LayerView(context, layer) {
    private val model = LayerWebViewModel(context.activity)
    /**
     * Starts init at construction and exposes it as initJob; this is null when the activity is not
     * a MosActivity or has no coroutine scope.
     */
    private val internalInitJob = (activity.get() as? MosActivity)?.coroutineScope?.async { init(layer) }
    override val childModel get() = model
    override val initJob get() = internalInitJob
    /**
     * Command fields such as reload, goBack and closePdf take this counter post-incremented, so
     * each request writes a new value (0, 1, 2, …) that never equals the -1 reset used in
     * innerView.
     */
    private var iteration = 0

    /**
     * Each access resets the model's command fields and visibilities, leaving only the web view
     * visible, before inflating a new binding; without a MosActivity it returns an empty View.
     */
    override val innerView: View get() {
        model.let {
            it.reload.set(-1)
            it.loadPdf.set(null)
            it.closePdf.set(-1)
            it.goBack.set(-1)
            it.showProgress.set(View.GONE)
            it.showOverlay.set(View.GONE)
            it.showNoViewer.set(View.GONE)
            it.showWebView.set(View.VISIBLE)
            it.showExternally.set(View.GONE)
        }
        val mosActivity = activity.get() as? MosActivity ?: return View(activity.get())
        // attachToRoot is false, so drawerLayout only supplies layout params and the caller
        // decides where the root is added.
        val binding = DataBindingUtil.inflate<LayerWebBinding>(mosActivity.layoutInflater, R.layout.layer_web, mosActivity.drawerLayout, false)
        binding.data = model
        binding.lifecycleOwner = mosActivity
        return binding.root
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // Reads the previous layer before super.update runs, so the equality check compares
        // against the layer held before this call.
        val oLayer = this.layer
        super.update(context, layer)
        // An equal layer means nothing changed, so init is skipped; a layer that is not a WebLayer
        // is also skipped.
        if (layer != null && layer == oLayer) return
        if (layer !is WebLayer) return
        init(layer)
    }

    private suspend fun init(layer: WebLayer) {
        // Texts the layer leaves null fall back to string resources, which are only available when
        // the activity is a MosActivity.
        model.noViewerText.set(
            layer.noViewerText
                ?: (activity.get() as? MosActivity)?.getString(R.string.noViewer)
        )
        model.shownExternallyText.set(
            layer.shownExternallyText
                ?: (activity.get() as? MosActivity)?.getString(R.string.shownExternally)
        )
        model.urlSuffix.set(layer.urlSuffix)
        model.urlParameter.set(layer.urlParameter)
        model.navigationType.set(layer.navigationType)
        model.allowedUrls.set(layer.allowedUrls)
        model.blockedUrls.set(layer.blockedUrls)
        model.trustedUrls.set(layer.trustedUrls)
        model.webLayerType.set(layer.webLayerType)
        model.baseUrl.set(layer.baseUrl)
        model.value.set(getDynamicValue(layer.value))
        // loadingOverlay is nullable, so null is treated like false and hides the overlay and
        // progress.
        if (layer.loadingOverlay == true) {
            model.showOverlay.set(View.VISIBLE)
            model.showProgress.set(View.VISIBLE)
        } else {
            model.showOverlay.set(View.GONE)
            model.showProgress.set(View.GONE)
        }
        model.parentInformation.set(LayerWebViewModel.ParentInformation(this, mosView))
    }

    /**
     * Returns true when this method has handled the URL and false to let the web view load it; the
     * checks run in order: external file, PDF, YouTube.
     */
    fun handleUrl(url: String?) : Boolean {
        if (url == null) return false
        return if (isExternalType(url)) {
            (activity.get() as? MosActivity)?.coroutineScope?.launch {
                val mosActivity = activity.get() as? MosActivity ?: return@launch
                model.showProgress.set(View.VISIBLE)
                ShareAction.shareFile(
                    ShareAction.ShareFileContext(mosActivity, url, PDF_REQUEST_CODE, {
                        model.showProgress.set(View.GONE)
                        model.showWebView.set(View.GONE)
                        model.showNoViewer.set(View.VISIBLE)
                    }, {
                        model.showExternally.set(View.VISIBLE)
                    })
                )
            }
            true
        } else if (isPdf(url)) {
            model.loadPdf.set(url)
            true
        } else if((activity.get()?.application as? Mos)?.youtubeDisabled() == false &&
            ((url.startsWith("https://www.youtube.com/")) || (url.startsWith("http://www.youtube.com/")))
            && !(url.contains("//www.youtube.com/channel/"))) {
            showYoutube(url)
            true
        } else {
            false
        }
    }

    private fun showYoutube(url: String) {
        var videoId = url.substring(url.lastIndexOf("/") + 1)
        if (videoId.contains("?")) {
            videoId = videoId.substring(0, videoId.indexOf("?"))
        }
        Uri.parse(url).getQueryParameter("v")?.let { videoId = it }

        // "…/embed/xyz?controls=0" gives id "xyz" with interaction off, which also forces
        // autoplay.
        var allowInteraction = !url.contains("controls=0")
        val autoPlay = !allowInteraction || url.contains("autoplay=1")
        (activity.get() as? MosActivity)?.youTubeFullScreen(videoId, 0.0f, autoPlay, allowInteraction, false) { _, _ ->
        }
    }

    override suspend fun onDestroy() {
        super.onDestroy()
    }

    override suspend fun onResume() {
        // super.onResume only runs when the view is not already active.
        if (isActive) {
            return
        }
        super.onResume()
    }

    override fun canGoBack(): Boolean {
        // An open PDF counts as something to go back from once the stack has any entry; plain
        // pages need at least two entries.
        return (model.state.onStack > 0 && model.state.pdfShowing)
                || model.state.onStack > 1 || super.canGoBack()
    }

    override fun onBackPressed(): Boolean {
        return when {
            // Uses the same order as canGoBack: an open PDF is closed before page history is
            // popped.
            model.state.onStack > 0 && model.state.pdfShowing -> {
                model.closePdf.set(iteration++)
                true
            }
            model.state.onStack > 1 -> {
                model.goBack.set(iteration++)
                true
            }
            else -> super.onBackPressed()
        }
    }

    override suspend fun setValue(value: String?) {
        super.setValue(value)
        model.value.set(value)
    }

    fun webViewFinished(view: WebView) {
        // Hides the progress and overlay siblings directly in the parent view.
        if (view.parent is ViewGroup) {
            (view.parent as ViewGroup).let {
                it.findViewById<View>(R.id.progress).visibility = View.GONE
                it.findViewById<View>(R.id.disableOverlay).visibility = View.GONE
            }
        }
    }

    fun reload() {
        model.reload.set(iteration++)
    }

    override suspend fun unload(view: View) {
        if (view is OverlayView) {
            // tear down the embedded web view on the main thread before unloading
            (view.view.findViewById<View>(R.id.webView) as? ExtendedWebView)?.let {
                // WebView calls must run on the main thread; the page is blanked and paused before
                // destroy, and all of this finishes before super.unload.
                withContext(Dispatchers.Main) {
                    it.removeAllViews()
                    it.clearHistory()
                    it.clearCache(true)
                    it.loadUrl("about:blank")
                    it.onPause()
                    it.removeAllViews()
                    it.destroy()
                }
            }
        }
        super.unload(view)
    }

    companion object {
        private const val PDF_REQUEST_CODE = 142

        // file types that are handed to another app instead of the web view
        private val externalTypes = arrayOf(".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".mp4", ".mpg", ".avi", ".mov", ".mp3")
        private fun isExternalType(url: String?): Boolean {
            if (url == null) return false
            // The match is on the lowercased URL ending, so "Clip.MP4" matches but "clip.mp4?x=1"
            // does not.
            val suffix = url.lowercase(Locale.US)
            externalTypes.forEach {
                if (suffix.endsWith(it)) return true
            }
            return false
        }
        private fun isPdf(url: String?): Boolean {
            if (url == null) return false
            val suffix = url.lowercase(Locale.US)
            // Same suffix rule as for external types: "Doc.PDF" matches, "doc.pdf#page=2" does
            // not.
            if (suffix.endsWith(".pdf")) return true
            return false
        }
    }
}
