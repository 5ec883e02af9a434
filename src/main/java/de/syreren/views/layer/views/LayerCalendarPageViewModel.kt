/*
 * Holds the observable settings and data for one calendar page: fonts and font sizes as strings,
 * most colors as ints, the month title format, the page's date, items grouped under string keys,
 * the selected date and two callbacks. Unlike the other layer models here, it extends ViewModel
 * directly rather than LayerViewBaseModel.
 */
package de.syreren.views.layer.views

import androidx.lifecycle.ViewModel
import de.syreren.layers.subLayer.CalendarLayer
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import java.text.SimpleDateFormat
import java.util.Calendar

class LayerCalendarPageViewModel : ViewModel() {
    val firstDayOfWeek = ObservableDeltaField<String>()
    val font: ObservableDeltaField<String> = ObservableDeltaField()
    val monthFont: ObservableDeltaField<String> = ObservableDeltaField()
    /**
     * The month and week-day font colors are typed String, while every other color field here is
     * an Int.
     */
    val monthFontColor: ObservableDeltaField<String> = ObservableDeltaField()
    val weekDayFont: ObservableDeltaField<String> = ObservableDeltaField()
    val weekDayFontColor: ObservableDeltaField<String> = ObservableDeltaField()
    val fontSize: ObservableDeltaField<String> = ObservableDeltaField()
    val monthFontSize: ObservableDeltaField<String> = ObservableDeltaField()
    val backgroundColor: ObservableDeltaField<Int> = ObservableDeltaField()
    val darkHighlightColor: ObservableDeltaField<Int> = ObservableDeltaField()
    val darkHighlightFontColor: ObservableDeltaField<Int> = ObservableDeltaField()
    val lightHighlightColor: ObservableDeltaField<Int> = ObservableDeltaField()
    val lightHighlightFontColor: ObservableDeltaField<Int> = ObservableDeltaField()
    val activeMonthBackgroundColor: ObservableDeltaField<Int> = ObservableDeltaField()
    val activeMonthFontColor: ObservableDeltaField<Int> = ObservableDeltaField()
    val inactiveMonthBackgroundColor = ObservableDeltaField<Int>()
    val inactiveMonthFontColor: ObservableDeltaField<Int> = ObservableDeltaField()
    val lineColor: ObservableDeltaField<Int> = ObservableDeltaField()
    val monthFormat: ObservableDeltaField<SimpleDateFormat> = ObservableDeltaField()
    val showMonth = ObservableDeltaBoolean()
    val pageDate: ObservableDeltaField<Calendar> = ObservableDeltaField()
    /**
     * Each key maps to a list of CalendarLayer.CalendarItem values, and a lookup with a key that
     * is absent from the map returns null.
     */
    val itemsByDate: ObservableDeltaField<Map<String, List<CalendarLayer.CalendarItem>>> =
        ObservableDeltaField()
    val selectedDate: ObservableDeltaField<Calendar> = ObservableDeltaField()
    /**
     * Callback taking a date, a calendar item and an Int; selectionEvent below takes a date and an
     * Int.
     */
    val fireCalendarAction: ObservableDeltaField<((Calendar, CalendarLayer.CalendarItem, Int) -> Unit)> =
        ObservableDeltaField()
    val selectionEvent: ObservableDeltaField<((Calendar, Int) -> Unit)> = ObservableDeltaField()
}
