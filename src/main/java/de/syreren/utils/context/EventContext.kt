/*
 * Carries what an action needs when it runs: the action and its parameter, dynamic parameters with
 * their delimiters, the Android context, lifecycle owner, views and data. The shorter constructors
 * pass null for data and event parameters, and a null event parameter becomes an empty JSON map.
 * The copy constructor passes on every constructor argument. Affected tables build up through
 * addAffectedTables without duplicates.
 */
package de.syreren.utils.context

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import de.syreren.JSON
import de.syreren.MosView
import de.syreren.enums.ActionType
import de.syreren.tasks.NodeTaskHandler
import de.syreren.views.IMosViewInstance
import de.syreren.views.layer.LayerView

class EventContext(
    var action: ActionType?,
    var parameter: String?,
    var dynamicParams: Map<String, JSON>?,
    var dynamicParamsLeadingDelimiter: String?,
    var dynamicParamsTrailingDelimiter: String?,
    var ctx: Context,
    var lifecycleOwner: LifecycleOwner?,
    var mosView: MosView,
    var layerView: LayerView?,
    var mosViewInstance: IMosViewInstance?,
    var data: JSON?,
    eventParameter: JSON?,
    var delimiters: List<Pair<String, String>> = listOf(Pair("{{", "}}"))
) {
    /**
     * This is never null because a null argument is replaced by a JSON over an empty mutable map,
     * so readers need no null check.
     */
    val eventParameter: JSON = eventParameter ?: JSON(mutableMapOf())

    /**
     * The node-based view (AFView, TabView) that an action reports back to.
     */
    var callback: NodeTaskHandler? = null

    /**
     * Only addAffectedTables writes this, and it swaps in a new list rather than mutating the old
     * one.
     */
    var affectedTables: List<String> = listOf()
        private set

    constructor(
        action: ActionType?,
        parameter: String?,
        dynamicParams: Map<String, JSON>?,
        dynamicParamsLeadingDelimiter: String?,
        dynamicParamsTrailingDelimiter: String?,
        ctx: Context,
        lifecycleOwner: LifecycleOwner?,
        mosView: MosView,
        layerView: LayerView?,
        mosViewInstance: IMosViewInstance?
    ) : this(
        action,
        parameter,
        dynamicParams,
        dynamicParamsLeadingDelimiter,
        dynamicParamsTrailingDelimiter,
        ctx,
        lifecycleOwner,
        mosView,
        layerView,
        mosViewInstance,
        null,
        null
    )

    constructor(
        action: ActionType?,
        parameter: String?,
        dynamicParams: Map<String, JSON>?,
        dynamicParamsLeadingDelimiter: String?,
        dynamicParamsTrailingDelimiter: String?,
        ctx: Context,
        lifecycleOwner: LifecycleOwner?,
        mosView: MosView,
        layerView: LayerView?,
        mosViewInstance: IMosViewInstance?,
        data: JSON?
    ) : this(
        action,
        parameter,
        dynamicParams,
        dynamicParamsLeadingDelimiter,
        dynamicParamsTrailingDelimiter,
        ctx,
        lifecycleOwner,
        mosView,
        layerView,
        mosViewInstance,
        data,
        null
    )

    // Copies everything except the affected tables, which start out empty
    constructor(context: EventContext) : this(
        context.action,
        context.parameter,
        context.dynamicParams,
        context.dynamicParamsLeadingDelimiter,
        context.dynamicParamsTrailingDelimiter,
        context.ctx,
        context.lifecycleOwner,
        context.mosView,
        context.layerView,
        context.mosViewInstance,
        context.data,
        context.eventParameter,
        context.delimiters
    )

    fun addAffectedTables(tables: List<String>?) {
        // A null list leaves the tables as they are, and an empty list leaves their contents
        // unchanged.
        tables ?: return
        // Order is kept and later repeats are dropped: holding ["a","b"] and adding ["b","c"]
        // gives ["a","b","c"].
        this.affectedTables = (this.affectedTables + tables).distinct()
    }
}
