/*
 * Maps step progress onto the first third: 0.5 becomes 0.165.
 */
package de.syreren.database

private class AddTableSourcesFirstStep(private val callback: (Float) -> Unit) :
    (Float) -> Unit {
    override fun invoke(percent: Float) {
        callback.invoke(percent * 0.33f)
    }
}
