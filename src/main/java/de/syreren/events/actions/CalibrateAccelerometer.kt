/*
 * Runs a calibrate-accelerometer action: perform suspends until the activity delivers an
 * acceleration reading to a one-shot listener, then calibrates all three axes, removes the
 * listener and resumes with the result of success or error. A "delay" parameter decides whether
 * calibration starts at once on the activity's coroutine scope or after a wait on a shared
 * scheduled executor. A "called" flag, read and set only on the main dispatcher, lets just the
 * first launched calibration run and resume the continuation. The companion registers one instance
 * for its action type.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException

import de.syreren.BaseActivity
import de.syreren.BaseActivity.AccelerationListener
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.Executors
import de.syreren.utils.context.EventContext

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalibrateAccelerometer : BaseAction() {
    /**
     * Returns false when the context is not a BaseActivity or when calibrating or deregistering
     * throws; the listener is removed only after calibrateAcceleration returns normally, so a
     * throwing calibration leaves it registered.
     */
    suspend fun calibrate(context: EventContext, listener: AccelerationListener): Boolean {
        var result = true

        val ctx = context.ctx
        if (ctx !is BaseActivity) {
            return false
        }

        try {
            ctx.calibrateAcceleration(true, true, true)
            ctx.deregisterAccelerationListener(listener)
        } catch (e: Exception) {
            result = false
        }

        return result
    }

    /**
     * When the context is not a BaseActivity nothing is calibrated and true is returned; otherwise
     * the call stays suspended until a listener coroutine resumes it with the Boolean from success
     * or error.
     */
    @Throws(ActivityNotFoundException::class)
    override suspend fun perform(context: EventContext): Boolean {
        var result = true

        val ctx = context.ctx
        if (ctx is BaseActivity) {
            val json = JSON(context.parameter)
            // A null, zero or negative delay takes the immediate branch in the listener.
            val delay = json.getLong("delay")

            result = suspendCoroutine<Boolean> { cont ->
                val listener = object : AccelerationListener {
                    // Checked through setCalled so that only one coroutine calibrates; resuming
                    // the same continuation a second time would throw IllegalStateException.
                    var called = false
                    var future: Future<*>? = null

                    // Marks the listener as handled on the main thread and reports whether it already was
                    private suspend fun setCalled(): Boolean {
                        return withContext(Dispatchers.Main) {
                            val result = called

                            called = true

                            result
                        }
                    }

                    override fun accelerationChanged(
                        xAccel: Float,
                        yAccel: Float,
                        zAccel: Float,
                        xAccelRaw: Float,
                        yAccelRaw: Float,
                        zAccelRaw: Float
                    ) {
                        // Keeps a reference to the listener itself, because inside the nested
                        // Runnable and the launched coroutine `this` refers to those objects
                        // instead.
                        val that = this

                        // For example, a delay of 500 runs the task 500 ms after this reading; it
                        // would repeat every 500 ms, but each run cancels its own schedule.
                        if (delay != null && delay > 0) {
                            // Calibrate only after the configured delay has passed
                            val r = object : Runnable {
                                var scheduled: Future<*>? = null

                                override fun run() {
                                    val scope = (ctx as? BaseActivity)?.coroutineScope
                                    if(scope != null) {
                                        scope.launch {
                                            if (setCalled()) {
                                                return@launch
                                            }

                                            val success = calibrate(context, that)
                                            (if (!success) error(
                                                context,
                                                null
                                            ) else success(context, null)).apply {
                                                cont.resume(this)
                                            }
                                        }
                                    }

                                    // cancel(false) stops later repetitions without interrupting
                                    // the current run; scheduled is assigned right after
                                    // scheduling, before the first run is due.
                                    scheduled?.cancel(false)
                                }
                            }

                            future = Executors.scheduledExecutor.scheduleWithFixedDelay(
                                r,
                                delay,
                                delay,
                                TimeUnit.MILLISECONDS
                            )
                            r.scheduled = future
                        } else {
                            // With no positive delay, the calibration coroutine is launched
                            // straight from the sensor callback.
                            val scope = (ctx as? BaseActivity)?.coroutineScope

                            if(scope != null) {
                                scope.launch {
                                    // Readings that arrive before the listener is deregistered
                                    // also reach this point and return here without calibrating
                                    // again.
                                    if (setCalled()) {
                                        return@launch
                                    }

                                    val success = calibrate(
                                        context, that
                                    )
                                    (if (!success) error(context, null) else success(
                                        context,
                                        null
                                    )).apply {
                                        cont.resume(this)
                                    }

                                }
                            }
                        }
                    }
                }

                // Registration happens inside the suspendCoroutine block, so the continuation
                // already exists when the first reading arrives.
                ctx.coroutineScope.launch {
                    ctx.accelerationSensorNeeded(listener)
                }
            }
        }

        return result
    }

    companion object {
        /**
         * Registers one shared instance, so per-call state such as the listener and its flag must
         * stay local to each perform call.
         */
        fun init() {
            AFEventHandling.registerAction(ActionType.calibrateAccelerometer, CalibrateAccelerometer())
        }
    }
}
