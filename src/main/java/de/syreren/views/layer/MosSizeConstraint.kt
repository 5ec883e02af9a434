/*
 * Holds an optional size, percent flag and relative reference.
 */
package de.syreren.views.layer

data class MosSizeConstraint (val size: Double?, val sizePercent: Boolean, val sizeRelative: String?)
