/*
 * Declares a contract for components that accept top and bottom inset values.
 */
package de.syreren.views.layer.views

interface InsetModel {
    fun setInsets(top: Int, bottom: Int)

}
