package de.syreren.views.layer

import kotlinx.coroutines.CoroutineScope

/**
 * Opens the filter lock again
 */
internal fun GridLayerView.filterUnlock(): suspend CoroutineScope.() -> Unit = { filterLockClosed = false }
