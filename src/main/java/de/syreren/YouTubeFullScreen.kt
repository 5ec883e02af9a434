/*
 * Makes the player container visible from any coroutine, switching to the main dispatcher because
 * views must change there.
 */
package de.syreren

import android.view.View
import android.widget.FrameLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MosActivity.showYouTubeContainer(youTubeViewContainer: FrameLayout) = withContext(Dispatchers.Main) {
    youTubeViewContainer.visibility = View.VISIBLE
}
