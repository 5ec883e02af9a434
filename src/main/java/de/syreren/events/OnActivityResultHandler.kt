package de.syreren.events

/**
 * The interface you implement for specific activity result handling
 */
interface OnActivityResultHandler {
    /**
     * Called with each permission name mapped to its Boolean result.
     */
    fun onActivityResult(permissions: Map<String, Boolean>)
}
