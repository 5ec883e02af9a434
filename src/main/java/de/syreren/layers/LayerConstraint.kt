/*
 * Describes how one layer is placed: a constraint type, an anchor with a reference and its anchor,
 * position and size as strings, a weight, a column span and a ratio. Instances come from explicit
 * values or from JSON. copy, equals and hashCode each cover all eleven fields.
 */
package de.syreren.layers

import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.layers.enums.LayerConstraintType

class LayerConstraint(
    var type: LayerConstraintType?,
    var anchor: String?,
    var relativeTo: String?,
    var relativeAnchor: String?,
    var x: String?,
    var y: String?,
    var width: String?,
    var height: String?,
    var weight: Int?,
    var colSpan: String?
) {
    /**
     * Not a constructor parameter, so the JSON constructor and copy each set it separately.
     */
    var ratio: String? = null

    /**
     * Starts with every field null, then fills each one from its JSON key.
     */
    constructor(json: JSON) : this(
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    ) {
        // A type name that LayerConstraintType does not know is logged and leaves type null; a
        // missing key also gives null, with no log.
        try {
            type = json.getString("type")?.let { LayerConstraintType.valueOf(it) }
        } catch (ex: Exception) {
            Logger.e(ex, "wrong layer constraint type")
        }
        anchor = json.getString("anchor")
        relativeTo = json.getString("relativeTo")
        relativeAnchor = json.getString("relativeAnchor")
        x = json.getString("x")
        y = json.getString("y")
        width = json.getString("width")
        height = json.getString("height")
        weight = json.getInteger("weight")
        // "ratio" wins; "aspectRatio" is read only when "ratio" is missing.
        ratio = json.getString("ratio") ?: json.getString("aspectRatio")
        colSpan = json.getString("colSpan")
    }

    /**
     * The constructor leaves ratio null, so it is set after; without that, a constraint with a
     * ratio would not equal its own copy. Every field is a String, an enum or an Int, so the copy
     * holds no mutable state shared with the original.
     */
    fun copy(): LayerConstraint {
        return LayerConstraint(type, anchor, relativeTo, relativeAnchor, x, y, width, height, weight, colSpan)
            .also { it.ratio = ratio }
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            javaClass != other?.javaClass -> return false
        }

        other as LayerConstraint

        if (type != other.type) return false
        if (anchor != other.anchor) return false
        if (relativeTo != other.relativeTo) return false
        if (relativeAnchor != other.relativeAnchor) return false
        if (x != other.x) return false
        if (y != other.y) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (weight != other.weight) return false
        if (ratio != other.ratio) return false
        return colSpan == other.colSpan
    }

    /**
     * Uses the same eleven fields as equals, so equal constraints hash alike.
     */
    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (anchor?.hashCode() ?: 0)
        result = 31 * result + (relativeTo?.hashCode() ?: 0)
        result = 31 * result + (relativeAnchor?.hashCode() ?: 0)
        result = 31 * result + (x?.hashCode() ?: 0)
        result = 31 * result + (y?.hashCode() ?: 0)
        result = 31 * result + (width?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (weight?.hashCode() ?: 0)
        result = 31 * result + (ratio?.hashCode() ?: 0)
        result = 31 * result + (colSpan?.hashCode() ?: 0)
        return result
    }
}
