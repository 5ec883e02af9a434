package de.syreren.views.layer

// Keeps only listeners that are still referenced and return true
internal suspend fun InsertLayerView.pickerUpdatedFilter(){
    // Drops listeners whose reference was cleared or that return false or null, so they are never
    // called again.
    countEventListener=countEventListener.filter {
        it.get()?.invoke() == true
    }
}
