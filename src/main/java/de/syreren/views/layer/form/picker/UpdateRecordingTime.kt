package de.syreren.views.layer.form.picker

import android.app.AlertDialog
import java.util.Date
import java.util.Locale

/**
 * Updates the message of [alertDialog] with the number of minutes and
 * seconds that have elapsed since recording started.
 *
 * @param [startTimeMillis] Result of [Date.getTime] at the moment recording
 * started in milliseconds
 * @param [alertDialog] [AlertDialog] displaying recording status
 */
fun updateRecordingTime(startTimeMillis: Long, alertDialog: AlertDialog?) {
    // Integer division truncates to whole seconds, e.g. 125400 ms gives 125 s, shown as 2:05.
    val elapsedTime = (Date().time - startTimeMillis) / 1000
    val elapsedMinutes = elapsedTime / 60
    val elapsedSeconds = elapsedTime % 60
    // The fixed locale keeps the digits Western regardless of device settings, and minutes are not
    // capped at 59.
    val message = String.format(
            Locale.GERMANY,
            "%d:%02d",
            elapsedMinutes,
            elapsedSeconds
    )
    alertDialog?.setMessage(message)
}
