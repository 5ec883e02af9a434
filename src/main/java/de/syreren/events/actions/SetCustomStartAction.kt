package de.syreren.events.actions

import android.app.Activity
import de.syreren.Mos
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

/**
 * Sets the custom start
 * Expects a JSON in the form:
 * {
 *   "baseUrl":"baseUrl",
 *   "startConfig":"customStartConfig",
 *   "startConfigParameter": {"key":"value"},
 *   "switchToCustomStart":true/false
 * }
 *
 * baseUrl is only stored if it exists, a missing startConfig is stored as "default"
 * and a missing startConfigParameter is stored as null
 *
 */
class SetCustomStartAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        // Works only when ctx is an Activity whose application is a Mos; otherwise nothing is
        // stored.
        val mos = when(val activity = context.ctx){
            is Activity -> activity.application as? Mos
            else -> null
        } ?: return
        val backendService = mos.backendService ?: return

        val json = JSON(context.parameter)
        val baseUrl = json.getString("baseUrl")
        // The config is always written, so an omitted startConfig replaces any earlier value with
        // "default".
        val startConfig = json.getString("startConfig") ?: "default"
        val startConfigParameter = json.getJSON("startConfigParameter")
        val switchToCustomStart = json.getBoolean("switchToCustomStart")
        val previousBaseUrl = SystemHelper.getSharedPrefString(context.ctx, "customBaseUrl", null)

        if(baseUrl != null) {
            SystemHelper.putSharedPref(context.ctx, "customBaseUrl", baseUrl)

            (context.ctx.applicationContext as? Mos)?.informSettingsListener("customBaseUrl")
        }

        SystemHelper.putSharedPref(context.ctx, "customStartConfig", startConfig)
        (context.ctx.applicationContext as? Mos)?.informSettingsListener("customStartConfig")

        if(startConfigParameter != null) {
            SystemHelper.putSharedPref(context.ctx, "customStartConfigParams", startConfigParameter.toString())

            (context.ctx.applicationContext as? Mos)?.informSettingsListener("customStartConfigParams")
        } else {
            // Writing null rather than skipping means an earlier parameter set is never left
            // behind when a new config omits it.
            SystemHelper.putSharedPref(context.ctx, "customStartConfigParams", null)

            (context.ctx.applicationContext as? Mos)?.informSettingsListener("customStartConfigParams")
        }

        // A missing or false switchToCustomStart leaves the new settings stored but takes no
        // effect until a later restart.
        if (switchToCustomStart != true) {
            return
        }
        // Only true when a baseUrl was given and the stored value differs from it. The stored
        // value is read before this method writes the same key, so it is the earlier value.
        val customBaseUrlFound = baseUrl != null && previousBaseUrl != baseUrl
        // The restart gets a copy of this context with its parameter cleared, so it does not read
        // this action's JSON.
        val eventContext = EventContext(context).apply {
            this.parameter = null
        }
        RestartAction().perform(eventContext)
        // RestartAction calls resetFirstNode(false), so the base-URL change is reported after it.
        backendService.listManager?.resetFirstNode(customBaseUrlFound)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.setCustomStart, SetCustomStartAction())
        }
    }
}
