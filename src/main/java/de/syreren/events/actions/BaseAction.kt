/*
 * Base for event actions that need nothing beyond "run and report true". It reads the "async" flag
 * from the JSON parameter. Subclasses override simplePerform, and perform always returns true
 * after it. The companion's success and error helpers let an action route its result on by the
 * parameter keys onSuccess/success or onError/error. They either store the result back into the
 * event's parameters or fire another event.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.events.AFEventManager
import de.syreren.utils.context.EventContext

abstract class BaseAction : Action {
    override fun isAsync(context: EventContext): Boolean {
        // A missing or non-boolean "async" key yields null, so actions run synchronously by
        // default.
        val value = JSON(context.parameter).getBoolean("async")
        return value ?: false
    }

    override suspend fun perform(context: EventContext): Boolean {
        simplePerform(context)
        return true
    }

    protected open suspend fun simplePerform(context: EventContext) {

    }

    companion object {
        suspend fun success(context: EventContext, result: JSON?): Boolean {
            val params = JSON(context.parameter)
            // onSuccess wins when both keys are present; the plain "success" key is only a
            // fallback.
            var successEvent = params.getString("onSuccess")
            if (successEvent == null) successEvent = params.getString("success")
            // With no follow-up configured, the outcome counts as handled and the chain continues.
            if (successEvent == null) return true

            return handleType(context, result, successEvent, params.getString("onSuccessType"))
        }

        suspend fun error(context: EventContext, result: JSON?): Boolean {
            val params = JSON(context.parameter)
            var errorEvent = params.getString("onError")
            // Same lookup order as success: onError first, then error.
            if (errorEvent == null) errorEvent = params.getString("error")
            if (errorEvent == null) return true

            return handleType(context, result, errorEvent, params.getString("onErrorType"))
        }

        private suspend fun handleType(
            context: EventContext,
            json: JSON?,
            fieldOrEvent: String,
            type: String?
        ): Boolean {
            // For type "return" no event is fired: the result, or the string "true" when result is
            // null, is stored under the given name for the caller to read.
            if (type == "return") {
                context.eventParameter.put(json ?: "true", fieldOrEvent)
                return true
            }

            val result = AFEventManager.fireEvent(
                fieldOrEvent,
                context.ctx,
                context.lifecycleOwner,
                context.mosView,
                null,
                context.mosViewInstance,
                json,
                context.layerView
            )

            // Tables touched by the nested event are merged into this context so the caller can
            // refresh them too.
            context.addAffectedTables(result.affectedTables)
            // The returned flag tells the caller whether to keep going; only "breakingEvent" stops
            // it, and any other type, including null, continues.
            return type != "breakingEvent"
        }
    }
}
