package de.syreren.views.layer.form

import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/** Format and send a picked Date- and Time-Value with the form's DateFormat, store the second 'untilCalendar' Date and fire the event */
internal suspend fun  DatePickerLayerView.formatAndSendUntilTime(time: Date, untilCalendar: GregorianCalendar) {
    // Only formatting is guarded; a format error is logged and the until date is still stored.
    try {
        putData(SimpleDateFormat(formatString, Locale.getDefault()).format(time))
        if (this.formDisplayKey != null) {
            val displayFormat = SimpleDateFormat(displayFormatString, Locale.getDefault())
            val displayValue = displayFormat.format(time)
            putDisplayData(displayValue)
        }
    } catch (e: Exception) {
        Logger.e(e, "Error formatting date")
    }
    // The until date is stored as a Date, not formatted, and is passed to the event with the
    // picked time.
    val untilDate = untilCalendar.time
    putUntilData(untilDate!!)

    fireEvent(time, untilDate)
}
