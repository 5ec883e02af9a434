package de.syreren.utils.context

import androidx.lifecycle.LifecycleOwner
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.MosView

open class AppContext(
    var activity: MosActivity,
    var lifecycleOwner: LifecycleOwner,
    var mosView: MosView,
    var data: JSON
) {
    /**
     * Starts false; nothing in this class sets it.
     */
    var inTabView: Boolean = false
}
