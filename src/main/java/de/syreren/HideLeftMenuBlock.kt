/*
 * Hides the activity's left menu if one exists; otherwise does nothing.
 */
package de.syreren

internal class HideLeftMenuBlock(private val activity: MosActivity) {
    suspend fun run() {
        activity.menuLeft?.hide(true)
    }

}
