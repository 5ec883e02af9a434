package de.syreren.views.layer.form

import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Format and send a Date-Value picked via date and then time picker with the form's DateFormat, then fire the event */
internal suspend fun DatePickerLayerView.formatAndSendNestedTime(time: Date) {
    // The combined date and time is formatted with the same form format; a format error is only
    // logged.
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

    // Fires even if formatting failed above, so listeners may see an unchanged stored value.
    fireEvent(time)
}
