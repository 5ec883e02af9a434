package de.syreren

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.multidex.MultiDexApplication
import com.orhanobut.logger.Logger
import de.syreren.database.StyleStore
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.IntentContainer
import de.syreren.utils.LocationActionManager
import de.syreren.utils.PlaybackManager
import de.syreren.utils.context.EventContext
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Mos : MultiDexApplication(), LocationActionManager, LowMemoryApplication {
    private val eventsScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    private var initialized = false
    private lateinit var containers: Array<IntentContainer?>
    private var locationActions = listOf<Action>()
    private var nfcActions = listOf<Action>()
    private var handler: Handler? = null

    private var lastErrorTime = 0L
    private var lastErrorUrl: String? = null
    fun showErrorPage(msg: String, allowBack: Boolean = false, url: String? = null, type: Int = -1, ctx: Context?) {
        val now = Date().time
        // Repeated errors for the same URL within 1000 ms are dropped, so a burst of failing loads
        // shows one page. A null url also matches a previous null, so URL-less errors are
        // throttled too.
        if (now - lastErrorTime < 1_000 && lastErrorUrl == url) return
        lastErrorTime = now
        lastErrorUrl = url
        Logger.e("Show error page for URL $url")
        // The throttle state is updated before this check, so a call without a context still
        // suppresses a second call for the same URL within the next second.
        if (ctx == null) return
        val resources = ctx.resources
        val rootOnError = resources.getBoolean(R.bool.root_on_error)
        val secondsToRestart = resources.getInteger(R.integer.seconds_to_restart)
        if (rootOnError) {
            // postAtTime needs an uptime-based clock, not wall time; with seconds_to_restart = 10
            // the restart fires 10_000 ms after now on the uptimeMillis clock.
            val time = SystemClock.uptimeMillis() + secondsToRestart * 1_000L
            // Token 5 tags the pending restart, so each new error cancels the earlier scheduled
            // restart and only the latest countdown runs.
            handler?.removeCallbacksAndMessages(5)
            handler?.postAtTime({
                val intent = if (resources.getBoolean(R.bool.use_start_activity))
                    Intent(this, StartActivity::class.java)
                else
                    Intent(this, MosActivity::class.java)
                // CLEAR_TASK together with NEW_TASK drops the whole back stack, so the restart
                // begins from a fresh root activity.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                ctx.startActivity(intent)
            }, 5, time)
        }
        val backButton = if (!allowBack) mapOf("hidden" to true) else mapOf(
            "actions" to listOf(mapOf(
                "type" to "backInHistory",
                "params" to if (type == 3) "2" else "1"
            ))
        )
        val backButtonText = mapOf(
            "value" to ctx.getString(R.string.go_back),
            "hidden" to !allowBack
        )
        // With no URL there is nothing to reload, so the button restarts the app for type 6 and is
        // hidden otherwise.
        val reloadButton = if (url.isNullOrBlank()) {
            if (type == 6)
                mapOf("actions" to listOf(
                    mapOf("type" to "restart")
                ))
            else
                mapOf("hidden" to true)
        } else mapOf(
            "actions" to listOf(
                mapOf(
                    "type" to if (type == 3) "reloadNode" else "noAction",
                    "params" to 1
                ),
                mapOf(
                    "type" to when (type) {
                        0 -> "showNode"
                        1 -> "replaceNode"
                        2 -> "replaceAllNodes"
                        3 -> "noAction"
                        4 -> "restart"
                        else -> "showNode"
                    },
                    "params" to mapOf("url" to url)
                ),
                mapOf(
                    "type" to if (type == 4) "backInHistory" else "noAction"
                )
            )
        )
        val reloadButtonText = mapOf(
            "value" to ctx.getString(R.string.reload),
            "hidden" to url.isNullOrBlank()
        )
        val content: Map<String, Any?> = mapOf(
            "title" to mapOf("value" to ctx.getString(R.string.error_occurred)),
            "text" to mapOf("value" to msg),
            "backButton" to backButton,
            "backButtonText" to backButtonText,
            "reloadButton" to reloadButton,
            "reloadButtonText" to reloadButtonText
        )
        val style: Map<String, Any> = mapOf(
            "content" to mapOf(
                "default" to mapOf(
                    "navbarDisabled" to true,
                    "navbarBackgroundColor" to getString(R.string.navbarColor)
                )
            )
        )
        eventsScope.launch {
            val hasErrorLayout = backendService.getLayoutStore()?.getLayout("_error") != null
            val errorLayout = if (hasErrorLayout) "_error" else "_builtin_error"
            val hasErrorTemplate = backendService.getTemplateStore()?.getTemplate("_error") != null
            var viewParams: Map<String, Any?> = mapOf(
                "content" to content,
                "onViewStack" to true,
                "templateIsNode" to hasErrorTemplate,
                "layout" to errorLayout,
                "ignoreInheritance" to true
            )
            // Named styles take precedence; the inline style map is only a fallback when the style
            // store has none.
            viewParams = if (StyleStore.hasStyles) {
                viewParams + ("namedStyle" to "_error")
            } else {
                viewParams + ("style" to style)
            }
            if (hasErrorTemplate) {
                // A custom "_error" template supplies its own content, so the generated content
                // map is swapped for the static template reference.
                viewParams = viewParams - "content" + ("staticTemplate" to "_error")
            }
            // The event handling needs a lifecycle owner; for any other context the error page is
            // not shown, although a restart may already be scheduled.
            if (ctx !is LifecycleOwner) return@launch
            AFEventHandling.handleAction(EventContext(
                ActionType.showLayout,
                JSON(viewParams).toString(),
                context = ctx,
                lifecycleOwner = ctx,
                mosView = (ctx as? MosActivity)?.getMosView() ?: MosView(),
                mosViewInstance = (ctx as? MosActivity)?.mosViewInstance
            ))
        }
    }

    /**
     * Only the URL is cleared, so the next error for the same URL is shown even inside the 1000 ms
     * window.
     */
    fun resetError() {
        lastErrorUrl = null
    }

    fun isNetworkAvailable(): Boolean {
        val connectMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val isConnected = connectMgr?.getNetworkCapabilities(connectMgr.activeNetwork)
        // Reports whether the active network claims internet capability; a missing manager or
        // active network yields false.
        return isConnected?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /**
     * Stores the container in the first free slot and returns its index, or -1 when every slot is
     * taken. Callers keep the index to get and clear it later.
     */
    fun putIntentContainer(container: IntentContainer): Int {
        var result = -1
        for (i in containers.indices) {
            if (containers[i] == null) {
                result = i
                containers[i] = container
                break
            }
        }
        return result
    }

    /**
     * Out-of-range indices, including -1 from a full putIntentContainer, return null instead of
     * throwing.
     */
    fun getContainer(index: Int): IntentContainer? {
        return if (index < 0 || index >= containers.size) null
        else containers[index]
    }

    fun clearContainer(index: Int) {
        if (index < 0 || index >= containers.size) return
        containers[index] = null
    }

    suspend fun closeApp() {
        PlaybackManager.stopAudio()
        initialized = false
    }

    fun showMessage(activity: Activity, title: String?, text: String?, icon: String? = null, asSnack: Boolean = true, topRight: Boolean = false, actionText: String? = null, callback: View.OnClickListener? = null, isLong: Boolean = true) {
        // Nothing is shown on an activity that is going away.
        if (activity.isFinishing || activity.isDestroyed) return
        val boldSpan = StyleSpan(Typeface.BOLD)
        val msgStr: String
        if (title != null) {
            msgStr = if (text != null) {
                title + (if (asSnack) ": " else "\n") + text
            } else {
                title
            }
        } else if (text != null) {
            msgStr = text
        } else return
        val drawerLayout = (activity as? MosActivity)?.drawerLayout
        var drawable: Drawable? = null
        val builder = SpannableStringBuilder()
        var spacesCount = 0
        when (icon) {
            "error", "error2", "save", "info", "check" -> {
                drawable = when (icon) {
                    "error" -> {
                        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_error, null)
                    }
                    "error2" -> {
                        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_cross, null)
                    }
                    "info" -> {
                        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_baseline_info_24px, null)
                    }
                    "save" -> {
                        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_save, null)
                    }
                    "check" -> {
                        ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_check_white_24dp, null)
                    }
                    else -> null
                }
                // Three leading spaces are reserved for the icon, so the bold span must be shifted
                // by the same count to stay over the title.
                spacesCount = 3
                builder.append("   ")
            }
            "warning" -> {
                drawable = ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_warning, null)
                spacesCount = 3
                builder.append("   ")
            }
        }
        builder.append(msgStr)
        if (title != null) {
            // The title is always at the start of msgStr; for example, with an icon and the title
            // "Saved", bold covers characters 3 to 8.
            builder.setSpan(boldSpan, spacesCount, spacesCount + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        eventsScope.launch(Dispatchers.Main) {
            showMessageCoroutine(actionText, drawerLayout, drawable, this@Mos, builder, isLong, activity, callback, asSnack, topRight)
        }
    }

    ///////////////////////////////////////
    //                                   //
    //          Location Actions         //
    //                                   //
    ///////////////////////////////////////

    override fun executeLocationActions(location: Location) {
        // Local copies keep the registered list stable while the coroutine runs, even if new
        // actions are registered in the meantime.
        val localActions = locationActions
        if (localActions.isEmpty()) return
        eventsScope.launch {
            runLocationActions(location, localActions, this@Mos)
        }
    }

    fun registerLocationActions(actions: List<Action>) {
        locationActions = actions
        saveLocationActions()
    }

    ///////////////////////////////////////
    //                                   //
    //            NFC Actions            //
    //                                   //
    ///////////////////////////////////////

    fun executeNFCActions(context: Context, data: JSON) {
        // The foreground activity is preferred over the passed context, so NFC actions run against
        // the screen the user sees.
        val context2 = currentActivity ?: context
        val mosActivity = context2 as? MosActivity
        val localActions = nfcActions
        if (localActions.isEmpty()) return
        eventsScope.launch {
            runNfcActions(localActions, context2, mosActivity, data)
        }
    }

    fun registerNFCActions(actions: List<Action>) {
        nfcActions = actions
    }

}
