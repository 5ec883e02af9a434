/*
 * Registers a parameterless action that opens the system Wi-Fi settings screen by starting an
 * activity with the Settings.ACTION_WIFI_SETTINGS intent from the event's context.
 */
package de.syreren.events.actions

import android.content.Intent
import android.provider.Settings
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class OpenWifiSettingsAction: BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.openWifiSettings, OpenWifiSettingsAction())
        }
    }

    override suspend fun simplePerform(eventContext: EventContext) {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        eventContext.ctx.startActivity(intent)
    }
}
