package de.syreren.views.layer.form

import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Format and send a picked Time-Value with the form's DateFormat, then fire the event */
internal suspend fun  DatePickerLayerView.formatAndSendTime(time: Date) {
    // A format error is only logged, so the event below still fires even when no value was stored.
    try {
        putData(SimpleDateFormat(formatString, Locale.getDefault()).format(time))
        // The display value is written only when the form has a display key; otherwise only the
        // raw value is stored.
        if (this.formDisplayKey != null) {
            val displayFormat = SimpleDateFormat(displayFormatString, Locale.getDefault())
            val displayValue = displayFormat.format(time)
            putDisplayData(displayValue)
        }
    } catch (e: Exception) {
        Logger.e(e, "Error formatting date")
    }

    fireEvent(time)
}
