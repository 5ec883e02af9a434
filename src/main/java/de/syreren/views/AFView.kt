/*
 * Base class for views that show one node inside a NodeActivity: it holds the node, its merged
 * style and form data, and loads the node through NodeTask. Loading reports back through
 * onUpdateBegin, then onBeforeUpdateComplete, which lays out the margins and navbar once per
 * reset, then onUpdateComplete or onUpdateFailed. onUpdateComplete applies the node's reload
 * settings, arms a timed reload, registers events and runs a pending intent action. onResume,
 * onPause and onDestroy start and stop timers, events and listeners around that cycle. The loading
 * indicator is delegated up the afParent chain, and the companion builds concrete views from the
 * node's view type.
 */
package de.syreren.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import de.syreren.AFNode
import de.syreren.AFStyle
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.enums.AFViewType
import de.syreren.enums.ActionType
import de.syreren.enums.ReloadMode
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.net.DiskCache
import de.syreren.net.NetworkOptions
import de.syreren.net.NodeManager
import de.syreren.tasks.NodeTask
import de.syreren.tasks.NodeTaskHandler
import de.syreren.utils.GeoHelper
import de.syreren.utils.MergeContainer
import de.syreren.utils.StyleHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.AppContext
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.ContainerView
import java.lang.ref.WeakReference
import java.util.Date
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements NodeTaskHandler to receive node loading callbacks, and DiskCache.OnDeleteListener so
 * a cache deletion can clear the view.
 */
abstract class AFView : AFAbstract, NodeTaskHandler, DiskCache.OnDeleteListener {
    @JvmField
    internal var overlayVisible = false

    @JvmField
    internal var logListener: ((logMessages: List<String>) -> Unit)? = null
    /**
     * Set in onUpdateComplete for a LayeredView so the pending intent action runs after the view
     * finishes.
     */
    var onViewFinished: (() -> Unit)? = null
        internal set

    private var firstShown = true
    protected var viewType: AFViewType = AFViewType.noView
    private var innerNode: AFNode = AFNode("")
    private var innerStyle: AFStyle = AFStyle()
    /**
     * Form and content data; onUpdateComplete merges the node's dataContent into it, setData and
     * resetData replace it, and resetForm resets it in place.
     */
    var mData: JSON = JSON("{}")

    /**
     * Consumed once by onUpdateComplete, then cleared.
     */
    var intentAction: EventContext? = null
    protected var navbar: Navbar? = null
    var afParent: AFView? = null
    var viewStack: ViewStack? = null
    /**
     * True when onBeforeUpdateComplete receives a node equal to the current one; it is computed
     * before the layouted check, so it is refreshed on every call.
     */
    protected var sameNode: Boolean = false
    /**
     * Table names refreshed once after an update completes; the list is cleared before use, so
     * each list is processed once.
     */
    var requiredTables: List<String>? = null

    private var thisMenu: MenuView? = null
    var isInMenu: Boolean = false
        protected set

    /**
     * Looked up lazily in onUpdateBegin; showLoadingIndicator and hideLoading only touch it when
     * this view has no afParent.
     */
    @JvmField
    internal var progress: ProgressBar? = null
    private var disableOverlay: View? = null
    var isDisabled = false
        private set

    /**
     * The four margins are written by onBeforeUpdateComplete and
     * orientationChangedWhithoutUpdateLayout and read by setupLayout on the main dispatcher, so
     * writes must be visible across threads.
     */
    @Volatile
    private var marginTop = 0

    @Volatile
    private var marginLeft = 0

    @Volatile
    private var marginRight = 0

    @Volatile
    private var marginBottom = 0

    /**
     * setupLayout applies margins to the pager when present, otherwise to mapWrapperLayout;
     * onUpdateBegin looks up the pager only if neither is set.
     */
    @JvmField
    internal var pager: ViewPager? = null

    @JvmField
    internal var mapWrapperLayout: MapWrapperLayout? = null

    /**
     * Assigned in every constructor; the Context constructors reject any context that is not a
     * NodeActivity.
     */
    internal val mActivity: NodeActivity

    override fun getActivity(): BaseActivity = mActivity

    /**
     * Blocks a second startRefresh until finishRefresh is called.
     */
    private var isRefreshing = false

