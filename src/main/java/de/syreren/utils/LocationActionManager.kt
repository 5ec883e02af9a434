/*
 * Declares a single callback that runs actions for a given location.
 */
package de.syreren.utils

import android.location.Location

interface LocationActionManager {
    fun executeLocationActions(location: Location)
}
