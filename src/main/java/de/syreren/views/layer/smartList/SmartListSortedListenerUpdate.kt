/*
 * Sorts adapter content and updates the adapter on the main dispatcher, leaving every listener
 * list untouched.
 */
package de.syreren.views.layer.smartList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SmartList.sortedListenerUpdate() {
	val adapter = model.adapter.get() as? SmartListAdapter ?: return
	// A missing adapter or null content returns before sort is ever called.
	val adapterContent = adapter.content ?: return
	sort(adapterContent, null)?.also { sortedAdapterContent ->
		withContext(Dispatchers.Main) {
			(model.adapter.get() as? SmartListAdapter)?.update(sortedAdapterContent)
		}
	}
}