    /**
     * Set by onPause and cleared by onResume; while true, setTimer does nothing and startRefresh
     * is deferred through shouldRefresh.
     */
    private var isInBackground = false
    private var shouldRefresh = false

    /**
     * The application's shared handler; here it only clears messages tagged "afView", while the
     * timed reload itself is posted on uiHandler under timerToken.
     */
    private val reloadTimer: Handler?

    private var mHideNavbar: Boolean = false
    /**
     * When true, onBackPressed reports the press as handled.
     */
    private var mHideBackButton: Boolean = false
    internal var innerMenuLeft: MenuView? = null
    internal var innerMenuRight: MenuView? = null

    private var isLoaded: Boolean = false

    /**
     * Set by appStart and read-and-cleared by whichever of onResume or onUpdateComplete fires the
     * events.
     */
    protected var shouldFireAppStart: Boolean = false
    /**
     * Set by onResume while an update is still running, so onUpdateComplete fires the update
     * events once the node arrives.
     */
    protected var shouldFireNodeShown: Boolean = false
    /**
     * onUpdateComplete hides the loading indicator only when this is true.
     */
    private var updateWithOverlay: Boolean = false
    /**
     * True from the AppContext constructor or a reset until the first full onUpdateComplete or
     * onUpdateFailed; once false, later completions of the same node take the short path.
     */
    var isUpdateInProgress: Boolean = false
    private var reloadMode: ReloadMode? = null
    private var reloadWithoutViewUpdate: Boolean = false
    /**
     * Makes onBeforeUpdateComplete lay out only once until onUpdateBegin(true) clears it.
     */
    private var layouted: Boolean = false

    open var node: AFNode
        get() {
            return innerNode
        }
        protected set(node) {
            innerNode = node
        }

    var parentNode: AFNode? = null
        protected set

    open val nodeTitle: String
        get() {
            return node.title
        }

    /**
     * Uses the activity's restoreStyle when it is non-null, otherwise this view's style, always
     * with empty data.
     */
    override fun getContainer(): MergeContainer {
            val style = (mActivity as? NodeActivity)?.restoreStyle ?: style
            return MergeContainer(style, JSON(emptyMap()))
        }

    override fun getData(): JSON {
            return mData
        }

    open val navbarContainer: ContainerView?
        get() {
            return navbar?.containerView
        }

    open var style: AFStyle
        get() {
            return innerStyle
        }
        protected set(style) {
            innerStyle = style
        }

    /**
     * A set, so registering the same listener twice keeps one entry; notification order is
     * unspecified.
     */
    private val onViewFinishListeners: HashSet<OnViewFinishListener> = HashSet()

    /**
     * Throws IllegalArgumentException for a non-NodeActivity context, and assigns a generated id
     * when none exists so timerToken has a value for each view.
     */
    constructor(ctx: Context) : super(ctx) {
        if (ctx !is NodeActivity) {
            throw IllegalArgumentException()
        }

        mActivity = ctx
        background = null
        reloadTimer = (mActivity.application as Mos).handler
        if (id == View.NO_ID) {
            id = generateViewId()
        }
    }

    /**
     * The reload timer's token "View_$id"; the handler matches tokens by identity, so the string
     * is interned for posting and removing alike.
     */
    private val timerToken get() = "View_$id".intern()

    /**
     * Same checks and setup as the single-argument constructor, for inflation with attributes.
     */
    constructor(ctx: Context, set: AttributeSet) : super(ctx, set) {
        if (ctx !is NodeActivity) {
            throw IllegalArgumentException()
        }

        mActivity = ctx
        background = null
        reloadTimer = (mActivity.application as Mos).handler
        if (id == View.NO_ID) {
            id = generateViewId()
        }
    }

    /**
     * Same as above, with an additional default style attribute.
     */
    constructor(ctx: Context, set: AttributeSet, i: Int) : super(ctx, set, i) {
        if (ctx !is NodeActivity) {
            throw IllegalArgumentException()
        }

        mActivity = ctx
        background = null
        reloadTimer = (mActivity.application as Mos).handler
        if (id == View.NO_ID) {
            id = generateViewId()
        }
    }

    /**
     * Prepares a Looper if the calling thread has none, then copies node, parent node, style and
     * data from the context; a non-NodeActivity activity fails the cast.
     */
    constructor(context: AppContext) : super(context.activity) {
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }

