/*
 * Removes every observer tied to the activity's lifecycle from the given LiveData and leaves
 * observers of other owners attached.
 */
package de.syreren.views.layer

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

import de.syreren.MosActivity

internal fun removeBorderColorObservers(
    lastBorderColor: LiveData<Int>,
    activity: MosActivity
) {
    lastBorderColor.removeObservers(activity as LifecycleOwner)
}
