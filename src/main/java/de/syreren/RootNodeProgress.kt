/*
 * Scales a fractional progress value to thousandths and forwards it as data-loading progress.
 */
package de.syreren

import de.syreren.database.ListManager
import kotlin.math.roundToInt

class RootNodeProgress(private val callback: (loaded: Int, from: Int, type:Int)->Unit): (Float) -> Unit {
    override fun invoke(value: Float) {
        // For example, 0.25 becomes 250 of 1000.
        callback.invoke( (value * 1000).roundToInt(), 1000, ListManager.PROGRESS_TYPE_DATA)
    }
}
