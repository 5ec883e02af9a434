/*
 * Loads a node from a URL and hands it to the activity for display, acting as the NodeTaskHandler
 * passed to the NodeTask it starts. handle() tells the callback, or the current view of a TabView
 * that holds it, that an update begins, then runs NodeTask with this object as handler. On
 * completion the node's data content is merged into the container's data, and a ShowNodeContext
 * carrying the stored display options goes to showNode. mCurrentCallback is set in handle() and
 * read in onUpdateComplete, so the tab redirection only applies once handle() has run.
 */
package de.syreren.tasks

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger

import de.syreren.AFNode
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.ShowNodeType
import de.syreren.enums.ActionType
import de.syreren.enums.TargetView
import de.syreren.utils.MergeContainer
import de.syreren.utils.context.ShowNodeContext
import de.syreren.views.AFView
import de.syreren.views.TabView
import de.syreren.views.layer.views.OverlayView

class ShowNodeTaskHandler(
    caller: BaseActivity?,
    callback: NodeTaskHandler?,
    private val mParentNode: AFNode?,
    private val mUrl: String,
    private val mContainer: MergeContainer?,
    private val mShowType: ShowNodeType,
    private val targetView: TargetView? = null,
    private val navigationDepthLimit: Int? = null,
    private val transitions: List<Map<String, String>>? = null,
    private val views: List<OverlayView>? = null,
    private val manualKeyboardMode: Boolean? = null
) :
    NodeTaskHandler {

    /**
     * Takes a non-null activity and leaves every optional display setting null.
     */
    constructor(
        caller: BaseActivity,
        callback: NodeTaskHandler?,
        parentNode: AFNode?,
        url: String,
        container: MergeContainer?,
        showType: ShowNodeType
    ) : this(caller, callback, parentNode, url, container, showType, null, null, null, null, null)

    /**
     * Receives update notifications and is passed on to showNode; it stays null when mCallback is
     * null.
     */
    private var mCurrentCallback: NodeTaskHandler? = null
    private val mActivity: BaseActivity? = caller
    private var mCallback: NodeTaskHandler? = callback

    suspend fun handle() {
        try {
            mCallback?.let {
                mCurrentCallback = it
                // Inside a tab view the tab's currently shown view receives the updates
                if (it is AFView && (it.afParent is TabView)) {
                    val tabView = it.afParent as TabView
                    tabView.currentView?.let { currentView ->
                        mCurrentCallback = currentView
                    }
                }

                mCurrentCallback?.onUpdateBegin(false)
            }
        } catch (ex: Exception) {
            // A failed notification is only logged, so the node load below still starts.
            Logger.e(ex, "handle")
        }

        NodeTask(this, mActivity, mUrl, null).execute()
    }

    override suspend fun onUpdateComplete(node: AFNode?, actionType: ActionType?) {
        try {
            val data = mContainer?.data
            val dataContent = node?.extras?.dataContent
            // Merging needs both the node's data content and existing container data; otherwise
            // data is passed on unchanged, possibly null.
            if (dataContent != null && data != null) {
                data.merge(dataContent)
            }

            // Any explicit target other than the main view drops the tab redirection made in
            // handle(), so the original callback receives the node; with targetView null the tab's
            // current view keeps it.
            if (targetView != null && targetView != TargetView.view) {
                mCurrentCallback = mCallback
            }

            var showInMainView = false
            mCallback?.let { callback ->
                if (callback is AFView && callback.isInMenu) {
                    // A callback shown in the menu makes the node open in the main view, passed as
                    // TargetView.view below.
                    showInMainView = true
                }
            }

            // Only an explicit setting overrides the node's keyboard mode.
            manualKeyboardMode?.let {
                node?.extras?.manualKeyboardMode = it
            }

            // A new MergeContainer keeps the original style but carries the merged data.
            mActivity?.showNode(
                ShowNodeContext(
                    node,
                    mParentNode,
                    mCurrentCallback,
                    MergeContainer(mContainer?.style, data),
                    false,
                    mShowType,
                    targetView,
                    navigationDepthLimit,
                    if (showInMainView) TargetView.view else null,
                    null,
                    false,
                    transitions,
                    views
                )
            )
        } catch (ex: Exception) {
            Logger.e(ex, "onUpdateComplete")
        }
    }

    override suspend fun onUpdateBegin(reset: Boolean) {
        try {
            mCallback?.let { callback ->
                var target: NodeTaskHandler = callback
                // Same tab redirection as handle(), but the chosen target is not stored.
                if (callback is AFView && (callback.afParent is TabView)) {
                    val tabView = callback.afParent as TabView
                    tabView.currentView?.let { currentView ->
                        target = currentView
                    }
                }

                target.onUpdateBegin(reset)
            }
        } catch (ex: Exception) {
            Logger.e(ex, "onUpdateBegin")
        }
    }

    /**
     * Only an AFView callback gets an error page, while the Crashlytics log is written for every
     * failure that gets that far.
     */
    override suspend fun onUpdateFailed() {
        try {
            (mCallback as? AFView)?.let { callback ->
                val app = mActivity?.application as Mos
                val availableNetwork = app.isNetworkAvailable()
                // Encodes the show type for the error page, e.g. replace gives 1, and any type
                // other than show, replace or replaceAll gives -1.
                var showNodeMode = -1
                when (mShowType) {
                    ShowNodeType.show -> showNodeMode = 0
                    ShowNodeType.replace -> showNodeMode = 1
                    ShowNodeType.replaceAll -> showNodeMode = 2
                    else -> {}
                }

                var msg =
                    mActivity?.getString(if (availableNetwork) R.string.errorDataLoading else R.string.errorOffline)

                msg += ""

                app.showErrorPage(msg, true, mUrl, showNodeMode, mActivity)
            }

            FirebaseCrashlytics.getInstance()
                .log("Node update failed for URL: $mUrl")
        } catch (ex: Exception) {
            Logger.e(ex, "onUpdateFailed")
        }
    }

    override fun getContainer(): MergeContainer? = mContainer

    override fun resetFirstShown() {
        mCallback?.resetFirstShown()
    }

    /**
     * Loading indicators are not shown by this handler.
     */
    override suspend fun showLoading(caller: AFView?) {}

    override suspend fun hideLoading(caller: AFView?) {}

    override fun getActivity(): BaseActivity = mActivity as BaseActivity

    override fun getData(): JSON? = mContainer?.data

    override suspend fun setData(data: JSON?) {
        mContainer?.data = data
    }

    override suspend fun submitForm(params: String) {}

    override suspend fun dataUpdated() {}

    /**
     * No preloaded nodes are offered, so each request is loaded from the URL.
     */
    override fun getPreloadedNode(url: String): AFNode? = null

    override fun hasPreloadedNode(url: String): Boolean = false

    override fun onBeforeUpdateComplete(node: AFNode, actionType: ActionType?) {}
}
