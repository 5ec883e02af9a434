/*
 * Hands the newly filtered visible and invisible entries to the adapter, and only then flags
 * dataReady, once the adapter holds the new content.
 */
package de.syreren.views.layer.mapList

internal fun updateFilteredMarkers(
    adapter: MapListAdapter,
    newVisibleEntries:   List<MapListEntry>,
    newInvisibleEntries: List<MapListEntry>,
    view:                MapListLayerView)
{
    adapter.updateContent(newVisibleEntries, newInvisibleEntries)
    view.model.dataReady.set(true)
}
