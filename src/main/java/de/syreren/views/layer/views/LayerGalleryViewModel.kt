/*
 * Holds a gallery's settings as observable fields: how many pages are kept offscreen, timer
 * interval, page size, circular scrolling, child containers, pagination view, index requests and
 * callbacks. The current index and size are kept apart in a plain mutable state object that is not
 * observable. Four integer insets start at zero.
 */
package de.syreren.views.layer.views

import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.utils.UnitSize
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.PaginationLayerView

class LayerGalleryViewModel : LayerViewBaseModel() {
    /**
     * Starts at one page kept offscreen, while most other fields start without a value.
     */
    val offscreenCount = ObservableDeltaField(1)
    val timerInterval = ObservableDeltaField<Double>()
    val pageConfiguration = ObservableDeltaField<PageConfiguration>()
    val scrollCircular = ObservableDeltaBoolean()
    val childContainer = ObservableDeltaField<List<ContainerView>>()
    val paginationLayerView = ObservableDeltaField<PaginationLayerView>()
    /**
     * Both index requests carry an iteration number next to the index, so asking for the same
     * index again still gives a new value.
     */
    val goDelta = ObservableDeltaField<IndexIteration>()
    val goToIndex = ObservableDeltaField<IndexIteration>()
    val indexListener = ObservableDeltaField<() -> Unit>()
    val onClickListener = ObservableDeltaField<() -> Unit>()

    /**
     * Plain var fields start at -1 for index and size until something writes them; changing them
     * notifies no one.
     */
    val state = GalleryState(-1, -1)
    val insetLeft = ObservableDeltaInt(0)
    val insetTop = ObservableDeltaInt(0)
    val insetRight = ObservableDeltaInt(0)
    val insetBottom = ObservableDeltaInt(0)

    /**
     * Both parts are nullable, so either may be left unset.
     */
    data class PageConfiguration(
        val pageWidth: UnitSize?,
        val pageOffset: UnitSize?
    )

    data class GalleryState(var currentIndex: Int, var size: Int)

    data class IndexIteration(
        val index: Int,
        val iteration: Int
    )
}
