/*
 * Asks for a high-accuracy location at most twice, calls checkAll with "_distance" only if one
 * arrives, then clears emptyLocationRunning.
 */
package de.syreren.database

import de.syreren.utils.GeoHelper

internal suspend fun Database.emptyLocationSearch() {
    var locationFound = false
    var maxTries = 2

    while (!locationFound && maxTries > 0) {
        maxTries--

        val locationResponse = GeoHelper.getLocation(ctx, "high")

        if (locationResponse.location != null) {
            locationFound = true
        }
    }

    if (locationFound) {
        checkAll(listOf("_distance"))
    }

    // Reached whether or not a location was found.
    emptyLocationRunning = false
}
