/*
 * Runs the mailTo action by turning a text parameter into a mail and handing it to Mail.sendMail.
 * MailParameter reads either a JSON object or a slash-separated "to/subject/content" string. When
 * the subject or content holds text that TranslationStore.containsTranslation flags, both are
 * rewritten with the app's translation store in the device language. The result then goes into a
 * Mail and is sent on the main thread.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.database.TranslationStore
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.Mail
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MailToAction : BaseAction() {
    companion object {
        fun init() {
            // One shared instance is registered under ActionType.mailTo.
            AFEventHandling.registerAction(ActionType.mailTo, MailToAction())
        }
    }

    @Throws(ActivityNotFoundException::class)
    suspend override fun simplePerform(context: EventContext) {
        val parameter: MailToAction.MailParameter = MailToAction.MailParameter(context.parameter)
        val content: String? = parameter.getContent()
        val subject: String? = parameter.getSubject()
        // The check runs on the raw texts, so if only one field matches, both present fields still
        // pass through replaceInString.
        if (content != null && TranslationStore.containsTranslation(content) ||
            subject != null && TranslationStore.containsTranslation(subject)
        ) {
            val s: String = SystemHelper.getLanguage(context.ctx, true)
            // If the application context is not Mos, or the backend service is null, the store is
            // null and the texts are sent untranslated.
            val translationStore: TranslationStore? =
                (context.ctx.getApplicationContext() as? Mos)
                    ?.getBackendService()?.translationStore

            if (translationStore != null) {
                if (content != null) {
                    parameter.setContent(translationStore.replaceInString(content, s))
                }
                if (subject != null) {
                    parameter.setSubject(translationStore.replaceInString(subject, s))
                }
            }
        }
        val mail = Mail(
            parameter.to, parameter.cc, parameter.bcc,
            parameter.getSubject(), parameter.getContent(), null
        )
        // Sending is switched to the main dispatcher, whatever thread simplePerform was called on.
        withContext(Dispatchers.Main) {
            Mail.sendMail(context.ctx, mail)
        }
    }

    /**
     * Fields start as empty strings, but the JSON branch overwrites them with whatever
     * json.getString returns.
     */
    class MailParameter(parameter: String?) {
        var to: String? = ""
        var cc: String? = ""
        var bcc: String? = ""
        private var subject: String? = ""
        private var content: String? = ""

        init {
            if (parameter != null) {
                // A leading "{" is the only test for choosing JSON over the plain form.
                if (parameter.startsWith("{")) {
                    val json = JSON(parameter)
                    to = json.getString("to")
                    cc = json.getString("cc")
                    bcc = json.getString("bcc")
                    setSubject(json.getString("subject"))
                    setContent(json.getString("content"))
                } else {
                    // Plain form: "to/subject/content", subject and content URL-encoded
                    val ss: Array<String> = parameter.split("/".toRegex(), 3).toTypedArray()
                    to = if (ss.size > 0) ss.get(0) else null
                    if (ss.size > 1) {
                        try {
                            // If decoding throws UnsupportedEncodingException, the subject keeps
                            // its "" default.
                            setSubject(URLDecoder.decode(ss.get(1), "UTF-8"))
                        } catch (e: UnsupportedEncodingException) {
                            // swallow
                        }
                    }
                    if (ss.size > 2) {
                        try {
                            setContent(URLDecoder.decode(ss.get(2), "UTF-8"))
                        } catch (e: UnsupportedEncodingException) {
                            // swallow
                        }
                    }
                }
            }
        }

        fun setContent(content: String?) {
            this.content = content
        }

        fun getContent(): String? {
            return content
        }

        fun setSubject(subject: String?) {
            this.subject = subject
        }

        fun getSubject(): String? {
            return subject
        }
    }
}
