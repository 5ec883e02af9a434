/*
 * Updates this view with a translated copy of the layer, using the activity's language, but only
 * while the view still shows the given translation; returns whether it updated.
 */
package de.syreren.views.layer

import de.syreren.MosActivity
import de.syreren.database.TranslationStore
import de.syreren.layers.Layer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext

internal suspend fun LayerView.updateLayersListener(
    translationId: Int,
    copy: Layer,
    translationStore: TranslationStore,
    activity: MosActivity,
    context: LayerContext
): Boolean {
    // Any other current translation id leaves the view untouched and yields false.
    if (getCurrentTranslation() != translationId) {
        return false
    }

    val layer = copy.copy()
    val language = SystemHelper.getLanguage(activity, true)
    layer.translate(translationStore, language)

    update(context, layer)

    return true
}
