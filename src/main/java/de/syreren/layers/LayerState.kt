/*
 * Reads an optional opacity and hidden flag from a JSON object into nullable fields, and compares
 * instances by those two values so that equal states share a hash code.
 */
package de.syreren.layers

import de.syreren.JSON

class LayerState (json: JSON){
    var opacity: Float? = null
    var hidden: Boolean? = null

    init {
        val opacityD = json.getDouble("opacity")
        if (opacityD != null) {
            // The double is narrowed to Float, so equality compares the rounded float rather than
            // the source double.
            opacity = opacityD.toFloat()
        }
        hidden = json.getBoolean("hidden")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LayerState

        if (opacity != other.opacity) return false
        if (hidden != other.hidden) return false

        return true
    }

    override fun hashCode(): Int {
        var result = opacity?.hashCode() ?: 0
        result = 31 * result + (hidden?.hashCode() ?: 0)
        return result
    }
}
