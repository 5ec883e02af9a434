/*
 * Describes a form layer: the JSON constructor fills its form keys, action lists and validation
 * texts, and copy, merge, equals and hashCode extend those of Layer with these fields.
 * merge(other) copies this layer and then lets the values that other sets override the copy, so
 * one layer can refine another. translate replaces the validation error message with its
 * translated text and keeps the untranslated text, so later calls start from that text again.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.layers.Action
import de.syreren.layers.Layer

open class FormLayer : Layer {
    var formDataKey: String? = null
    var form: String? = null
    var returnAction: List<Action>? = null
    var valueActions: List<List<Action>>? = null
    var validationExpression: String? = null
    var validationErrorMessage: String? = null
    var settingsDataKey: String? = null
    var onChanged: List<Action>? = null

    /**
     * Untranslated validation error message, set by the first translate call that applies. copy,
     * merge and equals ignore it, so a copy starts without it.
     */
    private var originalValidationErrorMessage: String? = null

    constructor() : super()

    /**
     * A key that is missing leaves its field null. returnAction is read from the key
     * "returnActions".
     */
    constructor(json: JSON) : super(json) {
        this.formDataKey = json.getString("formDataKey")
        this.form = json.getString("form")
        this.returnAction = json.getLayerActions("returnActions")
        this.valueActions = json.getLayerActionsListList("valueActions")
        this.validationExpression = json.getString("validationExpression")
        this.validationErrorMessage = json.getString("validationErrorMessage")
        this.settingsDataKey = json.getString("settingsDataKey")
        this.onChanged = json.getLayerActions("onChanged")
    }


    override fun copy(): FormLayer {
        val result = FormLayer()
        this.copy(result)
        return result
    }

    /**
     * Fills result with the Layer fields through super.copy and then with this class's fields.
     * Subclasses call it to copy the form part into their own instance. The lists are assigned by
     * reference, so the copy and its source share the same action lists.
     */
    fun copy(result: FormLayer) {
        super.copy(result)
        result.formDataKey = this.formDataKey
        result.form = this.form
        result.returnAction = this.returnAction
        result.valueActions = this.valueActions
        result.validationExpression = this.validationExpression
        result.validationErrorMessage = this.validationErrorMessage
        result.settingsDataKey = this.settingsDataKey
        result.onChanged = this.onChanged
    }

    /**
     * Writes other's values into result only where other sets them. A null field keeps result's
     * value. returnAction and valueActions also keep result's value when other's list is empty,
     * but onChanged takes even an empty list. Example: result.form = "a" and other.form = null
     * leave "a". The form fields merge only when both layers are FormLayer.
     */
    override fun merge(result: Layer, other: Layer) {
        super.merge(result, other)
        if (result is FormLayer && other is FormLayer) {
            other.formDataKey?.let { result.formDataKey = it }
            other.form?.let { result.form = it }
            if (!other.returnAction.isNullOrEmpty()) result.returnAction = other.returnAction
            if (!other.valueActions.isNullOrEmpty()) result.valueActions = other.valueActions
            other.validationExpression?.let { result.validationExpression = it }
            other.validationErrorMessage?.let { result.validationErrorMessage = it }
            other.settingsDataKey?.let { result.settingsDataKey = it }
            other.onChanged?.let { result.onChanged = it }
        }
    }

    /**
     * Leaves this layer unchanged, because the merge writes into a copy.
     */
    override fun merge(other: Layer): FormLayer {
        val result = this.copy()
        this.merge(result, other)
        return result
    }

    override suspend fun translate(translationStore: TranslationStore, language: String): Boolean {
        var result = super.translate(translationStore, language)

        // Prefers the stored original, so a second call in another language translates the source
        // text and not text that was already replaced.
        val origin = this.originalValidationErrorMessage ?: this.validationErrorMessage
        if (origin != null && TranslationStore.containsTranslation(origin)) {
            this.originalValidationErrorMessage = origin
            this.validationErrorMessage = translationStore.replaceInString(origin, language)
            // Reports a change when either the Layer fields or this message were translated.
            result = true
        }

        return result
    }

    // Equals and hashcode
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes rather than using an "is" check keeps a FormLayer from being equal to
        // a subclass instance such as PickerLayer.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as FormLayer

        if (formDataKey != other.formDataKey) return false
        if (form != other.form) return false
        if (returnAction != other.returnAction) return false
        if (valueActions != other.valueActions) return false
        if (validationExpression != other.validationExpression) return false
        if (validationErrorMessage != other.validationErrorMessage) return false
        if (settingsDataKey != other.settingsDataKey) return false
        if (onChanged != other.onChanged) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same fields that equals compares, so equal layers get equal hashes. A null
        // field counts as 0.
        var result = super.hashCode()
        result = 31 * result + (formDataKey?.hashCode() ?: 0)
        result = 31 * result + (form?.hashCode() ?: 0)
        result = 31 * result + (returnAction?.hashCode() ?: 0)
        result = 31 * result + (valueActions?.hashCode() ?: 0)
        result = 31 * result + (validationExpression?.hashCode() ?: 0)
        result = 31 * result + (validationErrorMessage?.hashCode() ?: 0)
        result = 31 * result + (settingsDataKey?.hashCode() ?: 0)
        result = 31 * result + (onChanged?.hashCode() ?: 0)
        return result
    }
}
