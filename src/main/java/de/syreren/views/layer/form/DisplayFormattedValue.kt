/*
 * Reformats the stored date string from formatString into displayFormatString and passes the
 * result to putDisplayData; an empty or unparseable value leaves the display data unchanged.
 */
package de.syreren.views.layer.form

import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Convert date string with formatString into displayFormatString and add it to data
 */
internal suspend fun DatePickerLayerView.displayFormattedValue() {
    this.getValue()?.also {
        if (it.isNotEmpty()) {
            // Errors from a bad pattern or an unparseable value are only logged, for example
            // "14:30" with formatString "HH:mm" and displayFormatString "h:mm a" gives "2:30 PM".
            try {
                val sourceFormat = SimpleDateFormat(this.formatString, Locale.getDefault())
                val displayFormat = SimpleDateFormat(this.displayFormatString, Locale.getDefault())
                sourceFormat.parse(it)?.also { date ->
                    this.putDisplayData(displayFormat.format(date))
                }
            } catch (exception: Exception) {
                Logger.e("Error during parse value")
            }
        }
    }
}
