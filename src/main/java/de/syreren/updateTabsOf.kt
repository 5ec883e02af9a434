/*
 * Suspending wrapper that asks the activity to update its tabs from the given list of views.
 */
package de.syreren

suspend fun MosActivity.updateTabsOf(list: List<MosView>) {
    this.updateTabs(list)
}
