/*
 * Describes text and background styling for a target, with an optional condition held as JSON.
 * Lists of styles are built from JSON only through getStyles, because the JSON constructor is
 * private. Styles are layered with merge, where every non-null field of the incoming style wins.
 * getScaleType combines the vertical align with the horizontal textAlign into one ScaleType.
 * getTextSize turns the textSize string into a UnitSize on first use and caches it in
 * textUnitSize. merge carries that cache along with textSize so the two stay paired.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.enums.ScaleType
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize

class Style {
    var target: String? = null
    var textFont: String? = null
    var textColor: String? = null
    var textSize: String? = null
    var condition: JSON? = null

    var align: String? = null
    var textAlign: String? = null

    var backgroundColor: String? = null
    /**
     * This is not read from JSON. It is filled only by getTextSize or copied in by merge.
     */
    var textUnitSize: UnitSize? = null

    fun getScaleType() : ScaleType? {
        // Without textAlign there is no scale type at all, even when align is set.
        val textAlign = textAlign ?: return null
        // A missing align counts as "center" and takes the else branch. Both strings are
        // lowercased first. For example, align "TOP" with textAlign "Right" gives AlignTopRight.
        // No align with textAlign "left" gives AlignLeft. Any textAlign other than left or right
        // gives the middle variant.
        val align = align ?: "center"
        return when (align.lowercase()) {
            "top" -> when (textAlign.lowercase()) {
                "left" -> ScaleType.AlignTopLeft
                "right" -> ScaleType.AlignTopRight
                else -> ScaleType.AlignTop
            }
            "bottom" -> when (textAlign.lowercase()) {
                "left" -> ScaleType.AlignBottomLeft
                "right" -> ScaleType.AlignBottomRight
                else -> ScaleType.AlignBottom
            }
            else -> when (textAlign.lowercase()) {
                "left" -> ScaleType.AlignLeft
                "right" -> ScaleType.AlignRight
                else -> ScaleType.AlignCenter
            }
        }
    }

    constructor()
    private constructor(json: JSON) {
        target = json.getString("target")
        textFont = json.getString("textFont")
        textColor = json.getString("textColor")
        textSize = json.getString("textSize")
        align = json.getString("align")
        textAlign = json.getString("textAlign")
        condition = json.getJSON("condition")
        backgroundColor = json.getString("backgroundColor")
    }

    fun merge(style: Style) {
        style.target?.let { target = style.target }
        style.textFont?.let { textFont = style.textFont }
        style.textColor?.let { textColor = style.textColor }
        // The incoming cache is copied with textSize. If the incoming style has not resolved its
        // size yet, its null clears this cache, and the next getTextSize rebuilds it from the new
        // textSize.
        style.textSize?.let { textSize = style.textSize; textUnitSize = style.textUnitSize }
        style.align?.let { align = style.align }
        style.textAlign?.let { textAlign = style.textAlign }
        style.condition?.let { condition = style.condition }
        style.backgroundColor?.let { backgroundColor = style.backgroundColor }
    }

    // Resolves the text size once and caches it
    fun getTextSize(systemHelper: SystemHelper): UnitSize? {
        // Once a value is cached, it is returned whatever systemHelper is passed.
        if (textUnitSize != null)   return textUnitSize

        // A null textSize leaves the cache empty and returns null, so every later call tries
        // again.
        textSize?.let { textUnitSize = UnitSize(it, systemHelper) }
        return textUnitSize
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Style

        if (target != other.target) return false
        if (textFont != other.textFont) return false
        if (textColor != other.textColor) return false
        if (textSize != other.textSize) return false
        if (condition != other.condition) return false
        // The cached textUnitSize takes part in equality. Two styles with the same textSize differ
        // if only one has resolved its size.
        if (textUnitSize != other.textUnitSize) return false
        if (align != other.align) return false
        if (textAlign != other.textAlign) return false
        if (backgroundColor != other.backgroundColor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = target?.hashCode() ?: 0
        result = 31 * result + (textFont?.hashCode() ?: 0)
        result = 31 * result + (textColor?.hashCode() ?: 0)
        result = 31 * result + (textSize?.hashCode() ?: 0)
        result = 31 * result + (condition?.hashCode() ?: 0)
        result = 31 * result + (textUnitSize?.hashCode() ?: 0)
        result = 31 * result + (align?.hashCode() ?: 0)
        result = 31 * result + (textAlign?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        return result
    }


    companion object {
        /**
         * A null json or a null list yields null rather than an empty list. Each element becomes
         * its own Style.
         */
        internal fun getStyles(json: JSON?): List<Style>? = json?.getListJSON()?.map { Style(it) }
    }
}
