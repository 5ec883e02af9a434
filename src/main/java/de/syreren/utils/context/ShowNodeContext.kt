package de.syreren.utils.context

import de.syreren.MosView
import de.syreren.ShowNodeType
import de.syreren.enums.TargetView
import de.syreren.utils.MergeContainer

/**
 * Optional query fields default to null, templateIsNode to false and transition to true.
 */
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
)
