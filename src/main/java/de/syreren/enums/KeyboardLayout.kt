/*
 * Eleven keyboard layouts with capitalized names, so valueOf lookups must match case exactly.
 */
package de.syreren.enums

enum class KeyboardLayout {
    ASCIICapable,
    DecimalPad,
    Default,
    EmailAddress,
    NamePhonePad,
    NumberPad,
    NumbersAndPunctuation,
    PhonePad,
    Twitter,
    URL,
    WebSearch
}
