/*
 * Maps step progress into 0.33 to 0.66, skipping a null callback.
 */
package de.syreren.database

private class ApplyUpdatesSecondStep(private val callBack: ((percent: Float) -> Unit)?) :
    (Float) -> Unit {
    override fun invoke(percent: Float) {
        callBack?.invoke(0.33f + 0.33f * percent)
    }
}
