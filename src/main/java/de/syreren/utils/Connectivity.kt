/*
 * Answers connectivity questions from the capabilities of the active network, treating a missing
 * ConnectivityManager or no active network as not connected.
 */
package de.syreren.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object Connectivity {
    private fun getNetworkInfo(context: Context): NetworkCapabilities? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        return cm.getNetworkCapabilities(cm.activeNetwork)
    }

    /**
     * Connection is judged by a reported downstream bandwidth above zero, not by transport type.
     */
    fun isConnected(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return networkInfo != null && networkInfo.linkDownstreamBandwidthKbps > 0
    }

    fun isConnectedWifi(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return networkInfo != null && networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    fun isConnected4G(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        // Uses the same 30000 kbps threshold as the "4g" label in getConnection, but without
        // excluding Wi-Fi.
        return networkInfo != null && networkInfo.linkDownstreamBandwidthKbps > 30000
    }

    /**
     * Wi-Fi wins regardless of bandwidth; otherwise bandwidth picks the label, e.g. 5000 kbps
     * gives "3g", 300 gives "slow", and 0 or no network gives "undefined".
     */
    fun getConnection(context: Context): String {
        val networkInfo = getNetworkInfo(context)
        if (networkInfo != null) {
            if (networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi"
            } else if (networkInfo.linkDownstreamBandwidthKbps > 30000) {
                return "4g"
            } else if (networkInfo.linkDownstreamBandwidthKbps > 400) {
                return "3g"
            } else if (networkInfo.linkDownstreamBandwidthKbps > 0) {
                return "slow"
            }
        }
        return "undefined"
    }
}
