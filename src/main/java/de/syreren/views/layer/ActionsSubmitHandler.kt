/*
 * Turns a list of submitted actions into an asynchronous run of the event handling, launched in
 * the application's events scope. As a function object it can be passed wherever a (List<Action>)
 * -> Unit callback is expected.
 */
package de.syreren.views.layer

import de.syreren.Action
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

class ActionsSubmitHandler(private val weakThis: WeakReference<ChatLayerView>, private val chatLayerView: ChatLayerView, private val weakView: WeakReference<MosView>) :
    (List<Action>) -> Unit {
    override fun invoke(actions: List<Action>) {
        // Returns without work if the layer view has been collected, the list is empty, the
        // activity reference is empty, the application context is not a Mos, or the events scope
        // is null.
        val view = weakThis.get() ?: return
        if (actions.isEmpty())
            return
        val act = chatLayerView.activity.get() as MosActivity? ?: return
        val application = act.applicationContext as? Mos ?: return
        application.eventsScope?.launch {
            // Only the activity, lifecycle owner, views and view instance are set; the view falls
            // back to a new MosView once the weak one is cleared.
            val eventContext = EventContext(
                null,
                null,
                null,
                null,
                null,
                act,
                chatLayerView.lifecycleOwner.get(),
                weakView.get() ?: MosView(),
                view,
                act.getMosViewInstance()
            )
            AFEventHandling.handleActions(actions, eventContext)
        }
    }

}
