/*
 * Finds a named layer view and passes it the "actions" JSON; init registers this handler for the
 * layerAction type. Without a "location" the search starts from the event's layer, or else the
 * current view's root container. If that container is not ready yet, the whole action is queued
 * and rerun later. With a "location", a root container is picked by keyword or by a "tab" index.
 */
package de.syreren.events.actions

import com.orhanobut.logger.Logger

import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import de.syreren.views.MosViewTabInstance
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.LayerViewFinder

import kotlin.text.startsWith

import kotlinx.coroutines.withContext

class LayerAction: BaseAction() {

    override suspend fun simplePerform(context: EventContext) {
        val jsonParams = JSON(context.parameter)
        // A missing layerName or actions object ends the action without doing anything.
        val name = jsonParams.getString("layerName") ?: return
        val actions= jsonParams.getJSON("actions") ?: return
        val activity = context.ctx as? MosActivity
        var layerView: ContainerView? = null
        val location = jsonParams.getString("location")
        if(location==null){
            val layer: LayerView = context.layerView
                ?: activity?.getMosViewInstance()?.layoutRoot as? ContainerView ?: return
            var isReady = false
            // The readiness check and the queueing happen together inside LayerView.lockContext.
            withContext(LayerView.lockContext) {
                // Layers that are not containers count as ready at once.
                isReady = layer !is ContainerView || layer.isContainerReady
                if (!isReady && layer is ContainerView) {
                    // run the whole action again once the container's children are ready
                    layer.waitingForChildren = layer.waitingForChildren + suspend { perform(context); Unit }
                }
            }
            // A queued action stops here; its rerun through perform repeats the whole lookup.
            if(!isReady) return
            // The lookup uses the layer itself if it can find views, or else its container, then
            // its grid.
            val finder = layer as? LayerViewFinder ?: (layer.container ?: layer.grid ?: return) as LayerViewFinder
            try {
                val v=finder.getViewByName(name)
                v?.layerAction(actions)

            }catch (exception: Exception){
                Logger.e(exception, "Exception during get layer.")
            }
            return
        } else {
            when (location) {
                "currentTab" -> layerView = activity?.getMosViewInstance()?.layoutRoot as? ContainerView ?: return
                "navbar" -> layerView=activity?.navbarLayoutRoot ?: return
                "tabbar" -> layerView=activity?.tabbarLayoutRoot ?: return
                "view" -> layerView = activity?.getMosViewInstance()?.layoutRoot as? ContainerView ?: return
                else -> {
                    // Any other keyword that does not start with "tab" is ignored.
                    if(!location.startsWith("tab")) return
                    // For example, "tab2" gives index 2, while "tabs" gives null and the action
                    // returns.
                    val tabIndex=location.substring(3).toIntOrNull() ?: return
                    layerView = ((activity?.getMosViewInstance() as? MosViewTabInstance)?.getTabLayoutRoot(tabIndex))  as? ContainerView ?: return
                }
            }
        }
        // An unknown name gives null, so no action runs.
        val v=layerView?.getViewByName(name)
        v?.layerAction(actions)

    }

    companion object{
        fun init(){
            AFEventHandling.registerAction(ActionType.layerAction, LayerAction())
        }
    }
}
