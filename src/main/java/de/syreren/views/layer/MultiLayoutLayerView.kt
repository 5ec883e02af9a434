/*
 * Builds a container whose children come from live database query results. Construction runs
 * update asynchronously, which loads the template, registers live query data and observes it on
 * the main thread. Each emitted row list is turned into per-row ContainerViews filled from the
 * template, and their init jobs are awaited before each one's first layer view is taken. Those
 * views are wrapped in new container layers, recorded in layerToLayerView and pushed to
 * childModel.
 */
package de.syreren.views.layer

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.TemplateManager
import de.syreren.layers.Layer
import de.syreren.layers.enums.LayerType
import de.syreren.layers.subLayer.MultiLayoutLayer
import de.syreren.utils.context.LayerContext
import java.util.Random
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultiLayoutLayerView(context: LayerContext, layer: MultiLayoutLayer): ContainerView(context, layer) {

    var oldSize = 0
    private var containerList: List<ContainerView> = emptyList()

    /**
     * update starts as soon as the view is built; if the activity is gone or is not a MosActivity,
     * this job is null and nothing is loaded.
     */
    private val internalInitJob = (activity.get() as MosActivity?)?.coroutineScope?.async {
        update(context, layer)
    }

    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    suspend fun update(context: LayerContext, layer: MultiLayoutLayer) {
        val paramContext = context.copy()
        val query: String? = layer.table
        val queryTable: String? = layer.query
        val queryParams: List<String>? = layer.queryParams
        val template: String? = layer.templateName
        // If the table, query or template name is missing, update returns without observing
        // anything.
        if(query == null || queryTable == null || template == null) {
            return
        }
        try {
            val queryParamsArray = queryParams?.toTypedArray() ?: arrayOf()
            // A missing template store or template also ends update quietly, leaving the current
            // children as they are.
            val templateJSON = backendService.templateStore?.getTemplate(template) ?: return
            val observer = Observer<List<JSON>> { items ->
                val coroutineScope = (activity.get() as MosActivity?)?.coroutineScope
                coroutineScope?.launch {
                    containerList = items.map { item ->
                        val value = getTemplateJSON(templateJSON, item)
                        // Each row gets its own copy, so setting data never touches the shared
                        // paramContext.
                        val innerContext = paramContext.copy()
                        innerContext.data = value
                        ContainerView(innerContext, getDynamicValue(layer.value) ?: "")
                    }
                    // Both jobs are awaited before layerViews is read; rows whose container ends
                    // up with no layer view are dropped by mapNotNull.
                    this@MultiLayoutLayerView.layerViews = containerList.mapNotNull {
                        it.baseInitJob?.await()
                        it.initJob?.await()
                        it.layerViews.firstOrNull()
                    }
                    // Each shown layer view gets its own container layer with a random id
                    layers = layerViews.map {
                        val newLayer = Layer(name = (Random().nextInt() * System.currentTimeMillis()).toString(), constraints = listOf(), type = LayerType.container)
                        layerToLayerView += Pair(newLayer, it)
                        newLayer
                    }
                    this@MultiLayoutLayerView.oldSize = items.size
                    this@MultiLayoutLayerView.childModel.childLayers.set(this@MultiLayoutLayerView.layerViews)

                }
            }
            val liveData = backendService.database?.registerLiveData(query, queryTable, queryParamsArray, activity.get())
            val mosActivity = activity.get() as MosActivity?
            withContext(Dispatchers.Main) {
                mosActivity?.let { activity ->
                    lastLiveData?.removeObservers(activity)
                    liveData?.observe(activity, observer)
                    lastLiveData = liveData
                }
            }
        }
        catch (ex: Exception) {
            // Failures in template lookup or live data registration are only logged.
            Logger.e(ex,"Error during get query data")
        }
    }

    private fun getTemplateJSON(template: JSON, data: JSON): JSON {
        return JSON(TemplateManager.applyTemplateJson(template, data))
    }
}
