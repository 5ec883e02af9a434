/*
 * Sets the view's adding flag, first copying its old value into the shared waiting flag.
 */
package de.syreren.views.layer

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class AddGalleryItemStart(
    private val waiting: Ref.BooleanRef,
    private val view: AutoPlayGalleryLayerView,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Copied before the flag is overwritten below.
        waiting.element = view.adding
        view.adding = true
    }
}
