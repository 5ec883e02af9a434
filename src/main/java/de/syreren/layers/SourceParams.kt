/*
 * Collects the display, text, JSQL, network and per-item field settings of a data source from one
 * JSON object into nullable properties, each read under the key of the same name. The constructor
 * fills every property once, and the properties stay mutable afterwards. Equality and hashing
 * compare the scalar, string and query-parameter fields but leave out headers and
 * additionalHeaders, so two sources that differ only in headers count as equal.
 */
package de.syreren.layers

import de.syreren.JSON
import de.syreren.net.NetworkOptions

class SourceParams(json: JSON) {
    var name: String? = null
    var layout: String? = null
    var columnSpan: Int? = null
    var aspectRatio: Double? = null
    var height: String? = null

    var path: String? = null
    var table: String? = null
    var query: String? = null
    var queryParams: List<String>? = null
    var template: String? = null
    var url: String? = null
    var updateMode: String? = null
    var updateInterval: Int? = null
    /**
     * A mutable copy of the map from getMapStringString, so later code may add or change entries;
     * it is null when the getter yields null.
     */
    var headers: MutableMap<String, String>? = null
    /**
     * Null rather than empty when getListJSON yields null for additionalHeaders.
     */
    var additionalHeaders: List<NetworkOptions.AdditionalHeader>? = null

    var idField: String? = null
    var layoutField: String? = null
    var columnSpanField: String? = null
    var aspectRatioField: String? = null
    var heightField: String? = null
    var templateField: String? = null

    init {
        name = json.getString("name")
        layout = json.getString("layout")
        columnSpan = json.getInteger("columnSpan")
        aspectRatio = json.getDouble("aspectRatio")
        height = json.getString("height")
        //text specific
        path = json.getString("path")
        //JSQL specific
        table = json.getString("table")
        query = json.getString("query")
        queryParams = json.getListString("queryParams")
        template = json.getString("template")
        //network specific
        url = json.getString("url")
        updateMode = json.getString("updateMode")
        updateInterval = json.getInteger("updateInterval")
        // toMutableMap builds a new map, so changes to headers do not reach the map returned by
        // the JSON object.
        headers = json.getMapStringString("headers")?.toMutableMap()
        val additionalHeadersJO = json.getListJSON("additionalHeaders")
        // Each element supplies type, headerName and key strings, passed to AdditionalHeader in
        // that order. An empty list maps to an empty list, while null from getListJSON keeps the
        // field null.
        additionalHeaders = if (additionalHeadersJO != null) {
            additionalHeadersJO.map {
                NetworkOptions.AdditionalHeader(
                        it.getString("type"),
                        it.getString("headerName"),
                        it.getString("key"))
            }
        } else {
            null
        }

        idField = json.getString("idField")
        layoutField = json.getString("layoutField")
        columnSpanField = json.getString("columnSpanField")
        aspectRatioField = json.getString("aspectRatioField")
        heightField = json.getString("heightField")
        templateField = json.getString("templateField")
    }


    /**
     * The javaClass check rejects subclasses too, so a subclass instance never equals a plain
     * SourceParams even when every compared property matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SourceParams

        if (name != other.name) return false
        if (layout != other.layout) return false
        if (columnSpan != other.columnSpan) return false
        if (aspectRatio != other.aspectRatio) return false
        if (height != other.height) return false
        if (path != other.path) return false
        if (table != other.table) return false
        if (query != other.query) return false
        if (queryParams != other.queryParams) return false
        if (template != other.template) return false
        if (url != other.url) return false
        if (updateMode != other.updateMode) return false
        if (updateInterval != other.updateInterval) return false
        if (idField != other.idField) return false
        if (layoutField != other.layoutField) return false
        if (columnSpanField != other.columnSpanField) return false
        if (aspectRatioField != other.aspectRatioField) return false
        if (heightField != other.heightField) return false
        if (templateField != other.templateField) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (layout?.hashCode() ?: 0)
        // columnSpan is added as its raw int, which is the same as its hashCode. With name and
        // layout null and columnSpan 2, the running result here is 31*0+2 = 2. A null span adds 0,
        // the same as a span of 0, so those two cases collide at this step.
        result = 31 * result + (columnSpan ?: 0)
        result = 31 * result + (aspectRatio?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (queryParams?.hashCode() ?: 0)
        result = 31 * result + (template?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (updateMode?.hashCode() ?: 0)
        result = 31 * result + (updateInterval?.hashCode() ?: 0)
        result = 31 * result + (idField?.hashCode() ?: 0)
        result = 31 * result + (layoutField?.hashCode() ?: 0)
        result = 31 * result + (columnSpanField?.hashCode() ?: 0)
        result = 31 * result + (aspectRatioField?.hashCode() ?: 0)
        result = 31 * result + (heightField?.hashCode() ?: 0)
        result = 31 * result + (templateField?.hashCode() ?: 0)
        // The multiplications may overflow Int and wrap around. Equal objects still produce equal
        // results because every step is deterministic.
        return result
    }

}
