/*
 * Three grid display modes with capitalized names, so valueOf expects forms like Lazy.
 */
package de.syreren.enums

enum class GridDisplayMode {
    Eager,
    Lazy,
    LazyAndPaged
}
