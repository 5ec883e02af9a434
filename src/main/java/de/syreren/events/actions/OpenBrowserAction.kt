/*
 * Handles the openBrowser event by working out a URL from the event parameter and then opening it
 * in a Custom Tab or passing it to another app with ACTION_VIEW. The parameter is either a bare
 * URL or a JSON object whose fields can override the URL, force external opening and set a
 * confirmation alert whose title and text may pass through the backend translation store. A
 * scheme-less address gets https prepended. The handlers for the URL are then compared with the
 * handlers for a probe web address to decide whether the link must leave the app. init must run
 * before the event system can dispatch this action.
 */
package de.syreren.events.actions

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the given URL in a custom tab or in an external app
 * Data-parameter: URL or JSON object (url, external, showAlert, alertTitle, alertMessage)
 */
class OpenBrowserAction : BaseAction() {
    companion object {
        fun init() {
            // One shared instance is registered, so simplePerform keeps no state between calls.
            AFEventHandling.registerAction(ActionType.openBrowser, OpenBrowserAction())
        }
    }

    /**
     * Returns silently, with nothing reported to the caller, when the parameter is missing or
     * empty or when the context is not a MosActivity.
     */
    override suspend fun simplePerform(context: EventContext) {
        val parameter = context.parameter ?: return
        val activity = context.ctx as? MosActivity ?: return
        if (parameter.isNullOrEmpty() || parameter.count() <= 0) {
            return
        }

        var url = parameter
        var external = false
        var withAlert = false
        var alertTitle = activity.getString(R.string.leaveAppTitle)
        var alertText = activity.getString(R.string.leaveAppText)
        // Only a leading brace selects JSON parsing; any other text is used as the URL exactly as
        // given.
        if(parameter.startsWith("{")) { // data
            JSON(parameter).apply {
                url = getString("url") ?: url
                external = getBoolean("external") ?: false
                // showAlert defaults to the external flag, so an explicitly external link asks the
                // user first. withAlert is fixed here, so a link that becomes external through
                // handler resolution below shows no alert unless showAlert was set.
                withAlert = getBoolean("showAlert") ?: external

                val language = SystemHelper.getLanguage(activity, true)
                val translationStore = (activity.applicationContext as? Mos)?.backendService?.translationStore

                getString("alertTitle")?.let {
                    alertTitle = if(translationStore != null) {
                        // If replaceInString yields null, the untranslated text from the JSON is
                        // kept.
                        translationStore.replaceInString(it, language) ?: it
                    } else {
                        it
                    }
                }
                getString("alertMessage")?.let {
                    alertText = if(translationStore != null) {
                        translationStore.replaceInString(it, language) ?: it
                    } else {
                        it
                    }
                }
            }
        }


        // In case of wrong configuration (server send www.example.com instead of https://www.example.com)
        if (!url.matches(Regex(".+://.+"))) {
            if (url.matches(Regex("[a-zA-Z].*\\..+"))) {
                // Prepend https
                url = "https://$url"
            }
        }

        // Open the URL externally if one of the apps handling it is not a browser
        if (!external) {
            // Resolves the handlers for a fixed probe web address; this list stands for the
            // installed browsers.
            val browserPackages =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    activity.packageManager.queryIntentActivities(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://www.browser-check.example/")),
                        PackageManager.ResolveInfoFlags.of(0)
                    )
                else {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.browser-check.example/"))
                    @Suppress("DEPRECATION")
                    activity.packageManager.queryIntentActivities(
                        browserIntent,
                        0
                    )
                }
            // Resolves the handlers for the actual URL so they can be compared with the browser
            // list.
            val browserPackageList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.packageManager.queryIntentActivities(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                    PackageManager.ResolveInfoFlags.of(0)
                )
            else {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.packageManager.queryIntentActivities(
                    browserIntent,
                    0
                )
            }
            // True as soon as one handler's process name appears nowhere in the browser list,
            // meaning a non-browser app can open the link. An empty handler list makes any()
            // false, so the link stays in the app.
            val emptyResolveList = browserPackageList.any { resultInfo ->
                (browserPackages.filter {
                    it.activityInfo.processName == resultInfo.activityInfo.processName
                }).isEmpty()
            }
            external = emptyResolveList
        }

        if (activity.supportCustomTabs && !external) {
            // Custom tabs supported -> Preheat new intent
            try {
                // With no customTabsClient, client is null, the mayLaunchUrl warm-up is skipped
                // and the builder runs without a session.
                val client = activity.customTabsClient?.newSession(null)
                client?.mayLaunchUrl(Uri.parse(url), null, ArrayList())

                val builder = CustomTabsIntent.Builder(client)
                val navbarBgCol = context.mosView.navbarBackgroundColor
                    ?: context.ctx.getString(R.string.navbarColor)
                val color = SystemHelper.parseColor(
                    context.ctx,
                    navbarBgCol,
                    "#FFFFFF"
                )
                val hsv = FloatArray(3)
                android.graphics.Color.colorToHSV(color, hsv)
                // The HSV value decides the icon: a bright toolbar such as #FFFFFF has value 1.0,
                // which gives the black arrow, and a value below 0.5 gives the white one.
                val darkMode = hsv[2] >= 0.5f
                val drawable =
                    if (darkMode) R.drawable.baseline_arrow_back_black_24dp else R.drawable.baseline_arrow_back_white_24dp
                builder.setCloseButtonIcon(
                    BitmapFactory.decodeResource(
                        context.ctx.resources, drawable
                    )
                )
                builder.setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(color)
                        .build()
                )
                builder.setShowTitle(true)
                builder.setShareState(CustomTabsIntent.SHARE_STATE_ON)

                val tabsIntent = builder.build()
                // The referrer tells the opened page that the visit came from this app's package.
                tabsIntent.intent.putExtra(
                    Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://" + activity.packageName)
                )

                tabsIntent.launchUrl(activity, Uri.parse(url))
            } catch (e: Exception) {
                // If building or launching the tab throws anything, the URL falls back to a plain
                // ACTION_VIEW. Only a NullPointerException from that fallback is swallowed; other
                // exceptions propagate out of simplePerform.
                val i =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                try {
                    context.ctx.startActivity(i)
                } catch (e: NullPointerException) {
                }
            }
        } else {
            // Reached when the URL is external or Custom Tabs are unsupported; the alert appears
            // only if showAlert or external was set in the JSON.
            if (withAlert) {
                val activity = context.ctx as? MosActivity ?: return
                val buttonList = listOf(
                    AskUserAction.Button(
                        activity.getString(android.R.string.ok),
                        null
                    ),
                    AskUserAction.Button(
                        activity.getString(android.R.string.cancel),
                        null
                    ),
                )
                // The dialog is shown on the main dispatcher because simplePerform may run on
                // another thread.
                withContext(Dispatchers.Main) {
                    AskUserAction.askUser(
                        activity,
                        context.lifecycleOwner,
                        context.mosView,
                        alertTitle,
                        alertText,
                        buttonList, isCancelable = true,
                        onCancel = null,
                        callbacks = listOf(
                            {
                                val i =
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(url)
                                    )
                                try {
                                    context.ctx.startActivity(i)
                                } catch (e: Exception) {
                                    // A failure to start the viewer is only logged; the user gets
                                    // no further feedback.
                                    Logger.e(e, "Error opening url")
                                }
                            },
                            {}
                        )
                    )
                }
            } else {
                // No confirmation is needed here, so the URL is handed straight to the system
                // resolver.
                val i =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                try {
                    context.ctx.startActivity(i)
                } catch (e: NullPointerException) {
                }
            }
        }
    }
}
