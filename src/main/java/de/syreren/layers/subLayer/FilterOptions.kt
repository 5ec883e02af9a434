package de.syreren.layers.subLayer

/**
 * How the filters of a list or map layer are shown: filterType 0 single or 1 multi selection,
 * filterStyle 0 default or 1 button, and their font.
 */
data class FilterOptions(
    var filterType: Int? = null,
    var filterStyle: Int? = null,
    var font: String? = null,
    var fontSize: Int? = null,
)
