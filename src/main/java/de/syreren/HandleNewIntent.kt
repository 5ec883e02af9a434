/*
 * Reacts to an incoming Intent: a notification launch shows its title and text as a toast on the
 * main thread, each named table is updated through the backend database, and the activity then
 * handles the intent's actions.
 */
package de.syreren

import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

import com.orhanobut.logger.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun handleNewIntent(intent: Intent, activity: NodeActivity) {

    val uri = intent.data

    if (uri != null) {

        Logger.d(uri)
    }

    val fromNotification = intent.extras?.getBoolean("fromNotification") ?: false

    if (fromNotification) {

        val title = intent.extras?.getString("title")?.trim() ?: ""

        fun getNotificationMessage(): String {

            val text = intent.extras?.getString("text")?.trim() ?: ""
            // A newline goes between title and text only when both are non-blank.
            val delimiter = if (title.isNotBlank() && text.isNotBlank()) "\n" else ""
            return title + delimiter + text
        }

        val resulting = SpannableString(getNotificationMessage())

        // Only the title part is shown in bold
        if (title.isNotBlank()) {

            // The message starts with the title, so a title "Hi" bolds indices 0 to 1.
            resulting.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        withContext(Dispatchers.Main) { showResultToast(activity, resulting) }
    }

    val requiredTables = intent.getStringArrayExtra("requiredTables")?.toList()

    if (!requiredTables.isNullOrEmpty()) {

        val application = activity.applicationContext as? Mos

        requiredTables.forEach {

            // Without a Mos application or backend database, each table is skipped.
            val provider = application?.backendService?.database ?: return@forEach

            provider.updateTable(it, false, null)
        }
    }

    activity.handleActions(intent)
}
