/*
 * When the timer runs this task, it launches a coroutine in the activity's scope to fire the given
 * inactivity event, and run returns without waiting.
 */
package de.syreren

import java.util.TimerTask

import kotlinx.coroutines.launch

class InactivityTimerTask(private val activity: MosActivity, private val inactivityEvent: String) : TimerTask() {
    override fun run() {
        activity.coroutineScope.launch { activity.fireInactivityEvent(inactivityEvent) }
    }
}
