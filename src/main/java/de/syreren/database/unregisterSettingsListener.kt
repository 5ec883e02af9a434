package de.syreren.database

/**
 * The settings map is replaced with a new map, never changed in place; a name with no remaining
 * listeners is removed entirely.
 */
internal suspend fun unregisterSettingsListener(settingName: String, listener: suspend () -> Unit) {
    // Drops the given listener as well as references that were already collected
    Database.settingsListeners[settingName].orEmpty().filter { weakRef ->
        weakRef.get()?.let { ref ->
            ref != listener
        } ?: false
    }.let { listener ->
        Database.settingsListeners = if(listener.isNotEmpty()) {
            Database.settingsListeners + (settingName to listener)
        } else {
            Database.settingsListeners - settingName
        }
    }
}
