/*
 * Requests each sound URL with the Last-Modified and ETag values saved for its key, and hands
 * every response to a SoundDataCallback, which writes the file.
 */
package de.syreren

import android.content.SharedPreferences
import de.syreren.net.NetworkOptions

internal suspend fun loadNotificationSounds(
    notificationSounds: Map<String, String>,
    prefs: SharedPreferences,
    app: Mos
) {
    notificationSounds.forEach { (key, url) ->
        // conditional request so unchanged sounds are not downloaded again
        NetworkOptions(url).apply {
            headers = headers ?: mutableMapOf()
            // Falls back to a fixed default when no modification date is stored for this key.
            headers?.put(
                "If-Modified-Since",
                prefs.getString("modified_$key", "Thu, 01 01 1970 00:00:00 GMT")
                    ?: "Thu, 01 01 1970 00:00:00 GMT"
            )
            headers?.put("ETag", prefs.getString("eTag_$key", "") ?: "")
        }.let {
            // If the network manager is null, no request is made.
            app.backendService.networkManager?.getData(
                it,
                SoundDataCallback(app, key, prefs)
            )
        }
    }
}
