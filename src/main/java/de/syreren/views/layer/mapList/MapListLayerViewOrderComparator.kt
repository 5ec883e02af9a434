/*
 * Orders entries by ascending distanceDouble; elements that are not MapListEntry throw
 * ClassCastException.
 */
package de.syreren.views.layer.mapList

class MapListLayerViewOrderComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return (o as MapListEntry).distanceDouble.compareTo((o1 as MapListEntry).distanceDouble)
    }
}
