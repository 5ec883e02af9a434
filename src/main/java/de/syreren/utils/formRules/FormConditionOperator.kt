/*
 * Operators that FormCondition dispatches on, matched from upper-cased JSON strings.
 */
package de.syreren.utils.formRules

enum class FormConditionOperator {
    NOT,
    AND,
    OR,
    EQ,
    NEQ,
    GT,
    GE,
    LT,
    LE,
    REG
}
