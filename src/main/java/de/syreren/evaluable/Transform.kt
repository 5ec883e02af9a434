/*
 * Names seventeen value operations: arithmetic, date parsing and formatting, replacing, slicing,
 * splitting, fallback, units, translation and hashing.
 */
package de.syreren.evaluable

enum class Transform {
    ADD,
    SUB,
    MUL,
    DIV,
    MOD,
    PARSE_DATE,
    FORMAT_DATE,
    REPLACE,
    REPLACE_REGEX,
    APPEND,
    ROUND_TO_DIGITS,
    SUB_STRING,
    SPLIT,
    FALLBACK,
    ADD_UNIT,
    TRANSLATE,
    HASH
}