        reloadTimer = (context.activity.application as Mos).handler
        if (id == View.NO_ID) {
            id = generateViewId()
        }

        mActivity = context.activity as NodeActivity

        innerNode = context.node
        parentNode = context.parentNode
        innerStyle = context.style

        mData = context.data

        Logger.d("View created: " + innerNode.title)

        (mActivity.application as Mos)
                .also { app ->
                    StyleHelper.getOrientation(mActivity, innerStyle, app.orientation).also {
                        mActivity.requestedOrientation = it
                        app.currentOrientation = it
                    }
                }
        // Marks the first update as running, so the first onUpdateComplete takes the full path and
        // events wait for it.
        isUpdateInProgress = true

        // The log overlay is added only for views not placed in a tab view.
        if (!context.inTabView && (mActivity.application is Mos) && (mActivity.application as Mos).displayLog) {
            displayLogs()
        }
    }

    /**
     * Created on first access and then reused; menuRight follows the same pattern.
     */
    val menuLeft: MenuView
        get() {
        if (innerMenuLeft == null) {
            innerMenuLeft = MenuView(mActivity as? MosActivity, true)
        }
        return innerMenuLeft!!
    }

    val menuRight: MenuView
        get() {
        if (innerMenuRight == null) {
            innerMenuRight = MenuView(mActivity as? MosActivity, false)
        }
        return innerMenuRight!!
    }

    /**
     * Builds the overlay TextView on the main dispatcher; the listener posts text changes to the
     * view, so it may be called from any thread.
     */
    private fun displayLogs() {
        mActivity.coroutineScope.launch(Dispatchers.Main) {
            // Overlay that shows the collected log lines
            val logView = TextView(mActivity)
            logView.text = "Log messages appear here."
            logView.setBackgroundColor(Color.parseColor("#88ff0000"))
            logView.setTextColor(Color.WHITE)
            logListener = { lines ->
                logView.post { logView.text = lines.joinToString("\n") }
            }
            addView(logView)
        }
    }

    /**
     * Lays out the current node without resetting, and runs the completion step only if the node
     * is already complete.
     */
    suspend fun checkForComplete() {
        onUpdateBegin(false)
        onBeforeUpdateComplete(node, null)

        if (!node.isComplete) {
            return
        }

        onUpdateComplete(node, null)
    }

    /**
     * With first true, a complete node runs both completion callbacks directly, and anything else
     * begins an update and starts a NodeTask. With first false, force resets the layout, and a
     * non-forced reload with reloadWithoutViewUpdate only refreshes the cache. An empty URL stops
     * either path after any begin step.
     */
    public override suspend fun updateNode(force: Boolean, first: Boolean, skipNavbar: Boolean) {
        if (!first) {
            if (force) {
                onUpdateBegin(true)
            }

            if (!force && reloadWithoutViewUpdate) {
                if (node.url.isEmpty()) {
                    return
                }

                // Reloads the node into the cache without touching the view
                val backendService = (mActivity.application as Mos).getBackendService {
                    mActivity.coroutineScope.launch { updateNode(false, false) }
                }
                val url = node.url
                backendService?.nodeManager?.getNode(NetworkOptions(url), NoOpNodeCallback())
            } else {
                if (node.url.isEmpty()) {
                    return
                }

                // A forced reload hides the loading indicator on completion; a plain reload does
                // so only if onUpdateBegin already set the flag.
                updateWithOverlay = force
                NodeTask(this, mActivity, node.url, null, force).execute()
            }
            return
        }

        if (node.isComplete) {
            Logger.d("View updating: SKIP Node already complete.")
            Logger.d("TASK: onBeforeUpdateComplete")
            onBeforeUpdateComplete(node, null)
            Logger.d("TASK: onUpdateComplete")
            onUpdateComplete(node, null)
            Logger.d("TASK: done")
            return
        }

        onUpdateBegin(force)

        if (node.url.isEmpty()) {
            return
        }

        NodeTask(this, mActivity, node.url, null, force).execute()
    }

    public override suspend fun updateNode() {
        updateNode(false, true)
    }

    suspend fun updateNode(callback: (suspend () -> Unit)?) {
        updateNode(false, true)
        callback?.invoke()
    }

    /**
     * Finds the pager, overlay and progress views lazily; exceptions are logged rather than
     * thrown.
     */
    override suspend fun onUpdateBegin(reset: Boolean) {
        if (mapWrapperLayout == null && pager == null) {
            pager = findViewById(R.id.pager)
        }
        if (disableOverlay == null) {
            disableOverlay = findViewById(R.id.disableOverlay)
        }
        if (progress == null) {
            progress = findViewById(R.id.progress)
        }
        try {
            if (reset) {
                // Clearing layouted and zeroing the margins makes the next onBeforeUpdateComplete
                // lay out again from scratch.
                layouted = false
                isUpdateInProgress = true
                marginTop = 0
                marginLeft = marginTop
                marginRight = marginLeft
                marginBottom = marginRight
            }
            showLoading()
            updateWithOverlay = true
        } catch (e: Exception) {
            Logger.e(e, "onUpdateBegin")
        }
    }

    /**
     * Synchronized because NodeTask and direct calls can both reach it; after the first call it
     * only updates sameNode until a reset.
     */
    @Synchronized
    override fun onBeforeUpdateComplete(node: AFNode, actionType: ActionType?) {
        try {
            val mos = mActivity.application as Mos
            sameNode = node == this.node
            if (layouted) {
                return
            }

            layouted = true
            this.node = node
            // The style is rebuilt by merging the current style and then the node's style into a
            // fresh AFStyle.
            style = AFStyle()
                    .also { it.merge(style) }
                    .also { it.merge(this.node.style) }
            val landscape = mos.isLandscape()
            val systemHelper = mActivity.systemHelper
            // Top is replaced, while left, right and bottom are added to their current values,
            // which onUpdateBegin(true) zeroes; for example, with left at 0 and toScaledPx giving
            // 24.0, left becomes 24.
            marginTop = systemHelper?.toScaledPx(
                    StyleHelper.getContentMarginTop(mActivity, style, landscape) ?: 0.0)?.toInt() ?: 0
            marginLeft += systemHelper?.toScaledPx(
                    StyleHelper.getContentMarginLeft(mActivity, style, landscape) ?: 0.0)?.toInt() ?: 0
            marginRight += systemHelper?.toScaledPx(
                    StyleHelper.getContentMarginRight(mActivity, style, landscape) ?: 0.0)?.toInt() ?: 0
            marginBottom += systemHelper?.toScaledPx(
                    StyleHelper.getContentMarginBottom(mActivity, style, landscape) ?: 0.0)?.toInt() ?: 0

            if (style.getContentNavbarDisabled(landscape) == true) hideNavbar()

            // Navbar and margins are applied on the main dispatcher, after the margins above are
            // computed.
            mActivity.coroutineScope.launch(Dispatchers.Main) {
                setupNavbar()
                setupLayout()
            }
        } catch (e: Exception) {
            Logger.e(e, "onBeforeUpdateComplete")
        }
    }

    /**
     * Needs the backend service; if it is missing, the method returns and the passed lambda
     * repeats it later.
     */
    override suspend fun onUpdateComplete(node: AFNode?, actionType: ActionType?) {
        try {
            val mos = mActivity.application as Mos
            val backendService = mos.getBackendService {
                mActivity.coroutineScope.launch { onUpdateComplete(node, actionType) }
            } ?: return
            afParent?.childUpdateComplete(this)

            if (updateWithOverlay) {
                hideLoading()
            }

            // Short path for a repeated completion of the same node after the first update: it
            // refreshes the style, reload settings and timer, then returns without merging data,
            // firing events or handling tables and intent actions.
            if (!isUpdateInProgress && node != null && this.node == node) {
                this.node = node
                style = AFStyle()
                        .also { it.merge(style) }
                        .also { it.merge(this.node.style) }
                // Removes any pending "afView" messages before setTimer arms the new reload.
                reloadTimer?.removeCallbacksAndMessages("afView")
                // Falls back to the app's standard reload mode when the node does not set one.
                reloadMode = node.extras.cachingReloadMode ?: StyleHelper.getStandardReloadMode(mActivity)
                reloadWithoutViewUpdate = node.extras.cachingReloadWithoutViewUpdate == true
                // Registers with the disk cache only for nodes that opt in, so onDelete can clear
                // the view.
                if (node.extras.cachingClearOnDeleted == true) {
                    backendService.diskCache?.registerOnDeleteListener(this)
                } else {
                    backendService.diskCache?.removeOnDeleteListener(this)
                }
                setTimer()
                return
            }

            isUpdateInProgress = false
            if (node == null) {
                return
            }
            this.node = node
            style = AFStyle()
                    .also { it.merge(style) }
                    .also { it.merge(this.node.style) }

            node.extras.dataContent?.let { dataContent ->
                mData.merge(dataContent)
            }
            // For showLayout, the node's own style replaces the merged one.
            if (actionType == ActionType.showLayout) {
                style = node.style
            }
            AFEventManager.registerEventsOfNode(this.node)
            reloadTimer?.removeCallbacksAndMessages("afView")
            reloadMode = node.extras.cachingReloadMode ?: StyleHelper.getStandardReloadMode(mActivity)
            reloadWithoutViewUpdate = node.extras.cachingReloadWithoutViewUpdate == true
            if (node.extras.cachingClearOnDeleted == true) {
                backendService.diskCache?.registerOnDeleteListener(this)
            } else {
                backendService.diskCache?.removeOnDeleteListener(this)
            }
            setTimer()

            mos.trackScreenView(MosView().also { it.trackingKey = this.node.trackingKey })

            mHideBackButton = this.node.extras.hideBackButton == true

            if (this.node.extras.keepAwake == true) {
                withContext(Dispatchers.Main) {
                    mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }

            // Fires the events that onResume deferred because the update was still running.
            if (shouldFireNodeShown) {
                shouldFireNodeShown = false
                val shouldFireAppStart = shouldFireAppStart
                this.shouldFireAppStart = false
                mActivity.coroutineScope.launch {
                    fireUpdateEvents(shouldFireAppStart)
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "onUpdateComplete")
        }

        // Reached after the full path, after a null node, or after a caught exception, but not
        // after the short path.
        val tables = requiredTables
        this.requiredTables = null
        tables?.let {
            if (tables.isNotEmpty()) {
                (mActivity.applicationContext as? Mos)?.also { app ->
                    tables.forEach { table ->
                        app.backendService?.database?.updateTable(table, false, null)
                    }
                }
            }
        }

        // Points the action back at this view and clears the field, so each intent action runs
        // once.
        intentAction?.also { action ->
            action.callback = this
            action.ctx = mActivity
            this.intentAction = null

            if (this is LayeredView) {
                // Layered views run the intent action once they have finished
                onViewFinished = AFViewOnUpdateCompleteViewFinished(this, action)
            } else {
                mActivity.coroutineScope.launch {
                    AFEventHandling.handleAction(action)
                }
            }
        }
    }

    /**
     * Runs only in the foreground and in auto reload mode, and only when the node has an expiry.
     * The delay is the expiry minus the current time, raised to at least 1000 ms; for example, an
     * expiry 300 ms in the past gives -300, so it becomes 1000. The delay is added to uptime.
     */
    private fun setTimer() {
        if (!isInBackground && reloadMode == ReloadMode.auto) {
            var expires = node.extras.cachingExpires ?: return
            var time = expires.time - Date().time

            if (time < 1000) {
                Logger.w("Update time is less than 1 second.")
                time = 1000
            }

            // Only a weak reference goes into the posted callback, so a pending reload does not
            // keep the view alive.
            val wrView = WeakReference(this)
            val handler = (mActivity.applicationContext as? Mos)?.uiHandler
            handler?.postAtTime({ updateDelayed(wrView) }, timerToken,
                    SystemClock.uptimeMillis() + time)
        }
    }

    /**
     * Ignored unless an update is running; otherwise it hides loading, shows the error page for
     * the node URL, and ends the update.
     */
    override suspend fun onUpdateFailed() {
        try {
            if (!isUpdateInProgress) {
                return
            }

            hideLoading()

            val url = node.url
            (mActivity.application as Mos).showErrorPage(mActivity.getString(R.string.errorDataLoading), true, url, 1, mActivity)

            isUpdateInProgress = false

            FirebaseCrashlytics.getInstance().log("View update node error for URL: $url")
        } catch (e: Exception) {
            Logger.e(e, "onUpdateFailed")
        }
    }

    open fun load() {
        isLoaded = true
    }

    private suspend fun showLoadingIndicator() {
        withContext(Dispatchers.Main) {
            progress?.visibility = VISIBLE
        }
    }

    /**
     * Does nothing until onUpdateBegin has found the overlay; making it clickable lets it take the
     * taps meant for the content below.
     */
    fun showDisableOverlay() {
        if (disableOverlay != null) {
            isDisabled = true
            disableOverlay!!.setBackgroundColor(SystemHelper.parseColor("#00000033", "#00000033"))
            disableOverlay!!.isClickable = true
            disableOverlay!!.visibility = VISIBLE
        }
    }

    /**
     * Also hides the loading indicator.
     */
    open suspend fun hideDisableOverlay() {
        if (disableOverlay != null) {
            isDisabled = false
            disableOverlay!!.visibility = GONE
            hideLoading()
        }
    }

    /**
     * The navbar is looked up once and installed as the support action bar, whose default bar is
     * hidden. It is also hidden when a TabView or ViewStack parent shows its own; a TabView itself
     * never colours the status bar or sets up the navbar.
     */
    internal open suspend fun setupNavbar() {
        if (navbar == null) {
            try {
                navbar = findViewById(R.id.navbar)

                mActivity.setSupportActionBar(navbar)
                mActivity.supportActionBar?.hide()
            } catch (e: Exception) {
                Logger.e(e, "Error during setup navbar")
            }
        }

        if (mHideNavbar || afParent is TabView || afParent is ViewStack) {
            navbar?.hide()
            if (this !is TabView) navbar?.setStatusbarColor(mActivity, style)
        } else {
            navbar?.show()
            if (this !is TabView) navbar?.setup(mActivity, node, style, mData, this)
        }
    }

    /**
     * The layout params are reassigned on the main dispatcher only when a margin differs, which
     * avoids needless layout passes; if the params are not ConstraintLayout params, nothing
     * changes.
     */
    internal suspend fun setupLayout() {
        pager?.let {
            val cl = it.layoutParams as? ConstraintLayout.LayoutParams ?: return

            if (cl.leftMargin != marginLeft ||
                    cl.topMargin != marginTop ||
                    cl.rightMargin != marginRight ||
                    cl.bottomMargin != marginBottom) {
                cl.setMargins(marginLeft, marginTop, marginRight, marginBottom)

                withContext(Dispatchers.Main) {
                    it.layoutParams = cl
                }
            }
        } ?: mapWrapperLayout?.let {
            val cl = it.layoutParams as? ConstraintLayout.LayoutParams ?: return

            if (cl.leftMargin != marginLeft ||
                    cl.topMargin != marginTop ||
                    cl.rightMargin != marginRight ||
                    cl.bottomMargin != marginBottom) {
                cl.setMargins(marginLeft, marginTop, marginRight, marginBottom)

                withContext(Dispatchers.Main) {
                    it.layoutParams = cl
                }
            }
        }
    }

    /**
     * In the background, the refresh is deferred to onResume; while one is running, the call is
     * ignored; otherwise it forces a non-first update.
     */
    open suspend fun startRefresh() {
        if (isInBackground) {
            shouldRefresh = true
            return
        }

        if (isRefreshing) {
            return
        }

        isRefreshing = true
        navbar?.startRefresh()
        updateNode(true, false)
    }

    internal fun finishRefresh() {
        isRefreshing = false
    }

    /**
     * Reapplies the orientation, then either runs a deferred refresh, reloads on focus, or re-arms
     * the timer.
     */
    override suspend fun onResume() {
        isInBackground = false
        (mActivity.application as Mos)
                .also { app ->
                    StyleHelper.getOrientation(mActivity, style, app.orientation).also {
                        mActivity.requestedOrientation = it
                        app.currentOrientation = it
                    }
                }

        if (firstShown) {
            firstShown = false
        }

        if (shouldRefresh) {
            shouldRefresh = false
            startRefresh()
        } else if (reloadMode == ReloadMode.onFocus) {
            mActivity.coroutineScope.launch {
                updateOnResume()
            }
        } else {
            setTimer()
        }

        hideLoading()

        AFEventManager.registerEventsOfNode(node)

        // Resume events fire now only if no update is running; otherwise onUpdateComplete fires
        // them later.
        if (!isUpdateInProgress) {
            shouldFireNodeShown = false
            val shouldFireAppStart = shouldFireAppStart
            this.shouldFireAppStart = false
            mActivity.coroutineScope.launch {
                fireResumeEvents(shouldFireAppStart)
            }
        } else {
            shouldFireNodeShown = true
        }

        Logger.i("OnResume: View: %s", AFNode.getTitle(node))
        hideMenus(false)
        GeoHelper.resumeActivity(mActivity)

        logListener?.also { (mActivity.application as? Mos)?.registerLogListener(it) }
    }

    /**
     * Cancels both kinds of pending reload, the "afView" messages and the timer under timerToken,
     * so no reload runs while paused.
     */
    override suspend fun onPause() {
        isInBackground = true
        mActivity.coroutineScope.launch {
            onPauseEvents()
        }

        reloadTimer?.removeCallbacksAndMessages("afView")
        (mActivity.applicationContext as? Mos)?.uiHandler?.removeCallbacksAndMessages(timerToken)
        Logger.i("OnPause: View: %s", AFNode.getTitle(node))
        GeoHelper.pauseActivity(mActivity)

        logListener?.also { (mActivity.application as? Mos)?.unregisterLogListener(it) }
    }

    /**
     * Captures the node before it is replaced with an empty one, so onDestroy(node) and the log
     * see the real node. The remaining cleanup waits for the backend service, and the lambda calls
     * onDestroy again.
     */
    override suspend fun onDestroy() {
        val node = this.node

        mActivity.coroutineScope.launch {
            this@AFView.onDestroy(node)
        }
        Logger.i("OnDestroy: View: %s", AFNode.getTitle(node))
        internalIdentifier = AFNode.getTitle(node)

        val backendService = (mActivity.application as Mos).getBackendService {
            mActivity.coroutineScope.launch { onDestroy() }
        } ?: return

        parentNode = null
        navbar?.onDestroy()
        navbar = null
        this.node = AFNode("")
        backendService.diskCache?.removeOnDeleteListener(this)
        (mActivity.applicationContext as? Mos)?.uiHandler?.removeCallbacksAndMessages(timerToken)
    }

    fun unload() {
        isLoaded = false
    }

    /**
     * True when an open menu was closed or the back button is hidden.
     */
    open suspend fun onBackPressed(): Boolean {
        val result = hideMenus(true)
        return result || mHideBackButton
    }

    open fun hideNavbar() {
        mHideNavbar = true
    }

    /**
     * Runs on the main dispatcher and closes each open side menu; the result tells whether any was
     * open.
     */
    suspend fun hideMenus(animation: Boolean): Boolean {
        var hideStatusBar = false

        withContext(Dispatchers.Main) {
            if (innerMenuLeft != null && innerMenuLeft!!.isOpen()) {
                innerMenuLeft!!.hide(animation)
                hideStatusBar = true
            }

            if (innerMenuRight != null && innerMenuRight!!.isOpen()) {
                innerMenuRight!!.hide(animation)
                hideStatusBar = true
            }
        }

        return hideStatusBar
    }

    override fun resetFirstShown() {
        firstShown = true
    }

    /**
     * With a parent, the parent is asked with this view as caller, so only the outermost view
     * shows its own progress bar.
     */
    override suspend fun showLoading(caller: AFView?) {
        afParent?.let {
            it.showLoading(this)
        } ?: showLoadingIndicator()
    }

    override suspend fun hideLoading(caller: AFView?) {
        afParent?.let {
            it.hideLoading(this)
        } ?: withContext(Dispatchers.Main) {
            progress?.visibility = GONE
        }
    }

    fun appStart() {
        shouldFireAppStart = true
    }

    open fun gotFocus(): Boolean {
        return false
    }

    open fun setIsInMenu() {
        isInMenu = true
    }

    fun setMenu(menu: MenuView) {
        this.thisMenu = menu
    }

    suspend fun closeMenu() {
        thisMenu?.hide(true)
    }

    open suspend fun filter(filter: Array<String>) {}

    /**
     * A null value leaves the current data unchanged.
     */
    override suspend fun setData(data: JSON?) {
        data?.let {
            this.mData = data
        }
    }

    open suspend fun resetData() {
        mData = JSON("{}")
    }

    /**
     * Unlike resetData, this keeps the same JSON object and resets its contents.
     */
    open suspend fun resetForm() {
        mData.reset()
    }

    override suspend fun submitForm(params: String) {}

    open fun childUpdateComplete(child: AFView) {}

    internal open fun clearView() {}

    /**
     * This base class never has preloaded nodes.
     */
    override fun getPreloadedNode(url: String): AFNode? {
        return null
    }

    override fun hasPreloadedNode(url: String): Boolean {
        return false
    }

    /**
     * Clears the view only for nodes that opted in, and only when the deleted URL equals this
     * node's URL as prepared by systemHelper.
     */
    override suspend fun onDelete(url: String) {
        if (node.extras.cachingClearOnDeleted == true) {
            if (mActivity.systemHelper?.prepareUrl(mActivity, node.url) == url) {
                Logger.d("View cleared")
                withContext(Dispatchers.Main) {
                    clearView()
                }
            }
        }
    }

    open suspend fun orientationChanged(isLandscape: Boolean) {
        orientationChangedWhithoutUpdateLayout(isLandscape)

        setupLayout()
    }

    /**
     * Margins are assigned here, not added, and navbar hiding follows the style unless a tab view
     * is involved; the navbar is set up again but the layout is not.
     */
    suspend fun orientationChangedWhithoutUpdateLayout(isLandscape: Boolean) {
        val systemHelper = mActivity.systemHelper
        marginTop = systemHelper?.toScaledPx(
                StyleHelper.getContentMarginTop(mActivity, style, isLandscape) ?: 0.0)?.toInt() ?: 0
        marginLeft = systemHelper?.toScaledPx(
                StyleHelper.getContentMarginLeft(mActivity, style, isLandscape) ?: 0.0)?.toInt() ?: 0
        marginRight = systemHelper?.toScaledPx(
                StyleHelper.getContentMarginRight(mActivity, style, isLandscape) ?: 0.0)?.toInt() ?: 0
        marginBottom = systemHelper?.toScaledPx(
                StyleHelper.getContentMarginBottom(mActivity, style, isLandscape) ?: 0.0)?.toInt() ?: 0

        if (this !is TabView && (afParent == null || afParent !is TabView)) {
            mHideNavbar = style.getContentNavbarDisabled(isLandscape) == true
        }
        setupNavbar()
    }

    fun registerOnViewFinishListener(listener: OnViewFinishListener) {
        onViewFinishListeners.add(listener)
    }

    /**
     * Notifies listeners one after another, each suspending call finishing before the next starts.
     */
    protected suspend fun informOnViewFinishListeners() {
        val it = onViewFinishListeners.iterator()
        while (it.hasNext()) {
            val listener = it.next()
            listener.viewFinished()
        }
    }

    companion object {
        /**
         * Only tabView and layered types are built; any other type is logged and yields null, and
         * context.view is left unset.
         */
        fun getView(context: AppContext): AFView? {
            val node = context.node
            val view = when (node.viewType) {
                AFViewType.tabView -> TabView(context)
                AFViewType.layered -> LayeredView(context)
                else -> {
                    Logger.e("Unimplemented AFViewType: %s", node.viewType)
                    null
                }
            }

            view?.also {
                context.view = it
                it.viewType = node.viewType
            }

            return view
        }

        /**
         * Returns whichever style is non-null when only one is; when both exist, it builds a fresh
         * style with prior merged first, then next.
         */
        fun mergeStyles(prior: AFStyle?, next: AFStyle?): AFStyle? {
            prior
                    ?: return next
            next
                    ?: return prior
            return AFStyle()
                    .also { it.merge(prior) }
                    .also { it.merge(next) }
        }

        /**
         * Does nothing if the view has been collected; otherwise it runs the view's updateDelayed
         * in its activity's scope.
         */
        private fun updateDelayed(wrView: WeakReference<AFView>) {
            val view = wrView.get() ?: return
            view.mActivity.coroutineScope.launch {
                view.updateDelayed()
            }
        }
    }

    /**
     * Callback that informOnViewFinishListeners calls.
     */
    interface OnViewFinishListener {
        suspend fun viewFinished()
    }
}
