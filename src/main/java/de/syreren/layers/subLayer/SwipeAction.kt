/*
 * Holds the settings for one swipe action, all read from a JSON object when it is constructed.
 * These are the colors, title, image and its cruncher, layout, extra data, the actions to run, and
 * whether a long swipe triggers it. Three fields fall back to defaults when the JSON does not
 * supply them: backgroundColor, textColor and activeOnLongSwipe. Equality and hashing cover all
 * nine fields.
 */
package de.syreren.layers.subLayer

import de.syreren.Action
import de.syreren.JSON
import de.syreren.types.ImageCruncher
import de.syreren.types.getImageCruncher

class SwipeAction(json: JSON) {
    /**
     * White is used when getString returns null. The type stays nullable, so callers can still
     * assign null after construction.
     */
    var backgroundColor: String? = json.getString("backgroundColor") ?: "#ffffff"
    var title: String? = json.getString("title")
    /**
     * Black is the fallback text color when none is given.
     */
    var textColor: String? = json.getString("textColor") ?: "#000000"
    var imageUrl: String? = json.getString("imageUrl")
    var imageCruncher: ImageCruncher? = json.getImageCruncher("imageCruncher")
    var layout: String? = json.getString("layout")
    var data: JSON? = json.getJSON("data")
    var actions: List<Action>? = json.getActions("actions")
    /**
     * Defaults to false, so a swipe action without the flag equals one with an explicit false.
     */
    var activeOnLongSwipe: Boolean? = json.getBoolean("activeOnLongSwipe") ?: false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SwipeAction

        if (backgroundColor != other.backgroundColor) return false
        if (title != other.title) return false
        if (textColor != other.textColor) return false
        if (imageUrl != other.imageUrl) return false
        if (imageCruncher != other.imageCruncher) return false
        if (layout != other.layout) return false
        if (data != other.data) return false
        if (actions != other.actions) return false
        if (activeOnLongSwipe != other.activeOnLongSwipe) return false

        return true
    }

    override fun hashCode(): Int {
        // This hash mixes the same nine fields that equals compares, in the same order. Actions
        // that are equal therefore get equal hashes.
        var result = backgroundColor?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (textColor?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (imageCruncher?.hashCode() ?: 0)
        result = 31 * result + (layout?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (actions?.hashCode() ?: 0)
        result = 31 * result + (activeOnLongSwipe?.hashCode() ?: 0)
        return result
    }
}
