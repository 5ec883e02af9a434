/*
 * Declares three constants, next, previous and none, with no data or methods.
 */
package de.syreren.layers.enums

enum class CalendarInitialSelect {
    next,
    previous,
    none
}
