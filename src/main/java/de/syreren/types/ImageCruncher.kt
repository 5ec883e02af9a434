/*
 * Holds image settings where the prefix is required. A missing encodingLevel becomes 0 and a
 * missing removeProtocol becomes false.
 */
package de.syreren.types

import de.syreren.JSON

class ImageCruncher {

    val prefix: String
    val removeProtocol: Boolean
    val encodingLevel: Int

    constructor(prefix: String?, encodingLevel: Int?, removeProtocol: Boolean?) {
        this.prefix = prefix ?: throw IllegalArgumentException()
        this.encodingLevel = encodingLevel ?: 0
        this.removeProtocol = removeProtocol ?: false
    }

    @Throws(IllegalArgumentException::class)
    constructor(json: JSON) {
        // A missing "prefix" key throws, and JSON.toImageCruncher turns that exception into null.
        prefix = json.getString("prefix") ?: throw IllegalArgumentException()
        encodingLevel = json.getInteger("encodingLevel") ?: 0
        removeProtocol = json.getBoolean("removeProtocol") ?: false
    }
}
