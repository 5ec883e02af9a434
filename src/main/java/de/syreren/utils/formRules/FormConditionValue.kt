/*
 * Wraps one operand of a FormCondition: a literal string, a field name looked up through the
 * handler, or a nested condition. getString is the base accessor. getBoolean first evaluates a
 * nested condition, and getDouble converts the string result.
 */
package de.syreren.utils.formRules

import com.orhanobut.logger.Logger

import de.syreren.JSON
import de.syreren.tasks.NodeTaskHandler
import de.syreren.views.LayeredView

import java.util.Locale

class FormConditionValue(jsonObject: JSON) {

    private var type: FormConditionValueType? = null
    private var condition: FormCondition? = null
    private var value: String? = null

    init {
        jsonObject.getString("type")?.let {
            type = FormConditionValueType.valueOf(it.uppercase(Locale.ROOT))
        }

        // For CONDITION the "value" is parsed as a nested object and the value field stays null,
        // so getString returns null.
        if (type == FormConditionValueType.CONDITION) {
            jsonObject.getJSON("value")?.let {
                condition = FormCondition(it)
            }
        } else {
            value = jsonObject.getString("value")
        }
    }

    fun getBoolean(callback: NodeTaskHandler): Boolean {
        if (type == FormConditionValueType.CONDITION) {
            condition?.let {
                return it.evaluate(callback)
            }
        }
        // Gives true only for the text "true" in any case; null, including a CONDITION without a
        // parsed condition, gives false.
        return getString(callback).toBoolean()
    }

    fun getString(callback: NodeTaskHandler): String? {
        if (type == FormConditionValueType.VALUE) {
            return value
        } else if (type == FormConditionValueType.FIELD && callback is LayeredView) {
            return value?.let { callback.getData()?.getString(it) }
        } else {
            return null
        }
    }

    fun getDouble(callback: NodeTaskHandler): Double? {
        getString(callback)?.let {
            try {
                return it.toDouble()
            } catch (e: NumberFormatException) {
                // Non-numeric text is logged and turned into null, which the comparisons rank
                // above every number.
                Logger.e(e, "Value is no number")
                return null
            }
        }
        return null
    }
}
