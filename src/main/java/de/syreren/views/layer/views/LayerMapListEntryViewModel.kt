/*
 * Holds the observable state for one map list row: texts, an icon as a string or a Bitmap,
 * visibility flags, the bound entry and its click handler. Each field is an observable delta field
 * or boolean on top of LayerViewBaseModel.
 */
package de.syreren.views.layer.views

import android.graphics.Bitmap
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.views.layer.mapList.MapListEntry

class LayerMapListEntryViewModel : LayerViewBaseModel() {
    val title = ObservableDeltaField<String>()
    val subtitle = ObservableDeltaField<String>()
    val distance = ObservableDeltaField<String>()
    val icon = ObservableDeltaField<String>()
    val iconBitmap = ObservableDeltaField<Bitmap?>()
    val titleIsVisible = ObservableDeltaBoolean()
    val subtitleIsVisible = ObservableDeltaBoolean()
    val distanceIsVisible = ObservableDeltaBoolean()
    val vrIsVisible = ObservableDeltaBoolean()
    val entry = ObservableDeltaField<MapListEntry>()
    /**
     * Takes a non-null entry, while LayerMapListEntryView's listener accepts a nullable one.
     */
    val itemClickListener = ObservableDeltaField<(entry: MapListEntry) -> Unit>()
}
