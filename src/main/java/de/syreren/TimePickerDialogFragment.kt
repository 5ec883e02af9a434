/*
 * Shows a 24-hour time picker preset from the "selectedTime" millisecond argument and forwards the
 * chosen time to a listener. onCreate loads the argument into the calendar before onCreateDialog
 * reads hour and minute from it. The listener is handed to the dialog when the dialog is built, so
 * setOnSetListener must be called before that.
 */
package de.syreren

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date

class TimePickerDialogFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {
    private var mListener: TimePickerDialog.OnTimeSetListener? = null
    private val c: Calendar = Calendar.getInstance()
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the selected time as the default values for the picker
        val hour = c.get(Calendar.HOUR_OF_DAY)
        val minute = c.get(Calendar.MINUTE)

        // Create a new instance of TimePickerDialog and return it
        return TimePickerDialog(activity, mListener, hour, minute, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key give 0 milliseconds, and the calendar reads hour and
        // minute in the default time zone.
        c.time = Date(arguments?.getLong("selectedTime") ?: 0)
    }

    fun setOnSetListener(listener: TimePickerDialog.OnTimeSetListener) {
        mListener = listener
    }

    override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {
        if (mListener != null) {
            mListener!!.onTimeSet(view, hour, minute)
        }
    }
}
