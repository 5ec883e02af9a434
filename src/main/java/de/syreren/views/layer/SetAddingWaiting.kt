/*
 * Returns the old adding flag through waiting, then sets it true.
 */
package de.syreren.views.layer

import kotlin.jvm.internal.Ref

internal fun GalleryLayerView.setAddingWaiting(waiting: Ref.BooleanRef) {
  waiting.element = adding
  adding = true
}
