/*
 * Holds the color, style and page-position values for the paging indicator. `PagePosition` takes
 * position first, while the view's `listener` takes size first.
 */
package de.syreren.views.layer.views

import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt

class LayerPagingIndicatorViewModel : LayerViewBaseModel() {
    val pageColor = ObservableDeltaInt()
    val fillColor = ObservableDeltaInt()
    val style = ObservableDeltaField<String?>()
    val pagePosition = ObservableDeltaField<PagePosition?>()

    data class PagePosition(val position: Int, val size: Int)
}
