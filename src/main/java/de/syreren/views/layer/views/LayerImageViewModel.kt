/*
 * Holds state for an image layer: a tint from LiveData plus observable fields for the layout
 * engine, the image to load and its filter.
 */
package de.syreren.views.layer.views

import androidx.lifecycle.LiveData

import de.syreren.enums.ImageFilter
import de.syreren.enums.ScaleType
import de.syreren.net.NetworkOptions
import de.syreren.types.ImageCruncher
import de.syreren.utils.ObservableDeltaField
import de.syreren.views.layer.MosLayoutEngine

class LayerImageViewModel(
    val tint: LiveData<Int>
) :
    LayerViewBaseModel() {

    val layoutEngine = ObservableDeltaField<MosLayoutEngine>()

    val image = ObservableDeltaField<ImageConfig>()
    /**
     * Describes one image load; source, fallback, cruncher and headers are all nullable, while
     * scaleType and sizeNeeded must be given.
     */
    data class ImageConfig(
        val scaleType: ScaleType,
        val url: String?,
        val resource: Int?,
        val fallBackImage: String?,
        val imageCruncherConfig: ImageCruncher?,
        val sizeNeeded: Boolean,
        val additionalHeaders: List<NetworkOptions.AdditionalHeader>?
    )

    val filter = ObservableDeltaField<ImageFilter>()
}
