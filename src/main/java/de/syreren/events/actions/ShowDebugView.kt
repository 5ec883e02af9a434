/*
 * Opens DebugActivity, optionally behind a password prompt. simplePerform reads "password" from
 * the event parameter. If it is set and the context is an Activity, the action shows a dialog
 * whose OK button compares the typed text before calling showDebugView; otherwise it opens the
 * view at once. init registers the action with AFEventHandling.
 */
package de.syreren.events.actions

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.view.ContextThemeWrapper
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.debug.DebugActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShowDebugView : BaseAction() {

    private fun showDebugView(context: Context) {
        val intent = Intent(context, DebugActivity::class.java)
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no calling task to add it to.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        val password = JSON(context.parameter).getString("password")
        val ctx = context.ctx
        // Without a password (or without an activity to host the prompt) the debug view opens directly
        if (password.isNullOrEmpty() || ctx !is Activity) {
            showDebugView(ctx)
            return
        }

        val builder = AlertDialog.Builder(ContextThemeWrapper(ctx, R.style.mosAlertDialog))
        builder.setTitle("Debug")
        val input = EditText(context.ctx)
        // The password variation masks the typed characters.
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        builder.setView(input)
        builder.setPositiveButton("OK") { _, _ ->
            if (input.text.toString() == password) {
                showDebugView(context.ctx)
            }
        }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            if (!ctx.isDestroyed) {
                try {
                    dialog.cancel()
                } catch (_: Exception) {
                }
            }
        }

        // Showing the dialog touches views, so it runs on the main dispatcher; a MosActivity also
        // registers the dialog.
        withContext(Dispatchers.Main) {
            val dialog = builder.show()
            (ctx as? MosActivity)?.registerDialog(dialog)
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.showDebugView, ShowDebugView())
        }
    }
}
