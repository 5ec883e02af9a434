/*
 * Three tab bar placements with capitalized names and no parsing helper.
 */
package de.syreren.enums

enum class TabbarLocation {
    Bottom,
    Default,
    Top
}
