/*
 * Holds one map and list item for the clustering library. Callers set its plain mutable fields
 * directly. A view model points back at the entry from construction on. Item actions are built
 * from JSON templates. The clustering library reads position, title and snippet from latLng,
 * innerTitle and subtitle.
 */
package de.syreren.views.layer.mapList

import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import de.syreren.JSON
import de.syreren.TemplateManager
import de.syreren.layers.Action
import de.syreren.views.layer.views.LayerMapListEntryViewModel

open class MapListEntry : ClusterItem {
    val data = LayerMapListEntryViewModel()
    var id: Long = -1
    var innerTitle: String = ""
    var subtitle: String? = null
    var content: String = ""
    var audioGuide: String? = null
    var image: String = ""
    var filters: List<Filter> = listOf()
    var hidden: Boolean = false
    var latLng: LatLng? = null

    var itemActions: List<Action>? = null

    // Builds the item actions by applying this entry's JSON as template data to each action template
    fun setJSON(json: JSON, actions: List<JSON>) {
        // Each call replaces the whole list; an empty actions list yields an empty list, not null.
        itemActions = actions.map { action ->
            Action(JSON(TemplateManager.applyTemplateJson(action, json.toMap())))
        }
    }

    var active: Boolean = false
    var order: String? = null
    var orderDouble: Double? = null

    var hasVr: Boolean = false

    var duration: Int? = null

    var inactiveImage: Bitmap? = null
    var activeImage: Bitmap? = null

    var inactiveMarker: BitmapDescriptor? = null
    var activeMarker: BitmapDescriptor? = null

    var distance: String? = null

    var distanceDouble: Double = 0.0

    init {
        // Property initializers run in order before this block, so data already exists; the view
        // model holds this entry before callers set any field.
        data.entry.set(this)
    }

    /**
     * Until latLng is assigned the position is 0,0, as the clustering library takes no null
     * position.
     */
    override fun getPosition(): LatLng = latLng ?: LatLng(0.0, 0.0)
    /**
     * Returns null, so no z-index is set for this item.
     */
    override fun getZIndex(): Float? = null
    override fun getTitle(): String = innerTitle
    override fun getSnippet(): String? = subtitle

}
