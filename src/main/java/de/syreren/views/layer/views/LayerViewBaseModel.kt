/*
 * A ViewModel base shared by the text and video layer models. Alpha starts fully opaque at 1f,
 * visibility at View.VISIBLE and focus at -1.
 */
package de.syreren.views.layer.views

import android.view.View
import androidx.lifecycle.ViewModel
import de.syreren.utils.ObservableDeltaFloat
import de.syreren.utils.ObservableDeltaInt

open class LayerViewBaseModel : ViewModel() {
    val alpha = ObservableDeltaFloat(1f)
    val isVisible = ObservableDeltaInt(View.VISIBLE)
    val focus = ObservableDeltaInt(-1)
}
