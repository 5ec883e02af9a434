/*
 * Holds two lists of MapListEntry, kept apart as visible and invisible entries.
 */
package de.syreren.views.layer.views

import de.syreren.views.layer.mapList.MapListEntry

data class Entries(
    val visibleEntries: List<MapListEntry>,
    val invisibleEntries: List<MapListEntry>
)
