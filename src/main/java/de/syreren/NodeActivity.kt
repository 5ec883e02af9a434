/*
 * Shows one backend node as an Android activity. onCreate builds the root AFView from a
 * MergeContainer that Mos hands over under the intent's containerId, or from saved state, or as a
 * SplashView that loads the root node. Setup that needs the backend service is kept in
 * serviceConnectedThread. It runs at once when getBackendService returns a service, and otherwise
 * from backendServiceConnected. Lifecycle calls are passed on to rootView. Intent actions and
 * activity results that arrive while the activity is not resumed are stored in fields and replayed
 * by resume. The class also keeps per-event callback lists, a one-shot inactivity timer that fires
 * a named event, and the dialogs it must dismiss.
 */
package de.syreren

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import coil.ImageLoader

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger

import de.syreren.enums.ActionType
import de.syreren.enums.Orientation
import de.syreren.events.AFEventHandling
import de.syreren.net.NetworkOptions
import de.syreren.tasks.NodeTaskHandler
import de.syreren.tasks.ShowNodeTaskHandler
import de.syreren.utils.ImageHelper
import de.syreren.utils.LocationChangedListener
import de.syreren.utils.MergeContainer
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.StyleHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.AppContext
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.ShowNodeContext
import de.syreren.views.AFView
import de.syreren.views.LayeredView
import de.syreren.views.MenuView
import de.syreren.views.SplashView
import de.syreren.views.TabView

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NodeActivity : BaseActivity() {
    /**
     * The node being shown. It comes from the handed-over container, from saved state (whole under
     * NODE_COMPLETE when its url is empty), or it is fetched again by url once the service is up.
     */
    var mNode: AFNode? = null
    // The view of the node this activity shows; a SplashView until the root node is loaded
    var rootView: AFView? = null
    /**
     * Supplies the style and data for AppContext when the root view is built; its style also sets
     * the requested orientation.
     */
    private var container: MergeContainer? = null
    /**
     * Parent node passed into AppContext; it is fetched again by url after a restore.
     */
    private var mParentNode: AFNode? = null
    /**
     * table, query, queryParams, template, staticTemplate and templateIsNode are copied from the
     * container and round-trip through the saved state bundle.
     */
    private var table: String? = null
    private var query: String? = null
    private var queryParams: List<String>? = null
    private var template: String? = null
    private var staticTemplate: String? = null
    private var templateIsNode: Boolean = false

    /**
     * True from the start of resume() until onPause. While it is false, intent actions and
     * activity results are stored rather than handled.
     */
    var resumed: Boolean = false
        private set

    // This activity's id in the backend's ActivityMap; -1, an id the map never hands out, reads
    // there as neither popped nor filtered
    private var activityId = -1

    // Setup work that runs once the backend service is connected
    var serviceConnectedThread: (suspend () -> Unit)? = null
    /**
     * A pending activity result that resume() replays; both codes must be non-null for the replay.
     * Only the latest result is kept.
     */
    private var requestCode: Int? = null
    private var resultCode: Int? = null

    /**
     * While true, the next resume() clears it and returns early, and onPause leaves the root
     * view's onPause out.
     */
    private var permissionRequested: Boolean = false

    private var intentResultData: Intent? = null
    /**
     * An intent action that arrived before resume; resume() handles it once at its end and clears
     * it. A newer action overwrites it.
     */
    private var actionContext: EventContext? = null

    var imageLoader: ImageLoader? = null

    /**
     * One-shot timer; inactivityTime is in seconds and inactivityEvent is the event name passed to
     * fireEvent.
     */
    private var inactivityTimer: Timer? = null
    private var inactivityEvent: String? = null
    private var inactivityTime: Int? = null
    /**
     * Maps an event name to an immutable list. Registering or unregistering puts a new list in, so
     * fireEvent can iterate its own copy.
     */
    private val eventCallbacks = HashMap<String, List<Runnable>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mos = application as Mos
        setContentView(R.layout.activity_node)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // The bundle is used only when SAVED_BOOLEAN is set, and onSaveInstanceState always writes
        // it.
        if (savedInstanceState != null && savedInstanceState.getBoolean(SAVED_BOOLEAN, false)) {
            val tmpNode = savedInstanceState.getString(NODE)
            val tmpParentNode = savedInstanceState.getString(PARENT_NODE)

            // An empty saved url means the node was stored whole; any other value stays a url in
            // tmpNode and is fetched later by initMos or startFromSave.
            if (tmpNode == "") {
                val complete = savedInstanceState.getParcelable<JSON>(NODE_COMPLETE)
                if (complete != null) {
                    mNode = AFNode(complete)
                }
            }
            container = savedInstanceState.getParcelable(CONTAINER)
            table = savedInstanceState.getString(TABLE)
            query = savedInstanceState.getString(QUERY)
            val qp = savedInstanceState.getStringArray(QUERY_PARAMS)
            queryParams = qp?.toList()
            template = savedInstanceState.getString(TEMPLATE)
            staticTemplate = savedInstanceState.getString(STATIC_TEMPLATE)
            templateIsNode = savedInstanceState.getBoolean(TEMPLATE_IS_NODE)

            // A null mos.handler sends the restore through initMos, which first awaits
            // checkAppStart; otherwise startFromSave rebuilds the view directly.
            if (mos.handler == null) {
                initMos(mos, tmpNode, tmpParentNode)
            } else {
                startFromSave(mos,tmpNode, tmpParentNode)
            }
        } else {
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    // getInt returns 0 when the extra is missing, and that id is then looked up
                    // like any other.
                    val containerId = extras.getInt("containerId")
                    val container = mos.getContainer(containerId)
                    // The container is removed from Mos as soon as it is read, so a recreated
                    // activity cannot fetch it again and relies on the saved bundle instead.
                    mos.clearContainer(containerId)
                    if (container != null) {
                        mNode = container.node
                        mParentNode = container.parentNode
                        this.container = container.container
                        table = container.table
                        query = container.query
                        queryParams = container.queryParams
                        template = container.template
                        staticTemplate = container.staticTemplate
                        templateIsNode = container.templateIsNode
                    }

                    if (this.container != null && this.container?.style != null) {
                        val orientation = StyleHelper.getOrientation(this, this.container?.style, mos.orientation)
                        requestedOrientation = orientation
                        mos.currentOrientation = orientation
                    }

                    val node = mNode
                    val nodeContainer = this.container
                    // With both a node and a container the real view is built at once.
                    // startRefresh and appStart run in a launched coroutine, not before onCreate
                    // returns.
                    if (node != null && nodeContainer != null) {
                        rootView = AFView.getView(AppContext(this, node, mParentNode, nodeContainer.style ?: AFStyle(), nodeContainer.data ?: JSON()))
                        if (rootView != null) {
                            val view = rootView
                            coroutineScope.launch {
                                view?.startRefresh()
                                if (mos.isAppStart()) {
                                    view?.appStart()
                                }
                            }
                        }
                    } else {
                        // With no node to show, a SplashView over an empty AFNode stands in until
                        // getRootNode loads the root node.
                        rootView = SplashView(AppContext(this, AFNode(""), mParentNode, AFStyle(), JSON("{}")))

                        // At most one pending setup is kept. The closure clears the field first,
                        // so a later backendServiceConnected does not run it a second time.
                        if (serviceConnectedThread == null) {
                            val thread: suspend () -> Unit = {
                                serviceConnectedThread = null
                                if (rootView != null) {
                                    val view = rootView as SplashView
                                    view.getRootNode()
                                }
                            }
                            serviceConnectedThread = thread

                            // If the service is already bound, the setup runs now; otherwise
                            // backendServiceConnected launches it when the binding arrives.
                            if (mos.getBackendService(null) != null) {
                                coroutineScope.launch {
                                    thread.invoke()
                                }
                            }
                        }
                    }
                } else {
                    rootView = SplashView(AppContext(this, AFNode(""), mParentNode, AFStyle(), JSON("{}")))

                    if (serviceConnectedThread == null) {
                        val thread: suspend () -> Unit = {
                            serviceConnectedThread = null
                            if (rootView != null) {
                                val view = rootView as SplashView
                                view.getRootNode()
                            }
                        }
                        serviceConnectedThread = thread

                        if (mos.getBackendService(null) != null) {
                            coroutineScope.launch {
                                thread.invoke()
                            }
                        }
                    }
                }
            }

            val view = rootView
            if (view != null && intent != null) {
                // Only the fresh-start path attaches the view here. intentAction is set once, so
                // an action already on the view is kept.
                if (view.intentAction== null) {
                    view.intentAction = getIntentAction(intent)
                    view.requiredTables = intent.getStringArrayExtra("requiredTables")?.toList()

                    val content = findViewById<FrameLayout>(R.id.content)
                    content.addView(view as View)

                    val checkTouchView = findViewById<View>(R.id.checkTouchView)
                    // Returning false lets the touch reach the views underneath; the listener only
                    // restarts the inactivity timer.
                    checkTouchView?.setOnTouchListener { _, _ ->
                        restartInactivityTimer()
                        return@setOnTouchListener false
                    }
                }
            }
        }
    }

    /**
     * Runs in a coroutine so that checkAppStart can suspend before any view is built; the setup it
     * creates is invoked only when both handler and service are present.
     */
    fun initMos(mos: Mos, tmpNode: String?, tmpParentNode: String?) {
        coroutineScope.launch {
            mos.checkAppStart(this@NodeActivity)

            if (this@NodeActivity.container?.style != null) {
                val orientation = StyleHelper.getOrientation(this@NodeActivity, this@NodeActivity.container?.style, mos.orientation)
                requestedOrientation = orientation
                mos.currentOrientation = orientation
            }

            serviceConnectedThread = setup@{
                serviceConnectedThread = null
                val backendService = mos.getBackendService(null) ?: return@setup
                val nodeManager = backendService.nodeManager
                // Empty or null urls are skipped, so the fields keep whatever onCreate already
                // restored, such as a node from NODE_COMPLETE.
                if (tmpParentNode != null && tmpParentNode.isNotEmpty()) {
                    mParentNode = nodeManager?.getNodeSync(NetworkOptions(tmpParentNode))
                }
                if (tmpNode != null && tmpNode.isNotEmpty()) {
                    mNode = nodeManager?.getNodeSync(NetworkOptions(tmpNode))
                }

                val nodeContainer = container
                if (nodeContainer != null) {
                    // A missing node falls back to an empty AFNode, so a view is still built from
                    // the container's style and data.
                    val node = mNode ?: AFNode("")
                    val nodeParentNode = mParentNode
                    rootView = AFView.getView(AppContext(this@NodeActivity, node, nodeParentNode, nodeContainer.style ?: AFStyle(), nodeContainer.data ?: JSON()))
                    rootView?.updateNode()
                }
            }

            val view = rootView
            if (mos.handler != null && mos.getBackendService(null) != null) {
                serviceConnectedThread?.invoke()
                view?.startRefresh()
            }
        }
    }

    /**
     * Orientation is applied synchronously. The node fetches and view build happen in setupThread,
     * which switches to Dispatchers.Main only for window and view-tree changes.
     */
    fun startFromSave(mos: Mos, tmpNode: String?, tmpParentNode: String?) {
        if (this.container?.style != null) {
            val orientation = StyleHelper.getOrientation(this, this.container?.style, mos.orientation)
            requestedOrientation = orientation
            mos.currentOrientation = orientation
        }

        val setupThread:suspend () -> Unit = setup@{
            serviceConnectedThread = null
            val backendService = mos.getBackendService(null) ?: return@setup

            val nodeManager = backendService.nodeManager
            if (tmpParentNode != null && tmpParentNode.isNotEmpty()) {
                mParentNode = nodeManager?.getNodeSync(NetworkOptions(tmpParentNode))
            }
            if (tmpNode != null && tmpNode.isNotEmpty()) {
                mNode = nodeManager?.getNodeSync(NetworkOptions(tmpNode))
            }
            val nodeContainer = container
            if (nodeContainer != null) {
                val node = mNode ?: AFNode("")
                val nodeParentNode = mParentNode
                val view = AFView.getView(AppContext(this@NodeActivity, node, nodeParentNode, nodeContainer.style ?: AFStyle(), nodeContainer.data ?: JSON()))

                // A null view also passes this check, so the soft-input mode is set even when no
                // view could be built.
                if (view !is LayeredView) {
                    withContext(Dispatchers.Main) {
                        layeredSetup(this@NodeActivity::class.java)
                    }
                }

                if (view != null) {
                    if (mos.isAppStart()) {
                        view.appStart()
                    }

                    // The view is completed and updated before it is attached, and rootView is
                    // assigned only after addRootView.
                    view.checkForComplete()
                    view.updateNode()

                    withContext(Dispatchers.Main) {
                        addRootView(this@NodeActivity, view)
                    }
                    rootView = view

                    // If onResume already ran while this setup was waiting for the service,
                    // resume() runs again so the new view gets onResume and any stored result or
                    // action.
                    if (resumed) {
                        resume()
                    }
                }
            }
        }

        if (mos.getBackendService(null) != null) {
            coroutineScope.launch {
                setupThread.invoke()
            }
        } else {
            serviceConnectedThread = setupThread
        }
    }

    /**
     * A LayeredView root sets the window's keyboard mode itself (setIgnoreKeyboard); under any
     * other root the layered views stand in tabs, where they ignore the keyboard (inTabView), so
     * the window resizes for it as setIgnoreKeyboard(true) would set.
     */
    private fun layeredSetup(activityClass: Class<out NodeActivity>) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Does nothing while rootView is null, as during a pending restore.
     */
    suspend fun reload() {
        if (rootView != null) {
            rootView?.startRefresh()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // A new intent only dispatches its action; the root view is not rebuilt.
        coroutineScope.launch {
            handleActions(intent)
        }
    }

    /**
     * actionType must match an ActionType constant name exactly, because valueOf is
     * case-sensitive. An unknown name throws IllegalArgumentException and yields null, and an
     * absent extra also gives null. actionParams becomes the event parameter.
     */
    private fun getIntentAction(intent: Intent): EventContext? {
        val actionTypeString = intent.getStringExtra("actionType")
        if (actionTypeString != null) {
            return try {
                val actionType = ActionType.valueOf(actionTypeString)
                val parameter = intent.getStringExtra("actionParams")
                EventContext(actionType, parameter, null, null, null, this, this, MosView(), null, null, null, null)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        return null
    }

    suspend fun handleActions(intent: Intent) {
        val action = getIntentAction(intent)

        // An action that arrives while rootView is null is dropped. One that arrives before resume
        // waits in actionContext.
        if (action != null && rootView != null) {
            if (resumed) {
                AFEventHandling.handleAction(action)
            } else {
                actionContext = action
            }
        }
    }

    override fun onBackPressed() {
        if (rootView == null) {
            super.onBackPressed()
            return
        }
        // The root view gets the first say. Only when its onBackPressed does not return true does
        // the default handling run, switched back to the main thread.
        coroutineScope.launch {
            if (rootView?.onBackPressed() != true) {
                withContext(Dispatchers.Main) {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * The lambda handed to getBackendService launches this check again; when no service comes
     * back, the method returns here.
     */
    suspend fun checkActivityMap() {
        val backendService = (application as Mos).getBackendService {
            coroutineScope.launch { checkActivityMap() }
        } ?: return

        val activityMap = backendService.activityMap
        // finish() does not end the method, so a pending filter is still consumed below.
        if (activityMap?.shouldPop(activityId) == true) {
            finish()
        }

        val filter = activityMap?.shouldFilter(activityId)
        if (filter != null) {
            // The filter is cleared in the map before it is applied, so each filter reaches the
            // view only once.
            activityMap.setFilter(activityId, null)
            rootView?.filter(filter)
        }
    }

    private suspend fun resume() {
        // Mos keeps only a MosActivity as current; with this activity in front there is none
        (application as Mos).currentActivity = this as? MosActivity
        resumed = true

        if (rootView != null) {
            // This early return leaves the method, so receivers, web sockets and any pending
            // action are also skipped on this resume.
            if (permissionRequested) {
                permissionRequested = false
                return
            }

            rootView?.onResume()
            checkActivityMap()

            val n = mNode
            val c = container
            if (n != null && c != null) {
                // A one-shot deep link. Both preferences are removed before the show runs. When
                // the REPLACE key is present the node replaces all views, otherwise it is shown
                // normally.
                val url = SystemHelper.getSharedPrefString(this, "AF_SETTING_FIRSTSHOWNNODE", null)
                if (url != null) {
                    val src = SystemHelper.getSharedPrefString(this, "AF_SETTING_FIRSTSHOWNNODE_REPLACE", null)
                    var type = ShowNodeType.show
                    if (src != null) {
                        type = ShowNodeType.replaceAll
                        SystemHelper.removeSharedPref(this, "AF_SETTING_FIRSTSHOWNNODE_REPLACE")
                    }
                    Logger.d("Url for background show node: %s", url)
                    SystemHelper.removeSharedPref(this, "AF_SETTING_FIRSTSHOWNNODE")
                    ShowNodeTaskHandler(this, null, n, url, c, type).handle()
                }
            }

            val reqCode = requestCode
            val resCode = resultCode

            // A stored result goes to the root view and to Mos, just as a live result does, and is
            // then cleared so it is delivered once.
            if (resCode != null && reqCode != null) {
                rootView?.onActivityResult(reqCode, resCode, intentResultData)
                (applicationContext as? Mos)?.onActivityResult(reqCode, resCode, intentResultData)
                resultCode = null
                requestCode = null
                intentResultData = null
            }
        }

        // Registered on each resume and unregistered in onPause, so permission requests and
        // location changes are only handled in the foreground.
        val intentFilter = IntentFilter("permissionRequest")
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter)

        // API 28 and later use the location mode broadcast; earlier versions listen for provider
        // changes.
        if (Build.VERSION.SDK_INT >= 28) {
            registerReceiver(locationChangedListener, IntentFilter(LocationManager.MODE_CHANGED_ACTION))
        } else {
            registerReceiver(locationChangedListener, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        }

        changeForegroundWebSockets(true)

        // The stored action runs last, after the view and receivers are back, in its own
        // coroutine.
        val context = actionContext
        if (context != null) {
            actionContext = null
            coroutineScope.launch {
                AFEventHandling.handleAction(context)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // resume() suspends, so it is launched after super.onResume has returned.
        coroutineScope.launch {
            resume()
        }
    }

    override fun onPause() {
        // Cleared first, so results and actions that arrive from here on are stored for the next
        // resume.
        resumed = false

        val view = rootView
        if (view != null && !permissionRequested) {
            coroutineScope.launch {
                view.onPause()
            }
        }

        if (inactivityTimer != null) {
            inactivityTimer?.cancel()
            inactivityTimer = null
        }

        // unregisterReceiver throws when the receiver is not registered, as after a resume that
        // returned early, and the exception is ignored.
        try {
            unregisterReceiver(locationChangedListener)
        } catch (e: Exception) {
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver)
        changeForegroundWebSockets(false)
        super.onPause()
    }

    /**
     * Writes what onCreate's restore branch reads back; a node without a url is kept whole under
     * NODE_COMPLETE, any other node and the parent node are fetched again by url.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVED_BOOLEAN, true)
        outState.putString(NODE, mNode?.url)
        if (mNode?.url == "") outState.putParcelable(NODE_COMPLETE, mNode?.orig)
        outState.putString(PARENT_NODE, mParentNode?.url)
        outState.putParcelable(CONTAINER, container)
        outState.putString(TABLE, table)
        outState.putString(QUERY, query)
        outState.putStringArray(QUERY_PARAMS, queryParams?.toTypedArray())
        outState.putString(TEMPLATE, template)
        outState.putString(STATIC_TEMPLATE, staticTemplate)
        outState.putBoolean(TEMPLATE_IS_NODE, templateIsNode)
    }

    override fun onDestroy() {
        val view = rootView
        if (view != null) {
            coroutineScope.launch {
                view.onDestroy()
            }
        }

        val mos = application as Mos
        // The current activity is cleared only if it is this instance, so a newer activity that
        // became current is kept.
        if ((mos.currentActivity as BaseActivity?) === this) {
            mos.currentActivity = null
        }
        // Dismiss failures are ignored so that every dialog gets its try and super.onDestroy still
        // runs.
        for (dialog in dialogs) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }
        dialogs = emptyList()
        super.onDestroy()
    }

    /**
     * An immutable list that is replaced on each change. registerDialog skips a dialog that is
     * already present.
     */
    private var dialogs: List<Dialog> = emptyList()

    fun registerDialog(dialog: Dialog) {
        if (!dialogs.contains(dialog)) {
            dialogs += dialog
        }
    }

    fun unregisterDialog(dialog: Dialog) {
        dialogs -= dialog
    }

    private val mBroadcastReceiver = MyBroadcastReceiver()
    private val locationChangedListener = LocationChangedListener()

    /**
     * Any local "permissionRequest" broadcast makes the activity ask for location permission with
     * the beacon question text.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            PermissionHelper.askForPermission(this@NodeActivity, arrayOf(MosPermissions.LOCATION), getString(R.string.beaconsPermissionQuestion))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // While not resumed, the result is stored for resume() and super is not called; a second
        // result overwrites the first.
        if (!resumed) {
            this.requestCode = requestCode
            this.resultCode = resultCode
            intentResultData = data
            return
        }

        rootView?.onActivityResult(requestCode, resultCode, data)
        (applicationContext as? Mos)?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens or closes the foreground web sockets. When no service is returned yet, the lambda
     * passed to getBackendService repeats this call with the same flag.
     */
    private fun changeForegroundWebSockets(open: Boolean) {
        val mos = applicationContext as? Mos
        val backendService = mos?.getBackendService {
            changeForegroundWebSockets(open)
        } ?: return
        if (open) {
            backendService.webSocketManager?.openForegroundWebSockets()
        } else {
            backendService.webSocketManager?.closeForegroundWebSockets()
        }
    }

    suspend fun showOnMenuLeft(node: AFNode?, parentNode: AFNode?, container: MergeContainer?) {
        // Does nothing when the root view has no left menu; showOnMenuRight behaves the same with
        // menuRight.
        val menu = rootView?.menuLeft ?: return
        showOnMenu(menu, node, parentNode, container)
    }

    suspend fun showOnMenuRight(node: AFNode?, parentNode: AFNode?, container: MergeContainer?) {
        val menu = rootView?.menuRight ?: return
        showOnMenu(menu, node, parentNode, container)
    }

    /**
     * Returns true when the node was not placed on a tab and the caller must show it elsewhere.
     * That happens with a non-TabView root, an index of 0 or more without a view stack, or a false
     * or null reply from showNode. Negative indices skip the tab switch.
     */
    suspend fun showNotOnTab(tab: Int, context: ShowNodeContext, explicit: Boolean, replace: Boolean): Boolean {
        val tabView = rootView as? TabView ?: return true
        val viewStack = tabView.getViewStack(tab)
        if (tab >= 0 && viewStack == null) {
            return true
        }
        if (tab >= 0) {
            tabView.switchTab(tab)
        }
        val depth = context.navigationDepthLimit
        // Trims the stack down to the depth limit. For example, a limit of 1 with 3 views pops 2;
        // a negative limit leaves the stack as it is.
        if (viewStack != null && depth != null && depth >= 0) {
            while (depth < viewStack.size) {
                viewStack.pop()
            }
        }
        return tabView.showNode(context, replace, explicit) != true
    }

    private suspend fun showOnMenu(menu: MenuView, node: AFNode?, parentNode: AFNode?, container: MergeContainer?) {
        menu.setNode(node, parentNode, container)

        // A non-null root view must implement NodeTaskHandler here, or this cast throws
        // ClassCastException.
        val task = rootView as NodeTaskHandler?
        task?.hideLoading()
    }

    override fun showNoContentError(type: ShowNodeType) {
        rootView?.let {
            val url = mNode?.url
            val mos = (application as Mos)
            // The show type becomes Mos's integer code: replaceAll gives 2, replace gives 1 and
            // any other type gives 0. Nothing is shown while rootView is null.
            mos.showErrorPage(getString(R.string.errorLoadingContent), true, url, when (type) {
                ShowNodeType.replaceAll -> 2
                ShowNodeType.replace -> 1
                else -> 0
            }, this)
            try {
                // Logging is best-effort; any Crashlytics exception is swallowed.
                FirebaseCrashlytics.getInstance().log("No content for URL: $url")
            } catch (ignore: Exception) {
            }
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Switching to night mode and switching back both notify every dark-mode listener. An
        // undefined night mode notifies none.
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                val mos = application as Mos
                for (item in mos.darkModeListeners) {
                    coroutineScope.launch {
                        notifyDarkModeListener(item)
                    }
                }
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                val mos = application as Mos
                for (item in mos.darkModeListeners) {
                    coroutineScope.launch {
                        notifyDarkModeListener(item)
                    }
                }
            }
        }

        if (rootView != null) {
            coroutineScope.launch {
                val mos = application as Mos
                // The root view is told about rotation only when the app allows all orientations;
                // the flag is true for landscape.
                if (mos.orientation == Orientation.all) {
                    rootView?.orientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                }
            }
        }
    }

    override fun backendServiceConnected() {
        super.backendServiceConnected()

        // Runs whatever setup is pending. Each setup closure clears the field itself when it
        // starts.
        serviceConnectedThread?.let { thread ->
            coroutineScope.launch {
                thread.invoke()
            }
        }
    }

    fun registerEventCallback(event: String, callback: Runnable) {
        val list: List<Runnable>
        synchronized(eventCallbacks) {
            // A new event gets an empty list. The callback is then appended by putting in a new
            // list, and duplicates are ignored.
            if (!eventCallbacks.containsKey(event)) {
                eventCallbacks.put(event, mutableListOf())
                list = eventCallbacks[event] ?: return
            } else {
                list = eventCallbacks[event] ?: return
            }
            if (!list.contains(callback)) {
                eventCallbacks.put(event, list + callback)
            }
        }
    }

    fun fireEvent(event: String) {
        // Reads without the lock, but the lists are never changed in place. Callbacks may
        // therefore register or unregister while it iterates.
        val lst = eventCallbacks[event] ?: return
        for (callback in ArrayList(lst)) {
            callback.run()
        }
    }

    fun unregisterEventCallback(event: String, callback: Runnable) {
        synchronized(eventCallbacks) {
            if (eventCallbacks.containsKey(event)) {
                val list = eventCallbacks[event]
                // Unknown events are ignored; removing the last callback leaves an empty list
                // under the event.
                eventCallbacks.put(event, list?.minus(callback) ?: emptyList())
            }
        }
    }

    /**
     * Synchronized on the activity. Each call cancels the old timer and reports activity to Mos. A
     * new timer starts only while resumed with both an event and a time set; for example, 30
     * seconds gives a delay of 30000 ms.
     */
    @Synchronized
    fun restartInactivityTimer() {
        inactivityTimer?.cancel()
        val app = application as? Mos
        app?.isActive()
        val inactivityTime = inactivityTime
        val inactivityEvent = inactivityEvent
        if (resumed && inactivityEvent != null && inactivityTime != null) {
            inactivityTimer = Timer()
            inactivityTimer?.schedule(object : TimerTask() {
                // Runs on the Timer thread, so the event is fired through coroutineScope.launch.
                override fun run() {
                    val rootView = this@NodeActivity.rootView
                    if (rootView is LayeredView) {
                        val container = rootView.containerView
                        if (container != null) {
                            coroutineScope.launch {
                                fireEvent(inactivityEvent)
                            }
                            return
                        }
                    }
                    coroutineScope.launch {
                        fireEvent(inactivityEvent)
                    }
                }
            }, (inactivityTime * 1000).toLong())
        }
    }

    /**
     * Stores the event and its timeout in seconds and starts counting now. Later touches on
     * checkTouchView restart the count.
     */
    fun checkForInactivity(event: String, timeout: Int) {
        inactivityEvent = event
        inactivityTime = timeout
        restartInactivityTimer()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Only gaining focus is passed on; losing focus is not.
        if (hasFocus) {
            if (rootView != null) {
                rootView?.gotFocus()
            }
        }
    }

    override suspend fun showNode(context: ShowNodeContext) {
        // Both styles are asked with the current landscape flag. The node's own style wins over
        // the container's, and when neither gives a value context.isFullScreen keeps its value.
        val localIsFullscreen = context.container?.style?.getContentFullScreen((application as Mos).isLandscape())
        val remoteIsFullscreen = context.node?.style?.getContentFullScreen((application as Mos).isLandscape())

        val isFullScreen = remoteIsFullscreen ?: localIsFullscreen

        if (isFullScreen != null) {
            context.isFullScreen = isFullScreen
        }

        return super.showNode(context)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Only the first grant result is checked; if it is granted, listeners get a local
            // "permissionGranted" broadcast.
            FINE_LOCATION_REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent().setAction("permissionGranted"))
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        when (level) {
            // Running-low levels and background levels set the same low-memory flags; only the
            // remaining levels free backend memory without setting them.
            TRIM_MEMORY_RUNNING_MODERATE, TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_RUNNING_CRITICAL -> {
                (application as? Mos)?.let {
                    it.getBackendService()?.freeMemory()
                    systemHelper?.lowMemory = true
                    it.innerLowMemory = true
                    it.memoryCritical = true
                }
                ImageHelper.trimMemory(this)
            }
            TRIM_MEMORY_UI_HIDDEN -> {
                // nothing to release here
            }
            TRIM_MEMORY_BACKGROUND, TRIM_MEMORY_MODERATE, TRIM_MEMORY_COMPLETE -> {
                (application as? Mos)?.run {
                    getBackendService()?.freeMemory()
                    this@NodeActivity.systemHelper?.lowMemory = true
                    innerLowMemory = true
                    memoryCritical = true
                }
                ImageHelper.trimMemory(this)
            }
            else -> {
                (application as? Mos)?.getBackendService()?.freeMemory()
                ImageHelper.trimMemory(this)
            }
        }
    }

    /**
     * Returns the container's style, or null when there is no container or style.
     */
    val restoreStyle: AFStyle?
        get() {
            val style = container?.style
            if (style != null) {
                return style
            }
            return null
        }

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate.
         */
        private const val CONTAINER = "nodeactivity_container"
        private const val NODE = "nodeactivity_node"
        private const val TABLE = "nodeactivity_table"
        private const val QUERY = "nodeactivity_query"
        private const val QUERY_PARAMS = "nodeactivity_query_params"
        private const val TEMPLATE = "nodeactivity_template"
        private const val STATIC_TEMPLATE = "nodeactivity_static_template"
        private const val TEMPLATE_IS_NODE = "nodeactivity_template_is_node"
        private const val PARENT_NODE = "nodeactivity_parentNode"
        private const val NODE_COMPLETE = "nodeactivity_node_complete"
        private const val SAVED_BOOLEAN = "nodeactivity_savedBoolean"
        /**
         * The request code that onRequestPermissionsResult answers with the "permissionGranted"
         * broadcast.
         */
        private const val FINE_LOCATION_REQUEST_CODE = 42
    }
}
