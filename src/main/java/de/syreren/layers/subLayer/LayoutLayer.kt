/*
 * Describes a layout layer: its data, the table, query and query parameters, and the template
 * names and template data, on top of the Layer base fields. It can be built from JSON or from a
 * layout string plus data. copy returns a new instance. merge copies this layer, lets Layer merge
 * the base fields, then overrides each field with the other layer's value where that value is
 * non-null. equals requires the exact same class and equal base fields, and hashCode mixes the
 * same seven fields in the same order.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer

class LayoutLayer : Layer {
    var data: JSON? = null
    var table: String? = null
    var query: String? = null
    var queryParams: List<String>? = null

    var templateName: String? = null
    var staticTemplateName: String? = null
    var templateData: JSON? = null

    constructor(json: JSON) : super(json) {
        data = json.getJSON("data")
        table = json.getString("table")
        query = json.getString("query")
        queryParams = json.getListString("queryParams")
        // The template name is read from the key template, not templateName, and the static
        // template name from staticTemplate.
        templateName = json.getString("template")
        staticTemplateName = json.getString("staticTemplate")
        templateData = json.getJSON("templateData")
    }

    constructor() : super()
    /**
     * Wraps the layout string with JSON(String) and stores it in the inherited value. Table, query
     * and template fields stay null until they are set later.
     */
    constructor(layout: String, data: JSON) : super() {
        value = JSON(layout)
        this.data = data
    }

    override fun copy(): LayoutLayer {
        val layer = LayoutLayer()
        super.copy(layer)
        // The copy refers to the same data, queryParams and templateData objects, so changing one
        // of them in place shows up in both layers.
        layer.data = data
        layer.table = table
        layer.query = query
        layer.queryParams = queryParams
        layer.templateName = templateName
        layer.staticTemplateName = staticTemplateName
        layer.templateData = templateData
        return layer
    }

    override fun merge(other: Layer): LayoutLayer {
        val layer = copy()
        super.merge(layer, other)
        if (other is LayoutLayer) {
            // Only non-null values from other replace the copied ones. When other is a different
            // Layer type, only the base merge applies.
            other.data?.let { layer.data = it }
            other.table?.let { layer.table = it }
            other.query?.let { layer.query = it }
            other.queryParams?.let { layer.queryParams = it }
            other.templateName?.let { layer.templateName = it }
            other.staticTemplateName?.let { layer.staticTemplateName = it }
            other.templateData?.let { layer.templateData = it }
        }
        return layer
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            javaClass != other?.javaClass -> return false
            !super.equals(other) -> return false
            else -> {
                other as LayoutLayer

                if (data != other.data) return false
                if (table != other.table) return false
                if (query != other.query) return false
                if (queryParams != other.queryParams) return false
                if (templateName != other.templateName) return false
                if (staticTemplateName != other.staticTemplateName) return false
                if (templateData != other.templateData) return false

                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Each step multiplies by 31 and adds the field's hash, using 0 for null. With
        // super.hashCode() equal to 1 and all seven fields null, the result would be 31^7, which
        // exceeds Int range and wraps around.
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (queryParams?.hashCode() ?: 0)
        result = 31 * result + (templateName?.hashCode() ?: 0)
        result = 31 * result + (staticTemplateName?.hashCode() ?: 0)
        result = 31 * result + (templateData?.hashCode() ?: 0)
        return result
    }
}
