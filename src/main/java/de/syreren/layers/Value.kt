package de.syreren.layers

import de.syreren.JSON

/**
 * From a data source queried values can be separated into a display and a hidden value.
 * For all display instances the display value is used, while all functional work
 * is done using the (hidden) value
 */
class Value {
    var origDisplay: String? = null
    var value: String? = null
    var display: String? = null

    /**
     * Display defaults to the value itself, e.g. Value("a") has value and display both "a".
     */
    constructor(value: String) {
        this.display = value
        this.value = value
    }

    constructor(jo: JSON) {
        value = jo.getString("value")
        display = jo.getString("display")
        // The local copy lets display be smart-cast while the property is reassigned below.
        val display = this.display
        // With neither key present, the whole object's JSON text becomes the value, e.g. {"x":1}
        // yields value and display {"x":1}.
        if (value == null && display == null) {
            value = jo.toJSONString()
        }
        // After this step value is never null; display falls back to value below, so it is never
        // null either.
        if (value == null) {
            value = ""
        }
        if (display == null) {
            this.display = value
        }
    }

    /**
     * origDisplay is not compared, so values differing only there are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Value

        if (display != other.display) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = display?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
