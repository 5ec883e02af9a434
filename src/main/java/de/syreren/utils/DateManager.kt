/*
 * Runs suspend callbacks after a delay in milliseconds, grouped by interval, either once or
 * repeatedly while they keep returning true. Every map read and write runs on one single-thread
 * dispatcher, so registerListener and the timer body never touch the maps at the same time. A
 * suspending callback can still let a registration run in between. registerListener starts a timer
 * only when neither map holds the interval, and from then on startTimer reschedules itself.
 * Listeners are held weakly, so cleared references are skipped when timers fire and dropped on the
 * next successful registration.
 */
package de.syreren.utils

import com.orhanobut.logger.Logger
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@ExperimentalCoroutinesApi
@ObsoleteCoroutinesApi
object DateManager {
    /**
     * All map access goes through this one thread: scope launches timer bodies on it, and
     * registerListener switches to it.
     */
    private val lockContext = java.util.concurrent.Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val scope = CoroutineScope(lockContext)

    /**
     * One-shot listeners per interval; the whole list is removed before its members run.
     */
    private val listenersToTimer = linkedMapOf<Long, MutableList<WeakReference<suspend () -> Boolean>>>()
    /**
     * Repeating listeners per interval; a listener stays only while its call returns true and does
     * not throw.
     */
    private val listenersToTimerInterval = linkedMapOf<Long, MutableList<WeakReference<suspend () -> Boolean>>>()

    private fun startTimer(interval: Long) {
        // The delayed task only hops onto scope, so the listener calls and map changes happen on
        // the lock thread, not on the scheduler's thread.
        Executors.scheduledExecutor.schedule({
            scope.launch {
                listenersToTimer[interval].also {
                    listenersToTimer.remove(interval)
                }?.forEach { listener ->
                    try {
                        listener.get()?.let { it() }
                    } catch (ex: Throwable) {
                        Logger.e(ex, "Error calling listener")
                    }
                }

                // This captured list is compared by identity below, to tell listeners present at
                // firing from ones a registration added while callbacks were suspended.
                val firing = listenersToTimerInterval[interval]
                firing?.mapNotNull { listener ->
                    try {
                        listener.get()?.takeIf { it() }?.let { listener }
                    } catch (ex: Throwable) {
                        Logger.e(ex, "Error calling listener")
                        null
                    }
                }.also {
                    // Listeners registered while the ones above were running are kept as well.
                    val merged = it.orEmpty() + listenersToTimerInterval[interval].orEmpty().filter { added ->
                        firing.orEmpty().none { old -> old === added }
                    }
                    if (merged.isNotEmpty()) {
                        listenersToTimerInterval[interval] = merged.toMutableList()
                        // Rescheduling happens while at least one repeating listener remains, or
                        // while one-shot listeners registered meanwhile are still pending.
                        startTimer(interval)
                    } else {
                        listenersToTimerInterval.remove(interval)
                        // A one-shot listener registered during this firing saw the interval key
                        // still present and started no timer, so one is started here. When firing
                        // is null, such a registration started its own timer.
                        if (firing != null && listenersToTimer.containsKey(interval)) {
                            startTimer(interval)
                        }
                    }
                }
            }
        }, interval, TimeUnit.MILLISECONDS)
    }

    /**
     * Adds listener unless an equal live callback is already stored for that interval in the
     * chosen map. Example: one-shot A on 1000 starts a timer; repeating B on 1000, added before it
     * fires, finds the key and shares that timer.
     */
    suspend fun registerListener(interval: Long, listener: WeakReference<suspend () -> Boolean>, repeat: Boolean) {
        withContext(lockContext) {
            val targetList = if (repeat) listenersToTimerInterval else listenersToTimer

            // Checked before the insert below, so it is true only for the first registration on an
            // interval that has no timer pending.
            val shouldAdd = !listenersToTimerInterval.containsKey(interval) && !listenersToTimer.containsKey(interval)

            val listenerTo = listener.get()
            // Cleared references drop out here, so a successful add also prunes them; each live
            // entry is flagged false when it equals the new callback.
            targetList.getOrElse(interval) { emptyList() }
                    .mapNotNull {
                        it.get()?.let { loopListener ->
                            if (loopListener == listenerTo) {
                                false to it
                            } else {
                                true to it
                            }
                        }
                    }
                    .let { list ->
                        if (list.all { it.first }) {
                            // A duplicate leaves the list untouched, stale entries included. If
                            // listener is itself already cleared, listenerTo is null, matches
                            // nothing, and it is still added.
                            targetList[interval] = (list.map { it.second } + listener).toMutableList()
                        }
                    }
            if (shouldAdd) {
                startTimer(interval)
            }
        }
    }
}
