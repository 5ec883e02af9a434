/*
 * Dismisses the popup that Mos last recorded and clears both its reference and its name. This lets
 * later actions see that no popup is open.
 */
package de.syreren.events.actions

import com.orhanobut.logger.Logger
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClosePopUpAction : BaseAction() {
    companion object{
        fun init(){
            AFEventHandling.registerAction(ActionType.closePopUp, ClosePopUpAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        (context.ctx.applicationContext as? Mos)?.let {
            // Dismissing and resetting run on the main dispatcher, because they touch UI state.
            withContext(Dispatchers.Main) {
                try {
                    // When get() returns null, the dismiss is skipped. Any exception is logged,
                    // and the stored popup is still forgotten below.
                    it.lastPopup?.get()?.dismiss()
                } catch (e: Exception) {
                    Logger.e(e, "Error closing pop up")
                }
                it.lastPopup = null
                it.lastPopupName = null
            }
        }
    }
}
