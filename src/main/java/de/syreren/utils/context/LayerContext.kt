/*
 * Extends AppContext for layered views with a MosActivity, backend service, form, path and
 * optional tab index, plus the container and grid holding the layer. copy() rebuilds the context
 * from the constructor values, then carries over the container, the grid and both flags.
 */
package de.syreren.utils.context

import androidx.lifecycle.LifecycleOwner
import de.syreren.BackendService
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.GridLayerView

class LayerContext(
    override val activity: MosActivity,
    lifecycleOwner: LifecycleOwner,
    var backendService: BackendService,
    mosView: MosView,
    data: JSON,
    val form: JSON,
    val path: String,
    var tabIndex: Int? = null
) : AppContext(activity, lifecycleOwner, mosView, data) {
    var container: ContainerView? = null
    var grid: GridLayerView? = null
        set(value) {
            field = value
            // Keeps inGrid in step with the grid: null clears it and any grid sets it.
            inGrid = value != null
        }
    var inGrid: Boolean = false
    var isInLayeredView = false

    fun copy(): LayerContext {
        val copy = LayerContext(
            activity,
            lifecycleOwner,
            backendService,
            mosView,
            data,
            form,
            path,
            tabIndex
        )
        copy.container = container
        copy.grid = grid
        // This runs after the grid assignment, so the source's inGrid overrides the value the
        // setter chose.
        copy.inGrid = inGrid
        copy.isInLayeredView = isInLayeredView
        return copy
    }
}
