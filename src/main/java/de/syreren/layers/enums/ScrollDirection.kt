package de.syreren.layers.enums

/**
 * Scroll direction
 */
enum class ScrollDirection {
    /**
     * Names are lowercase, so valueOf must be given this exact casing.
     */
    vertical,       // Vertical scrolling
    horizontal      // Horizontal scrolling
}
