package de.syreren.views.layer

// Keeps only listeners whose view is still alive; each live view re-checks its state.
internal suspend fun AutoPlayGalleryLayerView.refreshIndexListeners() {
    // Each surviving view runs checkState once per refresh, in list order.
    indexListener = indexListener.mapNotNull { weak ->
        if (weak.get()?.apply { checkState() } != null) weak else null
    }
}
