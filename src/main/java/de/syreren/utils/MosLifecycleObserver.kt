/*
 * Bridges app-wide foreground and background changes to the current MosActivity. It fires an
 * "appResumed" or "appPaused" event in the app's internal coroutine scope, passes the affected
 * tables to the database listeners, and tells the Mos application the new state.
 */
package de.syreren.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class MosLifecycleObserver : LifecycleObserver {
    /**
     * Held weakly so the observer does not keep a finished activity alive; when it is null or
     * cleared, the lifecycle events do nothing.
     */
    var currentActivity: WeakReference<MosActivity>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        currentActivity?.get()?.let { activity ->

            (activity.application as? Mos)?.internalEventsScope?.launch {
                val mosView = activity.mosView
                val mosViewInstance = activity.getMosViewInstance()
                // The event result names the tables it changed, and these are handed on so that
                // database listeners can refresh.
                val result = AFEventManager.fireEvent("appResumed", activity, activity, mosView, null, mosViewInstance)
                AFEventHandling.informDatabaseListeners(activity.applicationContext as? Mos, result.affectedTables)
            }

            (activity.application as? Mos)?.appInForeground()
        }
    }

    /**
     * Mirrors onMoveToForeground, but with the pause event and appInBackground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        currentActivity?.get()?.let { activity ->

            (activity.application as? Mos)?.internalEventsScope?.launch {
            val mosView = activity.mosView
                val mosViewInstance = activity.getMosViewInstance()
                val result = AFEventManager.fireEvent("appPaused", activity, activity, mosView, null, mosViewInstance)
                AFEventHandling.informDatabaseListeners(activity.application as? Mos, result.affectedTables)
            }

            (activity.application as? Mos)?.appInBackground()
        }
    }
}
