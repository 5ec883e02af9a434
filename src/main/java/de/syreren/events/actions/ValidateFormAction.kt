/*
 * Validates a named form on every form layer of the activity, reporting error at the first layer
 * that fails and success when none do.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.form.FormLayerView

class ValidateFormAction : BaseAction() {

    @Throws(ActivityNotFoundException::class)
    override suspend fun perform(context: EventContext) : Boolean {

        val parameter = context.parameter

        if (parameter != null) {

            val data = JSON(parameter)
            val formName = data.getString("form")
            val activity = context.ctx as? MosActivity
            // A context that is not a MosActivity yields an empty list, so the loop is skipped and
            // the action reports success.
            val layers = activity?.getFormLayers(null) ?: listOf<FormLayerView>()

            layers.forEach {

                val valid = it.validateField(formName)
                if (!valid) {
                    return error(context, null)
                }
            }

            return success(context, null)
        }

        // Without a parameter nothing is validated, and true is returned directly.
        return true
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.validateForm, ValidateFormAction())
        }
    }
}
