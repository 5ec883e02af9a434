/*
 * Models a speech recognition form layer with a results field name and the success and error
 * action lists. copy duplicates a layer, and merge overrides it from another
 * SpeechRecognitionLayer, but empty action lists never replace existing ones.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.layers.Action
import de.syreren.layers.Layer

class SpeechRecognitionLayer : FormLayer {
    var resultsField: String? = null
    var successActions: MutableList<Action>? = null
    var errorActions: MutableList<Action>? = null


    override fun copy(): SpeechRecognitionLayer {
        val layer = SpeechRecognitionLayer()

        super.copy(layer)

        layer.resultsField = this.resultsField
        // Only the list references are copied, so the copy and the source share the same
        // MutableList instances, and changing one changes the other.
        layer.successActions = this.successActions
        layer.errorActions = this.errorActions


        return layer
    }

    override fun merge(other: Layer): SpeechRecognitionLayer {
        val layer = this.copy()
        super.merge(layer, other)

        if (other is SpeechRecognitionLayer) {

            other.resultsField?.let { layer.resultsField = it }
            other.successActions?.let {
                // An empty list in other leaves the current actions in place; a non-empty one
                // replaces them by reference.
                if (!it.isEmpty()) layer.successActions = it
            }
            other.errorActions?.let {
                if (!it.isEmpty()) layer.errorActions = it
            }

        }


        return layer
    }

    constructor(jsonObject: JSON) : super(jsonObject) {
        resultsField = jsonObject.getString("resultsField")
        // toMutableList gives this layer its own list; a null result leaves the field null.
        successActions = jsonObject.getLayerActions("successActions")?.toMutableList()
        errorActions = jsonObject.getLayerActions("errorActions")?.toMutableList()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SpeechRecognitionLayer

        if (resultsField != other.resultsField) return false
        // List equality compares the actions element by element, in order.
        if (successActions != other.successActions) return false
        if (errorActions != other.errorActions) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (resultsField?.hashCode() ?: 0)
        result = 31 * result + (successActions?.hashCode() ?: 0)
        result = 31 * result + (errorActions?.hashCode() ?: 0)
        return result
    }


    /**
     * Only copy can create an empty instance.
     */
    private constructor()
}
