/*
 * Publishes the view carried by the node context as the view model's shown view.
 */
package de.syreren

import de.syreren.utils.context.ShowNodeContext

fun MosActivity.showNotOnTabView(context: ShowNodeContext) {
    viewModel.setShowView(context.mosView)
}
