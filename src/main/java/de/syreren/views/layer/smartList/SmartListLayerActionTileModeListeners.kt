package de.syreren.views.layer.smartList

internal suspend fun SmartList.layerActionTileModeListeners() {
	// Refresh the still-alive listener views and drop the collected ones
	tileModeListener = tileModeListener.filter {
		// Each filter pass both refreshes live views and drops cleared references.
		val view = it.get()
		view?.checkState()
		view != null
	}
}
