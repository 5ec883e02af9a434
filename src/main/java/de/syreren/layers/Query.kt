/*
 * Reads table, name, args and ranked from a JSON object. Each arg object is turned back into its
 * JSON text. Equality and hashing cover all four fields.
 */
package de.syreren.layers

import de.syreren.JSON

/**
 * Query parameters to be passed to the data source
 */
class Query(json: JSON) {
    var table: String? = null
    var name: String? = null
    var args: List<String> = emptyList()
    var ranked: Boolean? = null

    init {
        table = json.getString("table")
        name = json.getString("name")

        // When getListJSON yields null, args keeps its empty-list default.
        val argsJO = json.getListJSON("args")
        if (argsJO != null) {
            val argsI = ArrayList<String>(argsJO.size)
            for (arg in argsJO) {
                // An arg whose toJSONString gives null is stored as an empty string, so args keeps
                // one entry per source element, in source order.
                argsI += arg.toJSONString() ?: ""
            }
            args = argsI
        }
        ranked = json.getBoolean("ranked")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Query

        if (table != other.table) return false
        if (name != other.name) return false
        if (args != other.args) return false
        if (ranked != other.ranked) return false

        return true
    }

    override fun hashCode(): Int {
        var result = table?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + args.hashCode()
        result = 31 * result + (ranked?.hashCode() ?: 0)
        return result
    }

}
