/*
 * Shows a PDF file inside the pdfViewContainer FrameLayout using the barteksc PDFView, and shows
 * text styling on the pdfError TextView. Each reload is done by updatePdfView, which runs on
 * attach and whenever the file, zoomability or scroll direction actually changes. Page changes are
 * written into the shared state object and reported through indexListener, and taps go to
 * clickListener. Links with an href go to linkListener together with regex groups when linkEvent
 * is set, otherwise they open through an ACTION_VIEW intent, while links without an href jump to
 * their destination page. Both layout children must exist, because findViewById results are used
 * without null checks.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.layers.enums.ScrollDirection
import java.io.File
import java.util.regex.Pattern

class LayerPDFView: ConstraintLayout {
    /**
     * This object is mutated in place on page changes, and its index becomes the default page on
     * the next reload, so a reload reopens the last shown page.
     */
    var state: LayerPDFViewModel.State = LayerPDFViewModel.State(0, 0)
    var linkRegex: Pattern? = null
    var linkEvent: String? = null
    var linkListener: ((String, JSON) -> Unit)? = null
    var indexListener: (() -> Unit)? = null
    var clickListener: (() -> Unit)? = null
    private var pdfFile: File? = null
    private var zoomable: Boolean = false
    private var scrollDirection: ScrollDirection = ScrollDirection.horizontal

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    ) {
    }

    private fun updatePdfView() {
        // Until a file is set, attaching or changing options loads nothing.
        val updatePdfFile = pdfFile ?: return
        val pdfViewContainer = findViewById<FrameLayout>(R.id.pdfViewContainer)
        // A PDFView already in the container is reused, and one that is recycled is discarded and
        // replaced with a fresh instance.
        var pdfView = (if (pdfViewContainer.childCount > 0) pdfViewContainer.getChildAt(0) else null) as? PDFView

        val loadError = pdfView == null || pdfView.isRecycled
        if (pdfView == null || loadError) {
            pdfViewContainer.removeAllViews()
            pdfView = PDFView(context, null)
            pdfViewContainer.addView(pdfView)
        }

        pdfView.fromFile(updatePdfFile)
            .swipeHorizontal(scrollDirection == ScrollDirection.horizontal)
            .enableSwipe(true)
            .enableDoubletap(zoomable)
            .pageSnap(true)
            .pageFitPolicy(FitPolicy.BOTH)
            .autoSpacing(true)
            .pageFling(true)
            .fitEachPage(true)
            .linkHandler { event ->
                val href = event.link.uri
                val destPageIdx = event.link.destPageIdx

                // An href is preferred over an in-document destination, and an empty href counts
                // as absent.
                if (href?.isNotEmpty() == true) {
                    val linkEvent = linkEvent
                    if (linkEvent != null) {
                        val parameter = JSON(mapOf("url" to href))

                        linkRegex?.matcher(href)?.also { matcher ->
                            if (matcher.matches()) {
                                // Groups are added only when the whole href matches, because
                                // matches() is used and not find(), and a group that captured
                                // nothing is put as an empty string. For a pattern with two
                                // groups, two further puts are made, named group1 and group2.
                                for (i in 1..matcher.groupCount()) {
                                    parameter.put(matcher.group(i) ?: "", "group$i")
                                }
                            }
                        }

                        linkListener?.invoke(linkEvent, parameter)
                    } else {
                        // When no linkEvent is configured, the link is opened externally, and if
                        // no app handles it the exception is swallowed, so the tap does nothing.
                        val uri = Uri.parse(href)
                        val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
                        try {
                            context.startActivity(launchBrowser)
                        } catch (e: android.content.ActivityNotFoundException) {

                        }
                    }
                } else if (destPageIdx != null) {
                    pdfView.jumpTo(destPageIdx)
                }
            }
            .onPageChange { page, pageCount ->
                state.index = page
                state.size = pageCount
                indexListener?.invoke()
            }
            .onTap {
                clickListener?.invoke()
                // Returning false reports the tap as not handled, so the library's own tap
                // handling still runs.
                false
            }
            .defaultPage(state.index)
            .load()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reloading here gives a view that is attached after its file was set its content.
        updatePdfView()
    }

    fun setZoomable(_zoomable: Boolean?) {
        // A null value counts as false, and a reload happens only when the effective value
        // differs.
        val shouldReload = zoomable != (_zoomable == true)
        zoomable = _zoomable == true
        if (shouldReload) updatePdfView()
    }

    fun setScrollDirection(_scrollDirection: ScrollDirection?) {
        // A null direction falls back to horizontal, so switching from horizontal to null triggers
        // no reload.
        val scrollDirectionChanged = scrollDirection != (_scrollDirection ?: ScrollDirection.horizontal)
        scrollDirection = _scrollDirection ?: ScrollDirection.horizontal
        if (scrollDirectionChanged) updatePdfView()
    }

    fun setFont(font: String?) {
        // A null font leaves the error text unchanged.
        val fontValue = font ?: return
        val textView = findViewById<TextView>(R.id.pdfError)
        (context.applicationContext as? Mos)?.backendService?.typefaceManager?.setTypeface(textView, fontValue)
    }

    fun setFontSize(fontSize: String?) {
        val fontSizeValue = fontSize ?: return
        val textView = findViewById<TextView>(R.id.pdfError)
        (context as? BaseActivity)?.systemHelper?.setFontSize(textView, fontSizeValue)
    }

    fun setPdfFile(value: File?) {
        // File equality compares paths, so setting the same path again does not reload.
        val fileChanged = pdfFile != value
        pdfFile = value
        if (fileChanged) updatePdfView()
    }
}
