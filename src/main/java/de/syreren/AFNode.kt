/*
 * Models one node of a content tree, filled either from direct values through the small
 * constructors or from a JSON object through the JSON constructor, which also keeps that object in
 * orig. Child nodes live in nodes and namedNodes, while subNodes maps strings to strings.
 * toNodeWithoutChildren derives a childless, incomplete header copy. equals and hashCode cover
 * every field except orig. equalsWithIncompleteChildren gives a looser check in which children
 * count only by position and url.
 */
package de.syreren

import de.syreren.enums.AFViewType
import de.syreren.enums.PreviewType

class AFNode {
    var title = ""

    var url = ""

    /**
     * Like tags, preview and content, this starts as an empty string but may hold null after the
     * JSON constructor, which assigns the lookup result with no fallback.
     */
    var trackingKey: String? = ""

    var viewType = AFViewType.layered

    var isComplete = false

    var tags: String? = ""

    var previewType: PreviewType? = PreviewType.image

    var preview: String? = ""

    var previewData: JSON? = JSON("{}")

    var content: String? = ""

    var subNodes = mapOf<String, String>()

    var namedNodes = mapOf<String, AFNode>()

    var nodes = listOf<AFNode>()

    var extras = AFExtras()

    var style = AFStyle()

    var events = listOf<AFEvent>()

    /**
     * Only the JSON constructor sets this, and neither equals nor hashCode reads it, so two nodes
     * can be equal even when built from different JSON.
     */
    var orig: JSON? = null

    companion object {
        fun getTitle(node: AFNode?): String {
            return if (node == null) "" else node.title
        }
    }

    /**
     * A node built straight from content counts as complete, unlike the url-only and JSON paths,
     * where isComplete stays false unless the JSON says otherwise.
     */
    constructor(type: AFViewType, content: String) {
        this.viewType = type
        this.content = content
        this.isComplete = true
    }

    /**
     * title, url, viewType, isComplete, subNodes and namedNodes get explicit fallbacks.
     * previewType, previewData and the other nullable fields take the raw result, so previewType
     * can end up null instead of image.
     */
    constructor(json: JSON) {
        this.orig = json
        this.title = json.getString("title") ?: ""
        this.url = json.getString("url") ?: ""
        this.trackingKey = json.getString("trackingKey")
        this.viewType = json.getAFViewType() ?: AFViewType.layered
        this.isComplete = json.getBoolean("isComplete") ?: false
        this.tags = json.getString("tags")
        this.previewType = json.getAFPreviewType("previewType")
        this.preview = json.getString("preview")
        this.previewData = json.getJSON("previewData")
        this.content = json.getString("content")
        this.subNodes = json.getMapStringString("subNodes") ?: mapOf()
        this.namedNodes = json.getMapStringAFNode("namedNodes") ?: mapOf()
        this.nodes = json.getListAFNode()
        this.extras = json.getAFExtras()
        this.style = json.getAFStyle()
        this.events = json.getEvents("events")
    }

    /**
     * Delegates first so that extras already holds the fresh AFExtras from the field initializer
     * before webViewBaseUrl is written into it.
     */
    constructor(type: AFViewType, content: String, extra: String) : this(type, content) {
        this.extras.webViewBaseUrl = extra
    }

    /**
     * Every other field keeps its initializer value, so the node has no content and isComplete is
     * false.
     */
    constructor(url: String) {
        this.url = url
    }

    constructor(content: String, layoutName: String) : this(AFViewType.layered, content) {
        this.style.layout = layoutName
    }

    /**
     * Goes through the content constructor and then resets isComplete to false. The result has
     * empty content and no nodes, namedNodes or subNodes. style, events, extras and previewData
     * are assigned by reference, so changing them on the copy also changes this node. trackingKey,
     * tags and preview keep their defaults.
     */
    fun toNodeWithoutChildren(): AFNode {
        val node = AFNode(viewType, "")
        node.isComplete = false
        node.title = title
        node.url = url
        node.style = style
        node.events = events
        node.extras = extras
        node.previewData = previewData

        return node
    }

    /**
     * javaClass equality rejects subclasses as well as null. orig is the only field left out of
     * the comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AFNode

        if (isComplete != other.isComplete) return false
        if (title != other.title) return false
        if (url != other.url) return false
        if (trackingKey != other.trackingKey) return false
        if (viewType != other.viewType) return false
        if (tags != other.tags) return false
        if (previewType != other.previewType) return false
        if (preview != other.preview) return false
        if (previewData != other.previewData) return false
        if (content != other.content) return false
        if (subNodes != other.subNodes) return false
        if (namedNodes != other.namedNodes) return false
        if (nodes != other.nodes) return false
        if (extras != other.extras) return false
        if (style != other.style) return false
        if (events != other.events) return false

        return true
    }

    // events are ignored and children are compared by url only
    fun equalsWithIncompleteChildren(afNode: AFNode): Boolean {
        if (isComplete != afNode.isComplete) return false
        if (title != afNode.title) return false
        if (url != afNode.url) return false
        if (trackingKey != afNode.trackingKey) return false
        if (viewType != afNode.viewType) return false
        if (tags != afNode.tags) return false
        if (previewType != afNode.previewType) return false
        if (preview != afNode.preview) return false
        if (previewData != afNode.previewData) return false
        if (content != afNode.content) return false
        if (subNodes != afNode.subNodes) return false
        if (namedNodes != afNode.namedNodes) return false
        if (extras != afNode.extras) return false
        if (style != afNode.style) return false
        // Children are matched by position, so [a, b] against [b, a] is unequal even when the urls
        // are the same.
        if (nodes.size != afNode.nodes.size) return false
        for (i in nodes.indices) {
            val node = nodes[i]
            val node2 = afNode.nodes[i]
            if (node.url != node2.url) return false
        }

        return true
    }

    /**
     * Mixes the same fields as equals with multiplier 31, and a null field contributes 0. events
     * is included, so two nodes that pass equalsWithIncompleteChildren can still hash differently.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + (trackingKey?.hashCode() ?: 0)
        result = 31 * result + viewType.hashCode()
        result = 31 * result + (if (isComplete) 1 else 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (previewType?.hashCode() ?: 0)
        result = 31 * result + (preview?.hashCode() ?: 0)
        result = 31 * result + (previewData?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + subNodes.hashCode()
        result = 31 * result + namedNodes.hashCode()
        result = 31 * result + nodes.hashCode()
        result = 31 * result + extras.hashCode()
        result = 31 * result + style.hashCode()
        result = 31 * result + events.hashCode()
        return result
    }

}
