/*
 * Maps step progress into 0.67 to 1.0, skipping a null callback.
 */
package de.syreren.database

private class ApplyUpdatesThirdStep(private val callBack: ((percent: Float) -> Unit)?) :
    (Float) -> Unit {
    override fun invoke(percent: Float) {
        callBack?.invoke(0.67f + 0.33f * percent)
    }
}
