/*
 * Parses one layer condition from JSON into a type, optional parameters and two strings, state and
 * conditions. Equality and hashing use all four.
 */
package de.syreren.layers

import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.layers.enums.LayerConditionType

class LayerCondition(json: JSON) {
    /**
     * This default is kept when "type" is absent or names no LayerConditionType; only the
     * unknown-name case is logged.
     */
    var type = LayerConditionType.layerStatus
    var params: LayerConditionParameter? = null
    var state: String? = null
    var conditions: String? = null

    init {
        json.getString("type")?.let {
            try {
                type = LayerConditionType.valueOf(it)
            } catch (ex: IllegalArgumentException) {
                // leave default type
                Logger.e("Error reading condition type $it")
            }
        }
        // params stays null unless getJSONObject returns an object for "params".
        json.getJSONObject("params")?.let {
            params = LayerConditionParameter(it)
        }
        state = json.getString("state")
        conditions = json.getString("conditions")
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            javaClass != other?.javaClass -> return false
        }

        other as LayerCondition

        if (type != other.type) return false
        if (params != other.params) return false
        if (conditions != other.conditions) return false
        return state == other.state
    }

    /**
     * Uses the same four fields as equals, so equal conditions hash alike.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (params?.hashCode() ?: 0)
        result = 31 * result + (conditions?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        return result
    }
}
