/*
 * Maps step progress onto the last third: 1.0 becomes 1.0.
 */
package de.syreren.database

private class AddTableSourcesThirdStep(private val callback: (Float) -> Unit) :
    (Float) -> Unit {
    override fun invoke(percent: Float) {
        callback.invoke(0.67f + percent * 0.33f)
    }
}
