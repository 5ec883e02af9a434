/*
 * Pairs a nullable result string with an optional Location that defaults to null.
 */
package de.syreren.utils

import android.location.Location

class GeoHelperResult(
    val result: String?,
    val location: Location? = null
)
