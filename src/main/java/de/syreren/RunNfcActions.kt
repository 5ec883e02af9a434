/*
 * Runs the given actions with NFC data as the event payload, under the caller's context and the
 * activity's view and view instance when present.
 */
package de.syreren

import android.content.Context

import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

suspend fun runNfcActions(
    actions: List<Action>,
    innerContext: Context,
    activity: MosActivity?,
    data: JSON
) {
    AFEventHandling.handleActions(
        actions, EventContext(
            null,
            null,
            null,
            null,
            null,
            innerContext,
            activity,
            activity?.mosView ?: MosView(),
            null,
            activity?.getMosViewInstance(),
            null,
            data
        )
    )
}
