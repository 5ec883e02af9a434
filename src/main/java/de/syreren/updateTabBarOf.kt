/*
 * Suspending wrapper that asks the activity to refresh its tab bar for the given view.
 */
package de.syreren

suspend fun MosActivity.updateTabBarOf(view: MosView) {
    this.updateTabBar(view)
}
