/*
 * Returns a coroutine block that sets the pager's layout parameters, if the pager exists.
 */
package de.syreren.views

import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.CoroutineScope

internal fun AFView.pagerLayoutUpdate(params: ConstraintLayout.LayoutParams): suspend CoroutineScope.() -> Unit = {
    pager?.layoutParams = params
}
