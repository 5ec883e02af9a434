/*
 * Three shape kinds with lowercase names and no parser attached.
 */
package de.syreren.enums

enum class Shape {
    square,
    circle,
    ring
}
