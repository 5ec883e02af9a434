/*
 * Removes the shared preferences "AFCustomRootUrl" and "customRootNodeUrl" whenever the
 * clearCustomRootUrl action fires.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

class ClearCustomRootUrlAction: BaseAction() {
    companion object {
        fun init(){
            AFEventHandling.registerAction(ActionType.clearCustomRootUrl, ClearCustomRootUrlAction())
        }
    }

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        // Both keys are removed on every call. No parameter is read.
        SystemHelper.removeSharedPref(context.ctx, "AFCustomRootUrl")
        SystemHelper.removeSharedPref(context.ctx, "customRootNodeUrl")
    }
}
