/*
 * Defines the three view type values: layered, noView and tabView.
 */
package de.syreren.enums

enum class AFViewType {
    layered,
    noView,
    tabView
}
