/*
 * Binds a text-box form layer's settings onto a LayerTextBoxModel, which the inflated
 * layer_text_box view observes through data binding. Construction registers listeners on the model
 * for value changes, size reports and the return key. It then starts an async job that runs the
 * base init, the local init, afterInit and checkData in that order; update reruns the local init
 * for each new TextBoxLayer. configureAutocomplete builds a new adapter only when its settings
 * differ from the cached ones. Actions and selections write ever-increasing iteration values into
 * focus and closeKeyboard, so each request counts as a change.
 */
package de.syreren.views.layer.form

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerTextBoxBinding
import de.syreren.enums.InputType
import de.syreren.enums.KeyboardLayout
import de.syreren.enums.ReturnKeyType
import de.syreren.enums.ScaleType
import de.syreren.layers.Layer
import de.syreren.layers.Query
import de.syreren.layers.subLayer.form.AutoComplete
import de.syreren.layers.subLayer.form.TextBoxLayer
import de.syreren.utils.EnumConverter
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerTextBoxModel
import de.syreren.views.layer.views.LayerTextBoxView

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class TextBoxLayerView(context: LayerContext, layer: TextBoxLayer) :
    FormLayerView(context, layer) {

    // Increasing token; each new value set on focus/closeKeyboard triggers the view to react
    internal var iteration = 0
    internal val model = LayerTextBoxModel()
    /**
     * Fields ending in Set cache the last applied autocomplete configuration for the change check
     * in configureAutocomplete. minCharactersSet and aspectRatioSet start at the same defaults
     * used there (3 and 3.0), so leaving those fields unset in the layer does not by itself count
     * as a change.
     */
    private var autoCompleteUrlSet: String? = null
    private var querySet: Query? = null
    private var resultTemplateSet: String? = null
    private var displayTemplateSet: String? = null
    private var displayLayoutSet: String? = null
    private var autoCompleteResultPathSet: String? = null
    private var minCharactersSet: Int = 3
    private var aspectRatioSet: Double = 3.0
    private var displayHeightSet: String? = null
    private var forceSelectionSet = false
    /**
     * Null when no MosActivity exists at construction; otherwise it is the job that initJob
     * exposes.
     */
    private val internalInitJob: Deferred<Unit>?

    private var handler: Handler? = null

    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    override val childModel: LayerTextBoxModel
        get() = model

    /**
     * Every access inflates a new binding. focus and closeKeyboard are first reset to -1, a value
     * no action writes, because iteration starts at 0 and only increases. If the activity is gone
     * or is not a MosActivity, an empty View is returned.
     */
    override val innerView: View get() {
        model.focus.set(-1)
        model.closeKeyboard.set(-1)
        val activity = activity.get() as MosActivity? ?: return View(activity.get() as Context?)
        val binding: LayerTextBoxBinding = DataBindingUtil.inflate(
            activity.layoutInflater,
            R.layout.layer_text_box,
            activity.drawerLayout as ViewGroup,
            false
        )
        binding.data = model
        binding.lifecycleOwner = activity
        val root = binding.root
        // initViews runs only when the application is Mos and its backendService is non-null.
        if ((activity.applicationContext as? Mos)?.backendService != null) {
            (root as? LayerTextBoxView)?.initViews()
        }
        return root
    }

    override fun disableActions(): Boolean = true

    override suspend fun update(context: LayerContext, layer: Layer) {
        super.update(context, layer)
        // Other layer types get only the base-class update.
        if (layer !is TextBoxLayer) return
        init(layer)
    }

    private suspend fun init(layer: TextBoxLayer) {
        val mosActivity = activity.get() as MosActivity?

        handler = (mosActivity?.application as? Mos)?.handler

        // Defaults when the layer leaves these unset: not read-only, and a clear button is shown.
        model.readOnly.set(layer.isReadOnly ?: false)
        model.hasClearButton.set(layer.hasClearButton ?: true)
        model.font.set(layer.font)
        model.fontSize.set(layer.fontSize)
        model.fontColor.set(
            SystemHelper.parseColor(
                mosActivity,
                layer.fontColor,
                "#000000"
            )
        )
        model.gravity.set(EnumConverter.getGravity(layer.scaleType ?: ScaleType.AlignLeft))
        // maxLines defaults to 1. Any other value, such as 3, passes true as the second argument
        // to getKeyboardType.
        val maxLines = layer.maxLines ?: 1
        val overflow = layer.lineBreakMode
        val actionKey =
            EnumConverter.getReturnKeyType(layer.returnKeyType ?: ReturnKeyType.Default)
        model.lineBreak.set(LayerTextBoxModel.LineBreak(overflow, maxLines, actionKey))

        val keyboardLayout =
            EnumConverter.getKeyboardType(layer.keyboardLayout ?: KeyboardLayout.Default, maxLines != 1)
        // An explicit inputType wins. Otherwise isPassword == true selects password, and anything
        // else, including null, selects text.
        val inputType = EnumConverter.getInputType(layer.inputType ?: if (layer.isPassword == true) InputType.password else InputType.text)
        // Null or unrecognised values fall through to CAPS_NONE.
        val caps = when (layer.automaticCapitalisation) {
            "all" -> CAPS_ALL
            "word" -> CAPS_WORD
            "sentence" -> CAPS_SENTENCE
            else -> CAPS_NONE
        }
        // True only when inputType is explicitly username. A type derived from isPassword never
        // sets it.
        val dummy = layer.inputType == InputType.username
        model.keyboardConfig.set(LayerTextBoxModel.KeyboardConfig(keyboardLayout, inputType, caps, dummy))

        model.hint.set(layer.hint ?: "")
        model.hintFontColor.set(SystemHelper.parseColor(mosActivity, layer.hintFontColor, "#555555"))

        model.scaleToFit.set(layer.scaleToFit ?: false)
        model.useBackground.set(layer.isUseBackground ?: false)
        model.closeKeyboardOnReturn.set(layer.closeKeyboardOnReturn ?: false)

        configureAutocomplete(layer.autoComplete)
    }

    private suspend fun configureAutocomplete(autoComplete: AutoComplete?) {
        // Only resultTemplateSet is cleared. A later valid configuration must have a non-null
        // resultTemplate, so it always differs and the adapter is rebuilt.
        if (autoComplete == null) {
            model.autocomplete.set(null)
            resultTemplateSet = null
            return
        }

        val query = autoComplete.query
        val resultPath = autoComplete.resultPath
        val resultTemplate = autoComplete.resultTemplate
        val displayTemplate = autoComplete.displayTemplate
        val displayLayout = autoComplete.displayLayout
        val minCharacters = autoComplete.minCharacters ?: 3
        val aspectRatio = autoComplete.displayAspectRatio ?: 3.0
        val displayHeight = autoComplete.displayHeight
        val forceSelection = autoComplete.forceSelection ?: false
        val additionalHeaders = autoComplete.additionalHeaders
        // Both offsets are built before the activity check below, so the systemHelper passed to
        // UnitSize may be null.
        val horizontalOffset = autoComplete.horizontalOffset?.let { UnitSize(it, (activity.get() as MosActivity?)?.systemHelper) }
        val verticalOffset = autoComplete.verticalOffset?.let { UnitSize(it, (activity.get() as MosActivity?)?.systemHelper) }

        val activity = activity.get() as MosActivity? ?: return

        // Substitution happens before the comparison, so an unchanged url template that resolves
        // to a different string triggers a rebuild.
        val url = autoComplete.url?.let { r ->
            ReplaceHelper.replaceInString(activity, r, true, false)
        }

        // && binds tighter than ||, so the first term is "neither query nor url". If any
        // requirement is missing, the method returns and the previously set model.autocomplete
        // stays in place.
        if (query == null && url == null || resultTemplate == null || displayTemplate == null || displayLayout == null) return

        // additionalHeaders, the offsets and the delimiters are not compared. A change to only
        // these does not rebuild the adapter.
        if (query != querySet ||
            url != autoCompleteUrlSet ||
            resultTemplate != resultTemplateSet ||
            displayTemplate != displayTemplateSet ||
            displayLayout != displayLayoutSet ||
            resultPath != autoCompleteResultPathSet ||
            minCharacters != minCharactersSet ||
            aspectRatio != aspectRatioSet ||
            displayHeight != displayHeightSet ||
            forceSelection != forceSelectionSet
        ) {
            // The caches are updated before the coroutine runs, so a second call with the same
            // values skips the rebuild even if the first adapter is not yet built.
            querySet = query
            autoCompleteUrlSet = url
            resultTemplateSet = resultTemplate
            displayTemplateSet = displayTemplate
            displayLayoutSet = displayLayout
            autoCompleteResultPathSet = resultPath
            minCharactersSet = minCharacters
            aspectRatioSet = aspectRatio
            displayHeightSet = displayHeight
            forceSelectionSet = forceSelection

            activity.coroutineScope.launch(Dispatchers.Main) {
                val adapter = AutocompleteAdapter(
                    { result ->
                        model.closeKeyboard.set(iteration++)
                        model.value.set(result)
                    },
                    query,
                    url,
                    additionalHeaders,
                    resultPath,
                    resultTemplate,
                    displayTemplate,
                    displayLayout,
                    aspectRatio,
                    displayHeight,
                    mosView,
                    backendService,
                    activity,
                    lifecycleOwner.get() as LifecycleOwner,
                    container,
                    autoComplete.leadingDelimiter,
                    autoComplete.trailingDelimiter
                )
                model.autocomplete.set(
                    LayerTextBoxModel.Autocomplete(
                        adapter,
                        minCharacters
                    )
                )
                model.horizontalOffset.set(horizontalOffset)
                model.verticalOffset.set(verticalOffset)
                model.forceSelection.set(forceSelection)
            }
        }
    }

    override suspend fun layerAction(parameter: JSON) {
        // Each command's name is read from "type", with "action" as the fallback. Commands with
        // neither key or with an unknown name are ignored, and the full parameter is still passed
        // to super afterwards.
        parameter.toListJSON().forEach { command ->
            (command.getString("type") ?: command.getString("action"))?.let { type ->
                when(type) {
                    "closeKeyboard" -> {
                        model.closeKeyboard.set(iteration++)
                    }
                    "focus" -> {
                        model.focus.set(iteration++)
                    }
                    "clearText" -> {
                        model.value.set("")
                    }
                }
            }
        }
        super.layerAction(parameter)
    }

    override suspend fun dataUpdated() {
        super.dataUpdated()
        // A null stored value is shown as an empty text.
        model.value.set(getValue() ?: "")
    }

    override suspend fun onResume() {
        super.onResume()
        // dataUpdated is launched, not awaited, so onResume returns before the value is refreshed.
        // It is skipped when the activity is gone.
        val activity = activity.get() as MosActivity?
        activity?.coroutineScope?.launch {
            dataUpdated()
        }
    }

    fun setNextListener(nextListener: () -> Boolean) {
        model.nextListener.set(nextListener)
    }

    companion object {
        /**
         * Capitalisation modes stored in KeyboardConfig, chosen from automaticCapitalisation in
         * init.
         */
        const val CAPS_NONE = 0
        const val CAPS_SENTENCE = 1
        const val CAPS_WORD = 2
        const val CAPS_ALL = 3
    }

    init {
        // Edits from the view are forwarded to putData in the activity scope. They are dropped
        // when no MosActivity is present.
        model.dataListener.set { value ->
            (activity.get() as MosActivity?)?.coroutineScope?.launch {
                putData(value)
            }
        }
        model.sizeListener.set { widthPx: Int, heightPx: Int ->
            layoutEngine?.let { layouter ->
                (activity.get() as MosActivity?)?.coroutineScope?.launch {
                    // A measured width is pushed only if the layout leaves width undefined, the
                    // width is positive and it differs from lastWidth. For example, a report of 0
                    // or a repeat of the last width is ignored. Height follows the same rule.
                    if (!layouter.widthDefined && widthPx > 0 && widthPx != layouter.lastWidth) {
                        layouter.setContentWidth(widthPx)
                    }
                    if (!layouter.heightDefined && heightPx > 0 && heightPx != layouter.lastHeight) {
                        layouter.setContentHeight(heightPx)
                    }
                }
            }
        }
        model.returnListener.set {
            (activity.get() as MosActivity?)?.coroutineScope?.launch {
                returnActionPerformed()
                // The keyboard is closed only after returnActionPerformed has finished, and only
                // when the layer sets closeKeyboardOnReturn.
                if (model.closeKeyboardOnReturn.get()) {
                    model.closeKeyboard.set(iteration++)
                }
            }
        }
        // The listeners are registered first, so the model can already deliver callbacks while the
        // async init sequence below runs.
        val activity = activity.get() as MosActivity?
        internalInitJob = activity?.coroutineScope?.async {
            super.init(layer)
            init(layer)
            afterInit(layer)
            checkData(context)
        }
    }
}
