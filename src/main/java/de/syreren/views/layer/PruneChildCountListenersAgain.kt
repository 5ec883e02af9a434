package de.syreren.views.layer

// Drops collected views and refreshes the state of the remaining ones.
internal suspend fun GalleryLayerView.pruneChildCountListenersAgain() {
  // Same pruning as pruneChildCountListeners; each run calls checkState again on every live view.
  childCountListener =
      childCountListener.filter { ref -> ref.get()?.let { it.checkState(); true } ?: false }
}
