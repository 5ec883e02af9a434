/*
 * Writes one string value under a key, either into a named form held by the application or into
 * the current activity's unnamed form data. Which of the two is used depends on the optional form
 * name.
 */
package de.syreren.events.actions

import de.syreren.Mos
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

/**
 * Sets a value to a form
 * Expects a JSON in the form:
 * {
 *   "key":"key",
 *   "value":"value",
 *   "form":"optional form name"
 * }
 */
class SetFormValueAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        val json = JSON(context.parameter)

        // A missing key or value ends the action without any write.
        val key = json.getString("key") ?: return
        val value = json.getString("value") ?: return
        val formName = json.getString("form")

        // Only the named-form branch calls namedFormUpdated. The unnamed form is written without a
        // notification, and nothing is written if ctx is not a MosActivity.
        if(formName != null) {
            (context.ctx.applicationContext as? Mos).let{
                it?.getForm(formName)?.put(value, key)
                it?.namedFormUpdated(formName, key)
            }
        } else {
            (context.ctx as? MosActivity)?.getFormData(null)?.put(value, key)
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.setFormValue, SetFormValueAction())
        }
    }

}
