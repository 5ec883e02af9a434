/*
 * Maps step progress onto the middle third: 0.5 becomes 0.495.
 */
package de.syreren.database

private class AddTableSourcesSecondStep(private val callback: (Float) -> Unit) :
    (Float) -> Unit {
    override fun invoke(percent: Float) {
        callback.invoke(0.33f + percent * 0.33f)
    }
}
