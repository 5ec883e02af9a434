/*
 * Returns a coroutine block that sets the map wrapper's layout parameters, if the wrapper exists.
 */
package de.syreren.views

import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.CoroutineScope

internal fun AFView.mapWrapperLayoutUpdate(params: ConstraintLayout.LayoutParams): suspend CoroutineScope.() -> Unit = {
    mapWrapperLayout?.layoutParams = params
}
