/*
 * Puts a form field on screen that launches the system speech recognizer and writes the best
 * transcript back into the form. Setup runs asynchronously: the base init comes first, then local
 * init copies the success and error action lists and the results field from the layer and installs
 * a click callback on the overlay. A tap or a "default" layer action calls startRecognition, which
 * starts the recognizer activity under a request code built from path plus urlToUse.
 * onActivityResult rebuilds that code to pick out its own result, stores the transcripts and
 * dispatches success or error actions on the application's events scope.
 */
package de.syreren.views.layer.form

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.events.AFEventHandling
import de.syreren.layers.Action
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.LayerContext
import de.syreren.layers.subLayer.form.SpeechRecognitionLayer
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.random.Random

class SpeechRecognition(context: LayerContext, layer: SpeechRecognitionLayer) :
    FormLayerView(context, layer) {
    /**
     * Callers await this to know setup is finished; it is null when the activity or its coroutine
     * scope was missing at construction.
     */
    override val initJob: Deferred<Unit>?
        get() = internalInitJob
    /**
     * Null means the matching outcome runs no actions; these three fields are filled only once
     * init has run.
     */
    private var successActions: List<Action>? = null
    private var errorActions: List<Action>? = null
    private var resultsField: String? = null

    /**
     * Part of the request code key, so it must not change between startRecognition and
     * onActivityResult.
     */
    private var urlToUse: String = ""

    // Runs the base init, waits for it, then sets up this view and checks its data
    private val internalInitJob: Deferred<Unit>? = activity.get()?.coroutineScope?.async {
        super.init(layer)
        // Local init runs only after the base init job completes.
        baseInitJob?.await()
        this@SpeechRecognition.init(layer)
        afterInit(layer)
        checkData(context)
    }

    private fun init(layer: SpeechRecognitionLayer) {
        successActions = layer.successActions
        errorActions = layer.errorActions
        resultsField = layer.resultsField

        // Computed once, so a view with a null name keeps the same random suffix and therefore the
        // same request code for its lifetime.
        urlToUse = name ?: Random.nextInt().toString()

        // A single default Action marks the overlay as actionable; the click callback starts
        // recognition and then hands these actions to AFEventHandling with this view as layerView.
        actions = listOf(Action())
        overlayViewModel.hasActions.set(true)
        overlayViewModel.clickCallback.set {
            startRecognition()
            val mos = activity.get()?.application as? Mos
            val eventsScope = mos?.eventsScope
            eventsScope?.launch {
                // If the activity has been released by the time the coroutine runs, the actions
                // are skipped.
                val mosActivity = activity.get() ?: return@launch
                AFEventHandling.handleLayerActions(
                    actions,
                    EventContext(
                        null,
                        null,
                        null,
                        null,
                        null,
                        ctx = mosActivity,
                        lifecycleOwner = lifecycleOwner.get(),
                        mosView = mosView,
                        layerView = this@SpeechRecognition,
                        mosViewInstance = mosActivity.getMosViewInstance()
                    )
                )
            }
        }
    }

    private fun startRecognition() {
        // Asks for free-form speech in the device's default locale.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault()
            )
        }
        // Any exception while starting the recognizer, such as no activity being able to handle
        // the intent, runs the error actions instead.
        try {
            activity.get()?.startActivityForResult(
                intent,
                SystemHelper.getRequestCode(
                    path + urlToUse,
                    RECOGNIZE_SPEECH_ACTIVITY_REQUEST_CODE
                )
            )
        } catch (e: Exception) {
            // Local copy so the coroutine uses the list as it was when the failure happened.
            val errorActions = errorActions
            if (errorActions != null) {
                val mos = activity.get()?.application as? Mos
                val eventsScope = mos?.eventsScope
                eventsScope?.launch {
                    val mosActivity = activity.get() ?: return@launch
                    // Waits 100 ms before handling, like every other action dispatch in this view.
                    delay(100)
                    AFEventHandling.handleLayerActions(
                        errorActions,
                        EventContext(
                            null,
                            null,
                            null,
                            null,
                            null,
                            ctx = mosActivity,
                            lifecycleOwner = lifecycleOwner.get(),
                            mosView = mosView,
                            layerView = null,
                            mosViewInstance = mosActivity.getMosViewInstance()
                        )
                    )
                }
            }
        }
    }

    /**
     * Results meant for other views carry a different request code and are ignored here.
     */
    override suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != SystemHelper.getRequestCode(
                path + urlToUse,
                RECOGNIZE_SPEECH_ACTIVITY_REQUEST_CODE
            )
        ) {
            return
        }
        val errorActions = errorActions
        // RESULT_OK falls through to read the transcripts; a cancel returns without running any
        // actions; any other code runs the error actions and returns.
        when (resultCode) {
            RESULT_OK -> {
            }
            RESULT_CANCELED -> {
                return
            }
            else -> {
                if (errorActions != null) {
                    val mos = activity.get()?.application as? Mos
                    val eventsScope = mos?.eventsScope
                    eventsScope?.launch {
                        val mosActivity = activity.get() ?: return@launch
                        delay(100)
                        AFEventHandling.handleLayerActions(
                            errorActions,
                            EventContext(
                                null,
                                null,
                                null,
                                null,
                                null,
                                ctx = mosActivity,
                                lifecycleOwner = lifecycleOwner.get(),
                                mosView = mosView,
                                layerView = null,
                                mosViewInstance = mosActivity.getMosViewInstance()
                            )
                        )
                    }
                }
                return
            }
        }
        // The first candidate goes to putData, and the whole list is serialized as JSON and put
        // into the form data together with resultsField. For example, ["hello world", "hello
        // word"] stores "hello world" through putData.
        val recognized = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
        if (recognized != null && recognized.size > 0) {
            putData(recognized[0])
            resultsField?.let { field ->
                JSON(recognized).toJSONString()?.let {
                    getFormData().put(it, field)
                }
            }
        }
        // Success actions still run when the result carries no transcripts, because this block
        // does not depend on the check above.
        val successActions = successActions
        if (successActions != null) {
            val mos = activity.get()?.application as? Mos
            val eventsScope = mos?.eventsScope
            eventsScope?.launch {
                val mosActivity = activity.get() ?: return@launch
                delay(100)
                AFEventHandling.handleLayerActions(
                    successActions,
                    EventContext(
                        null,
                        null,
                        null,
                        null,
                        null,
                        ctx = mosActivity,
                        lifecycleOwner = lifecycleOwner.get(),
                        mosView = mosView,
                        layerView = null,
                        mosViewInstance = mosActivity.getMosViewInstance()
                    )
                )
            }
        }
    }

    /**
     * Each entry reads its kind from "type", falling back to "action". Every "default" entry
     * starts a recognition, and the full parameter is then passed on to the base class.
     */
    override suspend fun layerAction(parameter: JSON) {
        for (action in parameter.toListJSON()) {
            val type = action.getString("type") ?: action.getString("action")
            if (type != null && type == "default") {
                startRecognition()
            }
        }
        super.layerAction(parameter)
    }

    override fun disableActions(): Boolean = true
    /**
     * The overlay is required because it carries the click callback that starts recognition.
     */
    override val overlayViewNeeded: Boolean
        get() = true

    override val innerView: View
        get() = View(activity.get())

    companion object {
        // Base value that SystemHelper.getRequestCode combines with the path and urlToUse key.
        private const val RECOGNIZE_SPEECH_ACTIVITY_REQUEST_CODE = 4
    }
}
