/*
 * Waits one second, then refreshes each page's node, pausing one second after each.
 */
package de.syreren.views

import kotlinx.coroutines.delay

suspend fun updateCompleteCoroutine(tabView: TabView) {
    delay(1000)
    tabView.pages.forEach {
        it.updateNode()
        delay(1000)
    }
}
