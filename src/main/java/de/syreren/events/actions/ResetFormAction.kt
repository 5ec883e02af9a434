/*
 * Resets the form named by the form parameter, or the current activity's form when no name is
 * given, and reports each field of a named form as updated.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class ResetFormAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        val json = JSON(context.parameter)
        val formId = json.getString("form")
        // Without a form id, only the activity's own form is reset, and no named-form
        // notifications are sent.
        if (formId == null) {
            val activity = context.ctx as? MosActivity
            if (activity != null) {
                val form = activity.getFormData(null)
                if (form != null) {
                    form.reset()
                }
            }
            return
        }

        val app = context.ctx.applicationContext as? Mos
        val form = app?.getForm(formId)
        // Field ids are taken before the reset so each one can be passed to namedFormUpdated
        // afterwards. An unknown form gives no notifications, but resetForm is still called.
        val fieldIds = form?.toMap()?.keys ?: emptySet()
        form?.reset()
        app?.resetForm(formId)

        for (fieldId in fieldIds) {
            app?.namedFormUpdated(formId, fieldId)
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(
                ActionType.resetForm,
                ResetFormAction()
            )
        }
    }
}
