/*
 * Passes this layer's actions to AFEventHandling with a context built from the activity, owner,
 * mosView, this layer and the activity's view instance, leaving the first five slots null.
 */
package de.syreren.views.layer

import androidx.lifecycle.LifecycleOwner

import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

internal suspend fun GalleryLayerView.handleChildClick(activity: MosActivity, owner: LifecycleOwner) {
  AFEventHandling.handleLayerActions(
      actions,
      EventContext(
          null,
          null,
          null,
          null,
          null,
          activity,
          owner,
          mosView,
          this,
          activity.getMosViewInstance(),
      ),
  )
}
