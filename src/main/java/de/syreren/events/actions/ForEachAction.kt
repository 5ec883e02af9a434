/*
 * Runs a list of nested actions once per entry found at a dotted path inside the event parameters.
 * perform reads the path, the actions and optional delimiters from the parameter JSON, then
 * resolves the path first as a list of JSON objects and then as a JSON object. iterateList and
 * iterateMap build per-entry data from the event parameters and pass it to handleActions, which
 * runs the actions in a new EventContext. Iteration stops at the first entry whose actions return
 * false, and that false is passed back.
 */
package de.syreren.events.actions

import de.syreren.Action
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class ForEachAction : BaseAction() {

    override suspend fun perform(context: EventContext): Boolean {
        val parameterJSON = JSON(context.parameter)
        // A missing path or actions list returns true without running anything.
        val path = parameterJSON.getString("path") ?: return true
        val actions = parameterJSON.getActions("actions") ?: return true
        val leadingDelimiter = parameterJSON.getString("leadingDelimiter")
        val trailingDelimiter = parameterJSON.getString("trailingDelimiter")

        // Path aufteilen und schrittweise durch das eventParameter-JSON navigieren
        val pathSegments = path.split(".").toTypedArray()

        // Liste von JSON-Objekten extrahieren
        val jsonList = context.eventParameter.getListJSON(*pathSegments)
        // A list wins: a path that resolves to a list is never walked as a map.
        if (jsonList != null) {
            return iterateList(context, jsonList, actions, leadingDelimiter, trailingDelimiter)
        }

        // Wenn keine Liste gefunden wurde, die Einträge des JSON-Objekts durchlaufen
        val jsonMap = context.eventParameter.getJSON(*pathSegments)?.toMap()
        // A path that resolves to neither a list nor an object falls through to return true.
        if (jsonMap != null) {
            return iterateMap(context, jsonMap, actions, leadingDelimiter, trailingDelimiter)
        }

        return true
    }

    private suspend fun iterateList(context: EventContext, jsonList: List<JSON>, actions: List<Action>, leadingDelimiter: String?, trailingDelimiter: String?): Boolean {
        val count = jsonList.size
        // Each entry gets index and count; with three items, index runs 0 to 2 and count stays 3.
        jsonList.forEachIndexed { index, element ->
            val dataJSON = JSON(context.eventParameter)
            dataJSON.put(element, "element") // Speichern des `element` im JSON

            dataJSON.put(index, "index") // Index hinzufügen
            dataJSON.put(count, "count") // Anzahl der Elemente hinzufügen

            if (!handleActions(context, actions, dataJSON, leadingDelimiter, trailingDelimiter)) {
                return false
            }
        }
        return true
    }

    private suspend fun iterateMap(context: EventContext, jsonMap: Map<String, Any?>, actions: List<Action>, leadingDelimiter: String?, trailingDelimiter: String?): Boolean {
        for ((key, element) in jsonMap) {
            // Einträge ohne Wert überspringen
            if (element == null) continue
            val dataJSON = JSON(context.eventParameter)
            dataJSON.put(element, "element") // Speichern des `element` im JSON
            dataJSON.put(key, "key") // Speichern des Keys im JSON

            if (!handleActions(context, actions, dataJSON, leadingDelimiter, trailingDelimiter)) {
                return false
            }
        }
        return true
    }

    private suspend fun handleActions(context: EventContext, actions: List<Action>, params: JSON, leadingDelimiter: String?, trailingDelimiter: String?): Boolean {
        // Delimiters resolve per side: the explicit value, else the first pair in the context,
        // else "{{" and "}}". With leadingDelimiter "[[", no trailing one and no context pairs,
        // the pair is ("[[", "}}").
        val contextval = EventContext(
            null,
            null,
            null,
            leadingDelimiter,
            trailingDelimiter,
            context.ctx,
            context.lifecycleOwner,
            context.mosView,
            context.layerView,
            context.mosViewInstance,
            context.data,
            params,
            listOf(Pair(leadingDelimiter ?: context.delimiters.firstOrNull()?.first ?: "{{", trailingDelimiter ?: context.delimiters.firstOrNull()?.second ?: "}}"))
        )
        // A false result here stops the caller's loop at this entry.
        val result = AFEventHandling.handleActions(
            actions,
            contextval
        )
        return result
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.forEach, ForEachAction())
        }
    }
}
