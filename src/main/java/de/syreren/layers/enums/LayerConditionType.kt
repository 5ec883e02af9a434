package de.syreren.layers.enums

/**
 * Condition types for layer visibility and behavior
 */
enum class LayerConditionType {
    /**
     * Constant names are lowercase, so any lookup by name must match this exact casing.
     */
    layerStatus,
    formData,
    screenSize,
    appState
}
