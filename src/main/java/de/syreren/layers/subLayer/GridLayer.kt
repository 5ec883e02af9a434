/*
 * Describes a grid layer, a layer that lays out child layers in columns and carries scrolling,
 * paging, insets, spacing and display-mode settings. The JSON constructor parses these settings
 * after the base Layer constructor has run. The only other way to get an instance is copy, which
 * uses the private no-argument constructor and then assigns every field. merge builds on copy to
 * return a new grid in which the other grid's set values win. equals and hashCode cover the same
 * sixteen grid fields plus the base ones, so a field added here must also be added to copy, merge,
 * equals and hashCode.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.enums.GridDisplayMode
import de.syreren.enums.LayerScroll
import de.syreren.layers.Layer

class GridLayer: Layer {
    /**
     * Nested layers parsed from the "children" array. They are compared and hashed with list
     * equality, so two grids with the same children in a different order are not equal.
     */
    var children: List<Layer>? = null
    var columns: Int? = null
    var isPagingEnabled: Boolean? = null
    var scrolling: Boolean? = null
    var scrollDirection: LayerScroll? = null
    var scrollOnAppear: Int? = null
    var scrollEvent: String? = null
    var fullyVisible: Boolean? = null
    var insetLeft: String? = null
    var insetTop: String? = null
    var insetRight: String? = null
    var insetBottom: String? = null
    var displayMode: GridDisplayMode? = null
    var horizontalItemSpacing: String? = null
    var verticalItemSpacing: String? = null
    var verticalScrollIndicator: Boolean? = null

    constructor(json: JSON) : super(json) {
        children = json.getListLayer("children")
        columns = json.getInteger("columns")
        // The JSON key is "pagingEnabled", while the property is named isPagingEnabled.
        isPagingEnabled = json.getBoolean("pagingEnabled")
        scrolling = json.getBoolean("scrolling")
        scrollDirection = json.getScroll("scrollDirection")
        scrollOnAppear = json.getScrollOnAppear("scrollOnAppear")
        scrollEvent = json.getString("scrollEvent")
        fullyVisible = json.getBoolean("fullyVisible")
        // Each inset is looked up as a key inside the nested "insets" object. For example,
        // {"insets": {"left": "8"}} feeds "8" into insetLeft. The values stay strings and are not
        // parsed into numbers.
        insetLeft = json.getString("insets", "left")
        insetTop = json.getString("insets", "top")
        insetRight = json.getString("insets", "right")
        insetBottom = json.getString("insets", "bottom")
        // The match is exact and case-sensitive. "lazy" maps to Lazy, but "Lazy", a missing key or
        // any other text gives null, which merge then treats as not set.
        this.displayMode = when (json.getString("displayMode")) {
            "eager" -> GridDisplayMode.Eager
            "lazy" -> GridDisplayMode.Lazy
            "lazyAndPaged" -> GridDisplayMode.LazyAndPaged
            else -> null
        }
        this.horizontalItemSpacing = json.getString("horizontalItemSpacing")
        this.verticalItemSpacing = json.getString("verticalItemSpacing")
        this.verticalScrollIndicator = json.getBoolean("verticalScrollIndicator")
    }
    /**
     * Being private, this constructor stops outside code from creating an empty grid; copy uses it
     * to get a blank instance to fill.
     */
    private constructor(): super()

    override fun copy(): GridLayer {
        val dashboard = GridLayer()
        super.copy(dashboard)
        // Values are assigned, not cloned, so the copy shares the children list and its Layer
        // objects with the original.
        dashboard.children = this.children
        dashboard.columns = this.columns
        dashboard.isPagingEnabled = this.isPagingEnabled
        dashboard.scrolling = this.scrolling
        dashboard.scrollDirection = this.scrollDirection
        dashboard.scrollOnAppear = this.scrollOnAppear
        dashboard.scrollEvent = this.scrollEvent
        dashboard.fullyVisible = this.fullyVisible
        dashboard.insetLeft = this.insetLeft
        dashboard.insetTop = this.insetTop
        dashboard.insetRight = this.insetRight
        dashboard.insetBottom = this.insetBottom
        dashboard.displayMode = this.displayMode
        dashboard.horizontalItemSpacing = this.horizontalItemSpacing
        dashboard.verticalItemSpacing = this.verticalItemSpacing
        dashboard.verticalScrollIndicator = this.verticalScrollIndicator
        return dashboard
    }

    /**
     * Returns a new layer and leaves both inputs unchanged. A non-null value in other overrides
     * and null keeps the current value.
     */
    override fun merge(other: Layer): GridLayer {
        val merged = this.copy()
        super.merge(merged, other)

        // Grid fields are taken only when other is a GridLayer. For any other subtype, the result
        // differs from this copy only in the base fields merged above.
        when (other) {
            is GridLayer -> {
                // Unlike every other field, children is replaced only by a non-empty list. An
                // empty children list in other keeps the current children, so a merge can never
                // clear them.
                other.children?.let { if (it.isNotEmpty()) merged.children = it }
                other.columns?.let { merged.columns = it }
                other.isPagingEnabled?.let { merged.isPagingEnabled = it }
                other.scrolling?.let { merged.scrolling = it }
                other.scrollDirection?.let { merged.scrollDirection = it }
                other.scrollOnAppear?.let { merged.scrollOnAppear = it }
                other.scrollEvent?.let { merged.scrollEvent = it }
                other.fullyVisible?.let { merged.fullyVisible = it }
                other.insetLeft?.let { merged.insetLeft = it }
                other.insetTop?.let { merged.insetTop = it }
                other.insetRight?.let { merged.insetRight = it }
                other.insetBottom?.let { merged.insetBottom = it }
                other.displayMode?.let { merged.displayMode = it }
                other.horizontalItemSpacing?.let { merged.horizontalItemSpacing = it }
                other.verticalItemSpacing?.let { merged.verticalItemSpacing = it }
                other.verticalScrollIndicator?.let { merged.verticalScrollIndicator = it }
            }
        }

        return merged
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means a grid is never equal to a layer of any other class,
        // even if their base fields match.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as GridLayer

        if (children != other.children) return false
        if (columns != other.columns) return false
        if (isPagingEnabled != other.isPagingEnabled) return false
        if (scrolling != other.scrolling) return false
        if (scrollDirection != other.scrollDirection) return false
        if (scrollEvent != other.scrollEvent) return false
        if (fullyVisible != other.fullyVisible) return false
        if (insetLeft != other.insetLeft) return false
        if (insetTop != other.insetTop) return false
        if (insetRight != other.insetRight) return false
        if (insetBottom != other.insetBottom) return false
        if (displayMode != other.displayMode) return false
        if (horizontalItemSpacing != other.horizontalItemSpacing) return false
        if (verticalItemSpacing != other.verticalItemSpacing) return false
        if (verticalScrollIndicator != other.verticalScrollIndicator) return false
        // scrollOnAppear is checked last here but is folded into hashCode sixth. The order does
        // not matter, because both methods use the same sixteen fields, and that shared set is
        // what keeps equal grids at equal hashes.
        if (scrollOnAppear != other.scrollOnAppear) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // The hash is built as 31 * result + field hash for each field, with null counting as 0.
        // For example, a base hash of 2 with children null gives 62, and columns = 3 then gives 62
        // * 31 + 3 = 1925.
        result = 31 * result + (children?.hashCode() ?: 0)
        result = 31 * result + (columns?.hashCode() ?: 0)
        result = 31 * result + (isPagingEnabled?.hashCode() ?: 0)
        result = 31 * result + (scrolling?.hashCode() ?: 0)
        result = 31 * result + (scrollDirection?.hashCode() ?: 0)
        result = 31 * result + (scrollOnAppear?.hashCode() ?: 0)
        result = 31 * result + (scrollEvent?.hashCode() ?: 0)
        result = 31 * result + (fullyVisible?.hashCode() ?: 0)
        result = 31 * result + (insetLeft?.hashCode() ?: 0)
        result = 31 * result + (insetTop?.hashCode() ?: 0)
        result = 31 * result + (insetRight?.hashCode() ?: 0)
        result = 31 * result + (insetBottom?.hashCode() ?: 0)
        result = 31 * result + (displayMode?.hashCode() ?: 0)
        result = 31 * result + (horizontalItemSpacing?.hashCode() ?: 0)
        result = 31 * result + (verticalItemSpacing?.hashCode() ?: 0)
        result = 31 * result + (verticalScrollIndicator?.hashCode() ?: 0)
        return result
    }
}
