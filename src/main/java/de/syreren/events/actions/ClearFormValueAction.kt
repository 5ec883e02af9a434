/*
 * Removes one field from either a global named form held by Mos or the current MosActivity's form.
 * The JSON parameter chooses which: "form" gives the name of a global form, and "field" is
 * required.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class ClearFormValueAction : BaseAction() {
    companion object{
        fun init(){
            AFEventHandling.registerAction(ActionType.clearFormValue, ClearFormValueAction())
        }
    }

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        var json = JSON(context.parameter)
        var formName = json.getString("form")
        // Without a "field" key the action does nothing.
        var field = json.getString("field") ?: return

        var data: JSON? = null

        // A form name selects the global named form. Without one, the activity's own form from
        // getFormData(null) is used.
        if(formName != null) {
            // global form
            (context.ctx.applicationContext as? Mos)?.let {
                data = it.getForm(formName)
            }
        } else {
            // MosActivity form
            (context.ctx as? MosActivity)?.let {
                data = it.getFormData(null)
            }
        }

        (data)?.remove(field)
        // Only a named form gets the namedFormUpdated call after removal. Clearing the activity
        // form sends no such notification.
        if (formName != null) (context.ctx.applicationContext as? Mos)?.namedFormUpdated(formName, field)
    }
}
