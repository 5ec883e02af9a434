package de.syreren.views.layer

import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.database.TranslationStore
import de.syreren.layers.Layer
import de.syreren.layers.LayerConstraint
import de.syreren.layers.enums.LayerConstraintType
import de.syreren.layers.subLayer.ContainerLayer
import de.syreren.layers.subLayer.InsertLayer
import de.syreren.layers.subLayer.LayoutLayer
import de.syreren.utils.context.LayerContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Resolves the [LayerView] for one child of a grid: merges in the data, applies
 * translations, and turns the layer into the matching view kind.
 */
internal fun GridLayerView.layerViewBuilder(
    index: Int,
    child: Layer,
    context: LayerContext,
    activity: MosActivity,
    translationStore: TranslationStore?,
    language: String
): suspend CoroutineScope.() -> LayerView? = {
    mergeLayer(
        child, index, context, activity,
        translationStore, language
    )
}

/**
 * Builds the [LayerView] for [layer], reusing the cached view of its id if there is one.
 *
 * @param index index of layer in children
 * @param layer [Layer] that gets its [Layer.id] and is merged with the context data and translated
 * @return [LayerView] to include in the grid, or `null` if the cached view for the id is missing
 */
private suspend fun GridLayerView.mergeLayer(
    layer: Layer, index: Int, context: LayerContext, activity: MosActivity,
    translationStore: TranslationStore?, language: String
): LayerView? {
    // Ids are nextId plus the child index, e.g. nextId 10 and index 3 give id 13, so the same
    // child slot finds its cached view on each rebuild.
    val id = nextId + index
    layer.id = id
    val attr = LayerView.mergeLayer(context.data, layer, activity)
    // Without a translation store, translate stays false and no listener is registered.
    val translate = translationStore?.let {
        attr.translate(it, language)
    } ?: false
    val view = when (layer) {
        is ContainerLayer -> {
            if (cachedContainers.containsKey(id)) {
                cachedContainers[id]?.update(context, attr)
                cachedContainers[id]
            } else ContainerView(context, attr as ContainerLayer, true)
        }

        is InsertLayer -> {
            if (cachedInsertLayers.containsKey(id)) {
                cachedInsertLayers[id]?.also { view ->
                    withContext(LayerView.lockContext) {
                        // A cached view may have been dropped from the list; it is added back
                        // before being updated.
                        if (view !in insertLayersList) {
                            insertLayersSet.add(view)
                            insertLayersList.add(view)
                        }
                    }
                    view.update(context, attr)
                }
            } else {
                InsertLayerView(context, attr as InsertLayer).also {
                    // The cache check and the cache/set/list writes run together under
                    // lockContext, so concurrent builds add one view per id only once and only the
                    // first one notifies.
                    val notify = withContext(LayerView.lockContext) {
                        if (cachedInsertLayers.containsKey(id)) false
                        else {
                            cachedInsertLayers[id] = it
                            insertLayersSet.add(it)
                            insertLayersList.add(it)
                            true
                        }
                    }
                    // Listeners are told of the new insert layer only after its initialisation has
                    // finished.
                    it.initJob?.await()
                    if (notify)
                        insertLayerChanged(it)
                }
            }
        }

        is LayoutLayer -> {
            if (cachedContainers.containsKey(id)) {
                cachedContainers[id]?.update(context, attr)
                cachedContainers[id]
            } else {
                ContainerView(context, attr as LayoutLayer)
            }
        }

        else -> {
            // Other layer kinds are wrapped in a one-child container whose child sits at position
            // 0,0 and fills 100% by 100%.
            val children = listOf(
                attr.copy().apply {
                    constraints = listOf(
                        LayerConstraint(
                            LayerConstraintType.pos, null, null, null,
                            "0", "0", null, null, null, null
                        ),
                        LayerConstraint(
                            LayerConstraintType.size, null, null, null,
                            null, null, "100%", "100%", null, null
                        )
                    )
                },
            )
            (if (cachedContainers.containsKey(id)) {
                cachedContainers[id]?.update(context, children)
                cachedContainers[id]
            } else ContainerView(context, children, true))?.also {
                // The layer is set only after the container's initJob completes.
                it.initJob?.await()
                it.layer = attr
            }
        }
    }
    //確保翻譯會被套用
    if (view != null && translate && translationStore != null) {
        view.newTranslation().also { translation ->
            val listener = translationListener(
                view, translation, attr, translationStore, activity, context
            )
            // The listener is kept on the view and registered for language setting changes, so the
            // text follows a later language switch.
            view.translationListener = listener
            (activity.applicationContext as? Mos)?.registerSettingsListener(
                "AF_SETTING_LANGUAGE",
                listener
            )
        }
    }
    return view
}
