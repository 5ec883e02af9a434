package de.syreren.utils

import de.syreren.AFNode
import de.syreren.MosView

/**
 * Mutable mosView, container and replace; the rest describes the query and template. node and
 * parentNode are read by NodeActivity, the node-based form.
 */
data class IntentContainer(var mosView: MosView?, var container: MergeContainer?, var replace: Boolean = false,
                           val table: String? = null, val query: String? = null, val queryParams: List<String>? = null,
                           val template: String? = null, val staticTemplate: String? = null,
                           val templateIsNode: Boolean = false) {
    var node: AFNode? = null
    var parentNode: AFNode? = null
}
