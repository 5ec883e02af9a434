/*
 * Node callback that ignores every node it receives.
 */
package de.syreren.views

import de.syreren.AFNode
import de.syreren.net.NodeManager

class NoOpNodeCallback : NodeManager.NodeCallback() {
    override fun gotNode(node: AFNode?) {}
}
