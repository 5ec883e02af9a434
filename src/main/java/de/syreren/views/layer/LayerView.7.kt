package de.syreren.views.layer

import android.view.View
import androidx.databinding.BindingAdapter
import de.syreren.BackendService
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.database.LayerStyleStore
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluateContext
import de.syreren.layers.Layer
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.form.FormLayerView
import java.util.regex.Pattern

open class LayerView {
    var name: String? = null
    lateinit var layer: Layer
        private set
    lateinit var backendService: BackendService
        private set

    companion object {
        private lateinit var conditionPattern: Pattern

        @JvmStatic
        @BindingAdapter("android:visibility")
        fun setVisibility(view: View, visible: Boolean) {
            // Hidden views use GONE, so they take no layout space.
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }

        internal fun addFormLayers(view: LayerView, result: MutableList<FormLayerView>) {
            if (view is FormLayerView) {
                // The same form view can be reached through more than one container, so it is
                // added only once.
                if (!result.contains(view)) {
                    result.add(view)
                }
            } else if (view is ContainerView) {
                view.getFormLayers(result)
            } else if (view is GridLayerView) {
                view.getFormLayers(result)
            } else if (view is GalleryLayerView) {
                view.getFormLayers(result)
            } else if (view is AutoPlayGalleryLayerView) {
                view.getFormLayers(result)
            }
        }

        // Styles whose name carries a condition are only applied when that condition evaluates to "true";
        // evaluated conditions are cached per condition name.
        private suspend fun mergeLayerStyle(layer: Layer, layerStyles: List<LayerStyleStore.LayerStyle>, layerStyleStore: LayerStyleStore, conditionCache: MutableMap<String, Boolean>, activity: BaseActivity): Layer {
            var finalLayer = layer
            for (layerStyle in layerStyles) {
                val matcher = conditionPattern.matcher(layerStyle.name)
                if (matcher.matches()) {
                    val conditionName = matcher.group(1) ?: ""

                    // Only a cached false skips the style. A cached true is fetched and evaluated
                    // again.
                    if (conditionCache[conditionName] == false) {
                        continue
                    }
                    val conditionJson = layerStyleStore.getLayerStyleCondition(conditionName)
                    // A condition name with no stored condition is not filtered, so its style is
                    // applied.
                    if (conditionJson != null) {
                        // Only the exact result "true" counts as passing; any other value rejects
                        // the style.
                        val result = Evaluable(conditionJson).evaluate(EvaluateContext(activity, null, null, null)) == "true"
                        conditionCache[conditionName] = result
                        if (!result) {
                            continue
                        }
                    }
                }


                val layerJson = layerStyle.layer

                val layerType = finalLayer.type
                if (layerType != null) {
                    // The style JSON gets the current layer's type so that Layer.getLayer builds a
                    // layer of the same type before merging.
                    layerJson.put(layerType.toString(), "type")
                }

                finalLayer = finalLayer.merge(Layer.getLayer(layerJson))
            }
            return finalLayer
        }

        internal suspend fun mergeLayer(data: JSON?, layer: Layer, activity: BaseActivity): Layer {
            val layerName = layer.name
            val layerType = layer.type
            var dataLayer: Layer? = null
            val dataKey = layer.dataKey
            if (data != null && dataKey != null) {
                var jsonLayer = data.getJSON(dataKey)
                if (jsonLayer != null && layerType != null) {
                    val hidden = jsonLayer.getString("hidden")
                    if (hidden != null) {
                        // Placeholders in "hidden" and "state" are replaced before the data layer
                        // is built. The data layer is only built when the layer has a type.
                        jsonLayer.put(ReplaceHelper.replaceInString(activity, hidden, true, false), "hidden")
                    }
                    val state = jsonLayer.getString("state")
                    if (state != null) {
                        jsonLayer.put(ReplaceHelper.replaceInString(activity, state, true, false), "state")
                    }
                    jsonLayer.put(layerType.toString(), "type")
                    dataLayer = Layer.getLayer(jsonLayer)
                }
            }
            var result = layer
            if (layerType != null) {
                // Styles need a Mos application with a style store. Otherwise only the data layer
                // is merged over the layer.
                val backendService = when (val application = activity.application) {
                    is Mos -> application.backendService
                    else -> null
                }
                val layerStyleStore = backendService?.layerStyleStore
                if (layerStyleStore != null) {
                    val conditionCache = mutableMapOf<String, Boolean>()

                    // Styles are merged onto a fresh layer holding only the type, in this order:
                    // type, then each class, then the id. The layer itself and then the data layer
                    // are merged on top.
                    var finalLayer = Layer.getLayer(JSON("{}").apply {
                        put(layerType.name, "type")
                    })

                    val intermediateLayerStyles = layerStyleStore.getLayerStyle(layerType.name) ?: emptyList()
                    finalLayer = mergeLayerStyle(finalLayer, intermediateLayerStyles, layerStyleStore, conditionCache, activity)

                    // A non-empty class list from the data replaces the layer's own classes. Null
                    // or empty falls back to the layer's classes.
                    val finalLayers: List<String>? = if (dataLayer?.classes != null && !dataLayer.classes.isNullOrEmpty()) {
                        dataLayer.classes
                    } else {
                        layer.classes
                    }
                    if (finalLayers != null) {
                        for (styleName in finalLayers) {
                            val selector = ".$styleName"
                            val classLayerStyles = layerStyleStore.getLayerStyle(selector) ?: emptyList()
                            finalLayer = mergeLayerStyle(finalLayer, classLayerStyles, layerStyleStore, conditionCache, activity)
                        }
                    }
                    if (layerName != null) {
                        val idSelector = "#$layerName"
                        val idStyles = layerStyleStore.getLayerStyle(idSelector) ?: emptyList()
                        finalLayer = mergeLayerStyle(finalLayer, idStyles, layerStyleStore, conditionCache, activity)
                    }

                    result = finalLayer.merge(layer)
                }
            }
            if (dataLayer != null) {
                result = result.merge(dataLayer)
            }
            // The original name is set back after all merges, so styles and data cannot rename the
            // layer.
            result.name = layerName
            return result
        }

    }

    abstract class Factory<T : LayerView, U : Layer> {
        abstract fun createLayerView(context: LayerContext, layer: U): T
    }
}
