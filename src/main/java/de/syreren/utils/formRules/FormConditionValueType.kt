/*
 * Operand kinds for FormConditionValue, matched from the upper-cased JSON "type".
 */
package de.syreren.utils.formRules

enum class FormConditionValueType {
    CONDITION,
    FIELD,
    VALUE
}
