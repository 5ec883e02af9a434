/*
 * Builds an email from an action's JSON parameters and hands it to the system mail flow.
 * simplePerform reads the recipients, subject, body and an optional form name, and translates the
 * subject and body when they contain translation markers. Without a form name, it copies every
 * file from the activity's form layers into the app's files directory and shares them through
 * FileProvider. getMail then applies @@...@@ placeholders from the form data. With a form name,
 * the attachments come from the application object and the body is used as is. Both paths call
 * Mail.sendMail on the main dispatcher, and init registers one instance under
 * ActionType.sendFormMail.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.database.TranslationStore
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.Mail
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.form.FormLayerView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendFormMailAction : BaseAction() {
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        val json = JSON(context.parameter)
        val ctx: Context = context.ctx

        // Any context other than a MosActivity returns silently, so no mail is built or sent.
        if (ctx !is MosActivity) {
            return
        }

        val toString: String? = json.getString("to")
        // The value is split on commas and only trailing empty entries are dropped, so "a@x,b@y,"
        // gives [a@x, b@y]. Entries are not trimmed, so "a, b" keeps the leading space. A missing
        // key gives an empty array.
        val to: Array<String> = toString?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                ?: arrayOf<String>()
        val ccString: String? = json.getString("cc")
        val cc: Array<String> = ccString?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                ?: arrayOf<String>()
        val bccString: String? = json.getString("bcc")
        val bcc: Array<String> = bccString?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                ?: arrayOf<String>()
        var subject: String = json.getString("subject") ?: ""
        var body: String? = json.getString("body")
        val form: String? = json.getString("form")

        // Translation runs only when the body or subject contains a translation marker. If the
        // application is not Mos or has no backend store, both texts stay unchanged.
        if ((body != null && TranslationStore.containsTranslation(body)) ||
                TranslationStore.containsTranslation(subject)) {
            val language: String = SystemHelper.getLanguage(context.ctx, true)
            val ts: TranslationStore? = (context.ctx.applicationContext as? Mos)?.backendService?.translationStore

            if (ts != null) {
                if (body != null) {
                    body = ts.replaceInString(body, language)
                }
                subject = ts.replaceInString(subject, language)
            }
        }

        // With no form name, attachments and placeholder data come from all form layers (null
        // filter). A missing body falls back to the string form of the mosView content, or "" if
        // there is none.
        if (form == null) {
            val formLayers: List<FormLayerView> = ctx.getFormLayers(null)
            val attachments: List<Uri> = SendFormMailAction.getAttachments(formLayers, ctx)

            if (body == null) {
                body = ctx.mosView?.content?.toString() ?: ""
            }

            val mail = SendFormMailAction.getMail(to, cc, bcc, subject, body, ctx.getFormData(null), attachments)

            // sendMail runs on the main dispatcher. An ActivityNotFoundException it throws
            // propagates out of simplePerform, as the @Throws declares.
            withContext(Dispatchers.Main) {
                Mail.sendMail(ctx, mail)
            }
        } else {
            // Attachments are null when the application is not Mos. No placeholder substitution
            // happens on this path, and the body may still be null.
            val attachments: List<Uri>? = (context.ctx.applicationContext as? Mos)?.getAttachments(ctx, form)
            val mail = Mail(to, cc, bcc, subject, body, attachments)

            withContext(Dispatchers.Main) {
                Mail.sendMail(ctx, mail)
            }
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.sendFormMail, SendFormMailAction())
        }

        /**
         * Placeholders like @@to:...@@, @@cc:...@@, @@bcc:...@@ and @@subject:...@@ in the body override
         * the given values; all other @@...@@ placeholders are replaced with form data or removed.
         */
        private fun getMail(to: Array<String>, cc: Array<String>, bcc: Array<String>, subject_: String, body_: String, data: JSON, attachments: List<Uri>?): Mail {
            // The parameters are copied into vars so that placeholders found in the body can
            // override them.
            var to: Array<String> = to
            var cc: Array<String> = cc
            var bcc: Array<String> = bcc
            var subject: String = subject_
            var body: String = body_
            // The reluctant .*? makes each match end at the first closing @@.
            val pattern_TO: Pattern = Pattern.compile("@@to:.*?@@")
            val pattern_CC: Pattern = Pattern.compile("@@cc:.*?@@")
            val pattern_BCC: Pattern = Pattern.compile("@@bcc:.*?@@")
            val pattern_SUBJECT: Pattern = Pattern.compile("@@subject:.*?@@")
            val pattern_LOOKUP: Pattern = Pattern.compile("@@.*?@@")

            var tmpString: String?

            var tmpMatcher: Matcher = pattern_TO.matcher(body)
            // Only the first @@to:...@@ is used, and it is removed from the body. The data is
            // looked up with the whole placeholder as key. If there is no value, the text after
            // the five-character "@@to:" and before the final "@@" is used, so "@@to:a@x,b@y@@"
            // gives [a@x, b@y].
            if (tmpMatcher.find()) {
                val replPlaceholder: String = tmpMatcher.group()

                body = tmpMatcher.replaceFirst("")

                tmpString = data.getString(replPlaceholder)
                if (tmpString == null) {
                    tmpString = replPlaceholder.substring(5, replPlaceholder.length - 2)
                }

                to = tmpString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }

            tmpMatcher = pattern_CC.matcher(body)
            if (tmpMatcher.find()) {
                val replPlaceholder: String = tmpMatcher.group()

                body = tmpMatcher.replaceFirst("")

                tmpString = data.getString(replPlaceholder)
                if (tmpString == null) {
                    tmpString = replPlaceholder.substring(5, replPlaceholder.length - 2)
                }

                cc = tmpString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            tmpMatcher = pattern_BCC.matcher(body)
            if (tmpMatcher.find()) {
                val replPlaceholder: String = tmpMatcher.group()

                body = tmpMatcher.replaceFirst("")

                tmpString = data.getString(replPlaceholder)
                if (tmpString == null) {
                    // 6 is the length of "@@bcc:". The cc branch above uses 5 for "@@cc:".
                    tmpString = replPlaceholder.substring(6, replPlaceholder.length - 2)
                }

                bcc = tmpString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            tmpMatcher = pattern_SUBJECT.matcher(body)
            if (tmpMatcher.find()) {
                val replPlaceholder: String = tmpMatcher.group()

                body = tmpMatcher.replaceFirst("")

                tmpString = data.getString(replPlaceholder)
                if (tmpString == null) {
                    // 10 is the length of "@@subject:". The subject is replaced whole and not
                    // split on commas.
                    tmpString = replPlaceholder.substring(10, replPlaceholder.length - 2)
                }

                subject = tmpString
            }

            // This loop runs after the specific placeholders have been removed. Each remaining
            // @@key@@ is replaced with the data value for the key without its @@, or deleted when
            // there is none. For example, "Hi @@name@@" with name=Ann becomes "Hi Ann". After each
            // edit the matcher is reset to the start of the new body, so an inserted value that
            // contains @@...@@ is scanned again. A second @@to:...@@ would also land here and be
            // looked up under "to:...".
            tmpMatcher = pattern_LOOKUP.matcher(body)
            while (tmpMatcher.find()) {
                val replPlaceholder: String = tmpMatcher.group().substring(2, tmpMatcher.group().length - 2)

                tmpString = data.getString(*arrayOf(replPlaceholder))

                if (tmpString != null) {
                    body = body.substring(0, tmpMatcher.start()) + tmpString + body.substring(tmpMatcher.end())

                    tmpMatcher.reset(body)
                } else {
                    body = body.substring(0, tmpMatcher.start()) + body.substring(tmpMatcher.end())

                    tmpMatcher.reset(body)
                }
            }

            return Mail(to, cc, bcc, subject, body, attachments)
        }

        /**
         * Walks every form layer and every file list, copying each file into filesDir and
         * returning a content Uri for each copy, in iteration order.
         */
        private suspend fun getAttachments(formLayers: List<FormLayerView>, ctx: Context): List<Uri> {
            val attachments: MutableList<Uri> = ArrayList()
            val formLayer: Iterator<FormLayerView> = formLayers.iterator()

            var file: FormLayerView.FormFile
            var name: String
            var ext: String?
            while (formLayer.hasNext()) {
                val files: Map<String, List<FormLayerView.FormFile>> = formLayer.next().getFiles()

                for ((_, fileList) in files) {
                    val fileIterator: Iterator<FormLayerView.FormFile> = fileList.iterator()

                    while (fileIterator.hasNext()) {
                        file = fileIterator.next()

                        // Entries without a file are skipped. A missing name becomes "" before the
                        // extension is derived.
                        val inFile: File = file.file ?: continue

                        name = file.name ?: ""

                        ext = ShareAction.getExtension(name)

                        // Copy into the app's files dir so it can be shared through the FileProvider
                        val outFile: File = File(ctx.filesDir, Date().time.hashCode().toString() + "_" + attachments.size + ext)

                        // The name combines the hash of the current time in milliseconds, "_", the
                        // number of attachments so far and the extension, so copies made in the
                        // same millisecond still differ.
                        outFile.deleteOnExit()

                        val `in`: FileInputStream = FileInputStream(inFile)
                        val out: FileOutputStream = FileOutputStream(outFile)
                        val inChannel: FileChannel = `in`.getChannel()
                        val outChannel: FileChannel = out.getChannel()

                        // The whole source is copied from position 0 in one transferTo call. Both
                        // streams are closed only after it returns.
                        inChannel.transferTo(0, inChannel.size(), outChannel)
                        `in`.close()
                        out.close()

                        // The authority is the package name plus ".fileprovider". It must match a
                        // provider declared by the app, or getUriForFile throws.
                        val uri: Uri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".fileprovider", outFile)

                        attachments.add(uri)
                    }
                }
            }
            // The list is empty when no layer has a file.
            return attachments
        }
    }
}
