/*
 * Suspend step that clears the view's adding flag, ignoring the scope it receives.
 */
package de.syreren.views.layer

import kotlinx.coroutines.CoroutineScope

internal class ResetAddingAgain(
    private val view: AutoPlayGalleryLayerView,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        view.adding = false
    }
}
