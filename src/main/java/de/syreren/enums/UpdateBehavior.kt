/*
 * Four update behaviors as lowercase constants, with no lenient parser.
 */
package de.syreren.enums

enum class UpdateBehavior {
    manual,
    popUp,
    directly,
    live
}
