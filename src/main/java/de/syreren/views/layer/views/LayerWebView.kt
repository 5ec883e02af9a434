/*
 * Wraps a web view and a PDF viewer in a constraint layout and drives them through separate
 * setters, each of which looks up its child view by id. The setters for base url, layer type and
 * value each store their input, raise a flag and call loadValue. The page therefore opens only
 * after all three have arrived and setParentInformation has supplied the parent layer, in whatever
 * order the calls come. The setters for PDF loading, PDF closing, reloading and going back act at
 * once. They and the stack listener write into the WebState that setState supplies.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.orhanobut.logger.Logger
import de.syreren.Mos
import de.syreren.R
import de.syreren.custom.ExtendedWebView
import de.syreren.net.MediaManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.Executors
import de.syreren.views.layer.WebLayerView
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LayerWebView : ConstraintLayout {
    private var webLayer: WebLayerView? = null

    /**
     * Each flag sits beside its value so loadValue can tell a setter that was never called from
     * one that was called with null.
     */
    private var webLayerTypeSet = false
    private var webLayerType: Int = 0

    private var baseUrlSet = false
    private var baseUrl: String? = null

    private var valueSet = false
    private var value: String? = null

    private var init = true
    /**
     * Until setState replaces it, writes from the listener and the PDF setters go into this
     * default WebState.
     */
    private var state: LayerWebViewModel.WebState = LayerWebViewModel.WebState()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    private fun init() {
        if (!init) {
            return
        }
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        init = true

        // The listener records the web view's stack depth in the current WebState. It then asks
        // the activity's view model, on the main thread, to refresh its go-back state. It returns
        // quietly once the parent layer or its activity is gone.
        webView.setStackListener(object : ExtendedWebView.StackListener {
            override fun onStack(stack: Int) {
                state.onStack = stack
                val activity = webLayer?.activity?.get() ?: return
                activity.coroutineScope?.launch {
                    withContext(Dispatchers.Main) { activity.viewModel.updateGoBack() }
                }
            }
        })
    }

    // Opens the web view only once base url, layer type and value have all been set
    private fun loadValue() {
        // Besides the three flags, the parent layer must be known, which is why
        // setParentInformation also ends by calling loadValue.
        val webLayer = this.webLayer ?: return
        if(!baseUrlSet){
            return
        }
        if(!webLayerTypeSet){
            return
        }
        if(!valueSet){
            return
        }
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        // Layer type 1 opens the base url and passes value as the second argument. For any other
        // type, the parent layer gets the first chance to handle value, and the web view opens
        // value as a url only if the layer declines.
        if (webLayerType == 1) {
            webView.open(baseUrl,value)
            return
        }
        if (!webLayer.handleUrl(value)) {
            webView.open(value,null)
        }
    }

    fun setState(state: LayerWebViewModel.WebState) {
        this.state = state
        init()
    }

    fun setParentInformation(parentInformation: LayerWebViewModel.ParentInformation?){
        if(parentInformation == null){
            return
        }
        this.webLayer = parentInformation.parent
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        webView.setParentInformation(parentInformation.parent,parentInformation.mosView)
        loadValue()
    }

    fun setBaseUrl(baseUrl: String?) {
        this.baseUrl = baseUrl
        baseUrlSet = true
        loadValue()
    }

    fun setUrlSuffix(value: String?) {
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        // A null suffix is passed on as an empty string, just as the null url lists below become
        // empty lists.
        webView.setUrlSuffix(value ?: "")
    }

    fun setUrlParameter(value: String?) {
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        webView.setUrlParameter(value ?: "")
    }

    fun setNavigationType(value: Int) {
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        webView.setNavigationType(value)
    }

    fun setWebLayerType(webLayerType: Int) {
        this.webLayerType = webLayerType
        webLayerTypeSet = true
        loadValue()
    }

    fun setAllowedUrls(value: List<String>?) {
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        webView.setAllowedUrls(value?: listOf())
    }

    fun setBlockedUrls(value: List<String>?) {
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        webView.setBlockedUrls(value ?: listOf())
    }

    fun setTrustedUrls(value: List<String>?) {
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        webView.setTrustedUrls(value ?: listOf())
    }

    fun setValue(value: String?) {
        this.value = value
        valueSet = true
        loadValue()
    }

    fun setReload(value: Int) {
        // A negative value means no request. Zero or any positive value triggers a reload, and
        // setClosePdf and setGoBack follow the same rule.
        if (value < 0) {
            return
        }
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        webView.reload()
    }

    fun setLoadPdf(value: String?) {
        if (value == null) {
            return
        }
        // The download starts only when the application is Mos and has a backend service with a
        // media manager; otherwise the call does nothing.
        val applicationContext = context.applicationContext
        (applicationContext as? Mos)?.let { application ->
            application.backendService?.mediaManager?.getMedia(
                NetworkOptions(value),
                object : MediaManager.MediaCallback() {
                    // The spinner is hidden and the linear bar shows the fraction as a percentage,
                    // so 0.456 becomes 46 out of 100.
                    override suspend fun progress(value: Float) {
                        withContext(Dispatchers.Main) {
                            val progress = findViewById<View>(R.id.progress)
                            val loadProgress =
                                findViewById<ProgressBar>(R.id.progress_linear)
                            progress.visibility = View.GONE
                            loadProgress.visibility = View.VISIBLE
                            loadProgress.max = 100
                            loadProgress.progress = (value * 100).roundToInt()
                        }
                    }

                    override suspend fun gotMedia(media: ByteArray?, url: String?) {
                        media ?: return

                        // The bytes are written on an IO executor thread, and the coroutine
                        // suspends until the write resumes it with the file, or with null after
                        // logging a failure.
                        val pdf = suspendCoroutine<File?> { cont ->
                            Executors.ioExecutors.execute {
                                try {
                                    val temp = File.createTempFile("tempPDF", ".pdf")
                                    // The temporary file is removed when the JVM exits, not when
                                    // the PDF is closed.
                                    temp.deleteOnExit()
                                    val fos = FileOutputStream(temp)
                                    fos.write(media)
                                    fos.close()
                                    cont.resume(temp)
                                } catch (throwable: Throwable) {
                                    Logger.e(throwable, "Error saving pdf")
                                    cont.resume(null)
                                }
                            }
                        }

                        // Null media or a failed write leaves the views as they were.
                        pdf ?: return

                        withContext(Dispatchers.Main) {
                            val pdfView = findViewById<PDFView>(R.id.pdfView)
                            pdfView.fromFile(pdf)
                                .swipeHorizontal(true)
                                .enableSwipe(true)
                                .enableDoubletap(true)
                                .pageSnap(true)
                                .pageFitPolicy(FitPolicy.BOTH)
                                .autoSpacing(true)
                                .pageFling(true)
                                .load()
                            // This flag stays true until setClosePdf clears it.
                            state.pdfShowing = true
                            val progress = findViewById<View>(R.id.progress)
                            val loadProgress =
                                findViewById<ProgressBar>(R.id.progress_linear)
                            pdfView.visibility = View.VISIBLE
                            progress?.visibility = View.GONE
                            loadProgress?.visibility = View.GONE
                        }
                    }

                },
                wantProgress = true
            )
        }
    }

    fun setClosePdf(value: Int) {
        if (value < 0) {
            return
        }
        val pdfView = findViewById<PDFView>(R.id.pdfView)
        // The viewer's loaded document is released before the view is hidden.
        pdfView.recycle()
        pdfView.visibility = View.GONE
        state.pdfShowing = false
    }

    fun setGoBack(value: Int) {
        if (value < 0) {
            return
        }
        val webView = findViewById<ExtendedWebView>(R.id.webView)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // With no web history left, no navigation happens; instead a stack depth of 1 is
            // recorded in the shared state.
            state.onStack = 1
        }
    }

}
