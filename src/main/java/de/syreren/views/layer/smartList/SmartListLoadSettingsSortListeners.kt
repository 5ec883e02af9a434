/*
 * Runs the same sequence as layerActionSortListeners: it sorts the adapter content, updates the
 * adapter on the main dispatcher, then refreshes and prunes sort listeners.
 */
package de.syreren.views.layer.smartList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SmartList.loadSettingsSortListeners() {
	val adapterContent = (model.adapter.get() as? SmartListAdapter)?.content
	// Null from sort returns early, which skips the listener step.
	sort(adapterContent, null)?.also {
		withContext(Dispatchers.Main) {
			(model.adapter.get() as? SmartListAdapter)?.update(it)
		}
	} ?: return
	// Refresh the still-alive listener views and drop the collected ones
	sortListener = sortListener.filter {
		val view = it.get()
		view?.checkState()
		view != null
	}
}
