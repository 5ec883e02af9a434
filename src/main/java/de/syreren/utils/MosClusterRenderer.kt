/*
 * Renders map markers for MosMapItem on top of the maps utility clustering renderer. A single item
 * uses its own bitmap or a default pin in its color hue. A cluster uses the cluster_icon layout,
 * colored and labeled, which a shared IconGenerator turns into a bitmap. Icons are rebuilt both on
 * first render and on every update. Whether a group is drawn as a cluster depends on zoom and
 * enableClustering, which callers must keep current.
 */
package de.syreren.utils

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import de.syreren.R

class MosClusterRenderer(
    val context: Activity,
    map: GoogleMap,
    clusterManager: ClusterManager<MosMapItem>
) : DefaultClusterRenderer<MosMapItem>(context, map, clusterManager) {

    /**
     * One generator is reused for every cluster icon, and each call swaps in a freshly inflated
     * view before makeIcon.
     */
    private val iconGenerator = IconGenerator(context)
    private var width = 90
    private var height = 120
    companion object {
        /**
         * From this zoom level on, clusters are always split into single markers.
         */
        const val ZOOM_THRESHOLD = 18f
    }

    var zoom: Float = 0f
    var enableClustering: Boolean = false

    init {
        // With no background, the generator draws only the inflated layout and not its own bubble
        // frame.
        iconGenerator.setBackground(null)
    }

    private fun getItemIcon(item: MosMapItem): BitmapDescriptor {
        var bitmap = item.bitmap
        val color = item.color
        if (bitmap == null) {
            bitmap = if(color != null) {
                // convert rgba to hsv
                val hsv = FloatArray(3)
                Color.colorToHSV(SystemHelper.parseColor(context, color, Color.RED), hsv)
                // Only the hue is kept, since defaultMarker takes a hue in degrees, so saturation
                // and brightness are lost.
                BitmapDescriptorFactory.defaultMarker(hsv[0])
            } else {
                BitmapDescriptorFactory.defaultMarker()
            }
        }
        return bitmap
    }

    override fun onBeforeClusterItemRendered(item: MosMapItem, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)

        markerOptions.icon(getItemIcon(item))
    }

    override fun onClusterItemRendered(clusterItem: MosMapItem, marker: Marker) {
        super.onClusterItemRendered(clusterItem, marker)

        // showInfo is a one-shot request: it is cleared before the info window opens, so later
        // re-renders of the same item do not open it again.
        if(clusterItem.showInfo == true) {
            clusterItem.showInfo = false
            marker.showInfoWindow()
        }
    }

    override fun onClusterItemUpdated(item: MosMapItem, marker: Marker) {
        super.onClusterItemUpdated(item, marker)

        marker.setIcon(getItemIcon(item))
    }

    private fun getIcon(cluster: Cluster<MosMapItem>): BitmapDescriptor {
        // A selected item's color takes priority.
        var color: String? = cluster.items.firstOrNull { it.selected == true }?.color
        if(color == null) {
            // Otherwise the most common non-null color wins, and ties go to the first one seen:
            // red, blue, blue gives blue, while red, blue gives red.
            color = cluster.items.mapNotNull { it.color }.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key
        }

        val parsedColor = SystemHelper.parseColor(context, color, Color.RED)
        val size = cluster.size

        val cluster = context.layoutInflater.inflate(R.layout.cluster_icon, null, false)

        val textView = cluster.findViewById<TextView>(R.id.amu_text)
        textView?.let { tv ->
            val params = tv.layoutParams
            if(params is FrameLayout.LayoutParams?) {
                params?.width = width
                // Sets the label's top margin to a quarter of the height minus half the text size,
                // so height 120 with text size 40 gives 30 - 20 = 10.
                params?.topMargin = (height / 4) - (tv.textSize / 2).toInt()
            }

            if(SystemHelper.isLightColor(parsedColor)) {
                tv.setTextColor(Color.BLACK)
            } else {
                tv.setTextColor(Color.WHITE)
            }
        }

        val imageView = cluster.findViewById<ImageView>(R.id.background)
        imageView?.let { iv ->
            val params = iv.layoutParams
            (params as? FrameLayout.LayoutParams)?.let { fl ->
                fl.width = width
                fl.height = height
            }
            iv.imageTintList = ColorStateList.valueOf(parsedColor)
        }

        iconGenerator.setContentView(cluster)

        // Sizes 2 to 9 are drawn as a digit; any other size shows a plus, and the exact count goes
        // into the marker title instead.
        return if(size in 2..9) {
            BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("$size"))
        } else {
            BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("+"))
        }
    }

    override fun onBeforeClusterRendered(cluster: Cluster<MosMapItem>, markerOptions: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions)

        markerOptions.icon(getIcon(cluster))
        markerOptions.title(if(cluster.items.size > 9) cluster.items.size.toString() else null)
    }

    override fun onClusterUpdated(cluster: Cluster<MosMapItem>, marker: Marker) {
        super.onClusterUpdated(cluster, marker)

        marker.setIcon(getIcon(cluster))
        marker.title.apply {
            marker.title = if(cluster.items.size > 9) cluster.items.size.toString() else null
        }
    }

    /**
     * With clustering disabled, every item gets its own marker; otherwise a cluster needs zoom
     * below the threshold and the base renderer's own rule.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<MosMapItem>): Boolean {
        if(!enableClustering) {
            return false
        }
        return zoom < ZOOM_THRESHOLD && super.shouldRenderAsCluster(cluster)
    }

}
