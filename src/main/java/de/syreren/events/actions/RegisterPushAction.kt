package de.syreren.events.actions

import android.content.Context
import de.syreren.Mos
import de.syreren.R
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Counterpart of RevokePushAction: sets the "_push_enabled" flag that later starts read, and
 * registers for push now.
 */
class RegisterPushAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.registerPush, RegisterPushAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val pref = context.ctx.getSharedPreferences(context.ctx.resources.getString(R.string.pref_name), Context.MODE_PRIVATE)
        // The flag is stored first. It stays set even when registration cannot start now because
        // the context is not a PermissionLauncher.
        pref.edit().putBoolean("_push_enabled", true).apply()
        val mos = context.ctx.applicationContext as? Mos ?: return
        // Registration may ask for the notification permission, which needs the activity.
        val launcher = context.ctx as? PermissionLauncher ?: return
        // Registration runs on the main thread, where a permission request can be launched.
        withContext(Dispatchers.Main) {
            mos.initializePush(launcher)
        }
    }
}
