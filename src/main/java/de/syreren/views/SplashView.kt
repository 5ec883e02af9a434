/*
 * Shows the startup screen while the root node is fetched and decides how long it stays visible.
 * The constructor builds the layout, starts the status-bar colouring as `initJob`, records
 * `blockUntil` and shows the image URL saved by an earlier run. `getRootNode` resolves the start
 * URL through `getRootNodeUrl` and runs a `NodeTask`. The outcome arrives in the overridden hooks
 * `onUpdateComplete` and `onUpdateFailed`, which share state with the rest of the class:
 * `tryAgain` (set in `getRootNode`), `blockUntil` (set in the constructor), and `requiredTables`,
 * which the first loader to run consumes.
 */
package de.syreren.views

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import de.syreren.AFNode
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.ShowNodeType
import de.syreren.enums.ActionType
import de.syreren.net.NetworkOptions
import de.syreren.tasks.NodeTask
import de.syreren.utils.ImageHelper
import de.syreren.utils.MergeContainer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.AppContext
import de.syreren.utils.context.ShowNodeContext
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Zeigt einen Splash-Screen an, wenn die App gestartet wird. Dauer und (optional) Bild des Splash-Screen hängen davon ab, wie schnell der Service
 * reagiert, eine Grundkonfiguration zu liefern oder vorangehende Updates zu starten.
 */
class SplashView : AFView {
    /**
     * Set by getRootNode to whether a custom root URL was used; onUpdateFailed reads it once and
     * clears it, so only the first failure retries and a second failure shows the error page.
     */
    private var tryAgain = false

