package de.syreren.utils

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * A map marker as a cluster item for MosClusterRenderer: its own bitmap, or a pin in its color;
 * showInfo asks once for the info window to open.
 */
class MosMapItem(
    private val position: LatLng,
    private val title: String?,
    private val snippet: String?,
    var bitmap: BitmapDescriptor?,
    var color: String?,
    var selected: Boolean?,
    var showInfo: Boolean? = null
) : ClusterItem {
    /**
     * Position, title and snippet are fixed at creation; bitmap, color, selection and showInfo can
     * be changed later.
     */
    override fun getPosition(): LatLng = position
    override fun getTitle(): String? = title
    override fun getSnippet(): String? = snippet
    /**
     * Null leaves the z-index to the clustering library.
     */
    override fun getZIndex(): Float? = null
}
