/*
 * Invokes every live settings listener of every setting, skipping collected references.
 */
package de.syreren.database

internal suspend fun notifySettingsListeners() {
    Database.settingsListeners.values.flatten().mapNotNull {
        it.get()
    }.forEach { it() }
}
