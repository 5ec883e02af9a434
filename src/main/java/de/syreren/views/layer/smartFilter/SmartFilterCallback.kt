/*
 * Declares one method through which an implementer receives a no-data text string.
 */
package de.syreren.views.layer.smartFilter

interface SmartFilterCallback {

    fun setNoDataText(noDataText: String)
}
