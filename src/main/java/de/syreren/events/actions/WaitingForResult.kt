/*
 * Holds what is needed to handle a result later: weak references to the activity, callback, node
 * and layer view, plus a success event and an optional error event.
 */
package de.syreren.events.actions

import android.app.Activity
import de.syreren.AFNode
import de.syreren.tasks.NodeTaskHandler
import de.syreren.views.layer.LayerView
import java.lang.ref.WeakReference

data class WaitingForResult(val activity: WeakReference<Activity>, val callback: WeakReference<NodeTaskHandler>, val node: WeakReference<AFNode>, val layerView: WeakReference<LayerView>, val successEvent: String, val errorEvent: String?)
