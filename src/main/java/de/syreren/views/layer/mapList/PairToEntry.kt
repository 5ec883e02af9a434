/*
 * Drops the distance from a pair, turning sorted (entry, distance) pairs back into plain entries.
 */
package de.syreren.views.layer.mapList

internal object PairToEntry : (Pair<MapListEntry, Float>) -> MapListEntry {
    override fun invoke(pair: Pair<MapListEntry, Float>): MapListEntry {
        return pair.first
    }
}
