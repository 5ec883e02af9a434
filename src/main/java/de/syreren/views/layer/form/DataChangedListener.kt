/*
 * Defines a one-method callback interface whose method takes no arguments and returns nothing.
 */
package de.syreren.views.layer.form

interface DataChangedListener {
    fun dataChanged()
}
