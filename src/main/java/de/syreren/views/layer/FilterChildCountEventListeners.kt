package de.syreren.views.layer

// Keeps only live callbacks that ask to stay registered.
internal suspend fun GalleryLayerView.filterChildCountEventListeners() {
  // A callback returning false, or one already collected, is dropped from the list.
  childCountEventListener =
      childCountEventListener.filter { weakCallback -> weakCallback.get()?.invoke() ?: false }
}
