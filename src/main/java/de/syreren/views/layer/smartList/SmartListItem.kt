/*
 * Holds the display and behaviour data for one cell of a smart list as a mutable, open class, so
 * subclasses reuse its fields and equality. Both equals and hashCode walk the same thirty
 * properties, so items are matched by their content, not by reference. Both methods must cover the
 * same set of fields: a property checked in only one of them would give equal items different
 * hashes, which breaks hash-based lookups.
 */
package de.syreren.views.layer.smartList

import android.view.View
import de.syreren.JSON
import de.syreren.layers.Action

/**
 * Every property is a var with a null or false default, so a bare SmartListItem() is valid.
 * Because the hash reads these vars, changing an item while it sits in a HashSet or serves as a
 * HashMap key leaves it unreachable under its new hash.
 */
open class SmartListItem(var id: String? = null,
                         var image: String? = null,
                         var fallbackImage: String? = null,
                         var favoriteImage: String? = null,
                         var rightImage: String? = null,
                         var rightImageActions: List<Action>? = null,
                         var favoriteId: String? = null,
                         var isUnread: Boolean = false,
                         var imageText: String? = null,
                         var rightText: String? = null,
                         var rightOriginalText: String? = null,
                         var title: String? = null,
                         var subTitle: String? = null,
                         var text: String? = null,
                         var showNode: String? = null,
                         var itemActions: List<Action>? = null,
                         var json: JSON? = null,
                         var layout: String? = null,
                         var centerImage: String? = null,
                         var centerFirstLine: String? = null,
                         var centerSecondLine: String? = null,
                         var leftImage: String? = null,
                         var unreadImage: String? = null,
                         // Cell ordering
                         var sort: String? = null,
                         // location relevant variables
                         var latitude: Double? = null,
                         var longitude: Double? = null,
                         var distance: Int? = null,
                         var longLeftSwipe: View? = null,
                         var longRightSwipe: View? = null,
                         // tracking
                         var trackingKey: String? = null) {


    override fun equals(other: Any?): Boolean {
        // Returns early when both references point to the same object and skips the field-by-field
        // comparison.
        if (this === other) return true

        // An is-check rather than a class comparison, so any subclass instance passes and is
        // judged only on these base fields; any extra state a subclass adds is ignored.
        if (other !is SmartListItem) return false

        if (id != other.id) return false
        if (image != other.image) return false
        if (fallbackImage != other.fallbackImage) return false
        if (favoriteImage != other.favoriteImage) return false
        if (rightImage != other.rightImage) return false
        // List equality compares the lists element by element, in order, so the Action type's own
        // equals decides whether two action lists match; null equals only null.
        if (rightImageActions != other.rightImageActions) return false
        if (favoriteId != other.favoriteId) return false
        if (isUnread != other.isUnread) return false
        if (imageText != other.imageText) return false
        if (rightText != other.rightText) return false
        if (rightOriginalText != other.rightOriginalText) return false
        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (text != other.text) return false
        if (showNode != other.showNode) return false
        if (itemActions != other.itemActions) return false
        if (json != other.json) return false
        if (layout != other.layout) return false
        if (centerImage != other.centerImage) return false
        if (centerFirstLine != other.centerFirstLine) return false
        if (centerSecondLine != other.centerSecondLine) return false
        if (leftImage != other.leftImage) return false
        if (unreadImage != other.unreadImage) return false
        if (sort != other.sort) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (distance != other.distance) return false
        // The swipe views are compared with the View type's equals, not by their content.
        if (longLeftSwipe != other.longLeftSwipe) return false
        if (longRightSwipe != other.longRightSwipe) return false
        if (trackingKey != other.trackingKey) return false

        return true
    }

    // Folds each field into the running result as result = 31 * result + fieldHash, in the same
    // field order as equals, with a null field counting as 0; Int overflow simply wraps around.
    override fun hashCode(): Int {
        // Seeds the result with the id's hash. For example, id "a" gives 97, and a null image then
        // makes it 31 * 97 + 0 = 3007.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (fallbackImage?.hashCode() ?: 0)
        result = 31 * result + (favoriteImage?.hashCode() ?: 0)
        result = 31 * result + (rightImage?.hashCode() ?: 0)
        result = 31 * result + (rightImageActions?.hashCode() ?: 0)
        result = 31 * result + (favoriteId?.hashCode() ?: 0)
        // The Boolean hash on the JVM is 1231 for true and 1237 for false, so even an otherwise
        // all-null item gets a non-zero hash.
        result = 31 * result + isUnread.hashCode()
        result = 31 * result + (imageText?.hashCode() ?: 0)
        result = 31 * result + (rightText?.hashCode() ?: 0)
        result = 31 * result + (rightOriginalText?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (showNode?.hashCode() ?: 0)
        result = 31 * result + (itemActions?.hashCode() ?: 0)
        result = 31 * result + (json?.hashCode() ?: 0)
        result = 31 * result + (layout?.hashCode() ?: 0)
        result = 31 * result + (centerImage?.hashCode() ?: 0)
        result = 31 * result + (centerFirstLine?.hashCode() ?: 0)
        result = 31 * result + (centerSecondLine?.hashCode() ?: 0)
        result = 31 * result + (leftImage?.hashCode() ?: 0)
        result = 31 * result + (unreadImage?.hashCode() ?: 0)
        result = 31 * result + (sort?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        // The Int value is used directly as its own hash, so a distance of 5 adds 5 and a null
        // distance adds 0.
        result = 31 * result + (distance ?: 0)
        result = 31 * result + (longLeftSwipe?.hashCode() ?: 0)
        result = 31 * result + (longRightSwipe?.hashCode() ?: 0)
        result = 31 * result + (trackingKey?.hashCode() ?: 0)
        return result
    }


}
