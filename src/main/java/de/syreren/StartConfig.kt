/*
 * Holds one start configuration read from a JSON object. String fields are copied as they are, and
 * type maps to a MosView.Type. Equals and hashCode compare by content.
 */
package de.syreren

class StartConfig(json: JSON) {
    var name = json.getString("name")
    var view = json.getString("view")
    /**
     * Only "tab" and "layered" yield a type; any other or missing value leaves type null.
     */
    var type = when(json.getString("type")) {
        "tab" -> MosView.Type.Tab
        "layered" -> MosView.Type.Layered
        else -> null
    }
    var layout = json.getString("layout")
    var template = json.getString("template")
    var staticTemplate = json.getString("staticTemplate")
    var table = json.getString("table")
    var query = json.getString("query")
    var templateIsNode = json.getBoolean("templateIsNode")
    /**
     * A missing namedStyle falls back to "default".
     */
    var namedStyle: String? = json.getString("namedStyle")?: "default"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StartConfig

        if (name != other.name) return false
        if (view != other.view) return false
        if (type != other.type) return false
        if (layout != other.layout) return false
        if (template != other.template) return false
        if (staticTemplate != other.staticTemplate) return false
        if (table != other.table) return false
        if (query != other.query) return false
        if (templateIsNode != other.templateIsNode) return false
        if (namedStyle != other.namedStyle) return false

        return true
    }

    /**
     * Hashes the same ten fields that equals compares, each null-safe, combining them by
     * multiplying by 31 so equal configurations hash equally.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (type?.hashCode()?: 0)
        result = 31 * result + (view?.hashCode()?: 0)
        result = 31 * result + (layout?.hashCode()?: 0)
        result = 31 * result + (template?.hashCode()?: 0)
        result = 31 * result + (staticTemplate?.hashCode()?: 0)
        result = 31 * result + (table?.hashCode()?: 0)
        result = 31 * result + (query?.hashCode()?: 0)
        result = 31 * result + (templateIsNode?.hashCode()?: 0)
        // namedStyle is nullable; Kotlin's nullable hashCode extension gives 0 for null.
        result = 31 * result + namedStyle.hashCode()
        return result
    }
}
