/*
 * Evaluates one rule node parsed from JSON, made of an operator name and a list of operands
 * wrapped in FormConditionValue. evaluate dispatches on the operator. NOT, AND and OR read their
 * operands as booleans, which may be nested FormConditions, so evaluation recurses down the tree.
 * EQ, NEQ and REG compare strings and GT, GE, LT and LE compare doubles; both resolve field
 * operands through the NodeTaskHandler. A missing operator or too few operands gives false.
 */
package de.syreren.utils.formRules

import de.syreren.JSON
import de.syreren.tasks.NodeTaskHandler

import java.util.Locale

class FormCondition(condition: JSON) {

    private var operator: FormConditionOperator? = null
    private var values: List<FormConditionValue> = emptyList()

    init {
        condition.getString("operator")?.let {
            // Names match case-insensitively through uppercase(Locale.ROOT); an unknown name makes
            // valueOf throw IllegalArgumentException and fails construction.
            operator = FormConditionOperator.valueOf(it.uppercase(Locale.ROOT))
        }
        condition.getListJSON("values")?.let {
            values = it.map { FormConditionValue(it) }
        }
    }

    fun evaluate(callback: NodeTaskHandler): Boolean {
        // A condition without an operator always evaluates to false.
        return when (operator ?: return false) {
            FormConditionOperator.NOT -> not(callback)
            FormConditionOperator.AND -> and(callback)
            FormConditionOperator.OR -> or(callback)
            FormConditionOperator.EQ -> eq(callback)
            FormConditionOperator.NEQ -> neq(callback)
            FormConditionOperator.GT -> gt(callback)
            FormConditionOperator.GE -> ge(callback)
            FormConditionOperator.LT -> lt(callback)
            FormConditionOperator.LE -> le(callback)
            FormConditionOperator.REG -> reg(callback)
        }
    }

    private fun not(callback: NodeTaskHandler): Boolean {
        if (!values.isEmpty()) {
            // Only the first operand is used and any others are ignored; an empty list gives
            // false, not true.
            return values[0].getBoolean(callback).not()
        } else {
            return false
        }
    }

    /**
     * Stops at the first false operand; an empty list gives true.
     */
    private fun and(callback: NodeTaskHandler): Boolean {
        values.forEach {
            if (it.getBoolean(callback).not()) {
                return false
            }
        }
        return true
    }

    /**
     * Stops at the first true operand; an empty list gives false.
     */
    private fun or(callback: NodeTaskHandler): Boolean {
        values.forEach {
            if (it.getBoolean(callback)) {
                return true
            }
        }
        return false
    }

    private fun eq(callback: NodeTaskHandler): Boolean {
        if (values.size < 2) {
            return false
        }
        val v1 = values[0].getString(callback)
        val v2 = values[1].getString(callback)
        // Two null operands count as equal, so two missing fields make EQ true.
        return if (v1 == null) v2 == null else v1 == v2
    }

    private fun neq(callback: NodeTaskHandler): Boolean {
        if (values.size < 2) {
            return false
        }
        val v1 = values[0].getString(callback)
        val v2 = values[1].getString(callback)
        // Exact negation of eq for two operands: null against null gives false, and null against
        // "a" gives true.
        return if (v1 == null) v2 != null else v1 != v2
    }

    private fun gt(callback: NodeTaskHandler): Boolean {
        if (values.size < 2) {
            return false
        }
        val v1 = values[0].getDouble(callback)
        val v2 = values[1].getDouble(callback)
        // A null value ranks above any number: null > 5 is true, 5 > null is false, null > null is
        // false.
        return if (v1 == null) v2 != null else if (v2 == null) false else v1 > v2
    }

    private fun ge(callback: NodeTaskHandler): Boolean {
        if (values.size < 2) {
            return false
        }
        val v1 = values[0].getDouble(callback)
        val v2 = values[1].getDouble(callback)
        // Nulls rank above numbers here too: null >= 5 is true, 5 >= null is false, null >= null
        // is false, 3 >= 3 is true.
        return if (v1 == null) v2 != null else v2 != null && v1 >= v2
    }

    private fun lt(callback: NodeTaskHandler): Boolean {
        if (values.size < 2) {
            return false
        }
        val v1 = values[0].getDouble(callback)
        val v2 = values[1].getDouble(callback)
        // Same null handling as gt: null < 5 is true, 5 < null is false, null < null is false.
        return if (v1 == null) v2 != null else if (v2 == null) false else v1 < v2
    }

    private fun le(callback: NodeTaskHandler): Boolean {
        if (values.size < 2) {
            return false
        }
        val v1 = values[0].getDouble(callback)
        val v2 = values[1].getDouble(callback)
        // Mirrors ge: null <= 5 is true, 5 <= null is false, null <= null is false.
        return if (v1 == null) v2 != null else v2 != null && v1 <= v2
    }

    private fun reg(callback: NodeTaskHandler): Boolean {
        if (values.size < 2) {
            return false
        }
        val v1 = values[0].getString(callback)
        val v2 = values[1].getString(callback)
        // A missing text or pattern never matches.
        if (v1 == null || v2 == null) {
            return false
        }
        // The second operand is compiled as the pattern on every evaluation, and an invalid
        // pattern throws PatternSyntaxException.
        val regex = Regex(v2)
        // matches needs the whole string to fit, so pattern "a+" against "aab" gives false.
        return regex.matches(v1)
    }
}
