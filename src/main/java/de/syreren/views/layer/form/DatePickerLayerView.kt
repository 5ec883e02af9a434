/*
 * A form field view that picks a date, a time or a range. It has no visible content of its own:
 * innerView is a blank View, and the overlay's click callback launches showDatePicker. init reads
 * the DatePickerLayer settings; initJob runs it once after the base setup, and update runs it
 * again when a different layer arrives. Picked values go into the form data twice, as raw strings
 * in formatString and as display strings in displayFormatString, with the until keys holding the
 * end of a range. fireEvent then sends the onDatePicked event, and dataUpdated rebuilds the
 * display strings from the stored raw value.
 */
package de.syreren.views.layer.form

import android.view.View
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.DatePickerMode
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.layers.Action
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.form.DatePickerLayer
import de.syreren.utils.FormatHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class DatePickerLayerView(
    context: LayerContext,
    layer: DatePickerLayer
) : FormLayerView(context, layer) {

    companion object {
        const val DATE_PICKER_TAG = "DatePicker"
    }
    override fun disableActions(): Boolean {
        return true
    }

    override val overlayViewNeeded: Boolean
        get() = true

    /**
     * Runs on the activity's coroutine scope and is null when the activity or its scope is gone.
     * The base init and its job finish before this view reads its own layer, and then afterInit
     * and checkData run on the settings init has just applied.
     */
    override val initJob: Deferred<Unit>? = activity.get()?.coroutineScope?.async {
        super.init(layer)
        baseInitJob?.await()
        init(layer)
        afterInit(layer)
        checkData(context)
    }

    var mode: DatePickerMode? = null
    var displayFormatString: String? = null
    var formatString: String? = null
    var title: String? = null
    var untilTitle: String? = null
    var formDisplayKey: String? = null
    private var untilFormDataKey: String? = null
    private var untilFormDisplayKey: String? = null

    var minDate: Calendar? = null
    var maxDate: Calendar? = null
    var accentColor: Int? = null
    private var onDatePicked: String? = null

    /**
     * Epoch milliseconds that the click callback compares against. It starts at 0, so the first
     * click always passes the one-second check.
     */
    var lastAdded: Long = 0
    /**
     * The last date pair handed to fireEvent. A call with the same pair again sends no event.
     */
    private var lastDate: Date? = null
    private var lastUntilDate: Date? = null

    override val innerView: View
        get() = View(activity.get())

    /**
     * The reformatting is launched on the activity scope, so the display value may be written
     * after this method returns. It happens only when a display key is configured.
     */
    override suspend fun setFormData(data: JSON) {
        super.setFormData(data)
        if (formDisplayKey != null) {
            activity.get()?.coroutineScope?.launch {
                val value = getValue() ?: return@launch
                try {
                    // A null pattern or a value that does not match formatString makes parse
                    // throw, which lands in the catch below. Nothing is then written to the
                    // display key.
                    val date = SimpleDateFormat(formatString, Locale.getDefault()).parse(value) ?: return@launch
                    putDisplayData(SimpleDateFormat(displayFormatString, Locale.getDefault()).format(date))
                } catch (ex: Exception) {
                    Logger.e(ex, "Error formatting date")
                }
            }
        }
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // A layer equal to the current one changes nothing, so neither the base update nor init
        // runs again.
        if (this.layer == layer) {
            return
        }
        super.update(context, layer)
        if (layer is DatePickerLayer) {
            init(layer)
        }
    }

    private fun init(layer: DatePickerLayer) {
        val activity = this.activity.get()

        // A layer without a mode behaves as a plain date picker.
        mode = layer.dateMode ?: DatePickerMode.date
        displayFormatString = layer.displayFormat
        formatString = layer.format
        title = layer.title
        untilTitle = layer.untilTitle
        formDisplayKey = layer.formDisplayKey
        untilFormDataKey = layer.untilFormDataKey
        untilFormDisplayKey = layer.untilFormDisplayKey

        // A parsed date whose epoch time is not positive counts as no bound. In that case
        // onlyFuture pins the minimum to the current moment, because a new GregorianCalendar holds
        // now; maxDate follows the same rule with onlyPast.
        val minDate = FormatHelper.stringToDate(layer.minDate)
        if (minDate.time > 0) {
            this.minDate = GregorianCalendar()
            this.minDate!!.time = minDate
        } else if (layer.onlyFuture == true) {
            this.minDate = GregorianCalendar()
        } else {
            this.minDate = null
        }
        val maxDate = FormatHelper.stringToDate(layer.maxDate)
        if (maxDate.time > 0) {
            this.maxDate = GregorianCalendar()
            this.maxDate!!.time = maxDate
        } else  if (layer.onlyPast == true) {
            this.maxDate = GregorianCalendar()
        } else {
            this.maxDate = null
        }

        // parseColor falls back to 0, and 0 stands for no accent, so accentColor stays null.
        val color: Int = SystemHelper.parseColor(activity, layer.accentColor, 0)
        accentColor = if (color != 0) color else null
        onDatePicked = layer.onDatePicked

        // Without an explicit format, date and dateRange store "dd.MM.yyyy", time and timeRange
        // store "HH:mm", and any other mode combines both. The display format then copies
        // whichever storage pattern was chosen.
        if (formatString == null) {
            formatString = when (mode) {
                DatePickerMode.date, DatePickerMode.dateRange -> "dd.MM.yyyy"
                DatePickerMode.time, DatePickerMode.timeRange -> "HH:mm"
                else -> "dd.MM.yyyy HH:mm"
            }
        }
        if (displayFormatString == null) {
            displayFormatString = formatString
        }

        // A single default Action makes the overlay report that actions exist, so its click
        // callback can fire.
        actions = listOf(Action())
        overlayViewModel.hasActions.set(true)

        overlayViewModel.clickCallback.set {
            val activity = this.activity.get()
            if (activity == null) {
                return@set
            }
            // ignore clicks that come within a second of the last opened picker
            val now = Date().time
            // If the picker was recorded as opened 400 ms ago, the difference of 400 is not above
            // 1000 and the click is dropped. At 1500 ms the picker opens.
            if (now - lastAdded > 1000) {
                activity.coroutineScope.launch {
                    showDatePicker(now, activity)
                }
            }
        }
    }

    /**
     * Writes the display string under formDisplayKey. Listeners and the named form are told only
     * when the stored string changes.
     */
    internal suspend fun putDisplayData(value: String?) {
        if (formDisplayKey == null) {
            return
        }
        // A dotted key becomes a path into the form JSON. Trailing empty segments are dropped, so
        // "a.b." gives ["a", "b"].
        val keys = formDisplayKey!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val data = getFormData()
        val oldValue = data.getString(*keys)
        // A null value is stored as an empty string.
        data.put(value ?: "", *keys)
        if (value != oldValue) {
            dataChangedListener?.dataChanged()
            form?.let { form ->
                formDisplayKey?.let { key ->
                    (activity.get()?.applicationContext as Mos).namedFormUpdated(
                        form, key
                    )
                }
            }
        }
    }

    /**
     * Writes the end of a range, once as a display string and once as a raw string, each only when
     * its key is set. A formatting error on one key is logged and does not stop the other.
     */
    internal suspend fun putUntilData(value: Date) {
        val displayKeys: Array<String>? = untilFormDisplayKey?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        val untilKeys: Array<String>? = untilFormDataKey?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        val data = getFormData()
        var dataChanged = false
        if (displayKeys != null) {
            try {
                val formattedDate: String? = SimpleDateFormat(displayFormatString, Locale.getDefault()).format(value)
                val oldDate = data.getString(*displayKeys)
                data.put(formattedDate ?: "", *displayKeys)
                dataChanged = oldDate != formattedDate
            } catch (ex: Exception) {
                Logger.e(ex, "Error formatting date")
            }
        }
        if (untilKeys != null) {
            try {
                val formattedDate: String? = SimpleDateFormat(formatString, Locale.getDefault()).format(value)
                val oldDate = data.getString(*untilKeys)
                data.put(formattedDate ?: "", *untilKeys)
                // Uses a non-short-circuit or so a change on either key keeps the flag set.
                dataChanged = dataChanged or (oldDate != formattedDate)
            } catch (ex: Exception) {
                Logger.e(ex, "Error formatting date")
            }
        }
        if (!dataChanged) {
            return
        }
        // Once anything changed, every configured key of this field is reported to the named form:
        // the start's data and display keys as well as the until keys.
        dataChangedListener?.dataChanged()
        form?.let { form ->
            formDataKey?.let { key ->
                (activity.get()?.applicationContext as Mos).namedFormUpdated(form, key)
            }
            formDisplayKey?.let { key ->
                (activity.get()?.applicationContext as Mos).namedFormUpdated(
                    form, key
                )
            }
            untilFormDataKey?.let { key ->
                (activity.get()?.applicationContext as Mos).namedFormUpdated(form, key)
            }
            untilFormDisplayKey?.let { key ->
                (activity.get()?.applicationContext as Mos).namedFormUpdated(form, key)
            }
        }
    }

    internal fun fireEvent(date: Date?, untilDate: Date? = null) {
        // Skips the event when the same pair as the last call arrives again. The pair is recorded
        // before checking for onDatePicked, so it is updated even when no event is configured.
        if (lastDate == date && lastUntilDate == untilDate) {
            return
        }
        lastDate = date
        lastUntilDate = untilDate
        val onDatePicked = this.onDatePicked ?: return
        (activity.get()?.application as? Mos)?.eventsScope?.launch {
            val activity = this@DatePickerLayerView.activity.get() ?: return@launch

            val map = LinkedHashMap<String, String>()
            try {
                // A null date or pattern makes format throw. Both raw keys of this block are then
                // left out, but the event still fires with whatever the map holds.
                SimpleDateFormat(formatString, Locale.getDefault()).format(date).let {
                    map["pickerDate"] = it
                }
                untilDate?.let {
                    SimpleDateFormat(formatString, Locale.getDefault()).format(untilDate).let {
                        map["untilPickerDate"] = it
                    }
                }
            } catch (ex: Exception) {
                Logger.e(ex, "Error adding date")
            }
            try {
                // The display keys are pickerDateDisplay and untilDateDisplay, and they fail
                // together in the same way as the raw pair.
                SimpleDateFormat(displayFormatString, Locale.getDefault()).format(date).let {
                    map["pickerDateDisplay"] = it
                }
                untilDate?.let {
                    SimpleDateFormat(displayFormatString, Locale.getDefault()).format(untilDate).let {
                        map["untilDateDisplay"] = it
                    }
                }
            } catch (ex: Exception) {
                Logger.e(ex, "Error adding date")
            }

            // The map becomes the event's JSON payload. The result's affected tables are then
            // passed to the database listeners.
            val result = AFEventManager.fireEvent(
                onDatePicked,
                activity,
                this@DatePickerLayerView.lifecycleOwner.get(),
                this@DatePickerLayerView.mosView,
                null,
                activity.getMosViewInstance(),
                JSON(map),
                this@DatePickerLayerView
            )

            AFEventHandling.informDatabaseListeners(
                activity.application as? Mos,
                result.affectedTables
            )
        }
    }

    /**
     * Rebuilds the display strings from the raw values stored under the data keys after the form
     * data changes.
     */
    override suspend fun dataUpdated() {
        super.dataUpdated()

        val value = getValue()
        if (value == null) {
            return
        }

        // on a parse error the result of the logging call (Unit) takes the place of the date
        val date = try {
            SimpleDateFormat(formatString, Locale.getDefault()).parse(value)
        } catch (ex: Exception) {
            Logger.e(ex, "Error formatting date")
        }
        if (date == null) {
            return
        }

        // Goes through putDisplayData, so listeners hear about a changed display string.
        if (formDisplayKey != null) {
            try {
                SimpleDateFormat(displayFormatString, Locale.getDefault()).format(date).let {
                    putDisplayData(it)
                }
            } catch (ex: Exception) {
                Logger.e(ex, "Error formatting date")
            }
        }

        // Reads the raw end of a range from the same form data and parses it with formatString.
        // Without an until key or a stored value the result is null and the method stops.
        val untilDate = try {
            untilFormDataKey?.let { key ->
                val untilKeys: Array<String> = key.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val untilData = getFormData()
                val untilValue = untilData.getString(*untilKeys)
                if (untilValue != null) {
                    try {
                        SimpleDateFormat(formatString, Locale.getDefault()).parse(untilValue)
                    } catch (ex: Exception) {
                        Logger.e(ex, "Error formatting date")
                    }
                } else {
                    null
                }
            }
        } catch (ex: ParseException) {
            null
        }
        if (untilDate == null) {
            return
        }

        try {
            val displayKeys: Array<String>? = untilFormDisplayKey?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            val formattedDate = SimpleDateFormat(displayFormatString, Locale.getDefault()).format(untilDate)
            // Unlike putUntilData, this writes the until display string directly. It does not
            // compare it with the old value or notify listeners.
            if (displayKeys != null && formattedDate != null) {
                val data = getFormData()
                data.put(formattedDate, *displayKeys)
            }
        } catch (exception: Exception) {
            Logger.e(exception, "Error formatting date")
        }
    }
}
