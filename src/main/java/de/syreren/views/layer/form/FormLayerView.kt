/*
 * FormLayerView keeps one form field's value in step across three stores: a JSON form object (its
 * own, or a named form held by the Mos application), the settings database under settingsDataKey,
 * and the cached currentValue. init copies the configuration from a FormLayer and drops the old
 * settings listener. afterInit then picks the starting value (form first, then settings, then the
 * layer's dynamic value), writes it to the other stores, and registers the settings and named-form
 * listeners. putData carries user edits into the form and settings, notifies the named form and
 * fires onChanged actions, while dataUpdated copies outside form changes into settings. onDestroy
 * removes both listeners, and the companion merges the files that subclasses return from getFiles.
 */
package de.syreren.views.layer.form

import android.net.Uri
import android.os.ParcelFileDescriptor
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.database.Database
import de.syreren.events.AFEventHandling
import de.syreren.layers.Action
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.form.FormLayer
import de.syreren.net.FileWrapper
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.form.picker.PickerLayerView
import kotlinx.coroutines.launch
import java.io.File

abstract class FormLayerView(context: LayerContext, layer: FormLayer) :
    LayerView(context, layer) {

    /**
     * Own form data, used when no named form is set or the application has none for that name;
     * replaced by every setFormData call.
     */
    private var formDataField: JSON = JSON(emptyMap())

    // The data key of the value that is stored in the form
    var formDataKey: String? = null

    // The name of the form that contains the data key.
    var form: String? = null

    // The data key of the value that is stored in the settings database
    private var settingsDataKey: String? = null
    /**
     * Actions run by returnActionPerformed.
     */
    private var returnAction: List<Action>? = null
    /**
     * One action list per value index, chosen by valueActionPerformed.
     */
    private var valueActions: List<List<Action>>? = null
    private var onChanged: List<Action>? = null
    private var validationExpression: String? = null
    private var validationErrorMessage: String? = null
    /**
     * Sticky flag: once a settings value was seen or written, getValue returns the settings value,
     * even when that lookup yields null.
     */
    private var hadASetting: Boolean = false
    /**
     * Until setFormData runs, getValue skips the form lookup entirely.
     */
    private var formDataSet: Boolean = false
    var reset: Boolean = false
    var currentValue: String? = null
    /**
     * False until the first putData(value); this lets the first call store a value even when it
     * equals currentValue (for example, one set by init).
     */
    private var valueSet = false
    var dataChangedListener: DataChangedListener? = null

    /**
     * Looks the value up in order: form data, then the settings database, then the cached
     * currentValue, then the layer default, which is also written back through putData.
     */
    internal suspend fun getValue(): String? {
        val data = getFormData()
        if (formDataSet) {
            val key = formDataKey
            if (key != null) {
                // Dotted keys address nested JSON: "address.city" becomes ["address", "city"], and
                // "a.b." drops its trailing empty segment to give ["a", "b"].
                val keys = key.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val value = data.getString(*keys)
                // currentValue is overwritten even with null here, so when the form lacks the key,
                // the later currentValue fallback sees null and the default is used.
                currentValue = value
                if (value != null) {
                    return value
                }
            }
        }
        val settingsDataKey = settingsDataKey
        if (settingsDataKey != null) {
            val settingsValue = backendService.database?.getSettingString(settingsDataKey)
            // Either a value found now or an earlier setting keeps the settings branch chosen from
            // then on.
            hadASetting = hadASetting || settingsValue != null
            if (hadASetting) {
                return settingsValue
            }
        }
        if (currentValue != null) {
            return currentValue
        }
        val defaultValue = getDefaultValue()
        if (defaultValue != null) {
            putData(defaultValue)
            currentValue = defaultValue
        }
        return currentValue
    }

    protected suspend fun checkData(context: LayerContext) {
        setFormData(context.form)
    }

    // Called when the setting behind settingsDataKey changes
    protected val queryChanged: suspend () -> Unit = {
        dataUpdated()
    }

    open suspend fun getFormData(): JSON {
        val form = form
        if (form != null) {
            val namedFormData = activity.get()?.application?.let { application ->
                (application as? Mos)?.getForm(form)
            }
            return namedFormData ?: formDataField
        }
        return formDataField
    }

    /**
     * Sets the given data as form data. If it differs from the previous data and holds no value for our data key,
     * the current value is stored in it instead.
     */
    open suspend fun setFormData(formData: JSON) {
        // Compares identity, not content, so a new but equal JSON instance still counts as a first
        // time.
        val firstTime = formDataField !== formData
        formDataField = formData
        formDataSet = true
        val key = formDataKey ?: return
        val data = getFormData()
        val keys = key.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val value = data.getString(*keys)
        // If the new data lacks our key but a value is cached, the value is written into it;
        // otherwise the form's value is synced to settings. After putData has run once, the call
        // returns at its first check, because the value passed equals currentValue.
        if (firstTime && currentValue != null && value == null) {
            putData(currentValue!!)
        } else {
            dataUpdated()
        }
    }

    /**
     * Reconfigures only when a different FormLayer instance arrives; only init runs here, not
     * afterInit.
     */
    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = this.layer
        super.update(context, layer)
        if (layer == oldLayer) {
            return
        }
        if (layer is FormLayer) {
            init(layer)
        }
    }

    /**
     * The old key is unregistered first so queryChanged is not left listening on a key this view
     * no longer uses, and hadASetting is cleared so the new key starts fresh.
     */
    protected suspend fun init(layer: FormLayer) {
        val settingsDataKey = this.settingsDataKey
        if (settingsDataKey != null) {
            Database.unregisterSettingsListener(settingsDataKey, queryChanged)
        }
        formDataKey = layer.formDataKey
        form = layer.form
        this.settingsDataKey = layer.settingsDataKey
        hadASetting = false
        onChanged = layer.onChanged
        returnAction = layer.returnAction
        valueActions = layer.valueActions
        validationExpression = layer.validationExpression
        validationErrorMessage = layer.validationErrorMessage
        val value = layer.value
        currentValue = getDynamicValue(value)
    }

    protected suspend fun afterInit(layer: FormLayer) {
        var value: String? = null
        val data = getFormData()
        val formDataKey = layer.formDataKey
        if (formDataKey != null) {
            // Unlike the other lookups, trailing empty segments are kept here, so "a.b." yields
            // three keys.
            val keys =
                formDataKey.split("\\.".toRegex()).toTypedArray()
            value = data.getString(*keys)
            if (value != null) {
                // A value already in the form wins and is copied into settings.
                saveToSettings(value)
            }
        }
        val settingsDataKey = layer.settingsDataKey
        if (value == null && settingsDataKey != null) {
            // Set before the lookup, so it stays true even when the database is missing or holds
            // nothing.
            hadASetting = true
            val database = backendService.database
            if (database != null) {
                val settingsValue = database.getSettingString(settingsDataKey)
                if (settingsValue != null) {
                    saveToForm(settingsValue)
                }
                // Stays null when the setting is absent, which lets the layer value below apply.
                value = settingsValue
            }
        }
        // Last fallback: the layer's dynamic value is written to both the form and settings.
        if (value == null) {
            value = getDynamicValue(layer.value)
            if (value != null) {
                saveToForm(value)
                saveToSettings(value)
            }
        }
        currentValue = value
        val settingsDataKey2 = layer.settingsDataKey
        if (settingsDataKey2 != null) {
            Database.registerSettingsListener(settingsDataKey2, queryChanged)
        }
        // Syncs the form to settings; this is a no-op when the form value equals the value just
        // cached.
        dataUpdated()
        val form = form
        if (form != null) {
            val formDataKey = this.formDataKey
            if (formDataKey != null) {
                val activity = activity.get()
                (activity?.applicationContext as? Mos)?.addNamedFormListener(
                    form,
                    formDataKey,
                    dataUpdatedListener
                )
            }
        }
    }

    // Returns false once the activity is gone or destroyed
    private val dataUpdatedListener: suspend () -> Boolean = {
        val activity2 = activity.get()
        if (activity2 == null || activity2.isDestroyed) {
            false
        } else {
            // While inactive, the update is skipped but the listener stays registered by returning
            // true.
            if (isActive) {
                dataUpdated()
            }
            true
        }
    }

    /**
     * Copies the form value into settings only when both keys are set and the value differs from
     * currentValue. currentValue is not updated, so with currentValue "a" and form "b", every call
     * writes "b" again.
     */
    open suspend fun dataUpdated() {
        val formDataKey = formDataKey ?: return
        val settingsDataKey = settingsDataKey ?: return
        val data = getFormData()
        val keys = formDataKey.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val value = data.getString(*keys) ?: return
        if (value != currentValue) {
            backendService.database?.setSetting(settingsDataKey, value, queryChanged)
            hadASetting = true
        }
    }

    /**
     * Mutates the shared JSON in place, so holders of the same named form see the change; it
     * returns false only when there is no formDataKey.
     */
    private suspend fun saveToForm(value: String): Boolean {
        val data = getFormData()
        val key = formDataKey ?: return false
        val keys = key.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        data.put(value, *keys)
        return true
    }

    private suspend fun saveToSettings(value: String) {
        val settingsDataKey = settingsDataKey ?: return
        // Unlike the other setSetting calls, this one passes the affected tables to checkAll.
        backendService.database?.setSetting(settingsDataKey, value, queryChanged)?.let {
            it.affectedTables?.let { tables ->
                backendService.database?.checkAll(tables)
            }
        }
        hadASetting = true
    }

    /**
     * Example: with valueSet true and currentValue "x", putData("x") returns at once, while
     * putData("y") writes the form, notifies dataChangedListener, saves the setting, notifies the
     * named form, and fires onChanged. A first call with an equal value stores it but fires no
     * onChanged.
     */
    internal open suspend fun putData(value: String?) {
        if (valueSet && value == currentValue) {
            return
        }
        val previousValue = currentValue
        currentValue = value
        // A null value clears only currentValue; onChanged still fires with null if a value was
        // present before.
        if (value != null) {
            val saved = saveToForm(value)
            if (saved) {
                if (dataChangedListener != null && value != previousValue) {
                    dataChangedListener?.dataChanged()
                }
            }
        }
        if (value != null) {
            if (!(valueSet && value == previousValue)) {
                saveToSettings(value)
                val form = form
                if (form != null) {
                    val formDataKey = formDataKey
                    if (formDataKey != null) {
                        val activity = activity.get()
                        (activity?.applicationContext as? Mos)?.namedFormUpdated(
                            form,
                            formDataKey
                        )
                    }
                }
            }
        }
        valueSet = true
        if (previousValue == value) {
            return
        }
        fireOnChanged(value)
    }

    /**
     * Launched on the application's eventsScope, so it returns without waiting for the actions.
     * Nothing runs when the application is not a Mos.
     */
    protected suspend fun fireOnChanged(value: String?) {
        val onChanged = onChanged
        if (onChanged != null && onChanged.isNotEmpty()) {
            val activity = activity.get()
            (activity?.applicationContext as? Mos)?.eventsScope
                ?.launch {
                    AFEventHandling.handleLayerActions(
                        onChanged,
                        EventContext(
                            null,
                            null,
                            null,
                            null,
                            null,
                            activity,
                            lifecycleOwner.get(),
                            mosView,
                            this@FormLayerView,
                            activity?.getMosViewInstance()
                        )
                    )
                }
        }
    }

    /**
     * Variant that neither checks nor sets valueSet and never fires onChanged. The callback runs
     * exactly once: after the form write, else after the settings write, else at the end (null
     * value or no keys).
     */
    protected suspend fun putData(value: String?, callback: Runnable?) {
        val previousValue = currentValue
        currentValue = value
        val data = getFormData()
        var saved = false
        if (value != null) {
            val formDataKey = formDataKey
            if (formDataKey != null) {
                saved = true
                val keys =
                    formDataKey.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                data.put(value, *keys)
                if (dataChangedListener != null && value != previousValue) {
                    dataChangedListener?.dataChanged()
                    callback?.run()
                } else {
                    callback?.run()
                }
            }
            val settingsDataKey = settingsDataKey
            if (settingsDataKey != null) {
                val database = backendService.database
                if (database != null) {
                    database.setSetting(settingsDataKey, value, queryChanged)
                }
                hadASetting = true
                if (!saved) {
                    saved = true
                    callback?.run()
                }
            }
        }
        // Without both form and formDataKey the named form update is skipped; the callback was
        // already run above for the stored cases.
        val form = form
        val formDataKey = formDataKey
        if (form != null && formDataKey != null) {
            (activity.get()?.applicationContext as? Mos)?.namedFormUpdated(
                form,
                formDataKey
            )
        }
        if (!saved) {
            callback?.run()
        }
    }

    /**
     * Default for fields without attachments; subclasses map a field name to its files.
     */
    open suspend fun getFiles(): Map<String, List<FormFile>> {
        return emptyMap()
    }

    /**
     * A file given as a File, a descriptor or a Uri; combineFormLayerFiles does not pass the uri
     * on.
     */
    data class FormFile(
        val name: String?,
        val type: String?,
        val file: File?,
        val fileDescriptor: ParcelFileDescriptor?,
        val uri: Uri?
    )

    /**
     * Unlike fireOnChanged, this awaits the actions directly and does nothing without an activity.
     */
    suspend fun returnActionPerformed() {
        val returnAction = returnAction
        if (returnAction == null || returnAction.isEmpty()) {
            return
        }
        val activity = activity.get() ?: return
        AFEventHandling.handleLayerActions(
            returnAction,
            EventContext(
                null,
                null,
                null,
                null,
                null,
                activity,
                lifecycleOwner.get(),
                mosView,
                this,
                activity.getMosViewInstance()
            )
        )
    }

    suspend fun valueActionPerformed(index: Int) {
        // An index out of range or without actions is a no-op.
        val valueActions = valueActions?.getOrNull(index)
        if (valueActions == null || valueActions.isEmpty()) {
            return
        }
        val activity = activity.get() ?: return
        AFEventHandling.handleLayerActions(
            valueActions,
            EventContext(
                null,
                null,
                null,
                null,
                null,
                activity,
                lifecycleOwner.get(),
                mosView,
                this,
                activity.getMosViewInstance()
            )
        )
    }

    /**
     * Returns false only without an activity or on a failed match. Invisible fields, fields of
     * another form (the default null matches only fields without a form) and fields without an
     * expression pass.
     */
    suspend fun validateField(form: String? = null): Boolean {
        val activity = activity.get() ?: return false
        if (!isVisible(emptyList())) {
            return true
        }
        if (form != this.form) {
            return true
        }
        val validationExpression = validationExpression ?: return true
        var validated = false
        // A null value is checked as "".
        val value2 = getValue() ?: ""
        try {
            // contains is a partial match: "[0-9]" accepts "a1", so anchors are needed for a full
            // match. An invalid pattern is logged and counts as failed.
            validated = value2.contains(validationExpression.toRegex())
        } catch (e: java.lang.Exception) {
            Logger.e(e, "Invalid validation expression")
        }
        if (!validated) {
            if (validationErrorMessage != null) {
                val application = activity.application
                if (application is Mos) {
                    application.showMessage(
                        activity,
                        null,
                        validationErrorMessage,
                        "warning"
                    )
                }
            }
        }
        return validated
    }

    override suspend fun getField(field: String, caller: LayerView?): String? {
        return if ("value" == field) {
            getValue()
        } else super.getField(field, caller)
    }

    override fun focus() {
        val model = childModel ?: return
        // Incremented, not set, so observers see a change even when the field is already focused.
        model.focus.set(model.focus.get() + 1)
    }

    /**
     * Clears only the cache; the form and settings keep their values.
     */
    open fun reset() {
        currentValue = null
    }

    /**
     * The layer's value resolved through getDynamicValue, or null without a layer or value.
     */
    protected open suspend fun getDefaultValue(): String? {
        return layer?.let {
            val value = it.value
            if (value != null) {
                getDynamicValue(value)
            } else null
        }
    }

    /**
     * Mirrors the registrations in afterInit so the database and application stop calling into a
     * destroyed view.
     */
    override suspend fun onDestroy() {
        super.onDestroy()
        settingsDataKey?.let {
            Database.unregisterSettingsListener(it, queryChanged)
        }
        form?.let {
            formDataKey?.let { formDataKey ->
                val activity = activity.get()
                (activity?.applicationContext as? Mos)?.removeNamedFormListener(
                    it,
                    formDataKey,
                    dataUpdatedListener
                )
            }
        }
    }

    companion object {
        /**
         * Merges files per field name across layers in list order: two layers both returning
         * "photos" give one list, first layer's files first. Only PickerLayerView supplies key
         * names and multi-selection; others get nulls and false, and a missing name becomes "".
         */
        suspend fun combineFormLayerFiles(formLayers: List<FormLayerView>): Map<String, List<Pair<String, FileWrapper>>> {
            val result = mutableMapOf<String, MutableList<Pair<String, FileWrapper>>>()
            formLayers.forEach { formLayer ->
                val files = formLayer.getFiles()
                files.forEach {
                    val values = result[it.key] ?: mutableListOf()
                    val layer = formLayer as? PickerLayerView
                    values += it.value.map { formFile ->
                        Pair(
                            formFile.name ?: "",
                            FileWrapper(
                                formFile.file,
                                formFile.fileDescriptor,
                                formFile.name,
                                formFile.type,
                                layer?.fileNameKey,
                                layer?.fileTypeKey,
                                layer?.fileDataKey,
                                layer?.allowsMultipleSelection ?: false
                            )
                        )
                    }
                    result[it.key] = values
                }
            }
            return result.toMap()
        }
    }
}
