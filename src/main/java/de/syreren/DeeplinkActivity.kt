/*
 * Forwards each launch to MosActivity if the Mos application reports itself initialized, or to
 * StartActivity otherwise, and then finishes. Notification launches pass requiredTables and a
 * parsed Action payload on as extras. Other launches reduce their data URI to a path with
 * getDeepLinkUrl and store it in shared preferences.
 */
package de.syreren

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.syreren.utils.SystemHelper

class DeeplinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A failed cast yields null, so an application that is not a Mos counts as uninitialized.
        val mosActivity = if ((application as? Mos)?.initialized == true)
                MosActivity::class.java else StartActivity::class.java
        if (intent.extras?.getBoolean("fromNotification") == true) {
            val requiredTablesString = intent.extras?.getString("requiredTables")
            val actionString = intent.extras?.getString("payload")
            val intent = Intent(this, mosActivity)
            intent.putExtra("fromNotification", true)
            if (requiredTablesString != null) {
                // requiredTables is a bracketed list of quoted names. The brackets are cut, the
                // rest is split on commas, and each entry longer than two characters is unquoted,
                // so ["a","bc"] gives a and bc. A string of four characters or fewer gives null.
                val tables = if (requiredTablesString.length > 4)
                    requiredTablesString.substring(1, requiredTablesString.length - 1)
                        .split(",").mapNotNull {
                            if (it.length > 2) it.substring(1, it.length - 1) else null
                        } else null
                if (tables?.isNotEmpty() == true) {
                    intent.putExtra("requiredTables", tables.toTypedArray())
                }
            }
            // Action extras are only added when the payload parses to an Action with a non-null
            // type.
            val action = if (actionString != null) Action(JSON(actionString)) else null
            if (action?.type != null) {
                intent.putExtra("actionType", action.type.toString())
                intent.putExtra("actionParams", action.params)
                intent.putExtra(
                        "dynamicParams",
                        if (action.dynamicParams != null) JSON(action.dynamicParams!!).toJSONString() else null
                )
                intent.putExtra("leadingDelimiter", action.leadingDelimiter)
                intent.putExtra("trailingDelimiter", action.trailingDelimiter)
            }
            // Once the app is initialized, REORDER_TO_FRONT brings an existing instance forward;
            // before that, the intent is shaped as a launcher start.
            if ((application as? Mos)?.initialized != true) {
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            startActivity(intent)
            finish()
        } else {
            val deepLinkUrl = getDeepLinkUrl(intent)
            if (deepLinkUrl != null) {
                // Deep-link data goes through shared preferences rather than extras, and any
                // stored _REPLACE entry is cleared with each new link.
                SystemHelper.putSharedPref(this, "AF_SETTING_FIRSTSHOWNNODE", deepLinkUrl)
                SystemHelper.putSharedPref(
                        this,
                        "AF_SETTING_FIRSTSHOWNNODE_ORIG",
                        intent.data?.toString()
                )
                SystemHelper.removeSharedPref(this, "AF_SETTING_FIRSTSHOWNNODE_REPLACE")
                SystemHelper.putSharedPref(this, "AF_SETTING_FIRSTSHOWNNODE_IS_DEEPLINK", "true")
            }
            val intent = Intent(this, mosActivity)
            if ((application as? Mos)?.initialized != true) {
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            startActivity(intent)
            finish()
        }
    }

    private fun getDeepLinkUrl(intent: Intent?): String? {
        if (intent == null) {
            return null
        }
        val dataString = intent.data?.toString()
        if (dataString != null) {
            val baseUrl = getString(R.string.deepLinkBaseUrl)
            val customProtocol = getString(R.string.customProtocol)
            // The configured base URL is tried before the custom protocol, and an empty resource
            // value skips that check.
            if (baseUrl.isNotEmpty() && dataString.startsWith(baseUrl)) {
                return dataString.substring(baseUrl.length)
            } else if (customProtocol.isNotEmpty() && dataString.startsWith(customProtocol)) {
                return dataString.substring(customProtocol.length)
            } else if ((dataString.startsWith("https://") || dataString.startsWith("http://")) && dataString.lastIndexOf(
                            "/"
                    ) > 8) {
                val noProtocolUrl = dataString.substring(8)
                return noProtocolUrl.substring(noProtocolUrl.indexOf("/") + 1)
            }
            // Other schemes, and http(s) URLs without a path, keep everything after ://.
            if (dataString.contains("://")) {
                return dataString.substring(dataString.indexOf("://") + 3)
            }
        }
        return null
    }
}
