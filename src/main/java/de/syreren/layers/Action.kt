/*
 * Describes one action, parsed from JSON or built from explicit values: an action type, a single
 * string parameter, named JSON parameters and two delimiter strings. Equality and hashing cover
 * all five fields, so two actions holding the same values compare equal.
 */
package de.syreren.layers

import de.syreren.JSON
import de.syreren.enums.ActionType

class Action {
    var actionType: ActionType? = null
    var param: String? = null
    var dynamicParams: Map<String, JSON>? = null
    var leadingDelimiter: String? = null
    var trailingDelimiter: String? = null

    constructor() {}
    constructor(
        jsonObject: JSON
    ) {
        // Reads "type" and falls back to "action"; when both are missing valueOf("") throws. That
        // case, or any unknown name, yields noAction, so this constructor never leaves the type
        // null.
        actionType = try {
            ActionType.valueOf(jsonObject.getString("type") ?: jsonObject.getString("action") ?: "")
        } catch (ignored: Exception) {
            ActionType.noAction
        }
        // "params" wins over "param" when both keys are present.
        param = jsonObject.getString("params")
        if (param == null) {
            param = jsonObject.getString("param")
        }

        dynamicParams = jsonObject.getMapStringJson("dynamicParams")
        leadingDelimiter = jsonObject.getString("leadingDelimiter")
        trailingDelimiter = jsonObject.getString("trailingDelimiter")
    }

    constructor(
        actionType: ActionType,
        param: String?,
        dynamicParams: Map<String, JSON>?,
        leadingDelimiter: String?,
        trailingDelimiter: String?
    ) {
        this.actionType = actionType
        this.param = param
        this.dynamicParams = dynamicParams
        this.leadingDelimiter = leadingDelimiter
        this.trailingDelimiter = trailingDelimiter
    }

    /**
     * Only objects of exactly this class can be equal, so a subclass instance never equals a plain
     * Action.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        if (javaClass != other.javaClass) {
            return false
        }
        val action = other as Action
        if (actionType != action.actionType) {
            return false
        }
        if (param != action.param) {
            return false
        }
        if (dynamicParams != action.dynamicParams) {
            return false
        }
        return if (leadingDelimiter != action.leadingDelimiter) {
            false
        } else trailingDelimiter == action.trailingDelimiter
    }

    /**
     * Combines the same five fields that equals compares, so equal actions hash alike.
     */
    override fun hashCode(): Int {
        var result = actionType?.hashCode() ?: 0
        result = 31 * result + (param?.hashCode() ?: 0)
        result = 31 * result + (dynamicParams?.hashCode() ?: 0)
        result = 31 * result + (leadingDelimiter?.hashCode() ?: 0)
        result = 31 * result + (trailingDelimiter?.hashCode() ?: 0)
        return result
    }
}
