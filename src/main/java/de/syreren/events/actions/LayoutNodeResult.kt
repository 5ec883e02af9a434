/*
 * Pairs a view with its optional JSON content.
 */
package de.syreren.events.actions

import de.syreren.JSON
import de.syreren.MosView

data class LayoutNodeResult(val content: JSON?, val view: MosView)
