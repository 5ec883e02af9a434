/*
 * Stores only a weak reference, appended under the setting name by replacing the shared map.
 */
package de.syreren.database

import java.lang.ref.WeakReference

internal suspend fun registerSettingsListener(settingName: String, listener: suspend () -> Unit) {
    Database.settingsListeners = Database.settingsListeners + (settingName to Database.settingsListeners[settingName].orEmpty()
        .plus(WeakReference(listener)))
}
