/*
 * Shows a read-only debug screen of stored configuration values, one preference row per field. The
 * fragment inflates a preference layout, then reads a configuration object on a background
 * coroutine and copies each field into the summary of the matching row on the main thread. The
 * data path is the application object, then its backend service, then the config store, then the
 * entry stored under "context". If any link in that chain is null, the screen keeps the summaries
 * from the XML layout and reports no error.
 */
package de.syreren.debug

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import de.syreren.Mos
import de.syreren.R
import de.syreren.utils.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugContextFragment: PreferenceFragmentCompat() {

    /**
     * Returns straight after starting the coroutine, so the summaries fill in later.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The preferences must be inflated before the lookups inside the coroutine run. Otherwise
        // every findPreference call would find nothing and no summary would be set.
        setPreferencesFromResource(R.xml.debug_context_preferences, rootKey)
        // The config store is read on the database executor so the storage read stays off the main
        // thread.
        Executors.databaseExecutors.launch {
            // This returns quietly when the fragment has no context or the application is not a
            // Mos instance.
            val app = context?.applicationContext as? Mos ?: return@launch
            val configStore = app.backendService?.configStore ?: return@launch
            // A null entry, for example before any configuration has been stored, also ends the
            // coroutine without touching the rows.
            val afContext = configStore.getContext("context") ?: return@launch

            // Preference summaries feed views, so all assignments switch back to the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                // Each line follows the same rule. A row whose key is missing from the XML is
                // skipped by the safe call. A null field sets a null summary. Non-string fields
                // are rendered with toString, so true shows as "true".
                findPreference<Preference>("enablePush")?.summary = afContext.enablePush?.toString()
                findPreference<Preference>("pushUrl")?.summary = afContext.pushUrl
                findPreference<Preference>("updateOnlyNewPushTokens")?.summary = afContext.updateOnlyNewPushTokens?.toString()
                findPreference<Preference>("cachedUrls")?.summary = afContext.cachedUrls
                findPreference<Preference>("jsonCacheSize")?.summary = afContext.jsonCacheSize?.toString()
                findPreference<Preference>("webCacheSize")?.summary = afContext.webCacheSize?.toString()
                findPreference<Preference>("imageCacheSize")?.summary = afContext.imageCacheSize?.toString()
                findPreference<Preference>("beaconMode")?.summary = afContext.beaconMode?.toString()
                findPreference<Preference>("splashMinSeconds")?.summary = afContext.splashMinSeconds?.toString()
                findPreference<Preference>("baseUrl")?.summary = afContext.baseUrl
                findPreference<Preference>("updateUrl")?.summary = afContext.updateUrl
                findPreference<Preference>("updateInterval")?.summary = afContext.updateInterval?.toString()
                findPreference<Preference>("pushHistoryQueries")?.summary = afContext.pushHistoryQueries?.toString()
                findPreference<Preference>("favoriteUploadUrl")?.summary = afContext.favoriteUploadUrl
                findPreference<Preference>("pushHistoryUploadUrl")?.summary = afContext.pushHistoryUploadUrl
                findPreference<Preference>("readUploadUrl")?.summary = afContext.readUploadUrl
                findPreference<Preference>("settingsUploadUrl")?.summary = afContext.settingsUploadUrl
                findPreference<Preference>("notificationSounds")?.summary = afContext.notificationSounds?.toString()

                // The keys in each group must match the keys declared in debug_context_preferences
                // exactly, or the value is silently not shown.
                findPreference<Preference>("tamperedReaction")?.summary = afContext.tamperedReaction?.toString()
                findPreference<Preference>("tamperedTitle")?.summary = afContext.tamperedTitle
                findPreference<Preference>("tamperedText")?.summary = afContext.tamperedText
                findPreference<Preference>("fontUrl")?.summary = afContext.fontUrl

                // String fields such as the tracking URL are assigned as they are, while the id
                // goes through toString.
                findPreference<Preference>("matomoTrackingUrl")?.summary = afContext.matomoTrackingUrl
                findPreference<Preference>("matomoTrackingId")?.summary = afContext.matomoTrackingId?.toString()

                // Interval and debounce values are displayed as raw numbers with no unit
                // conversion.
                findPreference<Preference>("kioskModeUrl")?.summary = afContext.kioskModeUrl
                findPreference<Preference>("kioskModeInterval")?.summary = afContext.kioskModeInterval?.toString()
                findPreference<Preference>("kioskModeLogsInterval")?.summary = afContext.kioskModeLogsInterval?.toString()
                findPreference<Preference>("kioskModeMotionEvent")?.summary = afContext.kioskModeMotionEvent
                findPreference<Preference>("kioskModeMotionDebounce")?.summary = afContext.kioskModeMotionDebounce?.toString()
                findPreference<Preference>("kioskModeCaptureScreen")?.summary = afContext.kioskModeCaptureScreen?.toString()
                findPreference<Preference>("kioskModeCaptureCamera")?.summary = afContext.kioskModeCaptureCamera?.toString()
                findPreference<Preference>("kioskModeLogLevel")?.summary = afContext.kioskModeLogLevel?.toString()

                findPreference<Preference>("videoPlayerCount")?.summary = afContext.videoPlayerCount?.toString()

                // The push history settings are shown separately from the pushHistory URL and
                // query fields listed earlier.
                findPreference<Preference>("pushHistoryEnabled")?.summary = afContext.pushHistoryEnabled?.toString()
                findPreference<Preference>("pushHistoryMaxAge")?.summary = afContext.pushHistoryMaxAge?.toString()
                findPreference<Preference>("pushHistorySavePayload")?.summary = afContext.pushHistorySavePayload?.toString()

                findPreference<Preference>("pingUrl")?.summary = afContext.pingUrl
                findPreference<Preference>("pingInterval")?.summary = afContext.pingInterval?.toString()

                // The update pop-up settings are shown individually, including the button texts
                // and delays.
                findPreference<Preference>("updateBehavior")?.summary = afContext.updateBehavior?.toString()
                findPreference<Preference>("updatePopUpText")?.summary = afContext.updatePopUpText
                findPreference<Preference>("updatePopUpUpdateButtonText")?.summary = afContext.updatePopUpUpdateButtonText
                findPreference<Preference>("updatePopUpLaterButtonText")?.summary = afContext.updatePopUpLaterButtonText
                findPreference<Preference>("updatePopUpLaterButtonEnabled")?.summary = afContext.updatePopUpLaterButtonEnabled?.toString()
                findPreference<Preference>("updatePopUpLaterButtonDelay")?.summary = afContext.updatePopUpLaterButtonDelay?.toString()
                findPreference<Preference>("updatePopUpLaterButtonMax")?.summary = afContext.updatePopUpLaterButtonMax?.toString()
                findPreference<Preference>("updatePopUpUpdateInBackground")?.summary = afContext.updatePopUpUpdateInBackground?.toString()
                findPreference<Preference>("updatePopUpUpdateInBackgroundDelay")?.summary = afContext.updatePopUpUpdateInBackgroundDelay?.toString()
                // This field is assigned without toString, so the value the store holds is shown
                // directly.
                findPreference<Preference>("updateErrorBehavior")?.summary = afContext.updateErrorBehavior
            }
        }
    }
}
