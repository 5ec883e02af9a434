/*
 * Sorts the adapter content, updates the adapter on the main dispatcher, then refreshes live sort
 * listeners and drops collected ones.
 */
package de.syreren.views.layer.smartList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SmartList.layerActionSortListeners() {
	val adapterContent = (model.adapter.get() as? SmartListAdapter)?.content
	// A null sort result returns before any listener is touched.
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
