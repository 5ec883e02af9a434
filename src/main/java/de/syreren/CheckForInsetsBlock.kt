/*
 * Reapplies the activity's stored insets and keyboard height through applyInsets.
 */
package de.syreren

internal class CheckForInsetsBlock(private val activity: MosActivity) {
    suspend fun run() {
        activity.applyInsets(activity.insetTop, activity.insetBottom, activity.keyboardHeight)
    }

}
