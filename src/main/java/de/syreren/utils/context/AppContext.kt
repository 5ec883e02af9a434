/*
 * Bundles an activity, lifecycle owner, MosView and data with a node, its parent node, a style and
 * a view. The node-based constructor passes its NodeActivity as both activity and lifecycle owner,
 * and creates a fresh MosView.
 */
package de.syreren.utils.context

import androidx.lifecycle.LifecycleOwner
import de.syreren.AFNode
import de.syreren.AFStyle
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.MosView
import de.syreren.NodeActivity
import de.syreren.views.AFView

open class AppContext(
    activity: BaseActivity,
    var lifecycleOwner: LifecycleOwner,
    var mosView: MosView,
    var data: JSON
) {
    open val activity: BaseActivity = activity

    var inTabView: Boolean = false

    /**
     * The primary constructor leaves this unset, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var node: AFNode
    var parentNode: AFNode? = null
    var style: AFStyle = AFStyle()
    var view: AFView? = null

    /**
     * The node-based form (NodeActivity, AFView and their views): a node with its parent and style.
     */
    constructor(activity: NodeActivity, node: AFNode, parentNode: AFNode?, style: AFStyle, data: JSON) :
            this(activity, activity, MosView(), data) {
        this.node = node
        this.parentNode = parentNode
        this.style = style
    }
}
