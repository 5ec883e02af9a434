package de.syreren.views.layer

// Drops collected views and refreshes the state of the remaining ones.
internal suspend fun GalleryLayerView.pruneChildCountListeners() {
  // checkState runs as a side effect inside the filter, once per surviving view.
  childCountListener =
      childCountListener.filter { ref -> ref.get()?.let { it.checkState(); true } ?: false }
}
