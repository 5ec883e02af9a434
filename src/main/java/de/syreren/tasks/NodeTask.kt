/*
 * Loads a node for a URL through the application's backend node manager and reports the result to
 * a NodeTaskHandler. execute returns at once, and the work runs in a coroutine on the activity's
 * scope. With a positive timeout and an existing cached node, two paths race. A delayed coroutine
 * shows the cached node once the timeout passes. The fresh load reports its own result. A shared
 * done flag makes whichever finishes second skip its report. On success the handler gets
 * onBeforeUpdateComplete, then onUpdateComplete. A null node for a non-empty URL gets
 * onUpdateFailed.
 */
package de.syreren.tasks

import com.orhanobut.logger.Logger

import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.net.NetworkOptions

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NodeTask {

    private val mUrl: String?
    private val mIgnoreCache: Boolean
    private val mView: NodeTaskHandler
    /**
     * Measured in seconds, because it is multiplied by 1000 before being passed to delay.
     */
    var timeout: Int? = null

    private val mActionType: ActionType?
    private val activity: BaseActivity?

    constructor(view: NodeTaskHandler, activity: BaseActivity?, url: String?, actionType: ActionType?) {
        // An empty or null URL is only logged; the task is still built and can be executed.
        if (url == null || url.isEmpty()) {
            Logger.e("Tried to enqueue empty url for download.")
        }
        this.mView = view
        this.mUrl = url
        this.mActionType = actionType
        this.mIgnoreCache = false
        this.activity = activity
    }

    constructor(view: NodeTaskHandler, activity: BaseActivity, url: String?, actionType: ActionType?, ignoreCache: Boolean) {
        if (url == null || url.isEmpty()) {
            Logger.e("Tried to enqueue empty url for download.")
        }
        this.mView = view
        this.mUrl = url
        this.mActionType = actionType
        this.mIgnoreCache = ignoreCache
        this.activity = activity
    }

    fun execute(): Int? {
        // Without an activity nothing is loaded; every path of execute returns null.
        if (this.activity == null)
            return null

        Logger.d("PriorityAsyncTask", "Executing NodeTask on " + Thread.currentThread().name)
        val options = NetworkOptions(mUrl)
        options.highPriority = true
        options.ignoreCache = mIgnoreCache

        val application = activity.application as Mos
        // The lambda runs execute again; if no service is returned here, this call does nothing
        // further.
        val backendService = application.getBackendService { execute() }
        if (backendService != null) {
            val nodeManager = backendService.nodeManager

            activity.coroutineScope.launch {
                val timeout = this@NodeTask.timeout
                // With a timeout, a cached node is shown if the fresh load takes longer than the timeout
                if (timeout != null && timeout > 0) {
                    // The first lookup accepts cached and invalid entries so there is a fallback
                    // to show; the options are then restored for the fresh load.
                    options.ignoreCache = false
                    options.useInvalid = true

                    val cached = nodeManager?.getNodeSync(options)
                    options.ignoreCache = mIgnoreCache
                    options.useInvalid = false

                    if (timeout != null && cached != null) {
                        var done = false
                        activity.coroutineScope.launch {
                            // A timeout of 3 waits 3000 ms before showing the cached node.
                            delay(timeout * 1000L)
                            if (!done) {
                                done = true
                                mView.onBeforeUpdateComplete(cached, mActionType)
                                mView.onUpdateComplete(cached, mActionType)
                            }
                        }

                        val node = nodeManager?.getNodeSync(options)
                        // Once the cached node has been shown, the fresh result is dropped, and so
                        // is a failure.
                        if (done)
                            return@launch
                        done = true
                        if (node != null) {
                            mView.onBeforeUpdateComplete(node, mActionType)
                            mView.onUpdateComplete(node, mActionType)
                        } else if (mUrl != null && !mUrl!!.isEmpty()) {
                            mView.onUpdateFailed()
                        }
                        Logger.d("Finishing NodeTask on " + Thread.currentThread().name)
                    } else {
                        // With no cached node to fall back on, this is a plain load with no race.
                        val node = nodeManager?.getNodeSync(options)
                        if (node != null) {
                            mView.onBeforeUpdateComplete(node, mActionType)
                            mView.onUpdateComplete(node, mActionType)
                        } else if (mUrl != null && !mUrl!!.isEmpty()) {
                            mView.onUpdateFailed()
                        }
                        Logger.d("Finishing NodeTask on " + Thread.currentThread().name)
                    }
                } else {
                    options.ignoreCache = mIgnoreCache
                    options.useInvalid = false

                    val node = nodeManager?.getNodeSync(options)
                    if (node != null) {
                        mView.onBeforeUpdateComplete(node, mActionType)
                        mView.onUpdateComplete(node, mActionType)
                    } else if (mUrl != null && !mUrl!!.isEmpty()) {
                        mView.onUpdateFailed()
                    }
                    Logger.d("Finishing NodeTask on " + Thread.currentThread().name)
                }
            }
        }
        return null
    }
}
