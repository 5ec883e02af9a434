package de.syreren.views.layer

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Closes the filter lock and stores in [locked] whether it was already closed
 */
internal fun GridLayerView.filterLock(locked: Ref.BooleanRef): suspend CoroutineScope.() -> Unit = {
    locked.element = filterLockClosed
    filterLockClosed = true
}
