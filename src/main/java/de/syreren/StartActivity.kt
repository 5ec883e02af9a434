/*
 * Shows the launch splash screen, works out which backend base URL and start configuration to use,
 * runs the startup update, and then opens MosActivity with the first view. onCreate sets up the
 * splash and window, then launches getNode on the application's event scope. getNode calls
 * getRootNode, which runs getBaseUrl, the update calls, getStartConfigInstance and
 * getStartConfigView in that order. gotRootNode then builds the intent on the main thread.
 * nodeReady is shared: the background coroutine sets it and the splash keep-on-screen condition
 * reads it.
 */
package de.syreren

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.orhanobut.logger.Logger
import de.syreren.database.ListManager
import de.syreren.utils.IntentContainer
import de.syreren.utils.MergeContainer
import de.syreren.utils.SystemHelper
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartActivity : AppCompatActivity() {

    /**
     * Set by gotRootNode from the coroutine once initAfterRootNode succeeds; until then the splash
     * can stay up when it has neither text nor a progress bar to show.
     */
    private var nodeReady = false
    private var splashSet = false
    /**
     * Stays 0 until the exit listener runs with splashSet true, and is written only once.
     */
    private var splashStart = 0L
    /**
     * Both are read from resources in onCreate before getNode runs, so getRootNode receives the
     * configured values rather than these defaults.
     */
    internal var showText = true
    internal var progressType = "progress"
    private var active = true
    /**
     * Only "move" and "tilt" start a loop after the logo pulse; any other value, including this
     * default, leaves the logo still after the pulse.
     */
    private var logoAnimation = "none"
    /**
     * On SDK 31 and 32 the splash library is not installed, so splashScreen is null and neither
     * splash listener below is registered.
     */
    private val avoidSplash = Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as? Mos)?.closing = false

        // Installed before setContentView so the system splash covers the time until the layout is
        // shown.
        val splashScreen = if (!avoidSplash) installSplashScreen() else null

        actionBar?.hide()

        // Read before any progress listener is built, because getRootNode uses these values to
        // pick a no-op or a UI-updating listener.
        showText = resources.getBoolean(R.bool.startTextShown)
        progressType = resources.getString(R.string.startProgressBarType)

        setContentView(R.layout.activity_splash)

        // The icon is set on the image view only when it resolves to a bitmap; any other drawable
        // type leaves the layout's own image in place.
        if(AppCompatResources.getDrawable(this, R.drawable.splash_icon) is BitmapDrawable)
            findViewById<ImageView>(R.id.image).setImageResource(R.drawable.splash_icon)

        // SDK S is 31, and avoidSplash leaves splashScreen null on 31 and 32, so the listeners
        // here take effect only from SDK 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val initialTs = System.currentTimeMillis()
            val drawable = AppCompatResources.getDrawable(this, R.drawable.branding)
            // A branding drawable counts only if its minimum width is over 10, so an empty or
            // placeholder drawable does not hold the splash.
            val hasBranding = drawable != null && drawable.minimumWidth > 10
            // The library polls this condition and keeps the splash while it returns true. For
            // example, with text shown and real branding, it exits about 2000 ms after onCreate;
            // with text shown and no branding, it exits at once.
            splashScreen?.setKeepOnScreenCondition {
                when {
                    // With nothing to show the user there is no visible progress, so the splash
                    // waits for the root node instead.
                    !showText && progressType == "none" && !nodeReady -> {
                        true
                    }
                    hasBranding && System.currentTimeMillis() - initialTs < 2000 -> {
                        true
                    }
                    else -> false
                }
            }
            // When the system splash exits, the in-layout logo starts its pulse while the splash
            // view fades out over 500 ms and is then removed.
            splashScreen?.setOnExitAnimationListener { splashScreenView ->
                val logo = findViewById<View>(R.id.image)
                animateView(logo)

                if(splashSet && splashStart == 0L) {
                    splashStart = System.currentTimeMillis()
                }
                splashScreenView.view.animate()
                    .alpha(0f)
                    .setDuration(500L)
                    .withEndAction { splashScreenView.remove() }
                    .start()
            }
        }

        // init must run before getNode, because getNode reads mos.backendService and getRootNode
        // reads mos.systemHelper.
        val mos = application as Mos
        mos.init(this)

        val statusBarColor = SystemHelper.parseColor(this, getString(R.string.navbarColor), "#00000000")
        // A parsed colour of 0 falls back to the notificationColor resource; either colour is
        // passed through alterColor first.
        if (statusBarColor != 0) {
            SystemHelper.setStatusBarColorFromMain(this, findViewById(R.id.statusBarBackground), SystemHelper.alterColor(statusBarColor))
        } else {
            SystemHelper.setStatusBarColorFromMain(this, findViewById(R.id.statusBarBackground), SystemHelper.alterColor(resources.getColor(R.color.notificationColor, theme)))
        }

        // Hides both system bars. A swipe shows them only transiently, and from SDK P on the
        // layout may extend into short-edge display cutouts.
        if (resources.getBoolean(R.bool.splashFullscreen)) {
            val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
            windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // Runs last, after setContentView, because the progress listener in getRootNode looks up
        // progressText and progressBar by id in this layout.
        getNode(mos.backendService)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared when the activity is destroyed.
        active = false
    }

    /**
     * Runs getRootNode on mos.eventsScope and hands a non-null result to gotRootNode. A null
     * result means getRootNode has already shown an error page, so nothing more happens here.
     */
    private fun getNode(backendService: BackendService) {
        val mos = application as Mos

        //launch the coroutine
        mos.eventsScope.launch {
            getRootNode(backendService, application, this@StartActivity, progressType, showText)?.let {
                gotRootNode(it)
            }
        }
    }

    /**
     * If initAfterRootNode returns false it returns early, nodeReady stays false, and no activity
     * is started. Otherwise it builds the MosActivity intent and copies six optional extras over
     * from the launching intent.
     */
    suspend fun gotRootNode(firstView: FirstViewResult) {
        val mos = (application as Mos)

        val afContext = firstView.context

        if(!mos.initAfterRootNode(afContext)) return
        nodeReady = true

        val intent = getViewIntent(firstView.mosView, this, mos)

        // forward the extras of the launching intent
        val intentFromIntent = this.intent
        // Each extra is copied only if present, so a missing key is not written to the new intent.
        intentFromIntent.getStringExtra("actionType")?.let {intent.putExtra("actionType", it) }
        intentFromIntent.getStringExtra("actionParams")?.let {intent.putExtra("actionParams", it) }
        intentFromIntent.getStringExtra("dynamicParams")?.let {
            intent.putExtra("dynamicParams", it)
        }
        intentFromIntent.getStringExtra("leadingDelimiter")?.let {
            intent.putExtra("leadingDelimiter", it)
        }
        intentFromIntent.getStringExtra("trailingDelimiter")?.let {
            intent.putExtra("trailingDelimiter", it)
        }
        // This one is read as a string array; the other five are strings.
        intentFromIntent.getStringArrayExtra("requiredTables")?.let {
            intent.putExtra("requiredTables", it)
        }
        // The coroutine may run off the main thread, so startActivity is switched to
        // Dispatchers.Main.
        withContext(Dispatchers.Main) {
            startActivity(intent)
        }
    }

    /**
     * Scales the logo to 1.1 over 400 ms, then to an absolute 1/1.1 (about 0.909) over 500 ms.
     * Only after both steps does logoAnimation pick a loading loop.
     */
    private fun animateView(view: View) {
        view.animate()
            .scaleX(1.1f)
            .scaleY(1.1f)
            .setDuration(400)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                view.animate()
                    .scaleX(1f / 1.1f)
                    .scaleY(1f / 1.1f)
                    .setDuration(500)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .withEndAction {
                        when(logoAnimation) {
                            "move" -> {
                                animateViewForLoadingMove(view)
                            }
                            "tilt" -> {
                                animateViewForLoadingTilt(view)
                            }
                        }
                    }
            }
            .start()
    }

    /**
     * Swings between -5 and 5 degrees, one second each way. Each cycle calls itself again from the
     * end action and stops once the activity is finishing, which ends the chain after
     * startActivity replaces this task.
     */
    private fun animateViewForLoadingTilt(view: View) {
        if(isFinishing) return
        view.animate()
            .rotation(-5f)
            .setDuration(1000)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                view.animate()
                    .rotation(5f)
                    .setDuration(1000)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .withEndAction {
                        animateViewForLoadingTilt(view)
                    }
            }
    }

    /**
     * Same loop as the tilt version, but it moves the view between -5 and 5 pixels on the Y axis.
     */
    private fun animateViewForLoadingMove(view: View) {
        if(isFinishing) return
        view.animate()
            .translationY(-5f)
            .setDuration(1000)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                view.animate()
                    .translationY(5f)
                    .setDuration(1000)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .withEndAction {
                        animateViewForLoadingMove(view)
                    }
            }
    }

    companion object {
        /**
         * NEW_TASK together with CLEAR_TASK makes MosActivity the root of a fresh task, so back
         * navigation does not return to this splash activity. The view itself is stored through
         * putIntentContainer and only its returned id is put in the intent.
         */
        fun getViewIntent(view: MosView, ctx: Context, mos: Mos): Intent {
            val intent = Intent(ctx, MosActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("containerId", mos.putIntentContainer(
                IntentContainer(view, MergeContainer(null))
            ))
            intent.putExtra("baseUrl", mos.systemHelper?.baseUrl)
            // The cast selects the Serializable overload of putExtra, which also accepts a null
            // value.
            intent.putExtra("fullScreen", view.fullScreen as Serializable?)
            return intent
        }

        @Suppress("DEPRECATION")
        private suspend fun getBaseUrl(activity: Activity): Pair<String, Boolean> {
            val defaultRootNodeUrl = SystemHelper.getSharedPrefString(activity, "defaultRootNodeUrl", null)
            // With no stored value, this falls back to the emptyRootNodeAs resource, so on a first
            // start the comparison below depends on that resource.
            var oldStartConfig = SystemHelper.getSharedPrefString(activity, "mosBaseUrl", null) ?: activity.resources.getString(R.string.emptyRootNodeAs)
            val startConfig = activity.resources.getString(R.string.baseUrl)
            SystemHelper.putSharedPref(activity, "mosBaseUrl", startConfig)
            ((activity.applicationContext as? Mos))?.informSettingsListener("mosBaseUrl")
            // Enters the change branch when a defaultRootNodeUrl exists and the resource URL is
            // non-blank, or when a stored URL differs from the resource URL.
            return if(
                (defaultRootNodeUrl != null && defaultRootNodeUrl.isNotBlank() && startConfig.isNotBlank()) ||
                (oldStartConfig.isNotBlank() && oldStartConfig != startConfig)
            ) {
                // A reset clears the stored root-node preferences and STATE's BASE_URL, so
                // getRootNode then treats the launch as a first start, and it removes list hashes
                // 0 to 9.
                if(activity.resources.getBoolean(R.bool.resetOnNewRootNode)) {
                    SystemHelper.removeSharedPref(activity, "defaultRootNodeUrl")
                    val sharedPref = activity.getSharedPreferences("STATE", Context.MODE_PRIVATE)
                    with(sharedPref.edit()) {
                        remove("UPDATE_URL")
                        remove("BASE_URL")
                        apply()
                    }
                    SystemHelper.removeSharedPref(activity, "customBaseUrl")
                    val mos = (activity.application as? Mos)
                    val backendService = mos?.backendService
                    if (backendService != null) {
                        val database = backendService.database
                        database?.removeListHash(0)
                        database?.removeListHash(1)
                        database?.removeListHash(2)
                        database?.removeListHash(3)
                        database?.removeListHash(4)
                        database?.removeListHash(5)
                        database?.removeListHash(9)
                        database?.removeListHash(8)
                        database?.removeListHash(7)
                        database?.removeListHash(6)
                        backendService.listManager?.resetFirstNode()
                    } else {
                        SystemHelper.putSharedPref(activity, "mosBaseUrl", "$startConfig#")
                        ((activity.applicationContext as? Mos))?.informSettingsListener("mosBaseUrl")
                        return Pair("", false)
                    }
                    Pair(startConfig, false)
                } else {
                    // Without a reset, a non-blank customBaseUrl wins. For example, custom ""
                    // gives (resource URL, false), and a non-blank custom value gives (that value,
                    // true).
                    val customBaseUrl = SystemHelper.getSharedPrefString(activity, "customBaseUrl", null) ?: ""
                    Pair(customBaseUrl.ifBlank { startConfig }, customBaseUrl.isNotBlank())
                }
            } else {
                val customBaseUrl = SystemHelper.getSharedPrefString(activity, "customBaseUrl", null) ?: ""
                Pair(customBaseUrl.ifBlank { startConfig }, customBaseUrl.isNotBlank())
            }
        }

        /**
         * Follows the same pattern as getBaseUrl for the start-config name, with customStartConfig
         * as the override. An empty result makes getStartConfigInstance fall back to "default".
         */
        private suspend fun getStartConfig(activity: Activity): String {
            val oldStartConfig = SystemHelper.getSharedPrefString(activity, "mosStartConfig", null) ?: ""
            val startConfig = activity.resources.getString(R.string.startConfig)
            SystemHelper.putSharedPref(activity, "mosStartConfig", startConfig)
            ((activity.applicationContext as? Mos))?.informSettingsListener("mosStartConfig")
            return if(oldStartConfig.isNotBlank() && oldStartConfig != startConfig) {
                if(activity.resources.getBoolean(R.bool.resetOnNewRootNode)) {
                    SystemHelper.removeSharedPref(activity, "customStartConfig")
                    val mos = (activity.application as? Mos)
                    if(mos?.backendService == null) {
                        // The "#" suffix forces a mismatch on the next launch so the reset runs
                        // again once a backend service exists.
                        SystemHelper.putSharedPref(activity, "mosStartConfig", "$startConfig#")
                        ((activity.applicationContext as? Mos))?.informSettingsListener("mosStartConfig")
                        ""
                    } else {
                        startConfig
                    }
                } else {
                    val customStartConfig = SystemHelper.getSharedPrefString(activity, "customStartConfig", null) ?: ""
                    customStartConfig.ifBlank { startConfig }
                }
            } else {
                val customStartConfig = SystemHelper.getSharedPrefString(activity, "customStartConfig", null) ?: ""
                customStartConfig.ifBlank { startConfig }
            }
        }

        /**
         * Resolves the template parameters. Stored custom parameters win unless the resource list
         * changed and a reset is configured.
         */
        private suspend fun getStartConfigParams(activity: Activity): Map<String, Any?> {
            val oldStartConfigParams = SystemHelper.getSharedPrefString(activity, "mosStartConfigParams", null) ?: "{}"
            val oldParams = JSON(oldStartConfigParams).toMap()
            val startConfigParams = activity.resources.getStringArray(R.array.startConfigParams)
            // Only entries with "=" are kept. "k=v" maps k to v, the value is the text between the
            // first and a possible second "=", and a repeated key keeps its last value.
            val paramsMap = startConfigParams.filter { it.contains("=") }.associate { it.split("=")[0] to it.split("=")[1] }
            SystemHelper.putSharedPref(activity, "mosStartConfigParams", JSON(paramsMap).toString())
            ((activity.applicationContext as? Mos))?.informSettingsListener("mosStartConfigParams")
            // A first run (nothing stored, so "{}") or an unchanged map takes the normal path; an
            // empty custom map falls back to the resource map.
            if(oldParams.isNullOrEmpty() || oldParams == paramsMap) {
                val customStartConfigParams = SystemHelper.getSharedPrefString(activity, "customStartConfigParams", null) ?: "{}"
                return (JSON(customStartConfigParams).toMap() ?: emptyMap()).ifEmpty { paramsMap }
            } else {
                if(activity.resources.getBoolean(R.bool.resetOnNewRootNode)) {
                    SystemHelper.removeSharedPref(activity, "customStartConfigParams")
                    val mos = (activity.application as? Mos)
                    if(mos?.backendService == null) {
                        SystemHelper.putSharedPref(activity, "mosStartConfigParams", JSON(paramsMap).toString())
                        ((activity.applicationContext as? Mos))?.informSettingsListener("mosStartConfigParams")
                        // Without a backend service the parameters come back empty, so
                        // getStartConfigView skips the branch that needs only a template and
                        // parameters.
                        return emptyMap()
                    } else {
                        return paramsMap
                    }
                } else {
                    val customStartConfigParams = SystemHelper.getSharedPrefString(activity, "customStartConfigParams", null) ?: "{}"
                    return (JSON(customStartConfigParams).toMap() ?: emptyMap()).ifEmpty { paramsMap }
                }
            }
        }

        /**
         * Returns null if no start config is stored under the resolved name or startConfigStore is
         * null; getRootNode then shows the no-network error page.
         */
        suspend fun getStartConfigInstance(activity: Activity, backendService: BackendService): StartConfig? {
            val name = getStartConfig(activity).ifBlank { "default" }
            return backendService.startConfigStore?.getStartConfig(name)
        }

        /**
         * Builds the first view in four steps: fill a template from a database row or the
         * parameters, otherwise use a static template, merge the result into the base view, then
         * let a named style wrap it and apply the type overrides. templateIsNode sends the
         * template output into departmentContent instead of viewContent.
         */
        suspend fun getStartConfigView(
            startConfig: StartConfig,
            activity: Activity,
            backendService: BackendService
        ): MosView {
            var departmentContent: JSON? = null
            var departmentAdded = false
            val params = getStartConfigParams(activity)
            val layout = startConfig.layout
            val staticTemplate = startConfig.staticTemplate
            val template = startConfig.template
            val table = startConfig.table
            val query = startConfig.query
            val templateIsNode = startConfig.templateIsNode ?: false
            var mosView = startConfig.view?.let { backendService.viewStore?.getView(it) } ?: MosView()
            var viewContent: JSON? = mosView.content
            if(table != null && query != null && template != null) {
                val tmpl = backendService.templateStore?.getTemplate(template)
                if(tmpl != null) {
                    // Only the first query row is used. Parameters override row fields of the same
                    // name, so row {a:1} with params {a:2} yields a=2. An empty result leaves
                    // departmentAdded false, so the static template applies.
                    backendService.database?.query(table, query, null, activity)?.firstOrNull()?.toMap()?.let { data ->
                        val dataWithParams = data + params
                        departmentAdded = true
                        if(templateIsNode) {
                            departmentContent = TemplateManager.applyTemplateJson(tmpl, dataWithParams)
                        } else {
                            viewContent = TemplateManager.applyTemplateJson(tmpl, dataWithParams)
                        }
                    }
                }
            } else if(template != null && params.isNotEmpty()) {
                val tmpl = backendService.templateStore?.getTemplate(template)
                if(tmpl != null) {
                    departmentAdded = true
                    if(templateIsNode) {
                        departmentContent = TemplateManager.applyTemplateJson(tmpl, params)
                    } else {
                        viewContent = TemplateManager.applyTemplateJson(tmpl, params)
                    }
                }
            }
            // The static template is used only when no template was applied above, including when
            // the query found no row.
            if(!departmentAdded && staticTemplate != null) {
                if(templateIsNode) {
                    departmentContent = backendService.templateStore?.getTemplate(staticTemplate)
                } else {
                    viewContent = backendService.templateStore?.getTemplate(staticTemplate)
                }
            }
            val deviceType = SystemHelper.getDeviceType(activity)
            val isLandscape = (activity.applicationContext as? Mos)?.isLandscape() ?: false
            // departmentContent, when set, is wrapped with the device type and orientation.
            // Otherwise viewContent is wrapped with the base view's type, or Layered if that type
            // is null.
            mosView.merge(
                if(departmentContent != null) {
                    MosView(departmentContent, true, deviceType, isLandscape)
                } else {
                    MosView(mosView.type ?: MosView.Type.Layered, viewContent)
                }
            )
            // When a style is found, the style object absorbs the built view and becomes the
            // result, so later changes apply to it.
            backendService.styleStore?.getStyle(
                startConfig.namedStyle,
                deviceType,
                isLandscape
            )?.let {
                it.merge(mosView)
                mosView = it
            }
            // A layout is applied only to Layered start configs, and Tab only forces the type. Any
            // other type keeps whatever the merges produced.
            if(layout != null && startConfig.type == MosView.Type.Layered) {
                mosView.type = MosView.Type.Layered
                mosView.layout = layout
            }
            if(startConfig.type == MosView.Type.Tab) {
                mosView.type = MosView.Type.Tab
            }
            return mosView
        }

        /**
         * Runs the whole startup sequence and returns null whenever it has shown an error page. A
         * blank base URL, an update error that handleUpdateError does not let through, and a
         * missing start config each end this way.
         */
        suspend fun getRootNode(
            backendService: BackendService,
            ctx: Context,
            activity: Activity,
            progressType: String,
            showText: Boolean
        ): FirstViewResult? {
            val mos = ctx as Mos

            // Waits for backend initialisation before any store or listManager is used.
            backendService.initJob?.await()
            mos.registerSignatureCallback()

            // clear the error code of the last update
            SystemHelper.removeSharedPref(mos, "x-mos-error-code")

            val systemHelper = mos.systemHelper
            val baseUrl = getBaseUrl(activity).first
            if(baseUrl.isBlank()) {
                mos.showErrorPage("No base URL", false, ctx = activity)
            } else {

                // When neither text nor a bar is shown, a no-op listener skips posting updates to
                // the UI thread.
                val progressListener = if (!showText && progressType == "none") {
                    { _: String, _: Int, _: Int ->
                    }
                } else {
                    // shows the update progress on the splash screen
                    { message: String, progress: Int, max: Int ->
                        activity.runOnUiThread {
                            if (showText) {
                                activity.findViewById<TextView>(R.id.progressText)?.text = message
                            }
                            if (progressType == "progress") {
                                // Only applied when progressType is "progress", and it sets max
                                // before progress on each call.
                                activity.findViewById<ProgressBar>(R.id.progressBar)?.let {
                                    it.max = max
                                    it.progress = progress
                                }
                            }
                        }
                    }
                }

                val pref = activity.getSharedPreferences("STATE", Context.MODE_PRIVATE)

                // getBaseUrl's reset removes BASE_URL, so after a root-node change this flag is
                // false just as on a first install.
                val hasBaseUrl = pref?.getString("BASE_URL", null)?.isNotBlank() == true
                val errorBehaviorPref = pref?.getString("UPDATE_ERROR_BEHAVIOR", "oldConfig") ?: "oldConfig"

                backendService.initJob?.await()
                backendService.listManager?.setUpdateUrl("$baseUrl/_update")
                backendService.listManager?.setBaseUrl(baseUrl)
                backendService.listManager?.updateErrorBehavior = errorBehaviorPref

                // on a first start the bundled preload file is applied if present
                val settingsApplied = !hasBaseUrl && AFBundle.checkForPreloadBundle(activity) && AFBundle.validatePreloadBundle(activity)
                val update = if (settingsApplied) {
                    val updateJson = AFBundle.getUpdateJsonFromPreloadBundle(activity)
                    backendService.listManager?.updateWithPreloadFile(updateJson)
                } else {
                    null
                }
                // A null update also counts as failed, so preloadFailed is true whenever no
                // preload was applied.
                val preloadFailed = update?.first != true
                val mdc = update?.second

                // On a first start without a working preload, the update is not run here. The
                // flags set below mark each section to be appended, and the full fetch runs in
                // startCheckingForUpdates.
                if(!hasBaseUrl && (!settingsApplied || preloadFailed)) {
                    backendService.listManager?.shouldAppendContext = true
                    backendService.listManager?.shouldAppendStartConfigs = true
                    backendService.listManager?.shouldAppendViews = true
                    backendService.listManager?.shouldAppendLayout = true
                    backendService.listManager?.shouldAppendTemplate = true
                    backendService.listManager?.shouldAppendStyles = true
                    backendService.listManager?.shouldAppendBeacon = true
                    backendService.listManager?.shouldAppendLayerStyles = true
                    backendService.listManager?.shouldAppendLayerStyleConditions = true
                    backendService.listManager?.shouldAppendTranslations = true
                    backendService.listManager?.shouldAppendEvents = true
                } else {
                    // Later starts, and first starts whose preload succeeded, run one update
                    // immediately. Any type other than 2, including null, records the error code
                    // and asks handleUpdateError whether to go on.
                    val updateCron = backendService.listManager?.updateRunnable(true, afterError = true, appStart = true)
                    val updateSuccess = updateCron?.invoke()

                    if((updateSuccess?.type ?: -1) != 2) {
                        mos.updateError()

                        SystemHelper.putSharedPref(mos, "x-mos-error-code", (updateSuccess?.errorCode ?: 0).toString())

                        if(!handleUpdateError(updateSuccess, errorBehaviorPref, mos, activity)) return null
                    }
                }

                // Assets are requested only on a first start, and a single request is made when
                // the preload was applied, passing the bundle's table data along.
                val updateStartCron = backendService.listManager?.startCheckingForUpdates(
                    appStart = true,
                    withAssets = !hasBaseUrl,
                    progressListener = progressListener,
                    singleRequest = settingsApplied && !preloadFailed,
                    updateFromBundle = mdc
                )

                val updateSuccess = updateStartCron
                // Only type 2 reaches updateSuccess. Any other value, including a null result
                // recorded with error code 0, goes through the same error path as above.
                if((updateSuccess?.type ?: -1) != 2) {
                    mos.updateError()

                    SystemHelper.putSharedPref(mos, "x-mos-error-code", (updateSuccess?.errorCode ?: 0).toString())

                    if(!handleUpdateError(updateSuccess, errorBehaviorPref, mos, activity))
                        return null
                } else {
                    mos.updateSuccess()
                }
                // The bundle's table sources are added only after a successful preload, when the
                // check returned type 0 and the behaviour is "oldConfig". Progress from 0 to 1 is
                // scaled to 0 to 100, so 0.42 is reported as 42.
                if(settingsApplied && !preloadFailed && updateSuccess?.type == 0 && errorBehaviorPref == "oldConfig" && mdc != null && mdc.isNotEmpty()) {
                    backendService.listManager?.addTableSources(mdc, true) { progress: Float ->
                        progressListener("", (progress * 100).toInt(), 100)
                    }
                }

                val startConfig = getStartConfigInstance(activity, backendService)
                if(startConfig != null) {
                    // The base URL is set on systemHelper before the view is built, and
                    // getViewIntent later reads it from there.
                    systemHelper?.baseUrl = baseUrl
                    val view = getStartConfigView(startConfig, activity, backendService)

                    val afCtx = backendService.configStore?.getContext("context") ?: AFContext()
                    afCtx.baseUrl = baseUrl
                    afCtx.updateUrl = "$baseUrl/_update"
                    // Falls back to 60 when the stored context has no interval.
                    backendService.listManager?.setUpdateInterval(afCtx.updateInterval ?: 60)
                    return FirstViewResult(view, afCtx)
                } else {
                    val message = activity.getString(R.string.noNetworkConnection)
                    mos.showErrorPage(message, false, ctx = activity)
                }
            }
            return null
        }

        /**
         * Returns true when startup should continue despite the error. Type 1 or a null error
         * shows an error page, and type 0 continues unless the behaviour is "errorScreen". Any
         * other type stops startup without showing a page.
         */
        private fun handleUpdateError(
            error: ListManager.UpdateError?,
            behavior: String,
            ctx: Context,
            activity: Activity
        ): Boolean {
            return when (error?.type) {
                // The message falls back to noNetworkConnection when the error or its message is
                // null.
                1, null -> {
                    Logger.e("Fatal Error: ${error?.message}")
                    val message = error?.message ?: activity.getString(R.string.noNetworkConnection)
                    (ctx as Mos).showErrorPage(message, false, ctx = activity)
                    false
                }
                0 -> {
                    if(behavior == "errorScreen") {
                        val message = error?.message ?: activity.getString(R.string.noNetworkConnection)
                        (ctx as Mos).showErrorPage(message, false, ctx = activity)
                        false
                    } else {
                        true
                    }
                }

                else -> false
            }
        }
    }
}
