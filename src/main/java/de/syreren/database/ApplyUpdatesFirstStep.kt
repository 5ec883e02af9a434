/*
 * Maps step progress into the first third, skipping a null callback.
 */
package de.syreren.database

private class ApplyUpdatesFirstStep(private val callBack: ((percent: Float) -> Unit)?) :
    (Float) -> Unit {
    override fun invoke(percent: Float) {
        callBack?.invoke(0.33f * percent)
    }
}
