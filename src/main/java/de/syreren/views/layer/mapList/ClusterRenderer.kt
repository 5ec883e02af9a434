/*
 * Draws MapListEntry items on a Google Map through the clustering library. Single items get the
 * entry's active or inactive icon, and groups get a badge that an IconGenerator builds over a
 * background image. setClusterDrawable stores that background and its pixel size, and
 * onBeforeClusterRendered later reads the size to place the count text, so it has to run before
 * clusters are drawn. The disableClustering flag is read on every shouldRenderAsCluster call, so
 * setting it affects the next render.
 */
package de.syreren.views.layer.mapList

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator

import de.syreren.R

class ClusterRenderer(
    val context: Activity,
    map: GoogleMap,
    clusterManager: ClusterManager<MapListEntry>
) : DefaultClusterRenderer<MapListEntry>(context, map, clusterManager) {

    /**
     * When true, shouldRenderAsCluster answers false for every cluster, so each item is drawn as
     * its own marker.
     */
    var disableClustering: Boolean = false

    private val iconGenerator = IconGenerator(context)

    /**
     * Pixel size of the cluster background, used for the count text's width and top margin. It
     * stays 30x30 until a bitmap background is set, and a non-bitmap drawable leaves the previous
     * size in place.
     */
    private var width = 30
    private var height = 30

    fun setClusterDrawable(drawable: Drawable) {
        if (drawable is BitmapDrawable) {
            // The scaled copy is preferred; if scaling yields null, the original bitmap and its
            // own size are used instead.
            val scaledBitmap = MapListLayerView.toScaledBitmap(context, drawable.bitmap)
            if (scaledBitmap != null) {
                iconGenerator.setBackground(BitmapDrawable(context.resources, scaledBitmap))
                width = scaledBitmap.width
                height = scaledBitmap.height
            } else {
                iconGenerator.setBackground(drawable)
                width = drawable.bitmap.width
                height = drawable.bitmap.height
            }
        } else {
            iconGenerator.setBackground(drawable)
        }
    }

    override fun onBeforeClusterItemRendered(item: MapListEntry, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        if (item.active) {
            markerOptions.icon(item.activeMarker)
        } else {
            markerOptions.icon(item.inactiveMarker)
        }
    }

    override fun onBeforeClusterRendered(
        cluster: Cluster<MapListEntry>,
        markerOptions: MarkerOptions
    ) {
        super.onBeforeClusterRendered(cluster, markerOptions)
        val index: Int = cluster.size
        val clusterIcon = context.layoutInflater.inflate(R.layout.cluster_icon, null)
        val clusterText: TextView? = clusterIcon.findViewById(R.id.amu_text)
        val layoutParams: FrameLayout.LayoutParams? = clusterText?.layoutParams?.let {
            if (it is FrameLayout.LayoutParams) {
                it
            } else {
                null
            }
        }

        if (clusterText != null && layoutParams != null) {
            // Center the count vertically in the upper third of the background
            layoutParams.width = width
            // With a height of 90 and a 24px text size, the margin is 30 - 12 = 18; integer
            // division drops any remainder of height / 3.
            layoutParams.topMargin = height / 3 - (clusterText.textSize / 2).toInt()
        }

        iconGenerator.setContentView(clusterIcon)

        // Clusters larger than 9 show "+" instead of the count
        if (index in 2..9) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("$index")))
        } else {
            markerOptions.icon(
                BitmapDescriptorFactory.fromBitmap(
                    iconGenerator.makeIcon("+")
                )
            )
        }
    }

    override fun shouldRenderAsCluster(cluster: Cluster<MapListEntry>): Boolean {
        if (disableClustering) {
            return false
        }
        return super.shouldRenderAsCluster(cluster)
    }
}
