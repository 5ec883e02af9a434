/*
 * Dismisses mos's last popup, clears its popup references, then finishes the activity.
 */
package de.syreren

import com.orhanobut.logger.Logger

internal class CloseViewByNameBlock(private val mos: Mos, private val activity: MosActivity) {
    suspend fun run() {
        try {
            mos.lastPopup?.get()?.dismiss()
        } catch (e: IllegalArgumentException) {
            Logger.e("Error closing popup")
        }
        // These are cleared even if dismissing the popup throws.
        mos.lastPopup = null
        mos.lastPopupName = null
        activity.finish()
    }

}
