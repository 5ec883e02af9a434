/*
 * Runs a list of actions when invoked as a no-argument function, launching the work on the
 * application's eventsScope. If the application is not a Mos, or its eventsScope is null, invoking
 * it does nothing.
 */
package de.syreren.views.layer.views

import de.syreren.Action
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.launch

internal class MessageClickCallback(
    private val activity: MosActivity,
    private val actionList: List<Action>,
    private val chatView: LayerChatView
) : Function0<Unit> {

    override fun invoke() {
        (activity.application as? Mos)?.eventsScope?.launch {
            // The activity fills two context slots, and a new MosView is passed when
            // chatView.mosView is null.
            AFEventHandling.handleActions(
                actionList, EventContext(
                    null,
                    null,
                    null,
                    null,
                    null,
                    activity,
                    activity,
                    chatView.mosView ?: MosView(),
                    null,
                    activity.getMosViewInstance()
                )
            )
        }
    }
}
