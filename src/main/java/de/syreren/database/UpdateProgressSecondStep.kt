/*
 * Reports data progress as rounded thousandths out of a fixed 1000; with a null callback, updates
 * are dropped silently.
 */
package de.syreren.database

import kotlin.math.roundToInt

internal class UpdateProgressSecondStep (private val callBack: ((Int, Int, Int) -> Unit)?) : (Float) -> Unit {
    override fun invoke(percent: Float) {
        // Data progress in thousandths: 0.4 reports 400 of 1000.
        callBack?.invoke((percent * 1000).roundToInt(), 1000, ListManager.PROGRESS_TYPE_DATA)
    }
}
