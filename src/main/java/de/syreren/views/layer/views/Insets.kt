/*
 * Immutable pair of top and bottom insets, compared by value as a data class.
 */
package de.syreren.views.layer.views

data class Insets(val top: Int, val bottom: Int)
