/*
 * Holds the settings of a gallery layer, read from a JSON object and then combined with other
 * layers. The public constructor lets the base Layer read its part first and then fills each
 * gallery field from the JSON. copy builds a blank instance through the private no-argument
 * constructor, lets the base class copy its state, and transfers every field. merge starts from
 * such a copy and lets another gallery layer's set values win. equals and hashCode both cover the
 * base state plus the same eighteen fields, which keeps them consistent for hash-based
 * collections.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer

class GalleryLayer : Layer {

    var timerInterval: Double? = null
    var galleryPageWidth: String? = null
    var galleryPageOffset: String? = null
    /**
     * Non-null and empty by default, unlike the other fields, so merge treats an empty list rather
     * than null as unset.
     */
    var galleryItems : List<GalleryItem> = emptyList()
    var scrollCircular: Boolean? = null
    var layout: String? = null
    var path: String? = null
    var table: String? = null
    var query: String? = null
    var queryParams: List<String>? = null
    var template: String? = null
    var scrollEvent: String? = null
    var layoutField: String? = null
    var templateField: String? = null
    var insetLeft: String? = null
    var insetTop: String? = null
    var insetRight: String? = null
    var insetBottom: String? = null


    /**
     * Only copy calls this, to get an instance without parsing JSON whose fields are then set one
     * by one.
     */
    private constructor() : super()

    /**
     * super(json) runs first, so the base Layer state is in place before the gallery fields are
     * read. The four inset fields share the first key "insets" and differ only by the side name
     * passed second.
     */
    constructor(json: JSON) : super(json) {
        this.timerInterval = json.getDouble("timerInterval")
        this.galleryPageWidth = json.getString("galleryPageWidth")
        this.galleryPageOffset = json.getString("galleryPageOffset")
        this.galleryItems = json.getListGalleryItem("galleryItems")
        this.scrollCircular = json.getBoolean("scrollCircular")
        this.layout = json.getString("layout")
        this.path = json.getString("path")
        this.table = json.getString("table")
        this.query = json.getString("query")
        this.queryParams = json.getListString("queryParams")
        this.template = json.getString("template")
        this.scrollEvent = json.getString("scrollEvent")
        this.layoutField = json.getString("layoutField")
        this.templateField = json.getString("templateField")
        this.insetLeft = json.getString("insets","left")
        this.insetTop = json.getString("insets","top")
        this.insetRight = json.getString("insets","right")
        this.insetBottom = json.getString("insets","bottom")
    }

    /**
     * This is a shallow copy: galleryItems and queryParams are assigned by reference, so the copy
     * and the original share the same list objects.
     */
    override fun copy(): GalleryLayer {
        val copy = GalleryLayer()
        super.copy(copy)
        copy.timerInterval = this.timerInterval
        copy.galleryPageWidth = this.galleryPageWidth
        copy.galleryPageOffset = this.galleryPageOffset
        copy.galleryItems = this.galleryItems
        copy.scrollCircular = this.scrollCircular
        copy.layout = this.layout
        copy.path = this.path
        copy.table = this.table
        copy.query = this.query
        copy.queryParams = this.queryParams
        copy.template = this.template
        copy.scrollEvent = this.scrollEvent
        copy.layoutField = this.layoutField
        copy.templateField = this.templateField
        copy.insetLeft = this.insetLeft
        copy.insetTop = this.insetTop
        copy.insetRight = this.insetRight
        copy.insetBottom = this.insetBottom
        return copy
    }

    /**
     * Returns a new layer built from a copy of this one. When other is also a GalleryLayer, each
     * of its non-null fields replaces the copy's value, and a null never clears one. For example,
     * with this.layout = "grid", other.layout = null keeps "grid", while other.layout = "list"
     * gives "list". If other is a different Layer type, only the base merge applies.
     */
    override fun merge(other: Layer): GalleryLayer {
        val merged = this.copy()
        super.merge(merged, other)
        if (other is GalleryLayer) {
            other.timerInterval?.let { merged.timerInterval = it }
            other.galleryPageWidth?.let { merged.galleryPageWidth = it }
            other.galleryPageOffset?.let { merged.galleryPageOffset = it }
            // galleryItems cannot be null, so emptiness stands for unset here. An empty list in
            // other keeps this layer's items.
            if (other.galleryItems.isNotEmpty()) merged.galleryItems = other.galleryItems
            other.scrollCircular?.let { merged.scrollCircular = it }
            other.layout?.let { merged.layout = it }
            other.path?.let { merged.path = it }
            other.table?.let { merged.table = it }
            other.query?.let { merged.query = it }
            other.queryParams?.let { merged.queryParams = it }
            other.template?.let { merged.template = it }
            other.scrollEvent?.let { merged.scrollEvent = it }
            other.layoutField?.let { merged.layoutField = it }
            other.templateField?.let { merged.templateField = it }
            other.insetLeft?.let { merged.insetLeft = it }
            other.insetTop?.let { merged.insetTop = it }
            other.insetRight?.let { merged.insetRight = it }
            other.insetBottom?.let { merged.insetBottom = it }
        }
        return merged
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares the exact class rather than using is, so a subclass instance never equals a
        // GalleryLayer even when its fields match. This keeps equals symmetric.
        if (other == null || this::class.java != other::class.java) return false
        if (!super.equals(other)) return false

        val that = other as GalleryLayer

        if (this.timerInterval != that.timerInterval) return false
        if (this.galleryPageWidth != that.galleryPageWidth) return false
        if (this.galleryPageOffset != that.galleryPageOffset) return false
        if (this.galleryItems != that.galleryItems) return false
        if (this.scrollCircular != that.scrollCircular) return false
        if (this.layout != that.layout) return false
        if (this.path != that.path) return false
        if (this.table != that.table) return false
        if (this.query != that.query) return false
        if (this.queryParams != that.queryParams) return false
        if (this.template != that.template) return false
        if (this.scrollEvent != that.scrollEvent) return false
        if (this.layoutField != that.layoutField) return false
        if (this.templateField != that.templateField) return false
        if (this.insetLeft != that.insetLeft) return false
        if (this.insetTop != that.insetTop) return false
        if (this.insetRight != that.insetRight) return false
        if (this.insetBottom != that.insetBottom) return false

        return true
    }

    /**
     * Folds the base hash and each field in the same order as equals, using the multiplier 31 and
     * counting null as 0. Layers that are equal under equals therefore always produce the same
     * hash.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (timerInterval?.hashCode() ?: 0)
        result = 31 * result + (galleryPageWidth?.hashCode() ?: 0)
        result = 31 * result + (galleryPageOffset?.hashCode() ?: 0)
        // No null fallback is needed because galleryItems is non-nullable. An empty list
        // contributes the list's own empty-list hash.
        result = 31 * result + galleryItems.hashCode()
        result = 31 * result + (scrollCircular?.hashCode() ?: 0)
        result = 31 * result + (layout?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (queryParams?.hashCode() ?: 0)
        result = 31 * result + (template?.hashCode() ?: 0)
        result = 31 * result + (scrollEvent?.hashCode() ?: 0)
        result = 31 * result + (layoutField?.hashCode() ?: 0)
        result = 31 * result + (templateField?.hashCode() ?: 0)
        result = 31 * result + (if(this.insetLeft != null) this.insetLeft.hashCode() else 0)
        result = 31 * result + (if(this.insetTop != null) this.insetTop.hashCode() else 0)
        result = 31 * result + (if(this.insetRight != null) this.insetRight.hashCode() else 0)
        result = 31 * result + (if(this.insetBottom != null) this.insetBottom.hashCode() else 0)
        return result
    }

}
