/*
 * Turns a showLayout or showView event into something on screen. The parameter JSON goes through
 * getLayoutNode, which builds a MosView from templates, styles and events. The node is then shown
 * in a Dialog popup for the popUp target, or handed to a MosActivity or an intent as a
 * ShowNodeContext. A "view" parameter skips all of this and goes to showView, which loads a stored
 * view instead. The popup path stores the shown dialog in the Mos application, so the next popup
 * can dismiss it.
 */
package de.syreren.events.actions

import android.app.Activity
import android.app.Dialog
import android.graphics.Point
import android.view.ViewGroup
import de.syreren.AFEvent
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.ShowNodeType
import de.syreren.TemplateManager
import de.syreren.enums.ActionType
import de.syreren.enums.TargetView
import de.syreren.events.AFEventHandling
import de.syreren.utils.MergeContainer
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.LayerContext
import de.syreren.utils.context.ShowNodeContext
import de.syreren.views.MosViewLayeredInstance
import de.syreren.views.MosViewTabInstance
import de.syreren.views.layer.ContainerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * One class serves two action types; init registers a separate instance for showLayout and for
 * showView.
 */
class ShowLayoutAction: BaseAction() {
    override suspend fun simplePerform(_context: EventContext) {
        val context = JSON(_context.parameter)

        val type = context.getString("type")
        // A tab request ignores the "target" parameter, always uses TargetView.root and is always
        // treated as being on the view stack.
        var isTab = type == "tab" || type == "tabView"
        val layout = context.getString("layout")
        val target = if (isTab) TargetView.root else context.getAFTarget("target")
        val onViewStack = context.getBoolean("onViewstack")
        // For a non-tab request a missing "onViewstack" counts as true, so replacement only
        // happens when it is explicitly false.
        val onViewStack2 = if(isTab) true else onViewStack ?: true
        val fromError = context.getBoolean("fromError") ?: false

        val name = context.getString("name")

        // Any "view" parameter takes precedence over layout, type and target, which are read but
        // unused on this path.
        if(context.getString("view")!=null) {
            showView(_context, context)
            return
        }

        // Off the view stack, view and tab targets become their replace variant, for example tab2
        // becomes replaceTab2; root, popUp and any other target pass through unchanged.
        val target2 = if(!onViewStack2) {
            when(target) {
                TargetView.view -> TargetView.replaceView
                TargetView.tab0 -> TargetView.replaceTab0
                TargetView.tab1 -> TargetView.replaceTab1
                TargetView.tab2 -> TargetView.replaceTab2
                TargetView.tab3 -> TargetView.replaceTab3
                TargetView.tab4 -> TargetView.replaceTab4
                TargetView.tabActive -> TargetView.replaceTabActive
                else -> target
            }
        } else {
            target
        }

        // The action does nothing when the activity's application is not Mos or has no backend
        // service.
        val application = (_context.ctx as? Activity)?.application as? Mos
        val backendService = application?.backendService ?: return

        val (content, node) = getLayoutNode(_context, context) ?: return

        // Set after getLayoutNode, because getLayoutNode always marks its node as Layered.
        if(isTab) node.type = MosView.Type.Tab

        // A non-tab request without a layout ends here, even though a node was already built.
        if(layout==null && !isTab) return

        // target2 equals the requested target here, because the mapping above never produces popUp
        // from another value.
        if(layout!=null && target2==TargetView.popUp) {
            val a = _context.ctx as? MosActivity ?: return
            val systemHelper = (_context.ctx.applicationContext as Mos).systemHelper
            // The popup node takes the events of the view that triggered the action.
            node.events = _context.mosView.events

            val size = Point()
            a.windowManager?.defaultDisplay?.getSize(size)

            // The drawer layout's size wins when it exists: its height minus the bottom and top
            // insets. Otherwise the display size is used.
            val screenWidth = a.drawerLayout?.width ?: size.x
            val screenHeight = a.drawerLayout?.let { it.height - a.mosInsetBottom - a.insetTop } ?: size.y
            val screenWidth2: Double = screenWidth.toDouble()
            val screenHeight2: Double = screenHeight.toDouble()
            // Size defaults are 395dp by 245dp with a zero offset; getSize receives the screen
            // width or height as its reference.
            val width = UnitSize(context.getString("popUpWidth") ?: "395dp", systemHelper)
            val height = UnitSize(context.getString("popUpHeight") ?: "245dp", systemHelper)
            val deltaX = UnitSize(context.getString("popUpDeltaX") ?: "0", systemHelper)
            val deltaY = UnitSize(context.getString("popUpDeltaY") ?: "0", systemHelper)
            val isCancelable = context.getBoolean("isCancelable") ?: true

            // Form data comes from the current instance when it is layered or tabbed; any other
            // instance gets an empty JSON.
            val formData = when(val i = _context.mosViewInstance) {
                is MosViewLayeredInstance -> i.formData
                is MosViewTabInstance -> i.getFormData(null)
                else -> JSON()
            }
            // Without a lifecycle owner in the event context, the activity itself serves as
            // lifecycle owner.
            val layerContext = LayerContext(a, _context.lifecycleOwner ?: a, backendService, node, JSON(content), formData, "popUp")

            val containerView = ContainerView(layerContext, layout)
            // The container is registered as the popup and linked to the layout root before its
            // view is built.
            a.getMosViewInstance()?.setPopUp(containerView)
            containerView.container = a.getMosViewInstance()?.layoutRoot as? ContainerView

            // The view is built on the main thread, and the sizing and loading below use that
            // result.
            val v = withContext(Dispatchers.Main) {
                containerView.getViewSync()
            }

            // Width and height are rounded while the offsets are truncated, so 12.7 px gives 13
            // for a size but 12 for an offset.
            val widthPxInt = width.getSize(screenWidth2).roundToInt()
            val heightPxInt = height.getSize(screenHeight2).roundToInt()
            containerView.setWidthAndHeight(widthPxInt, heightPxInt)
            // The container gets its final pixel size before checkState, onResume and load run in
            // this order.
            containerView.checkState()
            containerView.onResume()
            containerView.load(v)

            val xPos = deltaX.getSize(screenWidth2).toInt()
            val yPos = deltaY.getSize(screenHeight2).toInt()

            withContext(Dispatchers.Main) {
                (a.applicationContext as? Mos)?.lastPopup?.get()?.dismiss()
                val myDialog = Dialog(a, R.style.mosDialog)
                myDialog.setCancelable(isCancelable)
                myDialog.setContentView(v, ViewGroup.LayoutParams(widthPxInt, heightPxInt))
                // The window position is set only when an offset is non-zero; otherwise the dialog
                // keeps its style's default placement.
                if(xPos != 0 || yPos != 0) {
                    myDialog.window?.attributes?.x = xPos
                    myDialog.window?.attributes?.y = yPos
                }
                myDialog.show()
                (a.applicationContext as? Mos)?.lastPopup = WeakReference(myDialog)
                (a.applicationContext as? Mos)?.lastPopupName = name
            }
        } else {
            // Every path other than the popup goes through showNode or an intent, carrying the
            // fromError flag in the merge data.
            val data = MergeContainer()
            data.fromError = fromError
            // Transition defaults to true and templateIsNode to false. The table, query and
            // template parameters are passed on here too, besides being used in getLayoutNode.
            val showNodeContext = ShowNodeContext(node, data, true, ShowNodeType.show, target2, null, null, false, context.getString("table"), context.getString("query"), context.getListString("queryParams"),
                context.getString("template"), context.getString("staticTemplate"), context.getBoolean("templateIsNode")?:false, context.getBoolean("transition") ?: true)
            val ctx = _context.ctx
            // Inside a MosActivity the node is shown directly; any other context fires an intent,
            // with a null activity when the context is not an Activity.
            if(ctx is MosActivity) {
                ctx.showNode(showNodeContext)
            } else {
                BaseActivity.fireIntent(showNodeContext, ctx as? Activity)
            }
        }
    }

