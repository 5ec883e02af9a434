/*
 * Declares four constants, All, Visible, Vibration and None, with no data or methods.
 */
package de.syreren.layers.enums

enum class TouchFeedback {
    All,
    Visible,
    Vibration,
    None
}
