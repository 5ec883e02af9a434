/*
 * Holds the observable adapter and scroll direction for a calendar layer, matching the two setters
 * of LayerCalendarView.
 */
package de.syreren.views.layer.views

import de.syreren.adapter.CalendarPageAdapter
import de.syreren.enums.LayerScroll
import de.syreren.utils.ObservableDeltaField

class LayerCalendarViewModel() : LayerViewBaseModel() {
    val viewAdapter = ObservableDeltaField<CalendarPageAdapter>()
    val scrollDirection = ObservableDeltaField<LayerScroll>()
}
