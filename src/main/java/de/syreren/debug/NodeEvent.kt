/*
 * Pairs a node URL with an AFEvent. As a data class, it compares by both fields.
 */
package de.syreren.debug

import de.syreren.AFEvent

data class NodeEvent(val url: String, val event: AFEvent) {
}
