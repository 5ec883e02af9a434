/*
 * Holds the observable state of a grid layer, which a binding layer reads and reacts to. Grid
 * content comes either as container views or as data objects, with a flag beside them. Scrolling,
 * jump requests, insets and item spacing are kept next to that content. The only method,
 * setInsets, wraps the system top and bottom insets into one Insets value.
 */
package de.syreren.views.layer.views

import androidx.databinding.ObservableBoolean
import androidx.recyclerview.widget.GridLayoutManager
import de.syreren.custom.GridData
import de.syreren.enums.LayerScroll
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.MosLayoutEngine

class LayerGridViewModel : LayerViewBaseModel(),InsetModel {
    val layoutEngine = ObservableDeltaField<MosLayoutEngine>()
    val layerContext = ObservableDeltaField<LayerContext>()
    /**
     * The grid starts with 12 columns until a new count is set.
     */
    val columnCount = ObservableDeltaInt(12)
    val elements = ObservableDeltaField<List<ContainerView>>() //Elements to populate the grid
    val dataElements = ObservableDeltaField<List<GridData>>() //Elements to populate the grid with data objects
    val usingData = ObservableBoolean()
    val columnSpans = ObservableDeltaField<Map<ContainerView, Int>>() //Spans to adjust the span across the grid for certain views
    val scrollTracking = ObservableDeltaField<(GridLayoutManager) -> Unit>()
    val scrolling = ObservableBoolean()
    val scrollDirection = ObservableDeltaField<LayerScroll>()
    /**
     * The GridState reference is fixed, but its fields are vars, so index and size change in place
     * and do not go through an observable field. Both start at -1.
     */
    val state = GridState(-1, -1)
    /**
     * The iteration number pairs with the index so that two requests for the same index are still
     * unequal data class values. The same holds for goToName.
     */
    val goToIndex = ObservableDeltaField<IndexIteration>()
    val goToName = ObservableDeltaField<NameIteration>()
    val insetLeft = ObservableDeltaInt(0)
    val insetTop = ObservableDeltaInt(0)
    val insetRight = ObservableDeltaInt(0)
    val insetBottom = ObservableDeltaInt(0)
    val systemInsets = ObservableDeltaField<Insets>()
    //Horizontal spacing
    val horizontalItemSpacing = ObservableDeltaField<String>()
    //Vertical spacing
    val verticalItemSpacing = ObservableDeltaField<String>()

    data class GridState(var currentIndex: Int, var size: Int)

    data class IndexIteration(val index: Int, val iteration: Int)

    data class NameIteration(val name: String, val iteration: Int)

    /**
     * Only the top and bottom insets are taken here. The left, right, top and bottom inset fields
     * are left as they are.
     */
    override fun setInsets(top: Int, bottom: Int) {
        systemInsets.set(Insets(top, bottom))
    }

}
