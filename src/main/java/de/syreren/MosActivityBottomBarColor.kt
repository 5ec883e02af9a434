/*
 * Sets the bottom bar background color from any coroutine, switching to the main dispatcher for
 * the view change.
 */
package de.syreren

import android.view.View

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MosActivity.updateBottomBarBackgroundColor(bottomBarBackground: View, color: Int) {
    withContext(Dispatchers.Main) {
        bottomBarBackground.setBackgroundColor(color)
    }
}