    /**
     * Coroutine that applies the status-bar colour; onUpdateComplete awaits it before doing
     * anything else, so the colour is set before the splash can be replaced.
     */
    private var initJob: Deferred<Unit>? = null
    /**
     * Time in milliseconds when the constructor ran; the minimum splash duration is counted from
     * this moment, not from when the node arrives.
     */
    private var blockUntil: Long = 0

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, set: AttributeSet) : super(ctx, set)
    constructor(ctx: Context, set: AttributeSet, i: Int) : super(ctx, set, i)

    /**
     * Initialises the Mos application before inflating. If no LayoutInflater is available it
     * returns early, which leaves the view empty and initJob null.
     */
    constructor(context: AppContext) : super(context) {
        val mos = (mActivity.application as Mos)
        mos.init(mActivity)
        val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater ?: return

        // The flag is compared case-insensitively, so "TRUE" also selects the fit layout.
        if (resources.getString(R.string.splash_fit).equals("true", true)) {
            inflater.inflate(R.layout.view_splash_fit, this, true)
        } else {
            inflater.inflate(R.layout.view_splash, this, true)
        }
        
        val statusbarSplashColor = mActivity.getString(R.string.navbarColor)
        // The fallback string is used when navbarColor cannot be parsed. A result of 0 makes the
        // coroutine below use notificationColor instead.
        val statusbarSplashColorInt = SystemHelper.parseColor (statusbarSplashColor, "#00000000")

        initJob = mActivity.coroutineScope.async {
            if (statusbarSplashColorInt != 0) {
                val nativeStatusbarStyle = SystemHelper.alterColor(statusbarSplashColorInt)
                SystemHelper.setStatusBarColor(mActivity, mActivity.window.decorView, nativeStatusbarStyle)
            } else {
                val nativeStatusbarStyle = SystemHelper.alterColor(mActivity.resources.getColor(R.color.notificationColor))
                SystemHelper.setStatusBarColor(mActivity, mActivity.window.decorView, nativeStatusbarStyle)
            }
        }

        // An image URL is only stored once onUpdateComplete has run, so on the very first start no
        // image is shown here.
        val splashscreenUrl = SystemHelper.getSharedPrefString(mActivity, "afSplashScreenUrl", null)
        blockUntil = Date().time
        if (splashscreenUrl != null) {
            val viewImage = findViewById<ImageView>(R.id.image)
            mActivity.systemHelper?.also {
                ImageHelper.setImage(viewImage, splashscreenUrl, mActivity, it, null, null, true)
            }
        }

        // Lower-casing with a fixed locale keeps the comparison independent of the device
        // language. Only "small", "medium" or "large" reveal a spinner; any other value leaves all
        // three untouched.
        val spinnerSize = resources.getString(R.string.splash_spinner_size)
        val size = spinnerSize.lowercase(Locale.UK)

        if ("small" == size) {
            findViewById<ProgressBar>(R.id.progressBarSmall).visibility = View.VISIBLE
        }
        if ("medium" == size) {
            findViewById<ProgressBar>(R.id.progressBarMedium).visibility = View.VISIBLE
        }
        if ("large" == size) {
            findViewById<ProgressBar>(R.id.progressBarLarge).visibility = View.VISIBLE
        }


        // These immersive flags are applied again in gotFocus, so fullscreen is restored after the
        // window regains focus.
        if (mActivity.resources.getBoolean(R.bool.splashFullscreen)) {
            mActivity.window.decorView.systemUiVisibility =  (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
            // The display-cutout mode exists only from Android P, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mActivity.window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        // When the view already carries a node URL, that node is loaded directly here, without the
        // root-URL lookup. Whichever of this block and onUpdateComplete runs first takes
        // requiredTables and sets it to null, so each table is updated once.
        val url = node.url
        if (url.isNotBlank()) {
            mActivity.coroutineScope.launch {
                val mos = mActivity.application as? Mos
                val backend = mos?.getBackendService {}
                // Without a backend or a node result, nothing is shown and the splash stays
                // visible.
                val defaultRootnode = backend?.nodeManager?.getNodeSync(NetworkOptions(url))
                val tables = requiredTables
                requiredTables = null
                if (tables != null && tables.isNotEmpty()) {
                    for (table in tables) {
                        // Theoretisch müssten wir hier noch auf ein Verwerfen des Netzwerkaufrufs achten...
                        backend?.database?.updateTable(table, false, null)
                    }
                }
                if (defaultRootnode != null) {
                    // replaceAll with an empty JSON merged onto the current style replaces the
                    // splash with the loaded node.
                    val context = ShowNodeContext(
                        defaultRootnode, null, this@SplashView,
                        MergeContainer(style, JSON(mapOf())),
                        false, ShowNodeType.replaceAll, null, null, null,
                        intentAction, false, null, null
                    )
                    mActivity.showNode(context)
                }
            }
        }
    }

    /**
     * Wird aufgerufen, wenn das Update des Root-Knotens abgeschlossen ist.
     *
     * @param node  Layoutknoten
     * @param actionType    Geforderte Navigationsaktion
     */
    override suspend fun onUpdateComplete(node: AFNode?, actionType: ActionType?) {
        // Any exception in this flow falls through to the error page at the end.
        try {
            initJob?.await()

            val mos = mActivity.application as Mos

            // Defaults to -1 when the node has no context or setting; the value is stored even
            // then.
            val minSeconds = node?.extras?.context?.splashMinSeconds ?: -1
            SystemHelper.putSharedPrefLong(mActivity, "afSplashScreenMinSeconds", minSeconds.toLong())

            // Stored so that the next constructor run can show this image immediately.
            val splashscreenUrl = node?.style?.getContentSplashScreenImage(false)
            splashscreenUrl?.also {
                SystemHelper.putSharedPref(mActivity, "afSplashScreenUrl", it)
                (mActivity.applicationContext as? Mos)?.informSettingsListener("afSplashScreenUrl")
            }

            // Falls min. Bildzeit noch nicht erreicht sollte jetzt gewartet werden
            val splashMillis = (if (minSeconds < 0) 0L else minSeconds.toLong()) * 1000
            val waitMillis = (blockUntil + splashMillis) - Date().time

            if (waitMillis > 0) {
                // The new image is only shown while there is still time to wait; otherwise the
                // flow goes straight on to the next node.
                if (splashscreenUrl != null) {
                    // Zeige das heruntergeladene Bild sobald fertig heruntergeladen - auf dem Main-Thread, ansonsten kann es crashen
                    withContext(Dispatchers.Main) {
                        val viewImage = findViewById<ImageView>(R.id.image)
                        mActivity.systemHelper?.also {
                            ImageHelper.setImage(viewImage, splashscreenUrl, mActivity, it, null, null, true)
                        }
                    }
                }
                try {
                    delay(waitMillis)
                } catch (ex: Exception) {
                    // Abbruch des Wartens wird ignoriert
                }
            }

            // A null node shows neither a page nor an error, so the splash remains.
            if (node != null) {

                val progressCallback: (a: Int, b: Int, c: Float?) -> Unit = { a: Int, b: Int, c: Float? ->
                    mActivity.coroutineScope.launch(Dispatchers.Main) {
                        findViewById<TextView>(R.id.progressText)?.text =
                            String.format("%s (%d %s %d)", resources.getString(R.string.load_data), a, resources.getString(R.string.till), b)

                        val viewHProgressBar = findViewById<ProgressBar>(R.id.progressBarHorizontal)
                        viewHProgressBar?.visibility = View.VISIBLE
                        viewHProgressBar?.max = b
                        viewHProgressBar?.progress = a

                        val viewHProgressBar2 = findViewById<ProgressBar>(R.id.progressBarHorizontal2)
                        viewHProgressBar2?.visibility = if (c == null) View.GONE else View.VISIBLE
                        viewHProgressBar2?.max = 100
                        if (c != null) {
                            viewHProgressBar2?.progress = (c.times(100)).roundToInt()
                        }
                    }
                }
                // initAfterRootNode receives the node's context. Only a true result leads to the
                // table updates and showNode; false leaves the splash in place.
                mActivity.coroutineScope.launch {
                    val result = mos.initAfterRootNode(node.extras.context)
                    // Initialale Liste laden, bevor direkt die dort integrierte "ersten daten
                    // -Aktualisierung" erfolgt
                    if (result) {
                        val tables = requiredTables
                        requiredTables = null
                        if (tables != null && tables.isNotEmpty()) {
                            for (table in tables) {
                                // Theoretisch müssten wir hier noch auf ein Verwerfen des Netzwerkaufrufs achten...
                                val backend = mos.getBackendService()
                                backend?.database?.updateTable(table, false, null)
                            }
                        }
                        val context = ShowNodeContext(
                            node, null, this@SplashView,
                            MergeContainer(style, JSON(mapOf())),
                            false, ShowNodeType.replaceAll, null, null, null,
                            intentAction, false, null, null
                        )
                        mActivity.showNode(context)
                    }
                }
            }
        } catch (e: Exception) {
            // getRootNodeUrl is not read-only: it also rewrites the stored default root URL and
            // may reset state.
            mActivity.coroutineScope.launch {
                val mos = mActivity.application as Mos
                mos.showErrorPage(
                    mActivity.getString(R.string.noNetworkConnection),
                    false,
                    getRootNodeUrl(mActivity).first,
                    4,
                    mActivity
                )
            }
            Logger.e(e, "Error in On Update Complete")
            // Failures of Crashlytics itself are ignored, so reporting cannot break the error
            // path.
            try {
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Wird aufgerufen, wenn das Update fehlgeschlagen ist. Bei gesetztem tryAgain wird die
     * Start-URL erneut geladen, sonst eine Fehlerseite angezeigt.
     */
    override suspend fun onUpdateFailed() {
        if (tryAgain) {
            tryAgain = false

            // The retry uses start_url directly instead of the custom URL, and tryAgain is already
            // false, so a further failure ends on the error page.
            val rootNodeUrl = resources.getString(R.string.start_url)
            node = AFNode(rootNodeUrl)
            NodeTask(this, mActivity, resources.getString(R.string.start_url), null, false).execute()
        } else {
            mActivity.coroutineScope.launch {
                val mos = mActivity.application as Mos
                mos.showErrorPage(
                    mActivity.getString(R.string.noNetworkConnection),
                    false,
                    getRootNodeUrl(mActivity).first,
                    4,
                    mActivity
                )
                try {
                    FirebaseCrashlytics.getInstance().log("Node update failed for Root-URL: " + getRootNodeUrl(mActivity).first)
                } catch (ex: Exception) {
                }
            }
            Logger.e("On Update Failed")
        }
    }

    /**
     * Ermittelt die Root-URL und startet den NodeTask für die Root-Node.
     * Ein in STATE gespeicherter START_TIMEOUT wird als Timeout verwendet.
     */
    suspend fun getRootNode() {
        // The persisted flag becomes tryAgain, enabling a single fallback to start_url if the
        // custom URL fails.
        val (url, persisted) = getRootNodeUrl(mActivity)
        tryAgain = persisted
        val ns = mActivity.systemHelper
        // An empty URL (returned when the backend was missing during a reset) starts no task.
        if (url.isNotBlank() && ns != null) {
            val shared = mActivity.getSharedPreferences("STATE", Activity.MODE_PRIVATE)
            // -1 when nothing is stored; only a positive value replaces the task's default
            // timeout.
            val timer = shared.getInt("START_TIMEOUT", -1)
            // Achtung: hier ist NodeActivity, nicht BaseActivity, aber BaseActivity -> es "muss" gehen
            node = AFNode(ns.prepareUrl(mActivity, url) ?: url)
            val task = NodeTask(this, mActivity, url, null, false)
            if (timer > 0) {
                task.timeout = timer
            }
            task.execute()
        }
    }

    /**
     * Setzt bei Fokus erneut den Vollbildmodus, falls dieser für den Splash-Screen konfiguriert ist.
     */
    override fun gotFocus(): Boolean {
        // Returns true only when the fullscreen flags were applied again.
        if (mActivity.resources.getBoolean(R.bool.splashFullscreen)) {
            mActivity.window.decorView.systemUiVisibility =  (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mActivity.window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            return true
        }
        return false
    }

    override suspend fun submitForm(params: String) {}
    override suspend fun dataUpdated() {}

    companion object {
        /**
         * Ermittelt die Root-URL; das zweite Element ist true, wenn eine benutzerdefinierte
         * Root-URL verwendet wird.
         */
        suspend fun getRootNodeUrl(activity: NodeActivity): Pair<String, Boolean> {
            // The previously stored default is read before the current start_url overwrites it, so
            // a changed start URL is detected exactly once.
            val lastStored = SystemHelper.getSharedPrefString(activity, "defaultRootNodeUrl", null) ?: activity.resources.getString(R.string.emptyRootNodeAs)
            val inAs = activity.resources.getString(R.string.start_url)
            SystemHelper.putSharedPref(activity, "defaultRootNodeUrl", inAs)
            (activity.applicationContext as? Mos)?.informSettingsListener("defaultRootNodeUrl")
            // A reset happens only when a different non-blank URL was stored and
            // resetOnNewRootNode is set. Example: stored A and start_url B clear UPDATE_URL, both
            // custom-URL keys, list hashes 0 to 5 and the first node, then return (B, false).
            if ((lastStored.isNotBlank() && lastStored != inAs) && activity.resources.getBoolean(R.bool.resetOnNewRootNode)) {
                val ed = activity.getSharedPreferences("STATE", Activity.MODE_PRIVATE).edit()
                ed.remove("UPDATE_URL")
                ed.apply()
                SystemHelper.removeSharedPref(activity, "customRootNodeUrl")
                SystemHelper.removeSharedPref(activity, "AFCustomRootUrl")
                val appBackend = (activity.application as? Mos)?.getBackendService { }
                val db = appBackend?.database
                // Without a backend nothing can be cleared. Storing "$inAs#" keeps the stored
                // value different from start_url, so the next call attempts the reset again; the
                // empty URL makes getRootNode start nothing.
                if (appBackend == null) {
                    SystemHelper.putSharedPref(activity, "defaultRootNodeUrl", "$inAs#")
                    (activity.applicationContext as? Mos)?.informSettingsListener("defaultRootNodeUrl")
                    return Pair("", false)
                } else {
                    db?.removeListHash(0)
                    db?.removeListHash(1)
                    db?.removeListHash(2)
                    db?.removeListHash(3)
                    db?.removeListHash(4)
                    db?.removeListHash(5)
                    appBackend.listManager?.resetFirstNode()
                }
                return Pair(inAs, false)
            }
            // When customRootNodeUrl is empty, a value under AFCustomRootUrl is moved into it and
            // the old key is removed.
            var lastCustomOne = SystemHelper.getSharedPrefString(activity, "customRootNodeUrl", null) ?: ""
            if (lastCustomOne.isEmpty()) {
                val oldCustomOne = SystemHelper.getSharedPrefString(activity, "AFCustomRootUrl", null)
                if (oldCustomOne != null) {
                    SystemHelper.putSharedPref(activity, "customRootNodeUrl", oldCustomOne)
                    SystemHelper.removeSharedPref(activity, "AFCustomRootUrl")
                    (activity.applicationContext as? Mos)?.informSettingsListener("defaultRootNodeUrl")
                    lastCustomOne = oldCustomOne
                }
            }
            // A non-blank custom URL wins and is flagged true; otherwise start_url is returned
            // with false.
            return if (lastCustomOne.isNotBlank()) Pair(lastCustomOne, true) else Pair(inAs, false)
        }
    }
}
