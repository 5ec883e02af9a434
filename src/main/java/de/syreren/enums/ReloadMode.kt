/*
 * Defines the three reload mode values: manual, onFocus and auto.
 */
package de.syreren.enums

enum class ReloadMode {
    manual,
    onFocus,
    auto
}
