/*
 * Applies a finished translation to a layer view, but only while translationId is still the view's
 * current translation; returns true when the view was updated.
 */
package de.syreren.views.layer

import de.syreren.MosActivity
import de.syreren.database.TranslationStore
import de.syreren.layers.Layer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext

internal suspend fun updateTranslatedLayer(
    result: LayerView,
    translationId: Int,
    merged: Layer,
    translationStore: TranslationStore,
    activity: MosActivity,
    context: LayerContext
): Boolean {
    // A newer translation request has replaced this one
    if (result.getCurrentTranslation() != translationId) {
        return false
    }
    // Translation runs on a copy, not on merged itself.
    val layer: Layer = merged.copy()
    val language: String = SystemHelper.getLanguage(activity, true)
    layer.translate(translationStore, language)
    result.update(context, layer)
    return true
}
