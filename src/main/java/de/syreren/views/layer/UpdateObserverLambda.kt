/*
 * Feeds observed JSON rows into a container view, working on a copy of the context. With no rows
 * it falls back to an optional stored template; otherwise it fills the given template from a row.
 * The layout layer's data is then merged into the context data, and the view is updated with the
 * layer's dynamic value.
 */
package de.syreren.views.layer

import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.TemplateManager
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.LayoutLayer
import de.syreren.utils.context.LayerContext

internal suspend fun ContainerView.updateObserver(originalContext: LayerContext, all: List<JSON>, template: JSON, staticTemplateName: String?, layer: Layer) {
    val context = originalContext.copy()
    // A null name or a template not found skips merging, but the view still updates, with an empty
    // string when the dynamic value is null.
    if(all.isEmpty()) {
        val json = staticTemplateName?.let {
            backendService.templateStore?.getTemplate(it)
        }

        if(json != null) {
            mergeLayerData(context, layer as LayoutLayer, json)
        }
        update(context, getDynamicValue((layer as LayoutLayer).value) ?: "")
    } else {
        // Only the first row is used; merge or update failures are logged rather than thrown.
        val result = JSON(TemplateManager.applyTemplateJson(template, all[0]))
        try {
            mergeLayerData(context, layer as LayoutLayer, result)
            update(context, getDynamicValue(layer.value) ?: "")
        } catch (e: Exception) {
            Logger.e(e, "Error merging layout layer data")
        }
    }

}

private fun mergeLayerData(context: LayerContext, layer: LayoutLayer, result: JSON) {
    val data = context.data
    layer.data?.let {
        data.merge(it)
    }
    // Layer data is merged into the context data first; result.negativeMerge then receives that
    // combined data, and result becomes the context's data.
    result.negativeMerge(data)
    context.data = result
}
