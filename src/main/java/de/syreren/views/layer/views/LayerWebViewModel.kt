/*
 * Holds the observable fields that a web layer view reads: the URL parts, navigation and layer
 * type, the allowed, blocked and trusted URL lists, two localized texts, and the visibility of the
 * progress, overlay, no-viewer, web view and externally-shown areas. The visibility fields start
 * with only the web view visible. reload, closePdf and goBack start at -1, and loadPdf carries a
 * string. WebState keeps the PDF flag and stack count as plain mutable values.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.view.View
import de.syreren.MosView
import de.syreren.R
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.views.layer.WebLayerView

class LayerWebViewModel(context: Context) : LayerViewBaseModel() {
    /**
     * Pairs the parent WebLayerView with its MosView, and is held in parentInformation, which may
     * be null.
     */
    data class ParentInformation(val parent: WebLayerView, val mosView: MosView)

    /**
     * Plain data with var fields rather than observable fields.
     */
    data class WebState(
        var pdfShowing: Boolean = false,
        var onStack: Int = 0
    )

    val state = WebState()

    val parentInformation = ObservableDeltaField<ParentInformation?>()

    val baseUrl = ObservableDeltaField<String?>()
    val urlSuffix = ObservableDeltaField<String?>()
    val urlParameter = ObservableDeltaField<String?>()
    val navigationType = ObservableDeltaInt(0)
    val webLayerType = ObservableDeltaInt(0)
    val allowedUrls = ObservableDeltaField<List<String>?>()
    val blockedUrls = ObservableDeltaField<List<String>?>()
    val trustedUrls = ObservableDeltaField<List<String>?>()

    /**
     * Both texts are read from resources once, when the model is built.
     */
    val noViewerText = ObservableDeltaField(context.getString(R.string.noViewer))
    val shownExternallyText = ObservableDeltaField(context.getString(R.string.shownExternally))

    val value = ObservableDeltaField<String?>()

    /**
     * These fields hold android View visibility constants such as GONE and VISIBLE.
     */
    val showProgress = ObservableDeltaInt(View.GONE)
    val showOverlay = ObservableDeltaInt(View.GONE)
    val showNoViewer = ObservableDeltaInt(View.GONE)
    val showWebView = ObservableDeltaInt(View.VISIBLE)
    val showExternally = ObservableDeltaInt(View.GONE)

    val reload = ObservableDeltaInt(-1)

    val loadPdf = ObservableDeltaField<String?>()

    val closePdf = ObservableDeltaInt(-1)

    val goBack = ObservableDeltaInt(-1)
}
