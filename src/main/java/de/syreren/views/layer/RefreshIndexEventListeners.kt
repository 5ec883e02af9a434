package de.syreren.views.layer

// Keeps only callbacks that are still alive and ask to stay registered.
internal suspend fun AutoPlayGalleryLayerView.refreshIndexEventListeners() {
    // A cleared reference or a false return drops the callback permanently.
    indexEventListener = indexEventListener.mapNotNull { weak ->
        if (weak.get()?.let { callback -> callback() } == true) weak else null
    }
}
