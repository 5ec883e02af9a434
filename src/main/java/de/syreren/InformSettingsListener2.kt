/*
 * Stores a setting's weak listener set on the app, or removes that setting's entry when the new
 * set is empty.
 */
package de.syreren

import java.lang.ref.WeakReference

internal suspend fun informSettingsListener2(
    app: Mos,
    newListeners: Set<WeakReference<suspend () -> Boolean>>,
    setting: String
) {
    app.settingsListener = if (newListeners.isNotEmpty())
        app.settingsListener + (setting to newListeners)
    else
        app.settingsListener - setting
}
