/*
 * Drives a select-box form layer: it fills a LayerSelectBoxViewModel that the inflated layout
 * binds to, and keeps the selected index in step with the layer's data value. Options come from
 * the layer's static values, or from database live data run through a template and the translation
 * store when table, query and template are all set. The constructor wires a data callback that
 * stores the chosen value and then runs the layer's actions on the events scope. It also starts an
 * async init job that runs base init, this class's init, afterInit and checkData in that order.
 * dataUpdated uses standardValue when the layer holds no value.
 */
package de.syreren.views.layer.form

import android.graphics.Color
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.TemplateManager
import de.syreren.database.TranslationStore
import de.syreren.databinding.LayerSelectboxBinding
import de.syreren.enums.ScaleType
import de.syreren.events.AFEventHandling
import de.syreren.layers.Layer
import de.syreren.layers.Value
import de.syreren.layers.subLayer.form.SelectBoxLayer
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerSelectBoxView
import de.syreren.views.layer.views.LayerSelectBoxViewModel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectBoxLayerView internal constructor(context: LayerContext, layer: SelectBoxLayer) :
    FormLayerView(context, layer) {

    /**
     * Shared state between this class and the inflated binding; values, index and styling set here
     * show up in the view.
     */
    internal val model = LayerSelectBoxViewModel()
    /**
     * Copied from the model state each time the data callback fires; setData calls
     * valueActionPerformed only while this is true.
     */
    private var fromUser: Boolean = false

    /**
     * Last value handled by setData, so a repeated equal value is ignored.
     */
    private var selectValue: String? = null
    /**
     * Fallback used by dataUpdated when getValue returns null, chosen in init from the static
     * values or the existing value.
     */
    private var standardValue: String? = null

    private var table: String? = null
    private var query: String? = null
    internal var queryParams: List<String>? = null
    private var template: String? = null

    /**
     * Kept so the next fillValues can detach this activity's observers from the previous source
     * before observing a new one.
     */
    internal var lastLiveData: LiveData<List<JSON>>? = null

    override val childModel: LayerSelectBoxViewModel
        get() = model

    private val internalInitJob: Deferred<Unit>?

    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    init {
        // -1 means nothing is selected until setData finds a matching option.
        model.index.set(-1)

        // fromUser is read before the coroutine launches, so it reflects the model state at the
        // moment the view reported the value.
        model.dataCallback.set { value ->
            fromUser = this@SelectBoxLayerView.model.state.userChanged
            activity.get()?.coroutineScope?.launch {
                putData(value)

                // Actions run in the application's events scope, and only when the application is
                // a Mos instance; otherwise nothing is dispatched.
                if (actions.isNotEmpty()) {
                    //Calls the event-Handler for user actions
                    val activity = activity.get() ?: return@launch
                    val application = activity.application as? Mos
                    application?.eventsScope?.launch {
                        val eventContext =
                            EventContext(
                                null,
                                null,
                                null,
                                null,
                                null,
                                activity,
                                lifecycleOwner.get(),
                                this@SelectBoxLayerView.mosView,
                                this@SelectBoxLayerView,
                                activity.getMosViewInstance()
                            )
                        AFEventHandling.handleLayerActions(
                            actions,
                            eventContext
                        )
                    }
                }
            }
        }

        // The order matters because init may suspend in fillValues until options exist, so
        // afterInit and checkData see filled values. If the activity or its scope is gone, initJob
        // stays null.
        internalInitJob = activity.get()?.coroutineScope?.async {
            //Inits this layer settings
            super@SelectBoxLayerView.init(layer)
            init(layer)
            afterInit(layer)
            checkData(context)
        }
    }

    override val innerView: View
        get() {
            val activity = activity.get()
            // With no activity there is nothing to inflate against, so an empty View stands in.
            if (activity == null) return View(appContext)

            val inflater = activity.layoutInflater
            val binding: LayerSelectboxBinding =
                DataBindingUtil.inflate(
                    inflater,
                    R.layout.layer_selectbox,
                    activity.drawerLayout,
                    false
                )

            binding.data = model
            binding.lifecycleOwner = activity
            val root = binding.root
            (root as? LayerSelectBoxView)?.initViews()
            return root
        }

    private suspend fun init(layer: SelectBoxLayer) {
        val activity = activity.get()
        val fontColorString = layer.fontColor
        model.font.set(layer.font)
        model.fontColor.set(
            SystemHelper.parseColor(activity, fontColorString, Color.BLACK)
        )
        model.scaleType.set(layer.scaleType ?: ScaleType.AlignLeft)
        model.fontSize.set(layer.fontSize)
        model.arrowIndicator.set(layer.arrowIndicator)
        val lineBreakInfo =
            LayerSelectBoxViewModel.LineBreakInfo(
                layer.lineBreakMode,
                layer.maxLines ?: 1
            )
        model.lineBreakInfo.set(lineBreakInfo)

        table = layer.table
        query = layer.query
        queryParams = layer.queryParams
        template = layer.template

        val existingData = layer.value
        val existingValue = getDynamicValue(existingData)
        // Static path when any of table, query or template is missing. Example: values "a" and "b"
        // with existing value "c" give standardValue "a", and currentValue becomes "a" if it still
        // equals "c". Empty values, or values that contain the existing value, keep the existing
        // value as standard.
        if (table == null || query == null || template == null) {
            val values =
                layer.values ?: emptyList()
            model.values.set(values)
            val realVal = values.mapNotNull { it.value }
            if (realVal.isNotEmpty() && !realVal.contains(existingValue)) {
                standardValue = realVal.first()
                if (currentValue == existingValue)
                    currentValue = standardValue
            } else
                standardValue = existingValue
        } else {
            fillValues()
        }
    }

    /**
     * Fill the select-values based on an external-query.
     */
    private suspend fun fillValues() {
        val activity = activity.get() ?: return

        val table = this@SelectBoxLayerView.table
        val query = this@SelectBoxLayerView.query
        if (table == null || query == null)
            return

        val realTemplate = template ?: return
        val template =
            backendService.templateStore?.getTemplate(realTemplate)
                ?: return
        // Suspends until the live data's first emission, or at once if no live data is returned.
        // The continued flag stops later emissions from resuming the continuation a second time.
        suspendCoroutine<Unit> { cont ->
            var continued = false

            val coroutineScope =
                activity.coroutineScope
            coroutineScope.launch {
                val observer = object : Observer<List<JSON>> {
                    override fun onChanged(result: List<JSON>) {
                        val app = activity.application as? Mos
                        val translationStore =
                            app?.backendService?.translationStore
                        val language = SystemHelper.getLanguage(activity, true)
                        activity.coroutineScope.launch {
                            model.values.set(result.map {
                                // Each row is mapped through the template into a Value; a display
                                // text that holds translation markers is translated for the
                                // current language, and the untranslated text is kept in
                                // origDisplay.
                                val valueData = TemplateManager.applyTemplateJson(template, it.toMap())
                                val value = Value(JSON(valueData))
                                // origDisplay is preferred when present, so translation starts
                                // from the source text rather than an already translated display.
                                val valueStr = value.origDisplay ?: value.display
                                if (valueStr != null) {
                                    if (TranslationStore.containsTranslation(valueStr)) {
                                        value.origDisplay = valueStr
                                        value.display = translationStore?.replaceInString(
                                            valueStr,
                                            language
                                        ) ?: valueStr
                                    }
                                }
                                value
                            })
                            if (!continued) {
                                continued = true
                                cont.resume(Unit)
                            }
                        }
                    }
                }
                val liveData = backendService.database?.registerLiveData(
                    table,
                    query,
                    queryParams?.map {
                        // Each query parameter is expanded by ReplaceHelper before it is passed to
                        // the database query.
                        ReplaceHelper.replaceInString(activity, it, true, false)
                    }?.toTypedArray(),
                    activity
                )
                if (liveData == null) {
                    cont.resume(Unit)
                    return@launch
                }
                // LiveData observers must be registered on the main thread; the old source is
                // detached first so only one source writes the values.
                withContext(Dispatchers.Main)
                {
                    lastLiveData?.removeObservers(activity)
                    liveData.observe(activity, observer)
                    lastLiveData = liveData
                }
            }
        }
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = this.layer
        super.update(context, layer)
        // An unchanged layer skips the re-init, which would otherwise re-query and reset
        // standardValue.
        if (oldLayer == layer) return
        if (layer !is SelectBoxLayer) return
        init(layer)
    }

    override suspend fun putData(value: String?) {
        super.putData(value)

        setData(value)
    }

    suspend fun setData(value: String?) {
        try {
            if (value == null) return
            // selectValue is stored before the search, so a value with no matching option is still
            // recorded and is not retried until a different value arrives.
            if (value == this@SelectBoxLayerView.selectValue) return
            this@SelectBoxLayerView.selectValue = value
            val values = model.values.get() ?: emptyList()
            for (i in values.indices) {
                val entry = values[i]
                if (value == entry.value) {
                    if (fromUser)
                        // The value action runs before the index changes, and only for user-driven
                        // selections.
                        valueActionPerformed(i)
                    model.index.set(i)
                    break
                }
            }
        } catch (e: Exception) {
            //impossible
            Logger.e(e, "Impossible exception")
        }
    }

    override suspend fun dataUpdated() {
        super.dataUpdated()
        // Example: with no stored value and standardValue "a", the option whose value is "a"
        // becomes selected.
        val value = getValue() ?: standardValue
        setData(value)
    }

    override fun disableActions(): Boolean {
        return true
    }
}
