/*
 * Wipes the app's local state and starts over from StartActivity. simplePerform reads keepUid,
 * calls reset, launches StartActivity in a cleared task, finishes the current activity and ends
 * the process. reset clears the preferences file and can restore the stored user uid. It then
 * deletes the private assets directory, shuts the database down and deletes both database files.
 */
package de.syreren.events.actions

import android.app.Activity
import android.content.Context
import android.content.Intent
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.StartActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.R
import de.syreren.utils.context.EventContext

class ResetApp : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        val keepUid = JSON(context.parameter).getBoolean("keepUid") ?: false
        val app = context.ctx.applicationContext as? Mos ?: return
        reset(app, keepUid)
        val intent = Intent(context.ctx, StartActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val activity = context.ctx as? Activity
        activity?.startActivity(intent)
        activity?.finish()
        Runtime.getRuntime().exit(0)
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(
                ActionType.resetApp,
                ResetApp()
            )
        }

        fun reset(mos: Mos, keepUid: Boolean) {
            // If there is no database, nothing is cleared at all, not even the preferences or
            // assets.
            val db = mos.backendService.database ?: return
            val prefs = mos.getSharedPreferences(mos.resources.getString(R.string.pref_name), Context.MODE_PRIVATE)
            val uid = prefs.getString("AF_SETTING_USERUID", null)
            val editor = prefs.edit()
            editor.clear()
            // The uid is read before clear and written back only when keepUid is true and the uid
            // is not blank. commit writes synchronously, so the write finishes before the process
            // exits.
            if (keepUid && !uid.isNullOrBlank()) {
                editor.putString("AF_SETTING_USERUID", uid)
            }
            editor.commit()

            val assetsDir = mos.getDir("assets", Context.MODE_PRIVATE)
            assetsDir.deleteRecursively()

            db.shutDown()
            mos.deleteDatabase("database_managed")
            mos.deleteDatabase("database_internal")
        }
    }
}
