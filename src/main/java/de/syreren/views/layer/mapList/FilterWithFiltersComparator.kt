/*
 * Orders (entry, distance) pairs ascending by their Float second value, nearest first; an element
 * that is not such a pair throws ClassCastException.
 */
package de.syreren.views.layer.mapList

internal class FilterWithFiltersComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        val first = (o as Pair<*, *>).second as Float
        val second = (o1 as Pair<*, *>).second as Float
        return compareValues(first, second)
    }
}
