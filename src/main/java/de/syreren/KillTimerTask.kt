/*
 * When the timer fires, finishes the current activity and the activities below it that share its
 * affinity; it does nothing if there is no activity.
 */
package de.syreren

import java.util.TimerTask

class KillTimerTask(val app: Mos) : TimerTask() {
    override fun run() {
        val activity = app.currentActivity
        if (null != activity) {
            activity.finishAffinity()
        }
    }
}
