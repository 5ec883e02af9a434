package de.syreren.utils

import de.syreren.MosView

/**
 * Mutable mosView, container and replace; the rest describes the query and template.
 */
data class IntentContainer(var mosView: MosView?, var container: MergeContainer?, var replace: Boolean = false,
                           val table: String? = null, val query: String? = null, val queryParams: List<String>? = null,
                           val template: String? = null, val staticTemplate: String? = null,
                           val templateIsNode: Boolean = false)
