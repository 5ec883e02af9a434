/*
 * Flags the view as added and returns its waiting callbacks immutably.
 */
package de.syreren.views.layer

import okhttp3.internal.toImmutableList

internal suspend fun markAddedAndTakeWaiting(view: GridLayerView): List<() -> Unit> {
    view.added.set(true)
    return view.waitingForAdded.toImmutableList()
}
