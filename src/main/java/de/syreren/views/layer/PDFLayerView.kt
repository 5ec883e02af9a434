/*
 * Shows a PDF that is downloaded from a URL through the app's media manager, written to a
 * temporary file and handed to a data-bound view model. Construction starts an async init on the
 * activity's coroutine scope; it copies the layer settings into the model and starts the first
 * download, and setValue starts a new one when the URL changes. Layer actions and getField turn
 * navigation commands and index queries into model updates. The model's callbacks run layer
 * actions, fire named events and re-check views that read the index. pdfFileFor records which URL
 * the current file belongs to, so the same URL is not loaded again.
 */
package de.syreren.views.layer

import android.graphics.Color
import android.view.View
import com.orhanobut.logger.Logger
import androidx.databinding.DataBindingUtil
import de.syreren.AFEvent
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerPdfBinding
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.layers.enums.ScrollDirection
import de.syreren.layers.subLayer.PDFLayer
import de.syreren.net.MediaManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.Executors
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerPDFViewModel
import java.io.File
import java.io.FileOutputStream
import java.util.regex.Pattern
import kotlin.math.roundToInt
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class PDFLayerView(context: LayerContext, layer: PDFLayer) :
        LayerView(context, layer) {

    /**
     * Null when the activity or its coroutine scope is gone at construction; initJob returns this
     * job so callers can await setup.
     */
    private val internalInitJob: Deferred<Unit>?
    override val initJob: Deferred<Unit>? get() {
        return internalInitJob
    }

    /**
     * Three callbacks go to the view model: run this layer's actions, fire a named event and then
     * tell database listeners which tables changed, and re-check every view that read the index
     * through getField.
     */
    private val model = LayerPDFViewModel({
                                              (activity.get()?.application as? Mos)?.eventsScope?.launch {
                                                  // The activity is read again inside the coroutine
                                                  // because the reference may have cleared between
                                                  // launch and run; if it has, the action is dropped.
                                                  val activity = activity.get() ?: return@launch
                                                  AFEventHandling.handleLayerActions(actions,
                                                                                     EventContext(null, null, null, null, null,
                                                                                                  activity,
                                                                                                  lifecycleOwner.get(),
                                                                                                  mosView,
                                                                                                  this@PDFLayerView,
                                                                                                  activity.getMosViewInstance()))
                                              }
                                          }, { event: String, parameter: JSON? ->
                                              (activity.get()?.application as? Mos)?.eventsScope?.launch {
                                                  val activity = activity.get() ?: return@launch
                                                  val result = AFEventManager.fireEvent(event,
                                                                                        activity,
                                                                                        lifecycleOwner.get(),
                                                                                        mosView,
                                                                                        emptyList<AFEvent>(),
                                                                                        activity.getMosViewInstance(),
                                                                                        parameter,
                                                                                        this@PDFLayerView)

                                                  AFEventHandling.informDatabaseListeners(activity.application as? Mos,
                                                                                          result.affectedTables)
                                              }
                                          }, {
                                              // indexListener is replaced, not mutated, on each
                                              // +=, so this local copy is a stable snapshot even
                                              // if getField registers more callers meanwhile.
                                              val indexListenerLocal = indexListener

                                              if (indexListenerLocal.isEmpty()) return@LayerPDFViewModel

                                              this.activity.get()?.coroutineScope?.launch {
                                                  // check listener
                                                  indexListenerLocal.forEach { ic ->
                                                      ic.checkState()
                                                  }
                                              }
                                          })

    override val childModel get() = model

    override val innerView: View get() {
        // The drawer layout is passed only as the parent for layout params, since attachToRoot is
        // false; without a layout inflater a bare View is returned instead.
        return DataBindingUtil.inflate<LayerPdfBinding>(activity.get()?.layoutInflater
                                                                ?: return View(activity.get()),
                                                        R.layout.layer_pdf,
                                                        activity.get()?.drawerLayout,
                                                        false).apply {
            data = model
        }.root
    }

    init {
        // Runs asynchronously so layer values and the first download do not block construction.
        internalInitJob = activity.get()?.coroutineScope?.async {
            init(layer)
        }
    }

    private suspend fun init(layer: PDFLayer) {
        val activity = activity.get()

        // Missing settings fall back to defaults: zoom off, horizontal scrolling and a black font.
        model.url.set(getDynamicValue(layer.value))
        model.zoomable.set(layer.zoomable ?: false)
        model.scrollDirection.set(layer.scrollDirection ?: ScrollDirection.horizontal)
        model.font.set(layer.font)
        model.fontSize.set(layer.fontSize)
        model.fontColor.set(SystemHelper.parseColor(activity, layer.fontColor, Color.BLACK))
        model.errorMessage.set(layer.errorMessage)
        layer.linkRegex?.let {
            model.linkRegex.set(Pattern.compile(it))
        }
        model.linkEvent.set(layer.linkEvent)
        // Headers are parsed before updatePDF so the first request already carries them.
        additionalHeaders = layer.additionalHeaders?.let {
            NetworkOptions.AdditionalHeader.fromJson(it)
        }

        updatePDF()
    }

    private var pdfFileFor: String? = null
    private var additionalHeaders: List<NetworkOptions.AdditionalHeader>? = null

    override suspend fun setValue(value: String?) {
        super.setValue(value)

        // Only a changed URL triggers a reload; setting the same value again does nothing here.
        if (model.url.get() != value) {
            model.url.set(value)

            updatePDF()
        }
    }

    private fun updatePDF() {
        val rawUrl = model.url.get() ?: return

        // Skips the download when the current temp file already belongs to this URL.
        if (rawUrl == pdfFileFor) return

        // Until the first progress report arrives, progressVisible is shown and the progress bar
        // stays hidden.
        model.progress.set(0)
        model.progressVisible.set(View.VISIBLE)
        model.progressBarVisible.set(View.GONE)
        (activity.get()?.application as? Mos)
                ?.backendService
                ?.mediaManager
                ?.getMedia(NetworkOptions(rawUrl).apply {
                    additionalHeaders = this@PDFLayerView.additionalHeaders
                }, object : MediaManager.MediaCallback() {
                    override suspend fun progress(progress: Float) {
                        // The fraction becomes a percentage, e.g. 0.456 gives 45.6 and rounds to
                        // 46.
                        model.progress.set((progress * 100f).roundToInt())

                        if (model.progressVisible.get() == View.VISIBLE) {
                            model.progressVisible.set(View.GONE)
                        }

                        // The bar appears only while progress is below 1, so a first report of
                        // exactly 1 never shows it.
                        if (model.progressBarVisible.get() == View.GONE && progress < 1f) {
                            model.progressBarVisible.set(View.VISIBLE)
                        }
                    }

                    override suspend fun gotMedia(bs: ByteArray?, url: String?) {
                        model.progressVisible.set(View.GONE)
                        model.progressBarVisible.set(View.GONE)

                        // Null bytes mean the fetch failed, so the error view is shown instead of
                        // a document.
                        if (bs == null) {
                            Logger.w("No pdf for " + url)

                            model.errorVisible.set(View.VISIBLE)
                        } else {
                            // The file write runs on the IO executor; pdfFileFor is set only after
                            // a successful write, so a failure leaves it unchanged and a later
                            // call for the same URL downloads again.
                            Executors.ioExecutors.execute {
                                try {
                                    val f = File.createTempFile("tempPDF", ".pdf")

                                    // Fallback cleanup at JVM exit; onDestroy normally deletes the
                                    // file sooner.
                                    f.deleteOnExit()

                                    FileOutputStream(f).apply {
                                        write(bs)
                                        close()
                                    }

                                    pdfFileFor = rawUrl

                                    model.pdfFile.set(f)
                                } catch (e: Throwable) {
                                    Logger.e(e, "Error during download of pdf")
                                }
                            }
                        }
                    }
                }, true)
    }

    override suspend fun onDestroy() {
        super.onDestroy()

        // The model is cleared before the file is deleted so the bound view stops referencing it
        // first.
        val pdfFile = model.pdfFile.get()
        model.pdfFile.set(null)

        pdfFile?.delete()
    }

    override suspend fun layerAction(parameter: JSON) {
        // Each list entry is matched by its "type" key, or "action" when "type" is missing;
        // unknown names are ignored here, and the whole parameter still goes to super afterwards.
        parameter.toListJSON().forEach { action ->
            when (action.getString("type") ?: action.getString("action")) {
                "goLeft" -> withContext(Dispatchers.Main) {
                    goDelta(-1)
                }
                "goRight" -> withContext(Dispatchers.Main) {
                    goDelta(1)
                }
                "goToIndex" -> action.getInteger("params", "index")?.let {
                    goToIndex(it)
                }
                "goToStart" -> goToIndex(0)
                "goToEnd" -> goToIndex(-1)
            }
        }

        super.layerAction(parameter)
    }

    fun goDelta(delta: Int) {
        // The increasing iteration makes every GoTo differ from the last one, so two identical
        // moves in a row still count as a change.
        model.goDelta.set(LayerPDFViewModel.GoTo(delta, iteration++))
    }

    private fun goToIndex(index: Int) {
        model.goToIndex.set(LayerPDFViewModel.GoTo(index, iteration++))
    }

    private var iteration = 0
    private var indexListener = emptySet<LayerView>()

    override suspend fun getField(field: String, caller: LayerView?): String? {
        // Field names are lowercased, so "childCount" and "CHILDCOUNT" both match.
        return when (field.lowercase()) {
            "index" -> {
                // The caller is remembered so the model's third callback can re-check it when the
                // index changes.
                if (caller != null) indexListener += caller

                model.state.index.toString()
            }
            "indexfrombehind" -> {
                // Counts from the end: index 2 with size 5 gives -3.
                if (caller != null) indexListener += caller

                (model.state.index - model.state.size).toString()
            }
            "childcount" -> model.state.size.toString()
            else -> super.getField(field, caller)
        }
    }

    override fun disableActions() = true
}
