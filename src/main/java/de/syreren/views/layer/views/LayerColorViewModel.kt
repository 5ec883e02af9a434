/*
 * Holds one observable Int color, given at construction, as a layer view model.
 */
package de.syreren.views.layer.views

import androidx.lifecycle.LiveData

class LayerColorViewModel(val color: LiveData<Int>) : LayerViewBaseModel()
