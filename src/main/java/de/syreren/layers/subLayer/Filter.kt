package de.syreren.layers.subLayer

import de.syreren.JSON

/**
 * One filter of a list or map layer as configured: its display and no-data texts (translated in
 * place, the originals kept beside them), the filter and its queries, and its colours as given.
 */
data class Filter(
    var display: String?,
    val filter: String?,
    val filterQuery: String?,
    val unreadQuery: String?,
    val showNode: String?,
    var noDataText: String?,
    val primaryColor: String?,
    val secondaryColor: String?,
    val initiallySelected: Boolean?,
    val isSingleFilter: Boolean?,
    val backgroundColor: String?,
    val fontColor: String?,
) {
    /**
     * Both start null and neither constructor sets them, so they hold originals only once
     * something outside this class copies them in.
     */
    var origDisplay: String? = null
    var origNoDataText: String? = null

    /**
     * The JSON key "single" fills isSingleFilter; every other key matches its property name.
     */
    constructor(json: JSON) : this(
        json.getString("display"),
        json.getString("filter"),
        json.getString("filterQuery"),
        json.getString("unreadQuery"),
        json.getString("showNode"),
        json.getString("noDataText"),
        json.getString("primaryColor"),
        json.getString("secondaryColor"),
        json.getBoolean("initiallySelected"),
        json.getBoolean("single"),
        json.getString("backgroundColor"),
        json.getString("fontColor"),
    )

    companion object {
        /**
         * One filter per entry of the given list.
         */
        fun getFilters(json: JSON): List<Filter> {
            // One Filter per list entry, in list order; an empty list gives an empty result.
            return json.toListJSON().map { Filter(it) }
        }
    }
}
