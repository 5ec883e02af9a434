/*
 * Describes a request to show a node: its target and fallback view, its container, the merge and
 * full-screen flags, how it is shown, the event behind it, and optional table, query, template and
 * transition data. The primary constructor leaves the node, parent, callback, depth limit,
 * transitions and overlay views null. The node-based constructor sets those, passes null for
 * mosView and leaves the table, query and template parameters at their defaults, with
 * templateIsNode false and transition true.
 */
package de.syreren.utils.context

import de.syreren.AFNode
import de.syreren.MosView
import de.syreren.ShowNodeType
import de.syreren.enums.TargetView
import de.syreren.tasks.NodeTaskHandler
import de.syreren.utils.MergeContainer
import de.syreren.views.layer.views.OverlayView

class ShowNodeContext (
    var mosView: MosView?,
    var container: MergeContainer?,
    var isMerged: Boolean,
    var showType: ShowNodeType?,
    var targetView: TargetView?,
    var fallbackTargetView: TargetView?,
    var intentAction: EventContext?,
    var isFullScreen: Boolean,
    val table: String? = null,
    val query: String? = null,
    val queryParams: List<String>? = null,
    val template: String? = null,
    val staticTemplate: String? = null,
    val templateIsNode: Boolean = false,
    val transition: Boolean = true
) {
    var node: AFNode? = null
    var parentNode: AFNode? = null
    var callback: NodeTaskHandler? = null
    var navigationDepthLimit: Int? = null
    var transitions: List<Map<String, String>>? = null
    var views: List<OverlayView>? = null

    /**
     * The node-based form (NodeActivity, AFView and their views): a node with its parent and the
     * handler that asked for it.
     */
    constructor(
        node: AFNode?,
        parentNode: AFNode?,
        callback: NodeTaskHandler?,
        container: MergeContainer?,
        isMerged: Boolean,
        showType: ShowNodeType?,
        targetView: TargetView?,
        navigationDepthLimit: Int?,
        fallbackTargetView: TargetView?,
        intentAction: EventContext?,
        isFullScreen: Boolean,
        transitions: List<Map<String, String>>?,
        views: List<OverlayView>?
    ) : this(null, container, isMerged, showType, targetView, fallbackTargetView, intentAction, isFullScreen) {
        // These are body properties the primary constructor does not take, so they are assigned
        // after it has run.
        this.node = node
        this.parentNode = parentNode
        this.callback = callback
        this.navigationDepthLimit = navigationDepthLimit
        this.transitions = transitions
        this.views = views
    }
}
