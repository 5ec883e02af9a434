/*
 * Implements the click callback for map-list entries as a function object, so it can be passed
 * wherever a (MapListEntry?) -> Unit is expected. It reads and writes the selection state shared
 * in layerView.model.state (lastEntry and activeEntry), so a tap on an inactive entry selects it,
 * and a later tap on that same active entry runs its item actions.
 */
package de.syreren.views.layer.mapList

import de.syreren.Mos
import de.syreren.NodeActivity
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import de.syreren.views.AFView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles a selected entry. An already active entry has its item actions run in the events scope;
 * otherwise the entry becomes the active one and the previously active entry is marked inactive.
 */
internal class EntryActivationHandler(
        private val layerView:  MapListLayerView,
        private val activity:   NodeActivity,
        private val parentView: AFView)
    : (MapListEntry?) -> Unit {

    override fun invoke(entry: MapListEntry?) {
        // A null entry is ignored.
        if (entry != null) {
            if (entry.active) {
                // Start all registered actions:
                val itemActions = entry.itemActions
                if (itemActions != null) {
                    val activity   = activity
                    val parentView = parentView
                    val layerView  = layerView
                    // If the application is not a Mos, the scope is null and the actions are
                    // skipped without notice; launch returns at once, so the actions run after
                    // invoke has returned.
                    val eventsScope = (activity.application as? Mos)?.eventsScope
                    eventsScope?.launch {
                        itemActions.forEach { action ->
                            AFEventHandling.handleAction(
                                EventContext(
                                    action.actionType,
                                    action.param,
                                    action.dynamicParams,
                                    action.leadingDelimiter,
                                    action.trailingDelimiter,
                                    activity,
                                    layerView.lifecycleOwner.get(),
                                    layerView.mosView,
                                    layerView,
                                    null))
                        }
                    }
                }
            } else { // set current entry active, the last one inactive
                val activity  = activity
                val layerView = layerView

                // The previous entry is cleared before the new one is marked, which keeps at most
                // one entry flagged active through this path; on the first selection lastEntry is
                // null and both calls are skipped.
                layerView.model.state.lastEntry?.active = false
                (layerView.model.state.lastEntry?.data)?.iconBitmap?.set(
                    layerView.model.state.lastEntry?.inactiveImage)
                entry.active = true
                entry.data.iconBitmap.set(entry.activeImage)
                // lastEntry is the entry the next selection will deactivate; activeEntry is set to
                // the same entry.
                layerView.model.state.lastEntry  = entry
                layerView.model.state.activeEntry = entry
                layerView.shouldScrollTo = 2
                layerView.handler?.postDelayed({
                    if (activity.resumed) {
                        activity.coroutineScope.launch(Dispatchers.Main) {
                            if (entry.active) {
                            }
                        }
                    }
                    layerView.handler?.postDelayed({
                        if (activity.resumed) {
                            activity.coroutineScope.launch(Dispatchers.Main) {
                                if (entry.active) {
                                }
                            }
                        }
                    }, 1000)
                }, 100)
            }
        }
    }
}
