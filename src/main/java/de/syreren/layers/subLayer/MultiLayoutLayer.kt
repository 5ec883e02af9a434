/*
 * Describes a layout layer for several items: a table, a query with parameters and a template
 * name, on top of the Layer base fields. It can be read from JSON or created empty. merge works on
 * a copy: Layer merges the base fields, then each non-null field of another MultiLayoutLayer
 * replaces the copied value. equals and hashCode both extend Layer's versions with the same four
 * fields in the same order.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer

class MultiLayoutLayer : Layer {
    var table: String? = null
    var query: String? = null
    var queryParams: List<String>? = null

    var templateName: String? = null

    constructor(json: JSON) : super(json) {
        table = json.getString("table")
        query = json.getString("query")
        queryParams = json.getListString("queryParams")
        // Here the template name comes from the key templateName.
        templateName = json.getString("templateName")
    }

    constructor() : super()

    override fun copy(): MultiLayoutLayer {
        val layer = MultiLayoutLayer()
        super.copy(layer)
        layer.table = table
        layer.query = query
        // The list is shared by reference, so the copy and the original see the same queryParams
        // object.
        layer.queryParams = queryParams
        layer.templateName = templateName
        return layer
    }

    override fun merge(other: Layer): MultiLayoutLayer {
        val layer = copy()
        super.merge(layer, other)
        if (other is MultiLayoutLayer) {
            other.table?.let { layer.table = it }
            other.query?.let { layer.query = it }
            other.queryParams?.let { layer.queryParams = it }
            other.templateName?.let { layer.templateName = it }
        }
        return layer
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            javaClass != other?.javaClass -> return false
            !super.equals(other) -> return false
            else -> {
                other as MultiLayoutLayer

                if (table != other.table) return false
                if (query != other.query) return false
                if (queryParams != other.queryParams) return false
                if (templateName != other.templateName) return false

                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Null fields add 0. With super.hashCode() equal to 1 and all four fields null, the result
        // is 31^4 = 923521.
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (queryParams?.hashCode() ?: 0)
        result = 31 * result + (templateName?.hashCode() ?: 0)
        return result
    }
}
