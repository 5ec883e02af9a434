package de.syreren.layers.enums

/**
 * Constraint types for constraint-based layout
 */
enum class LayerConstraintType {
    /**
     * Names are lowercase; a case-sensitive valueOf lookup fails on other casings.
     */
    pos,
    size,
    aspectRatio,
    grid
}
