/*
 * Formats the chosen time into the view's stored value and, when a display key exists, its display
 * value, then stores the calendar's end date and fires the event with both dates.
 */
package de.syreren.views.layer.form

import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

internal class TimeSelectedHandler(
    private val view: DatePickerLayerView,
    private val time: Date,
    private val untilCalendar: GregorianCalendar
) {
    suspend fun handle() {
        try {
            val df = SimpleDateFormat(view.formatString, Locale.getDefault())
            val selectedDateString = df.format(time)

            view.putData(selectedDateString)
            // The display value uses displayFormatString and is written only when formDisplayKey
            // is set.
            if (view.formDisplayKey != null) {
                val dfVal = SimpleDateFormat(view.displayFormatString, Locale.getDefault())
                val selectedDateDisplayValue = dfVal.format(time)
                view.putDisplayData(selectedDateDisplayValue)
            }
        } catch (e: Exception) {
            Logger.e(e, "Error formatting date")
        }
        // This sits outside the try, so a formatting error is only logged and the end date and
        // event still go through.
        val untilDate = untilCalendar.time
        view.putUntilData(untilDate)

        view.fireEvent(time, untilDate)
    }
}
