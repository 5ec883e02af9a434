/*
 * Fires a named event through AFEventManager, taking either a plain event ID or a JSON object from
 * the action parameter. In JSON mode the object can give the event type, extra params merged over
 * a copy of the context's event parameters, and a database table and query. Each query row is
 * shaped by an optional template before it is merged into the params. With queryMode "all" the
 * event fires once per row; otherwise only the first row is merged and the event fires once.
 * Tables reported as affected by each fired event are added to the context, and init registers the
 * action.
 */
package de.syreren.events.actions

import android.app.Activity
import de.syreren.Mos
import de.syreren.JSON
import de.syreren.TemplateManager
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.utils.context.EventContext

class FireEventAction : BaseAction() {

    override suspend fun simplePerform(context: EventContext) {
        fireEvent(context)
    }

    suspend fun fireEvent(context: EventContext) {
        // A null parameter means there is nothing to fire, so the method returns without calling
        // AFEventManager.
        val parameter = context.parameter ?: return  // Keine Event-ID oder Event-Daten angegeben

        var eventId = parameter
        // Built from the serialized form, so later merges land in a separate object and not in the
        // context's own event parameters.
        var eventParams = JSON(context.eventParameter.toJSONString())

        // Ermitteln, ob das `parameter`-Element ein JSON-Objekt oder eine eventId ist
        if (parameter.startsWith("{")) {
            // JSON-Modus: Extrahieren der Daten aus den Parametern
            val eventJson = JSON(parameter)
            // Without an eventType key the whole JSON text becomes the event ID.
            eventId = eventJson.getString("eventType") ?: parameter
            eventJson.getJSON("eventParams")?.let {
                eventParams = JSON(eventParams)
                eventParams.merge(it)
            }

            val table = eventJson.getString("table")
            val query = eventJson.getString("query")
            val queryParams = eventJson.getListString("queryParams")
            val templateName = eventJson.getString("template")
            val queryMode = eventJson.getString("queryMode")

            // Both table and query must be non-empty for a lookup; otherwise JSON mode fires once
            // with the merged eventParams.
            if (!table.isNullOrEmpty() && !query.isNullOrEmpty()) {
                // Falls Tabelle und Query angegeben sind, durchsuchen der Datenbank
                val activity = context.ctx as? Activity
                val application = activity?.application as? Mos
                // If the context is not an Activity whose application is Mos with a
                // backendService, the method returns and no event fires.
                val backendService = application?.backendService ?: return

                val paramsArray = queryParams?.toTypedArray() ?: arrayOf()
                // Template aus dem TemplateStore holen
                val templateJSON = backendService.templateStore?.getTemplate(templateName)
                // A null database gives null records: mode "all" then fires nothing, and other
                // modes fire once with unmerged params.
                val records = backendService.database?.query(table, query, paramsArray, context.ctx as Activity)

                if (queryMode == "all") {
                    // Für jeden Query-Eintrag das Event separat auslösen
                    records?.forEach { record ->
                        val mergedEventParams = JSON(eventParams.toJSONString())
                        // The row map is run through the template when one was found, else wrapped
                        // as JSON as is, and the result overrides matching keys in this row's
                        // copy.
                        record.toMap()?.let { recordMap ->
                            val appliedTemplate = templateJSON?.let { TemplateManager.applyTemplateJson(it, recordMap) } ?: JSON(recordMap)
                            mergedEventParams.merge(appliedTemplate)
                        }
                        val handleResult = AFEventManager.fireEvent(
                            eventId,
                            context.ctx,
                            context.lifecycleOwner,
                            context.mosView,
                            null,
                            context.mosViewInstance,
                            mergedEventParams,
                            context.layerView
                        )
                        context.addAffectedTables(handleResult.affectedTables)
                    }
                    // Returning here keeps the single fire below from running again, so an empty
                    // result fires no event at all.
                    return
                } else {
                    // Nur den ersten Eintrag aus der Query-Ergebnisliste verwenden
                    records?.firstOrNull()?.let {
                        it.toMap()?.let { recordMap ->
                            val appliedTemplate = templateJSON?.let { template -> TemplateManager.applyTemplateJson(template, recordMap) } ?: JSON(recordMap)
                            // Only the first row is merged; with no rows the event still fires
                            // below using the params without row data.
                            eventParams.merge(appliedTemplate)
                        }
                    }
                }

            }
        }

        // Direkte Event-ID-Verarbeitung oder Verarbeitung mit den bereinigten Parametern
        val handleResult = AFEventManager.fireEvent(
            eventId,
            context.ctx,
            context.lifecycleOwner,
            context.mosView,
            null,
            context.mosViewInstance,
            eventParams,
            context.layerView
        )
        context.addAffectedTables(handleResult.affectedTables)
    }

    companion object {
        fun init() {
            // One shared instance serves every fireEvent action.
            AFEventHandling.registerAction(ActionType.fireEvent, FireEventAction())
        }
    }
}
