/*
 * Schedules a list of actions to run after a delay given in seconds. By default this uses the
 * application's Handler; when background is set, it uses an AlarmManager broadcast to
 * SetTimeOutReceiver. In-process timers are keyed by name, and the companion's runnables map holds
 * the current TimeoutRunnable for each name. Scheduling a name again cancels the earlier runnable
 * and removes the handler posts made with that name as token. A TimeoutRunnable posts itself again
 * when repeat is set; otherwise it drops its own map entry.
 */
package de.syreren.events.actions

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.SystemClock
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SetTimeOutReceiver
import de.syreren.utils.context.EventContext
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class SetTimeoutAction : BaseAction() {

    override suspend fun simplePerform(context: EventContext) {
        val param = context.parameter
        val json = JSON(param)
        // The defaults are the name TimeoutThread, no repeat, foreground only, 10 seconds and an
        // in-process timer.
        val name = json.getString("name") ?: "TimeoutThread"
        val repeat = json.getBoolean("repeat") ?: false
        val onlyForeground = json.getBoolean("onlyForeground") ?: true
        val time = json.getDouble("time") ?: 10.0
        val ac = json.getActions("actions") ?: emptyList()
        val background = json.getBoolean("background") ?: false
        // With no actions nothing is scheduled, and an earlier timer of the same name stays in
        // place.
        if (ac.isEmpty()) {
            return
        }
        if (!background) {
            val app = context.ctx.applicationContext as Mos
            val handler = app.handler
            // The name is the message token, so this clears the earlier timer's pending posts, and
            // the cancel flag makes that runnable return at once if run is still called.
            handler?.removeCallbacksAndMessages(name)
            runnables[name]?.cancel()
            val tr =
                TimeoutRunnable(onlyForeground, context, ac, repeat, name, time, handler) {
                    runnables[name]?.cancel()
                    runnables = runnables - name
                }
            runnables = runnables + Pair(name, tr)
            // The delay is based on uptime, so a time of 1.5 becomes 1500 ms, and the clock does
            // not advance while the device is in deep sleep.
            handler?.postAtTime(tr, name, SystemClock.uptimeMillis() + (time * 1000).toLong())
        } else {
            val stringActions = json.getString("actions") ?: ""
            SetTimeOutReceiver.saveIntentInformation(context.ctx, name, repeat, stringActions, time)
            val alarmMgr = context.ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            val calendar = Calendar.getInstance()
            // The wall-clock offset is rounded to whole milliseconds, so a time of 2.5 fires 2500
            // ms from now.
            calendar.add(Calendar.MILLISECOND, (time * 1000).roundToInt())
            val alarmIntent = Intent(context.ctx, SetTimeOutReceiver::class.java)
            alarmIntent.action = "onTimeOut"
            alarmIntent.putExtra("repeat", repeat)
            alarmIntent.putExtra("name", name)
            alarmIntent.putExtra("time", time)
            alarmIntent.putExtra("actions", json.getString("actions"))
            // The request code is name.hashCode(), so alarms are told apart by their name.
            val pendingIntent = PendingIntent.getBroadcast(context.ctx, name.hashCode(), alarmIntent,  PendingIntent.FLAG_IMMUTABLE)
            // RTC_WAKEUP sets the alarm by wall-clock time and lets it wake the device.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        }
    }

    class TimeoutRunnable(private val onlyForeground: Boolean, private val context: EventContext,
                          private val actions: List<de.syreren.Action>, private val repeat:Boolean,
                          private val name:String, private val time:Double, private val handler: Handler?,
                          private val remove: () -> Unit): Runnable{
        /**
         * The flag is an AtomicBoolean, so a cancel issued from another thread is seen by run.
         */
        private val cancelled: AtomicBoolean = AtomicBoolean(false)

        fun cancel(){
            cancelled.set(true)
        }

        private fun isCancelled():Boolean{
            return cancelled.get()
        }

        override fun run() {
            if(isCancelled()){
                return
            }
            if(onlyForeground) {
                val app = context.ctx.applicationContext as Mos
                // In the background the actions are skipped; a repeating timer posts itself again.
                if(!app.isForeground){
                    if (repeat) {
                        handler?.postAtTime(this, name, SystemClock.uptimeMillis() + (time * 1000).toLong())
                    }
                    return
                }
            }
            val app = context.ctx.applicationContext as Mos
            // The actions run in the application's eventsScope with a new EventContext: its first
            // five arguments are null, and it carries over ctx, the lifecycle owner and the view
            // references.
            app.eventsScope.launch {
                AFEventHandling.handleActions(actions, EventContext(null, null, null, null, null,
                    context.ctx, context.lifecycleOwner, context.mosView, context.layerView,
                    context.mosViewInstance))
            }
            if (repeat) {
                handler?.postAtTime(this, name, SystemClock.uptimeMillis() + (time * 1000).toLong())
            }else{
                // A one-shot timer calls the remove callback, which cancels the map entry for its
                // name and drops it.
                remove()
            }
        }

    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(
                ActionType.setTimeout,
                SetTimeoutAction()
            )
        }
        /**
         * This immutable map is replaced with a new map on every change rather than mutated.
         */
        var runnables = mapOf<String, TimeoutRunnable>()

    }
}