    /**
     * Loads the named view from the view store and merges the event parameters into it. It then
     * always fires an intent, even from a MosActivity, with fullScreen defaulting to false.
     */
    private suspend fun showView(_context: EventContext, context: JSON) {
        val a = _context.ctx as Activity
        val viewName = context.getString("view")

        val application = _context.ctx.applicationContext as? Mos ?: return
        val backendService = application.backendService ?: return

        val view = backendService.viewStore?.getView(viewName) ?: return
        view.merge(MosView(context))

        val fullScreen = view.fullScreen ?: false

        val showNodeContext = ShowNodeContext(view, null, true, null, null, null, null, fullScreen)

        BaseActivity.fireIntent(showNodeContext, a)
    }

    companion object {
        /**
         * Both actions must be registered before events of these types can reach this class.
         */
        fun init() {
            AFEventHandling.registerAction(ActionType.showLayout, ShowLayoutAction())
            AFEventHandling.registerAction(ActionType.showView, ShowLayoutAction())
        }

        /**
         * Returns null when the view name, the backend service or the stored view is missing;
         * otherwise returns the stored view with the parameters merged in.
         */
        suspend fun getViewNode(ctx: Activity, context: JSON): MosView? {
            val viewName = context.getString("view") ?: return null
            val backendService = (ctx.applicationContext as? Mos)?.backendService ?: return null
            val view = backendService.viewStore?.getView(viewName) ?: return null
            view.merge(MosView(context))
            return view
        }

        /**
         * Builds the node and content for a layout. A found "view" returns early with the raw
         * "content"; a "view" that cannot be found falls through to the layout path. Template
         * sources rank as: first query row, then templateData, then staticTemplate. With
         * templateIsNode the result becomes the whole node; otherwise it replaces only the
         * content.
         */
        suspend fun getLayoutNode(_context: EventContext, context: JSON): LayoutNodeResult? {
            if(context.getString("view")!=null) {
                val a = _context.ctx as Activity
                val view = getViewNode(a, context)
                if(view!=null) {
                    return LayoutNodeResult(context.getJSON("content"), view)
                }
            }
            val layout = context.getString("layout")
            var content = context.getJSON("content")
            val tableName = context.getString("table")
            val query = context.getString("query")
            val queryParams = context.getListString("queryParams")
            val templateName = context.getString("template")
            val templateData = context.getJSON("templateData")
            val staticTemplateName = context.getString("staticTemplate")
            val templateNameIsNode = context.getBoolean("templateIsNode") ?: false
            val style = context.getJSON("style")
            val namedStyle = context.getString("namedStyle") ?: "default"
            val events = context.getListJSON("events")?.map {
                AFEvent(it)
            }
            var overallTemplate: JSON? = null
            var templateUsed = false


            val backendService = ((_context.ctx as? Activity)?.application as? Mos)?.backendService ?: return null

            val name = context.getString("name")

            if(templateName!=null) {
                // A dynamic template needs either both table and query, or templateData.
                if(tableName!=null && query!=null || templateData!=null) {
                    val parameters = (queryParams ?: listOf()).toTypedArray()
                    val smtl = backendService.templateStore?.getTemplate(templateName)
                    if (smtl != null) {
                        // Only the first query row fills the template; an empty or null result
                        // leaves templateUsed false, so templateData gets its turn.
                        if(tableName!=null && query!=null) {
                            backendService.database?.query(tableName, query, parameters, _context.ctx as Activity)
                                ?.firstOrNull()?.toMap()?.let {
                                    val mtl = TemplateManager.applyTemplateJson(smtl, it)
                                    if (templateNameIsNode) {
                                        overallTemplate = mtl
                                    } else {
                                        content = mtl
                                    }
                                    templateUsed = true
                                }
                        }
                        if(!templateUsed && templateData!=null) {
                            val mtl = TemplateManager.applyTemplateJson(smtl, templateData)
                            if(templateNameIsNode) {
                                overallTemplate = mtl
                            } else {
                                content = mtl
                            }
                            templateUsed = true
                        }
                    }
                }
            }
            // The static template applies only when neither dynamic source produced a result,
            // including when the dynamic template name was not found in the store.
            if(!templateUsed) {
                if(staticTemplateName!=null) {
                    backendService.templateStore?.getTemplate(staticTemplateName).let {
                        if (templateNameIsNode) {
                            overallTemplate =  it
                        } else {
                            content = it
                        }
                    }
                }
            }

            val node: MosView
            val template = overallTemplate
            // A whole-node template supplies its own "content" and is built for the current device
            // type and orientation.
            if(template!=null) {
                content = template.getJSON("content")
                val deviceType = SystemHelper.getDeviceType(_context.ctx)
                val isLandscape = (_context.ctx.applicationContext as? Mos)?.isLandscape() ?: false
                node = MosView(template, true, deviceType, isLandscape)
            } else {
                node = MosView(MosView.Type.Layered, content)
            }

            node.type = MosView.Type.Layered
            if(name!=null) node.name = name
            // The final node is layered in this order: named style (default "default"), then the
            // inline style, then the built node. Layout and events are assigned last, so they
            // replace whatever the merges set.
            val mainNode = MosView()

            val deviceType = SystemHelper.getDeviceType(_context.ctx)
            val isLandscape = (_context.ctx.applicationContext as? Mos)?.isLandscape() ?: false
            val namedStyleNode = backendService.styleStore?.getStyle(namedStyle, deviceType, isLandscape)
            if(namedStyleNode!=null) {
                mainNode.merge(namedStyleNode)
            }

            if(style!=null) {
                mainNode.mergeStyle(style, deviceType, isLandscape)
            }

            mainNode.merge(node)

            if(layout!=null) {
                mainNode.layout = layout
            }

            if(events!=null) {
                mainNode.events = events
            }

            // The content returned is the template-derived content when a template applied, and
            // the "content" parameter otherwise.
            return LayoutNodeResult(content, mainNode)
        }
    }
}
