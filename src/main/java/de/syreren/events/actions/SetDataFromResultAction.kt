package de.syreren.events.actions

import de.syreren.Mos
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

/**
 * Extracts the data from "eventParameter" or from a dataQuery of the eventParameter and pushes it into the specified form or forms subquery.
 *
 * If a whiteList or blackList is specified, only the whitelist entries or non-blacklist entries will be taken over.
 *
 * The key values will be taken over. With "merge" the existing form data is kept.
 *
 * The expected JSON should be of the following form:
 *
 *      {
 *          "form":"data",
 *          "dataQuery":"customDataPath",
 *          "whiteList":["key1"],
 *          "blackList":["key2"],
 *          "merge":true
 *      }
 * All entries are optional.
 */
class SetDataFromResultAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {


        val params = JSON(context.parameter)

        val form = params.getString("form")
        val dataQuery = params.getString("dataQuery")

        val whiteList = params.getListString("whiteList")
        val blackList = params.getListString("blackList")
        val merge = params.getBoolean("merge") ?: false

        val mos = context.ctx.applicationContext as? Mos ?: return

        // get the current json Object
        val json = if(dataQuery != null) {
            // A dotted path such as "a.b" becomes the segments "a" and "b"; if it does not
            // resolve, the action stops before any form is reset.
            context.eventParameter.getJSON(*dataQuery.split(".").toTypedArray())
        } else {
            context.eventParameter
        } ?: return

        // A blank form name is treated like a missing one and uses the activity's unnamed form
        // data.
        val targetJSON = if(!form.isNullOrBlank()) {
            mos.getForm(form).also {
                if (!merge) {
                    it.reset()
                }
            }
        } else {
            if(merge) {
                (context.ctx as? MosActivity)?.getFormData(null) ?: JSON()
            } else {
                // Without a named form and without merge, the activity's unnamed form data is
                // cleared before the values are taken over.
                (context.ctx as? MosActivity)?.getFormData(null)?.also { it.reset() } ?: JSON()
            }
        }
        for(key in json.keys()){
            // A key must pass both lists; a key on both is dropped.
            if((whiteList == null || whiteList.contains(key)) && (blackList == null || !blackList.contains(key))){
                // Only entries that read as JSON objects are copied; plain string, number or
                // boolean values under a key are skipped.
                json.getJSON(key)?.also {
                    targetJSON.put(it, key)
                    // Listeners are told about each copied key, not once per action.
                    if(form != null ) {
                        mos.namedFormUpdated(form, key)
                    }
                }
            }
        }

    }


    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.setDataFromResult, SetDataFromResultAction())
        }
    }

}
