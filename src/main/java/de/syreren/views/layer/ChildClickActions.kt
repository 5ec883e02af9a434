/*
 * Runs the gallery layer's actions through the shared action handler, packing the activity,
 * lifecycle owner, views and view instance into one event context.
 */
package de.syreren.views.layer

import androidx.lifecycle.LifecycleOwner
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

internal suspend fun AutoPlayGalleryLayerView.runChildClickActions(activity: MosActivity, owner: LifecycleOwner) {
    AFEventHandling.handleLayerActions(this.actions, EventContext(
        null, null, null, null, null,
        activity, owner,
        this.mosView, this, activity.getMosViewInstance()
    ))
}
