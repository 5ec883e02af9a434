/*
 * Runs a saved list of actions when a scheduled broadcast arrives, then either schedules it again
 * or forgets it. The companion stores each timeout's repeat flag, action JSON and delay in private
 * shared preferences under keys prefixed by its name. It also builds the PendingIntent that
 * carries those values as extras, and it deletes them. The receiver reads the extras, runs the
 * actions in the application's events scope, and then sets a new alarm or clears the saved
 * entries. saveIntentInformation must run before getIntentForName, because missing entries read
 * back as false, empty and zero.
 */
package de.syreren.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import androidx.lifecycle.LifecycleOwner
import de.syreren.Action
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosView
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import java.util.Calendar
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class SetTimeOutReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        if (intent == null || context == null) {
            return
        }

        // Without extras there is nothing to run or reschedule.
        val extras = intent.extras ?: return

        // get Data from this intent

        val actionsJSONString = extras.getString(ACTIONS)
        val repeat = extras.getBoolean(REPEAT)
        // A missing name falls back to "unknown", which then becomes the key prefix used for
        // rescheduling or clearing.
        val name =  extras.getString(NAME) ?: "unknown"
        val time = extras.getDouble(TIME)

        // An empty or missing action string skips everything below, so the saved entries are
        // neither refreshed nor cleared.
        if (actionsJSONString?.isNotEmpty() == true) {
            val actionJSONList = JSON(actionsJSONString).toListJSON()
            val actionList = actionJSONList.map { Action(it) }

            if (actionList.isNotEmpty()) {
                // If the application is not a Mos, the actions are skipped, but repeat handling
                // still runs.
                val application = context.applicationContext as? Mos
                // The actions run in a launched coroutine, so onReceive returns before they
                // finish.
                application?.eventsScope?.launch {
                    AFEventHandling.handleActions(actionList, EventContext(
                        null, null, null, null, null,
                        context,
                        context as? LifecycleOwner,
                        MosView(),
                        null, null
                    ))
                }
            }

            if (repeat) {
                val alarmManager =
                    context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return

                // set the alarm
                val calendar: Calendar = Calendar.getInstance()
                // The time is in seconds, so 1.5 schedules the alarm 1500 ms from now.
                calendar.add(Calendar.MILLISECOND, (time * 1000).roundToInt())

                // The intent is rebuilt from the saved preferences rather than from the received
                // extras.
                val alarmIntent = getIntentForName(context, name)

                // set fires only once, so repetition depends on re-arming here on every delivery.
                alarmManager.set(
                    AlarmManager.RTC_WAKEUP, calendar.timeInMillis, alarmIntent
                )
            }
            else {
                // A one-shot timeout has fired, so its saved entries are removed.
                clearIntentInformation(context, name)
            }
        }
    }

    companion object {
        const val ACTION = "onTimeOut"

        private const val SHARED_PREFERENCES = "timeOutIntents"
        const val ACTIONS = "actions"
        const val REPEAT = "repeat"
        const val NAME = "name"
        const val TIME = "time"
        /**
         * For the name "t", the keys are "t_repeat", "t_actions" and "t_time". The time is
         * narrowed to a Float.
         */
        fun saveIntentInformation(context: Context, name: String, repeat: Boolean, actions: String, time: Double) {
            val prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
            prefs.edit {
                putBoolean("${name}_${REPEAT}", repeat)
                putString("${name}_${ACTIONS}", actions)
                putFloat("${name}_${TIME}", time.toFloat())
            }
        }

        fun clearIntentInformation(context: Context, name: String) {
            val prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
            prefs.edit {
                remove("${name}_${REPEAT}")
                remove("${name}_${ACTIONS}")
                remove("${name}_${TIME}")
            }
        }

        /**
         * The request code is name.hashCode(), so the same name always maps to the same
         * PendingIntent slot.
         */
        fun getIntentForName(context: Context, name: String): PendingIntent {
            val prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
            val repeat = prefs.getBoolean("${name}_${REPEAT}", false)
            val actions = prefs.getString("${name}_${ACTIONS}", "")
            val time = prefs.getFloat("${name}_${TIME}", 0.0F)

            val intent = Intent(context, SetTimeOutReceiver::class.java)
            intent.action = ACTION

            intent.putExtra(REPEAT, repeat)
            intent.putExtra(NAME, name)
            intent.putExtra(ACTIONS, actions)
            // The time is widened back to a Double because onReceive reads it with getDouble.
            intent.putExtra(TIME, time.toDouble())

            return PendingIntent.getBroadcast(
                context,
                name.hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
    }

}
