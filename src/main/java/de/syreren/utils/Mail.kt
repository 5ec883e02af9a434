/*
 * Holds the recipients, subject, HTML body and attachment URIs of an email, and opens a chooser so
 * the user can send it with a mail app. The second constructor accepts comma-separated recipient
 * strings and splits them into arrays. The send path picks the intent kind from whether
 * attachments exist. Missing content cancels sending, and a missing mail app leads to a toast.
 */
package de.syreren.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.widget.Toast
import com.orhanobut.logger.Logger

class Mail {
    var to: Array<String>? = null
    private var cc: Array<String>? = null
    private var bcc: Array<String>? = null
    private var subject: String? = null
    var content: String? = null
    private var assets: List<Uri>? = null

    constructor(to: Array<String>?,
                cc: Array<String>?,
                bcc: Array<String>?,
                subject: String?,
                content: String?,
                assets: List<Uri>?) {
        this.to = to
        this.cc = cc
        this.bcc = bcc
        this.subject = subject
        this.content = content
        this.assets = assets
    }

    constructor(to: String?,
                cc: String?,
                bcc: String?,
                subject: String?,
                content: String?,
                assets: List<Uri>?) {
        // A null string stays null. Any other string is split on commas without trimming, so "a,
        // b" yields "a" and " b".
        this.to = splitAddresses(to)
        this.cc = splitAddresses(cc)
        this.bcc = splitAddresses(bcc)
        this.subject = subject
        this.content = content
        this.assets = assets
    }

    companion object {

        private fun splitAddresses(addresses: String?): Array<String>? {
            if (addresses == null) return null
            var splittedAddresses = Regex(",").split(addresses)
            // Drops only trailing empty entries: "a,,b," splits into ["a","","b",""], the last
            // non-empty index is 2, so ["a","","b"] remains. For "" the index is -1, giving an
            // empty array.
            splittedAddresses = splittedAddresses.subList(0, splittedAddresses.indexOfLast { it.isNotEmpty() } + 1)
            return splittedAddresses.toTypedArray()
        }

        fun sendMail(context: Context, mail: Mail) {

            // Without content nothing is sent and no error is shown.
            val content = mail.content ?: return
            val hasAssets = mail.assets?.isNotEmpty() ?: false
            // SENDTO with a mailto: URI limits the choice to mail apps. Attachments need
            // SEND_MULTIPLE, which is matched by MIME type instead of a data URI.
            val intent = Intent(if (hasAssets) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SENDTO)
            if (!hasAssets) {
                intent.data = Uri.parse("mailto:")
            }
            intent.putExtra(Intent.EXTRA_EMAIL, mail.to)
            intent.putExtra(Intent.EXTRA_CC, mail.cc)
            intent.putExtra(Intent.EXTRA_BCC, mail.bcc)
            intent.putExtra(Intent.EXTRA_SUBJECT, mail.subject)
            // The content is parsed as HTML, so tags become styled text in the mail body.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY))
            if (hasAssets) {
                val assets = mail.assets
                if (assets != null) {
                    // Every attachment is declared as a JPEG image, whatever its real type.
                    intent.type = "image/jpeg"
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(assets))
                }
            }
            try {
                context.startActivity(Intent.createChooser(intent, "E-Mail versenden ..."))
            } catch (e: ActivityNotFoundException) {
                // No toast is shown for an activity that is already finishing.
                if (context is Activity && context.isFinishing) return
                Toast.makeText(context, R.string.no_mail_client_found, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // Any other failure is only logged, and the user sees nothing.
                Logger.e(e, "Error during send mail")
            }

        }

    }

}
