/*
 * Holds the six string parameters of a layer condition, each read by its own key from JSON, with
 * equality and hashing over all six.
 */
package de.syreren.layers

import de.syreren.JSON

class LayerConditionParameter(jo: JSON) {
    var layer: String? = null
    var field: String? = null
    var value: String? = null
    var component: String? = null
    var formDataKey: String? = null
    var validationExpression: String? = null

    /**
     * Each field takes whatever getString returns for its key; nothing is checked or given a
     * default here.
     */
    init {
        layer = jo.getString("layer")
        field = jo.getString("field")
        value = jo.getString("value")
        component = jo.getString("component")
        formDataKey = jo.getString("formDataKey")
        validationExpression = jo.getString("validationExpression")
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            javaClass != other?.javaClass -> return false
        }

        other as LayerConditionParameter

        if (layer != other.layer) return false
        if (field != other.field) return false
        if (value != other.value) return false
        // This null-guarded check on component has the same outcome as the plain comparisons
        // around it: equal when both are null or both hold equal strings.
        if (component != null) {
            if (component != other.component) return false
        } else if (other.component != null) return false

        if (formDataKey != other.formDataKey) return false
        return validationExpression == other.validationExpression
    }

    /**
     * Uses the same six fields as equals, so equal parameters hash alike.
     */
    override fun hashCode(): Int {
        var result = layer?.hashCode() ?: 0
        result = 31 * result + (field?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (component?.hashCode() ?: 0)
        result = 31 * result + (formDataKey?.hashCode() ?: 0)
        result = 31 * result + (validationExpression?.hashCode() ?: 0)
        return result
    }
}
