/*
 * Holds position constraint: anchor, optional reference, margin, percent flag.
 */
package de.syreren.views.layer

data class MosPosConstraint (val relativeAnchor: String, val relativeTo: String?, val margin: Double, val percent: Boolean)
