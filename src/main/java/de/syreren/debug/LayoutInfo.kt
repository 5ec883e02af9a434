/*
 * Holds one row of the layout list: the layout's name and its layer count.
 */
package de.syreren.debug

data class LayoutInfo(val name: String, val count: Int) {
}
