/*
 * Asks for a high-accuracy location at most twice and runs the SQL through executeSql only once a
 * location has arrived.
 */
package de.syreren.database

import de.syreren.utils.GeoHelper

internal suspend fun Database.waitForDistanceQuery(sql: String, params: Array<String>): DatabaseResult? {
    var locationFound = false
    var maxTries = 2

    while (!locationFound && maxTries > 0) {
        maxTries--

        val locationResponse = GeoHelper.getLocation(ctx, "high")

        if (locationResponse.location != null) {
            locationFound = true
        }
    }

    // Here null means that no location arrived in either attempt.
    if (!locationFound) {
        return null
    }

    return executeSql(sql, params)
}
