/*
 * Reads and updates the last accepted sample's time and coordinates, which are stored on the
 * activity rather than in this listener.
 */
package de.syreren

import android.content.Intent

import de.syreren.debug.DebugActivity

import kotlin.math.abs

// Opens the debug screen when the device is shaken fast along the x axis
class ShakeDebugListener(private val activity: BaseActivity) : BaseActivity.AccelerationListener {
    override fun accelerationChanged(
        x: Float,
        y: Float,
        z: Float,
        rawX: Float,
        rawY: Float,
        rawZ: Float
    ) {
        val currentTime = System.currentTimeMillis()
        // A sample arriving 100 ms or less after the last accepted one is ignored and leaves the
        // stored values untouched.
        if (currentTime - activity.lastUpdate > 100) {
            val diffTime: Long = currentTime - activity.lastUpdate
            activity.lastUpdate = currentTime
            // This is the change in x per millisecond, scaled; for example, rawX moving by 25 over
            // 200 ms gives 25 / 200 * 10000 = 1250, which is above the 1000 threshold.
            val speed: Float = abs(rawX - activity.lastX) / diffTime * 10000

            if (speed > 1000) {
                val intent = Intent(activity, DebugActivity::class.java)
                activity.startActivity(intent)
            }
            activity.lastX = rawX
            activity.lastY = rawY
            activity.lastZ = rawZ
        }
    }

}
