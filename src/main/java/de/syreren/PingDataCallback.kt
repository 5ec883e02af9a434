/*
 * Records a successful ping by storing, under LAST_PING, the time passed at construction whenever
 * a response arrives with status 200 to 399; other statuses change nothing.
 */
package de.syreren

import android.content.SharedPreferences

import de.syreren.net.NetworkManager

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PingDataCallback(
    private val prefs: SharedPreferences,
    private val now: Long
): NetworkManager.DataCallback() {

    override suspend fun gotData(
        data: ByteArray?,
        encoding: String?,
        mime: String?,
        expires: Date?,
        statusCode: Int,
        headers: Map<String, String>?,
        expiresIn: Long?
    ) {
        // Only a successful or redirected response counts as a ping
        if (statusCode in 200..399) {
            withContext(Dispatchers.Main) {
                with(prefs.edit()) {
                    // The stored value is the construction time, not the time the response
                    // arrived.
                    putLong("LAST_PING", now)
                    apply()
                }
            }
        }
    }

}
