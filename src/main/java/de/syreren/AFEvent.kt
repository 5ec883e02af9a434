/*
 * Models an event rule: a type and scope, an optional condition string or condition object,
 * actions and else actions, and optional delimiters. The first constructor reads it from JSON, the
 * second builds it directly, and toJSON writes it back. equals and hashCode compare the same eight
 * fields.
 */
package de.syreren

import de.syreren.enums.EventScope

class AFEvent {

    var actions: List<Action> = emptyList()
        private set
    var elseActions: List<Action> = emptyList()
        private set
    var conditions: JSON? = null
        private set
    var condition: String? = null
        private set
    var eventType: String? = null
        private set
    var scope: EventScope? = null
        private set
    var leadingDelimiter: String? = null
        private set
    var trailingDelimiter: String? = null
        private set


    constructor(json: JSON) {
        this.conditions = json.getJSONObject("conditions")
        this.condition = json.getString("condition")
        // Prefers the key eventType and falls back to type; toJSON writes only eventType, so a
        // rule read through type is written back under eventType.
        this.eventType = json.getString("eventType") ?: json.getString("type")
        // EventScope.valueOf throws for a name that is not an enum constant, and the catch leaves
        // scope null in that case, just as when the key is absent.
        try {
            val scope = json.getString("scope")
            if (scope != null) {
                this.scope = EventScope.valueOf(scope)
            }
        } catch (e: Exception) {
            // do nothing
        }

        // Absent action lists become empty lists, never null.
        this.actions = json.getActions("actions") ?: emptyList()
        this.elseActions = json.getActions("elseActions") ?: emptyList()
        this.leadingDelimiter = json.getString("leadingDelimiter")
        this.trailingDelimiter = json.getString("trailingDelimiter")
    }

    /**
     * Leaves condition, conditions and both delimiters null and elseActions empty.
     */
    constructor(type: String, scope: EventScope, actions: List<Action>) {
        this.eventType = type
        this.scope = scope
        this.actions = actions
    }

    fun toJSON(): JSON {
        val json = JSON(mapOf())

        conditions?.let { json.put(it, "conditions") }
        condition?.let { json.put(it, "condition") }
        eventType?.let { json.put(it, "eventType") }
        scope?.let { json.put(it.toString(), "scope") }
        scope?.let { json.put(it.toString(), "scope") }
        // Actions and elseActions are always written, as empty lists when there are none, while
        // null fields are left out.
        json.put(actions.map { it.toJSON() }, "actions")
        json.put(elseActions.map { it.toJSON() }, "elseActions")
        leadingDelimiter?.let { json.put(it, "leadingDelimiter") }
        trailingDelimiter?.let { json.put(it, "trailingDelimiter") }

        return json
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AFEvent

        if (eventType != other.eventType) return false
        if (scope != other.scope) return false
        if (condition != other.condition) return false
        if (conditions != other.conditions) return false
        if (actions != other.actions) return false
        if (elseActions != other.elseActions) return false
        if (leadingDelimiter != other.leadingDelimiter) return false
        if (trailingDelimiter != other.trailingDelimiter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventType?.hashCode() ?: 0
        result = 31 * result + (scope?.hashCode() ?: 0)
        result = 31 * result + (condition?.hashCode() ?: 0)
        result = 31 * result + (conditions?.hashCode() ?: 0)
        result = 31 * result + actions.hashCode()
        result = 31 * result + elseActions.hashCode()
        result = 31 * result + (leadingDelimiter?.hashCode() ?: 0)
        result = 31 * result + (trailingDelimiter?.hashCode() ?: 0)
        return result
    }
}
