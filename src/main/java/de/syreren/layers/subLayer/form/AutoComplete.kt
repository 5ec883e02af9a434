/*
 * Builds an autocomplete configuration from a JSON object by reading each optional setting once in
 * the init block, leaving it null whenever the JSON getter returns null. A nested query object
 * becomes a Query, and a header list is converted through the AdditionalHeader creator, so both
 * depend on those types' own parsing. equals and hashCode each cover all fifteen properties, so
 * two instances whose properties match compare equal and hash alike.
 */
package de.syreren.layers.subLayer.form

import de.syreren.JSON
import de.syreren.layers.Query
import de.syreren.net.NetworkOptions

/**
 * All properties are public vars and can be changed after construction; changing one also changes
 * the equals and hashCode results, which matters if an instance is held in a hash-based
 * collection.
 */
class AutoComplete(json: JSON) {
    var query: Query? = null
    var url: String? = null
    var resultPath: String? = null
    var resultTemplate: String? = null
    var displayTemplate: String? = null
    var displayLayout: String? = null
    var minCharacters: Int? = null
    var displayAspectRatio: Double? = null
    var displayHeight: String? = null
    var forceSelection: Boolean? = null
    var additionalHeaders: List<NetworkOptions.AdditionalHeader>? = null
    var horizontalOffset: String? = null
    var verticalOffset: String? = null
    var leadingDelimiter: String? = null
    var trailingDelimiter: String? = null

    init {
        // When getJSON returns null, query keeps its null default instead of holding an empty
        // Query.
        json.getJSON("query")?.let {
            query = Query(it)
        }

        url = json.getString("url")

        resultPath = json.getString("resultPath")
        resultTemplate = json.getString("resultTemplate")
        displayTemplate = json.getString("displayTemplate")
        displayLayout = json.getString("displayLayout")
        // These typed values stay null whenever their getters return null, so consumers must apply
        // their own defaults rather than rely on zero or false.
        minCharacters = json.getInteger("minCharacters")
        displayAspectRatio = json.getDouble("displayAspectRatio")
        displayHeight = json.getString("displayHeight")
        forceSelection = json.getBoolean("forceSelection")

        // The header list is converted only when getListJSON returns a non-null list; otherwise
        // additionalHeaders stays null rather than becoming an empty list.
        json.getListJSON("additionalHeaders")?.let {
            additionalHeaders = NetworkOptions.AdditionalHeader.CREATOR.fromJson(it)
        }

        horizontalOffset = json.getString("horizontalOffset")
        verticalOffset = json.getString("verticalOffset")
        leadingDelimiter = json.getString("leadingDelimiter")
        trailingDelimiter = json.getString("trailingDelimiter")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using 'is' means an instance never equals an instance of
        // a subclass, which keeps equals symmetric.
        if (javaClass != other?.javaClass) return false

        other as AutoComplete

        // Each property is compared with ==, which treats two nulls as equal; query and the header
        // list rely on their own equals implementations.
        if (query != other.query) return false
        if (url != other.url) return false
        if (resultPath != other.resultPath) return false
        if (resultTemplate != other.resultTemplate) return false
        if (displayTemplate != other.displayTemplate) return false
        if (displayLayout != other.displayLayout) return false
        if (minCharacters != other.minCharacters) return false
        if (displayAspectRatio != other.displayAspectRatio) return false
        if (displayHeight != other.displayHeight) return false
        if (forceSelection != other.forceSelection) return false
        if (additionalHeaders != other.additionalHeaders) return false
        if (horizontalOffset != other.horizontalOffset) return false
        if (verticalOffset != other.verticalOffset) return false
        if (leadingDelimiter != other.leadingDelimiter) return false
        if (trailingDelimiter != other.trailingDelimiter) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running hash by 31 and adds the next property's hash, counting
        // null as 0, so an instance with every property null hashes to 0; Int overflow simply
        // wraps.
        var result = query?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (resultPath?.hashCode() ?: 0)
        result = 31 * result + (resultTemplate?.hashCode() ?: 0)
        result = 31 * result + (displayTemplate?.hashCode() ?: 0)
        result = 31 * result + (displayLayout?.hashCode() ?: 0)
        // The Int is added as its own value: with minCharacters 3 and every earlier property null,
        // result is 3 here before the remaining eight steps.
        result = 31 * result + (minCharacters ?: 0)
        result = 31 * result + (displayAspectRatio?.hashCode() ?: 0)
        result = 31 * result + (displayHeight?.hashCode() ?: 0)
        result = 31 * result + (forceSelection?.hashCode() ?: 0)
        result = 31 * result + (additionalHeaders?.hashCode() ?: 0)
        result = 31 * result + (horizontalOffset?.hashCode() ?: 0)
        result = 31 * result + (verticalOffset?.hashCode() ?: 0)
        result = 31 * result + (leadingDelimiter?.hashCode() ?: 0)
        result = 31 * result + (trailingDelimiter?.hashCode() ?: 0)
        return result
    }
}
