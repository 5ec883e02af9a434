package de.syreren.views.layer

/**
 * Callers lists the finders already asked, which lets a lookup pass through other finders.
 */
interface LayerViewFinder {

    /**
     * gets a view by name.
     */
    suspend fun getViewByName(name: String?, callers: List<LayerViewFinder>? = null, blocking: Boolean = true): LayerView?
}
