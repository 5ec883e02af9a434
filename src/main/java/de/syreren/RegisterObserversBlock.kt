/*
 * Pushes the given view's properties to the activity through updateViewProperties.
 */
package de.syreren

internal class RegisterObserversBlock(private val activity: MosActivity, private val view: MosView) {
    suspend fun run() {
        activity.updateViewProperties(view)
    }

}
