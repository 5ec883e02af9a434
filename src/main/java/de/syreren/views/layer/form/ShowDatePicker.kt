/*
 * Opens a chain of material date and time picker dialogs for a DatePickerLayerView, chosen by its
 * mode, and hands the chosen values to the view's format-and-send helpers in the activity's
 * coroutine scope. The current value, parsed with formatString, gives the starting day and
 * hour/minute for every dialog in the chain, and minDate, maxDate, accentColor and the titles
 * configure each dialog. In the multi-step modes each dialog is created inside the previous
 * dialog's callback, so a later step only appears after the earlier one is confirmed. Its values
 * are captured by closure and passed together at the end. After the dialogs are shown, layer
 * actions are launched on the application's events scope.
 */
package de.syreren.views.layer.form

import com.orhanobut.logger.Logger
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.enums.DatePickerMode
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Shows date picker
 *
 * @param now Timestamp stored in lastAdded
 * @param activity Activity used to show the dialogs
 */
internal suspend fun DatePickerLayerView.showDatePicker(now: Long, activity: MosActivity) {
    // Recorded before any dialog is built, so it is set even if the mode matches no branch or the
    // user cancels.
    this.lastAdded = now

    var date: Date? = Date()
    // Only ParseException is caught here; any other exception from the format or the parse leaves
    // the method before a dialog is shown.
    try {
        this.getValue()?.also {
            date = SimpleDateFormat(this.formatString, Locale.getDefault()).parse(it)
        }
    } catch (exception: ParseException) {
        Logger.e("Error during parse value")
    }
    // This single calendar is the initial selection for every date dialog, and its hour and minute
    // are the initial selection for every time dialog below.
    val gregCalendar = GregorianCalendar()
    gregCalendar.time = date ?: Date()
    // Each branch shows its first dialog immediately; later steps are shown from the callbacks,
    // and every dialog uses the same fragment tag "DatePicker".
    when (this.mode) {
        DatePickerMode.date -> {
            // Single date selection; the chosen day is sent on its own.
            DatePickerDialog.newInstance(object : com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
                override fun onDateSet(dialog: com.wdullaer.materialdatetimepicker.date.DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    // The three-argument GregorianCalendar constructor leaves hour, minute and
                    // second at zero, so the sent Date is midnight of the chosen day in the
                    // default time zone.
                    val choosenDate = GregorianCalendar(year, monthOfYear, dayOfMonth)
                    // The listener is not a suspend function, so the suspend helper is launched in
                    // the activity's coroutine scope.
                    activity.coroutineScope.launch { formatAndSendDate(choosenDate.time) }
                }
            }, gregCalendar).apply {
                // minDate and maxDate restrict which days can be picked; when either is null, that
                // side is left open.
                val min = this@showDatePicker.minDate
                if (min != null) setMinDate(min)
                val max = this@showDatePicker.maxDate
                if (max != null) setMaxDate(max)
                this@showDatePicker.accentColor?.also {
                    setAccentColor(it)
                }
                // A configured title takes precedence; otherwise the chooseDate resource string is
                // used.
                setTitle(this@showDatePicker.title ?: activity.getString(R.string.chooseDate))
            }.show(activity.supportFragmentManager, "DatePicker")
        }
        // Date first, then a 24-hour time picker for that day; both parts are combined into one
        // Date.
        DatePickerMode.dateAndTime -> {
            DatePickerDialog.newInstance(object : com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
                override fun onDateSet(dialog: com.wdullaer.materialdatetimepicker.date.DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    // The trailing true makes the time picker use 24-hour mode, and its initial
                    // hour and minute come from the parsed value.
                    TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(dialog: TimePickerDialog?, hour: Int, minute: Int, second: Int) {
                            // The seconds come from the time dialog, and the month index is passed
                            // through unchanged, because the dialog and Calendar.MONTH count
                            // months the same way.
                            val choosenDate = GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute, second)
                            activity.coroutineScope.launch { formatAndSendNestedTime(choosenDate.time) }
                        }
                    }, gregCalendar.get(GregorianCalendar.HOUR_OF_DAY), gregCalendar.get(GregorianCalendar.MINUTE), true).apply {
                        val min = this@showDatePicker.minDate
                        // The time limit applies only when the picked day is the minDate day. For
                        // example, with minDate at 09:15, picking that day allows 09:15 and later,
                        // while any other day allows the full range; minDate's seconds are ignored
                        // and replaced by 0.
                        if (min != null && year == min.get(GregorianCalendar.YEAR) && monthOfYear == min.get(GregorianCalendar.MONTH) && dayOfMonth == min.get(GregorianCalendar.DAY_OF_MONTH)) {
                            setMinTime(min.get(GregorianCalendar.HOUR_OF_DAY), min.get(GregorianCalendar.MINUTE), 0)
                        }
                        val max = this@showDatePicker.maxDate
                        // Mirror of the minDate check: an upper time bound applies only on the
                        // maxDate day, with its seconds set to 0.
                        if (max != null && year == max.get(GregorianCalendar.YEAR) && monthOfYear == max.get(GregorianCalendar.MONTH) && dayOfMonth == max.get(GregorianCalendar.DAY_OF_MONTH)) {
                            setMaxTime(max.get(GregorianCalendar.HOUR_OF_DAY), max.get(GregorianCalendar.MINUTE), 0)
                        }
                        this@showDatePicker.accentColor?.also {
                            setAccentColor(it)
                        }
                        setTitle(this@showDatePicker.title ?: activity.getString(R.string.chooseDate))
                    }.show(activity.supportFragmentManager, "DatePicker")
                }
            }, gregCalendar).apply {
                val min = this@showDatePicker.minDate
                if (min != null) setMinDate(min)
                val max = this@showDatePicker.maxDate
                if (max != null) setMaxDate(max)
                this@showDatePicker.accentColor?.also {
                    setAccentColor(it)
                }
                setTitle(this@showDatePicker.title ?: activity.getString(R.string.chooseDate))
            }.show(activity.supportFragmentManager, "DatePicker")
        }
        // Time only; no date bounds apply, and minDate and maxDate are not consulted in this
        // branch.
        DatePickerMode.time -> {
            TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(dialog: TimePickerDialog?, hour: Int, minute: Int, second: Int) {
                    // The date fields are fixed values; only hour, minute and second come from the
                    // dialog.
                    val choosenDate = GregorianCalendar(1, 1, 1, hour, minute, second)
                    activity.coroutineScope.launch { formatAndSendTime(choosenDate.time) }
                }
            }, gregCalendar.get(GregorianCalendar.HOUR_OF_DAY),
               gregCalendar.get(GregorianCalendar.MINUTE), true
            ).apply {
                this@showDatePicker.accentColor?.also {
                    setAccentColor(it)
                }
                setTitle(this@showDatePicker.title ?: activity.getString(R.string.chooseDate))
            }.show(activity.supportFragmentManager, "DatePicker")
        }
        // Two date dialogs in sequence: a start day, then an end day.
        DatePickerMode.dateRange -> {
            DatePickerDialog.newInstance(object : com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
                override fun onDateSet(dialog: com.wdullaer.materialdatetimepicker.date.DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    // Captured by the nested listener below, so the start day survives until the
                    // end day is chosen.
                    val startChoosenDate = GregorianCalendar(year, monthOfYear, dayOfMonth)
                    DatePickerDialog.newInstance(object : com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(dialog: com.wdullaer.materialdatetimepicker.date.DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                            val choosenDate = GregorianCalendar(year, monthOfYear, dayOfMonth)
                            // The start is passed as a Date and the end as the calendar itself;
                            // formatAndSendUntilDate receives both forms.
                            activity.coroutineScope.launch { formatAndSendUntilDate(startChoosenDate.time, choosenDate) }
                        }
                    }, gregCalendar).apply {
                        // The end dialog cannot go before the chosen start day; the upper bound is
                        // still the configured maxDate.
                        setMinDate(startChoosenDate)
                        val max = this@showDatePicker.maxDate
                        if (max != null) setMaxDate(max)
                        this@showDatePicker.accentColor?.also {
                            setAccentColor(it)
                        }
                        try {
                            // The title shows the start day in displayFormatString followed by the
                            // until label, so the user sees which start the end belongs to.
                            val dateString = SimpleDateFormat(displayFormatString, Locale.getDefault()).format(startChoosenDate.time)
                            setTitle("$dateString - ${this@showDatePicker.untilTitle ?: activity.getString(R.string.untilDate)}")
                        } catch (exception: Exception) {
                            Logger.e(exception, "Error formatting date")
                        }
                    }.show(activity.supportFragmentManager, "DatePicker")
                }

            }, gregCalendar).apply {
                val min = this@showDatePicker.minDate
                if (min != null) setMinDate(min)
                val max = this@showDatePicker.maxDate
                if (max != null) setMaxDate(max)
                this@showDatePicker.accentColor?.also {
                    setAccentColor(it)
                }

                // The first dialog of a range falls back to the startDate resource rather than
                // chooseDate.
                setTitle(this@showDatePicker.title ?: activity.getString(R.string.startDate))
            }.show(activity.supportFragmentManager, "DatePicker")
        }
        // Four dialogs in sequence: start date, start time, end date, end time; the start is fixed
        // as a full timestamp before the end date dialog opens.
        DatePickerMode.dateAndTimeRange -> {
            DatePickerDialog.newInstance(object : com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
                override fun onDateSet(dialog: com.wdullaer.materialdatetimepicker.date.DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(dialog: TimePickerDialog?, hour: Int, minute: Int, second: Int) {
                            // Kept as a calendar so its fields can be compared with the end day
                            // below, and turned into a Date for sending and for the titles.
                            val chosenStartTime = GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute, second)
                            val startChoosenDateTime = chosenStartTime.time
                            DatePickerDialog.newInstance(object : com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
                                // These parameters shadow the outer year, monthOfYear and
                                // dayOfMonth, so from here on those names refer to the end day.
                                override fun onDateSet(dialog: com.wdullaer.materialdatetimepicker.date.DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                                    TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                                        override fun onTimeSet(dialog: TimePickerDialog?, hour: Int, minute: Int, second: Int) {
                                            val chosenEndTime = GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute, second)
                                            activity.coroutineScope.launch { formatAndSendUntilTime(startChoosenDateTime, chosenEndTime) }
                                        }
                                    }, gregCalendar.get(GregorianCalendar.HOUR_OF_DAY), gregCalendar.get(GregorianCalendar.MINUTE), true).apply {
                                        // The end time is bounded below by the start time,
                                        // including seconds, only when the end day equals the
                                        // start day; on a later day any time is allowed.
                                        if (year == chosenStartTime.get(GregorianCalendar.YEAR) && monthOfYear == chosenStartTime.get(GregorianCalendar.MONTH) && dayOfMonth == chosenStartTime.get(GregorianCalendar.DAY_OF_MONTH)) {
                                            setMinTime(chosenStartTime.get(GregorianCalendar.HOUR_OF_DAY), chosenStartTime.get(GregorianCalendar.MINUTE), chosenStartTime.get(GregorianCalendar.SECOND))
                                        }
                                        // The configured maxDate still caps the end time when the
                                        // end day is the maxDate day.
                                        val max = this@showDatePicker.maxDate
                                        if (max != null && year == max.get(GregorianCalendar.YEAR) && monthOfYear == max.get(GregorianCalendar.MONTH) && dayOfMonth == max.get(GregorianCalendar.DAY_OF_MONTH)) {
                                            setMaxTime(max.get(GregorianCalendar.HOUR_OF_DAY), max.get(GregorianCalendar.MINUTE), 0)
                                        }
                                        try {
                                            val dateString = SimpleDateFormat(displayFormatString, Locale.getDefault()).format(startChoosenDateTime)
                                            setTitle("$dateString - ${this@showDatePicker.untilTitle ?: activity.getString(R.string.untilTime)}")
                                        } catch (exception: Exception) {
                                            // Clears the title when formatting fails, so no
                                            // partial text is left.
                                            setTitle(null)
                                            Logger.e(exception, "Error formatting date")
                                        }
                                        this@showDatePicker.accentColor?.also {
                                            setAccentColor(it)
                                        }
                                    }.show(activity.supportFragmentManager, "DatePicker")
                                }
                            }, gregCalendar).apply {
                                // The end day cannot come before the start day; the start time of
                                // day does not narrow the date dialog, only the following time
                                // dialog.
                                setMinDate(chosenStartTime)
                                val max = this@showDatePicker.maxDate
                                if (max != null) setMaxDate(max)
                                this@showDatePicker.accentColor?.also {
                                    setAccentColor(it)
                                }
                                try {
                                    val dateString = SimpleDateFormat(displayFormatString, Locale.getDefault()).format(startChoosenDateTime)
                                    setTitle("$dateString - ${this@showDatePicker.untilTitle ?: activity.getString(R.string.untilDate)}")
                                } catch (exception: Exception) {
                                    setTitle(null)
                                    Logger.e(exception, "Error formatting date")
                                }
                            }.show(activity.supportFragmentManager, "DatePicker")
                        }
                    }, gregCalendar.get(GregorianCalendar.HOUR_OF_DAY),
                       gregCalendar.get(GregorianCalendar.MINUTE), true
                    ).apply {
                        // The start time dialog applies the same per-day minDate and maxDate
                        // limits as the dateAndTime branch.
                        val min = this@showDatePicker.minDate
                        if (min != null && year == min.get(GregorianCalendar.YEAR) && monthOfYear == min.get(GregorianCalendar.MONTH) && dayOfMonth == min.get(GregorianCalendar.DAY_OF_MONTH)) {
                            setMinTime(min.get(GregorianCalendar.HOUR_OF_DAY), min.get(GregorianCalendar.MINUTE), 0)
                        }
                        val max = this@showDatePicker.maxDate
                        if (max != null && year == max.get(GregorianCalendar.YEAR) && monthOfYear == max.get(GregorianCalendar.MONTH) && dayOfMonth == max.get(GregorianCalendar.DAY_OF_MONTH)) {
                            setMaxTime(max.get(GregorianCalendar.HOUR_OF_DAY), max.get(GregorianCalendar.MINUTE), 0)
                        }
                        this@showDatePicker.accentColor?.also { accent ->
                            setAccentColor(accent)
                        }
                        // The start time dialog falls back to the startTime resource string.
                        setTitle(this@showDatePicker.title ?: activity.getString(R.string.startTime))
                    }.show(activity.supportFragmentManager, "DatePicker")
                }
            }, gregCalendar).apply {
                val min = this@showDatePicker.minDate
                if (min != null) setMinDate(min)
                val max = this@showDatePicker.maxDate
                if (max != null) setMaxDate(max)
                this@showDatePicker.accentColor?.also {
                    setAccentColor(it)
                }
                setTitle(this@showDatePicker.title ?: activity.getString(R.string.startDate))
            }.show(activity.supportFragmentManager, "DatePicker")

        }
        // Two time dialogs in sequence: a start time, then an end time, both on the same fixed
        // date fields.
        DatePickerMode.timeRange -> {
            TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(dialog: TimePickerDialog?, hour: Int, minute: Int, second: Int) {
                    // Only the time fields are meaningful; the fixed date fields make start and
                    // end directly comparable.
                    val startChoosenDate = GregorianCalendar(1, 1, 1, hour, minute, second)
                    TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(dialog: TimePickerDialog?, hour: Int, minute: Int, second: Int) {
                            val choosenDate = GregorianCalendar(1, 1, 1, hour, minute, second)
                            // Unlike the other branches, the result goes to TimeSelectedHandler,
                            // which receives the start as a Date and the end as a calendar.
                            activity.coroutineScope.launch { TimeSelectedHandler(this@showDatePicker, startChoosenDate.time, choosenDate).handle() }
                        }
                    }, gregCalendar.get(GregorianCalendar.HOUR_OF_DAY),
                       gregCalendar.get(GregorianCalendar.MINUTE), true
                    ).apply {
                        this@showDatePicker.accentColor?.also {
                            setAccentColor(it)
                        }
                        // The end time cannot be earlier than the start time, so a range cannot
                        // wrap past midnight; for example, a start of 22:00 only allows an end of
                        // 22:00 or later.
                        setMinTime(startChoosenDate.get(GregorianCalendar.HOUR_OF_DAY), startChoosenDate.get(GregorianCalendar.MINUTE), startChoosenDate.get(GregorianCalendar.SECOND))
                        try {
                            // Formats only the start time with displayFormatString; if that
                            // pattern includes date fields, they show the fixed date values.
                            val dateString = SimpleDateFormat(displayFormatString, Locale.getDefault()).format(startChoosenDate.time)
                            setTitle("$dateString - ${this@showDatePicker.untilTitle ?: activity.getString(R.string.untilTime)}")
                        } catch (exception: Exception) {
                            setTitle(null)
                            Logger.e(exception, "Error formatting date")
                        }
                    }.show(activity.supportFragmentManager, "DatePicker")
                }
            }, gregCalendar.get(GregorianCalendar.HOUR_OF_DAY),
               gregCalendar.get(GregorianCalendar.MINUTE), true
            ).apply {
                this@showDatePicker.accentColor?.also {
                    setAccentColor(it)
                }
                setTitle(this@showDatePicker.title ?: activity.getString(R.string.startTime))
            }.show(activity.supportFragmentManager, "DatePicker")

        }
        else -> {
        }
    }

    // This runs right after the first dialog is shown, not after a selection, because show does
    // not wait for the user. It runs only when the application is a Mos with a non-null
    // eventsScope.
    when (val eventsScope = activity.application) {
        is Mos -> eventsScope.eventsScope?.launch { runLayerActions(activity) }
    }
}
