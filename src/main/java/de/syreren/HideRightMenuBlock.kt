/*
 * Hides the activity's right menu if one exists; otherwise does nothing.
 */
package de.syreren

internal class HideRightMenuBlock(private val activity: MosActivity) {
    suspend fun run() {
        activity.menuRight?.hide(true)
    }

}
