/*
 * Holds observable state for a layer container: layout engine, child layers, insets, zoom limits,
 * the action handler and the left and right swipe-action models. setInsets, from InsetModel,
 * stores top and bottom together as one Insets value in systemInsets.
 */
package de.syreren.views.layer.views

import android.view.View

import de.syreren.Action
import de.syreren.MosView
import de.syreren.layers.subLayer.SwipeAction
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaDouble
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.MosLayoutEngine

class LayerContainerViewModel : LayerViewBaseModel(), InsetModel {
    val layoutEngine = ObservableDeltaField<MosLayoutEngine?>()
    val childLayers = ObservableDeltaField<List<LayerView>?>()
    val insetTop = ObservableDeltaInt(0)
    val insetBottom = ObservableDeltaInt(0)
    val layoutIteration = ObservableDeltaInt(0)
    val zoomable = ObservableDeltaBoolean()
    val minZoom = ObservableDeltaDouble()
    val maxZoom = ObservableDeltaDouble()
    val doubleTapScale = ObservableDeltaDouble()
    val handleActions = ObservableDeltaField<((List<Action>) -> Unit)?>()
    val swipeLeftActions = ObservableDeltaField<SwipeActionModel?>()
    val swipeRightActions = ObservableDeltaField<SwipeActionModel?>()
    val mosView = ObservableDeltaField<MosView?>()
    val systemInsets = ObservableDeltaField<Insets?>()
    val isMainContainer = ObservableDeltaBoolean()

    override fun setInsets(top: Int, bottom: Int) {
        systemInsets.set(Insets(top, bottom))
    }

    /**
     * actions describes the strip. longSwipeView and longActions are mutable because the swipe
     * container fills them in while building an action flagged activeOnLongSwipe.
     */
    data class SwipeActionModel(val actions: List<SwipeAction>?, val isLeft: Boolean, var longSwipeView: View?, var longActions: List<Action>?)
}
