/*
 * Shows page-indicator dots tied to a gallery view found by name. On construction, and on each
 * update with a different layer, it copies the colors, gallery name, style and interaction flag
 * from the layer into childModel, which the inflated layout is bound to. Building the inner view
 * launches a lookup of the named gallery and passes this view to that gallery's requestViewPager.
 * galleryChangedListener turns an item count and position into the model's page position, reading
 * null as 0.
 */
package de.syreren.views.layer

import android.content.Context
import android.view.View

import androidx.databinding.DataBindingUtil

import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerPaginationBinding
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.PaginationLayer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerPagingIndicatorViewModel

import kotlinx.coroutines.launch

/**
 * Page dots (pagination indicators).
 *
 * **Gallery connection:** looks up the named `GalleryLayerView` or `AutoPlayGalleryLayerView` and calls `requestViewPager`.
 */
class PaginationLayerView(context: LayerContext, layer: PaginationLayer): LayerView(context, layer) {
    override val childModel = LayerPagingIndicatorViewModel()

    private var interactionEnabled = false
    /**
     * Gallery name that checkForViewPager looks up. It is recopied from the layer on every init.
     */
    private var galleryString: String? = null

    /*
    Galley position changes, thus we need to update our pagination indicators.
     */
    public val galleryChangedListener: ((Int?, Int?) -> Unit) = {itemCount, position ->
        childModel.pagePosition.set(
            LayerPagingIndicatorViewModel.PagePosition(
                position ?: 0,
                itemCount ?: 0
            )
        )
    }

    init {
        init(layer)
    }

    /**
     * Applies the layer's colors, gallery reference, style and interaction flag.
     */
    private fun init(layer: PaginationLayer) {
        val activity = activity.get() as MosActivity?

        childModel.pageColor.set(
            SystemHelper.parseColor(
                activity,
                layer.color ?: layer.activeColor,
                "#ffffff"
            )
        )
        // Fill prefers activeColor and page prefers color, each falling back to the other, so a
        // layer with only one of them set uses it for both.
        childModel.fillColor.set(
            SystemHelper.parseColor(
                activity,
                layer.activeColor ?: layer.color,
                "#ffffff"
            )
        )
        galleryString = layer.gallery


        childModel.style.set(layer.style)
        interactionEnabled = layer.interactionEnabled ?: false
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // Captured before super.update so the incoming layer can be compared with the one in use
        // before the call.
        val currentLayer = this.layer
        super.update(context, layer)

        // Settings are re-applied only for an unequal layer, and only if it is a PaginationLayer.
        if (layer == null || layer != currentLayer) {
            if (layer is PaginationLayer) {
                init(layer)
            }
        }
    }

    /**
     * Creates the view.
     */
    override val innerView: View get() {
        (activity.get() as MosActivity?)?.coroutineScope?.launch {
            // The lookup runs in the activity's scope, so the gallery may be linked after this
            // getter returns.
            checkForViewPager()
        }

        // Without an activity, an empty View is returned instead of the bound layout.
        val mosActivity = activity.get() as MosActivity?
                ?: return View(activity.get() as Context?)
        val binding: LayerPaginationBinding = DataBindingUtil.inflate(
            mosActivity.layoutInflater,
            R.layout.layer_pagination,
            mosActivity.drawerLayout,
            false
        )

        binding.data = childModel
        return binding.root
    }

    private suspend fun checkForViewPager() {
        if (container != null) {
            // If no view has that name, or it is neither gallery type, no link is made.
            container?.getViewByName(galleryString, null, true)?.let { viewIfExists ->
                if (viewIfExists is GalleryLayerView) {
                    viewIfExists.requestViewPager(this)
                } else if (viewIfExists is AutoPlayGalleryLayerView) {
                    viewIfExists.requestViewPager(this)
                }
            }
        }
    }
}
