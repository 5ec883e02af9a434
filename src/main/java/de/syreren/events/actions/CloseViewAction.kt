/*
 * Closes the activity view with the given "name". If the last popup recorded by Mos has the same
 * name, it dismisses that popup too and clears the popup record.
 */
package de.syreren.events.actions

import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CloseViewAction : BaseAction() {
    companion object{
        fun init(){
            AFEventHandling.registerAction(ActionType.closeView, CloseViewAction())
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        // Without a "name" key the action does nothing.
        val name = JSON(context.parameter).getString("name") ?: return
        (context.ctx as? MosActivity)?.let {
            it.closeViewByName(name)
            (it.application as? Mos)?.let {
                withContext(Dispatchers.Main) {
                    // The popup is closed only on an exact name match. For example, closing "menu"
                    // leaves a popup named "dialog" open.
                    if (it.lastPopupName == name) {
                        closePopUp(it)
                    }
                }
            }
        }
    }

    /**
     * Only IllegalArgumentException from dismiss is caught and logged. Other exceptions propagate
     * and skip the two resets.
     */
    private fun closePopUp(it: Mos) {
        try {
            it.lastPopup?.get()?.dismiss()
        } catch (e: IllegalArgumentException) {
            Logger.e("Error closing popup")
        }
        it.lastPopup = null
        it.lastPopupName = null
    }
}
