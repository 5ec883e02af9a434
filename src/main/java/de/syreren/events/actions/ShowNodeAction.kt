/*
 * Opens a node by URL for three registered action types, each instance fixed to its ShowNodeType.
 * simplePerform reads either a JSON parameter (url, data merged into the callback's
 * MergeContainer, distinct, target, navigationDepthLimit, transitions with their overlay views
 * resolved by transition name, manualKeyboardMode) or a bare URL, then passes everything to
 * showNode. showNode drops a distinct request whose URL matches the current node, runs a
 * ShowNodeTaskHandler while the app is in the foreground, and otherwise stores the URL in shared
 * preferences as the first node to show and notifies the settings listener.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.AFNode
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.ShowNodeType
import de.syreren.enums.ActionType
import de.syreren.enums.TargetView
import de.syreren.events.AFEventHandling
import de.syreren.tasks.NodeTaskHandler
import de.syreren.tasks.ShowNodeTaskHandler
import de.syreren.utils.MergeContainer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.views.AFView
import de.syreren.views.layer.views.OverlayView

class ShowNodeAction private constructor(private val showType: ShowNodeType): BaseAction() {
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        var distinct: Boolean
        var url: String?
        var target: TargetView?
        var navigationDepthLimit: Int?
        var transition: List<Map<String, String>>? = null
        var transitionObjects: MutableList<OverlayView>?
        var manualKeyboardMode: Boolean?

        val callback = context.callback
        // Falls back to a new MergeContainer when there is no callback or it supplies no
        // container, so the data merge below always has a target.
        val container: MergeContainer? = callback?.getContainer() ?: MergeContainer()

        if(context.parameter?.startsWith("{") == true)
        {
            val json = JSON(context.parameter)
            var data: JSON?

            url = json.getString("url")

            data = json.getJSON("data")
            // JSON "data" is merged into the container's existing data, or becomes its data when
            // there is none yet; this changes the container the callback handed out.
            if(data != null) {
                if (container?.data != null)
                    container.data?.merge(data)
                else
                    container?.data = data
            }

            distinct = json.getBoolean("distinct") ?: false

            target = json.getAFTarget("target")

            navigationDepthLimit = json.getInteger("navigationDepthLimit")

            // Transition entries that do not convert to a string map are dropped by mapNotNull.
            transition = json.getJSONList("transition")?.mapNotNull { it.getMapStringString() }
            manualKeyboardMode = json.getBoolean("manualKeyboardMode")

            transitionObjects = null
            if(transition != null) {
                transitionObjects = mutableListOf<OverlayView>()
                for (t in transition) {
                    // Entries without "startName" are skipped, and only resolved views that are
                    // OverlayView instances are kept, so transitionObjects can be shorter than
                    // transition.
                    val startName = t["startName"] ?: continue

                    //Get view from name
                    val view = context.layerView?.container?.getViewByTransitionName(startName)?.let {
                        context.layerView?.container?.layerToView?.get(it)?.get() as? OverlayView
                    }

                    if(view != null)
                        transitionObjects.add(view)
                }
            }
        }
        else
        {
            // A non-JSON parameter is taken as the URL itself, with every option at its default
            // and no transitions.
            url = context.parameter
            distinct = false
            target = null
            navigationDepthLimit = null
            transitionObjects = null
            manualKeyboardMode = null
        }

        // A null or empty URL ends the action without navigating.
        if(url?.isNotEmpty() != true)
            return Unit

        val activity = (context.ctx as? BaseActivity)?: return Unit

        // The node passed is the callback's own node only when the callback is an AFView; the
        // distinct check compares against it.
        Companion.showNode(url, distinct, target, navigationDepthLimit, activity, callback, (callback as? AFView)?.node, container, showType, transition, transitionObjects, manualKeyboardMode)


        return Unit
    }

    companion object {
        suspend fun showNode(url: String?, distinct: Boolean, targetView: TargetView?, navigationDepthLimit: Int?, ctx: BaseActivity?, callback: NodeTaskHandler?, node: AFNode?, container: MergeContainer?, showType: ShowNodeType, transitions: List<Map<String, String>>?, views: MutableList<OverlayView>?, manualKeyboardMode: Boolean? = null)
        {
            ctx?: return
            val foreground = (ctx.application as Mos).isForeground
            // An explicit container wins; otherwise the callback's container supplies the data to
            // merge.
            val mergeData = if(container != null) container else callback?.getContainer()

            // True when url is null or empty.
            if(url?.isEmpty() != false)
                return

            // Without a node there is nothing to compare, so a distinct request then proceeds as
            // normal.
            if(distinct) {
                if (node != null) {
                    val systemHelper = ctx.systemHelper
                    val urlProcessed = systemHelper?.prepareUrl(ctx, url)
                    // Both the raw URL and its prepareUrl form are checked, so a relative URL that
                    // resolves to the current node's URL is also suppressed.
                    if (url == node.url || urlProcessed == node.url)
                        return
                }
            }

            if(foreground)
                ShowNodeTaskHandler(ctx, callback, node, url, mergeData, showType, targetView, navigationDepthLimit, transitions, views, manualKeyboardMode).handle()
            else {
                // Only the URL and the fixed replace mode "all" are stored; showType, target,
                // transitions and merged data are not carried over.
                SystemHelper.putSharedPref(ctx, "AF_SETTING_FIRSTSHOWNNODE", url)
                SystemHelper.Companion.putSharedPref(ctx, "AF_SETTING_FIRSTSHOWNNODE_REPLACE", "all")
                ((ctx.applicationContext as? Mos)?:return).informSettingsListener("AF_SETTING_FIRSTSHOWNNODE")
                ((ctx.applicationContext as? Mos)?:return).informSettingsListener("AF_SETTING_FIRSTSHOWNNODE_REPLACE")
            }
        }


        /**
         * Registers one instance per ShowNodeType, so showNode, replaceNode and replaceAllNodes
         * differ only in that type.
         */
        fun init()
        {
            AFEventHandling.registerAction(ActionType.showNode, ShowNodeAction(ShowNodeType.show))
            AFEventHandling.registerAction(ActionType.replaceNode, ShowNodeAction(ShowNodeType.replace))
            AFEventHandling.registerAction(ActionType.replaceAllNodes, ShowNodeAction(ShowNodeType.replaceAll))
        }
    }
}
