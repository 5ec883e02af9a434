/*
 * Defines the four map marker type values, from fontAwesome to realPin.
 */
package de.syreren.enums

enum class MapMarkerType {
    fontAwesome,
    image,
    pin,
    realPin,
}
