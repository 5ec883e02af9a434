/*
 * Reads a launch intent in three stages: it shows the notification title and text as a long toast
 * at the top of the screen, then brings each required table up to date one at a time, then turns
 * the action extras into an EventContext and hands it to AFEventHandling. The stages always run in
 * this order, so the action is handled only after every table update has called back. A missing or
 * unknown action type ends the call after the toast and the table updates.
 */
package de.syreren.utils

import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.widget.Toast
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object IntentProcessor {

    /**
     * Processes the notification, required-table and action extras of the given intent.
     */
    suspend fun checkIntent(intent: Intent, mos: Mos, activity: MosActivity) {
        // Handle notification intent
        if (intent.extras?.getBoolean("fromNotification") == true) {
            val title = intent.extras?.getString("title")?.trim() ?: ""
            val text = intent.extras?.getString("text")?.trim() ?: ""

            // The newline is added only when both parts are non-blank. For example, title "Hi"
            // with blank text gives "Hi" and no trailing newline.
            val connector = if (title.isNotBlank() && text.isNotBlank()) "\n" else ""
            val msgString = title
            val descString = connector + text

            val message = SpannableString(msgString + descString)

            if (msgString.isNotBlank()) {
                // The span covers indices 0 up to the title length, so only the title is bold. For
                // "Hi\nThere" that is the range [0, 2).
                message.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    msgString.count(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            // The message is empty when both extras are missing or contain only whitespace, and
            // then no toast is shown.
            if (message.isNotEmpty()) {
                // The toast is built and shown on the main thread, and this call waits until that
                // switch has finished.
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        mos,
                        message,
                        Toast.LENGTH_LONG
                    ).let {
                        it.setGravity(Gravity.TOP, 0, 0)
                        it.show()
                    }
                }
            }
        }

        // Handle required tables: update each one in turn and wait for its callback
        val requiredTables = intent.getStringArrayExtra("requiredTables")?.toList()
        if (!requiredTables.isNullOrEmpty()) {
            // Tables update one after another: each suspends until its callback resumes it. A null
            // database skips the table. If the callback never fires, this suspends indefinitely and
            // nothing below runs.
            requiredTables.forEach { table ->
                suspendCoroutine<Unit> {
                    mos.eventsScope.launch {
                        val database = mos.backendService.database
                        if (database == null) {
                            it.resume(Unit)
                        } else {
                            database.updateTable(table, false) { _ ->
                                it.resume(Unit)
                            }
                        }
                    }
                }
            }
        }

        // Handle intent actions
        val actionTypeAsString = intent.getStringExtra("actionType")
        // valueOf matches constant names exactly, including case. Any name that does not match
        // throws, and the catch turns that into null.
        val type = if (actionTypeAsString != null) {
            try {
                ActionType.valueOf(actionTypeAsString)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }

        val actionParams = intent.getStringExtra("actionParams")
        val dynamicParams = intent.getStringExtra("dynamicParams")
        val dynamicParamsMap = dynamicParams?.let { JSON(it).toMapJSON() }

        val leadingDelimiter = intent.getStringExtra("leadingDelimiter")
        val trailingDelimiter = intent.getStringExtra("trailingDelimiter")

        // Reached only after the toast and all table updates, so they happen even when no action
        // follows.
        if (type == null) return

        // Arguments are positional. The activity and a new MosView fill their slots, and the rest
        // are null.
        val context = EventContext(type, actionParams, dynamicParamsMap, leadingDelimiter, trailingDelimiter, activity, null, MosView(), null, null)

        AFEventHandling.handleAction(context)
        // Database listeners are told only after handleAction has returned.
        AFEventHandling.informDatabaseListeners(context)
    }
}
