/*
 * Shows the update pop-up when a builder is given; if showing throws, the error is logged and the
 * pop-up is rebuilt after five seconds.
 */
package de.syreren

import androidx.appcompat.app.AlertDialog

import com.orhanobut.logger.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun showUpdatePopUp(
    scope: CoroutineScope,
    builder: AlertDialog.Builder?,
    app: Mos
) = try {
    builder?.create()?.show()
} catch (e: Exception) {
    Logger.e(e.message.toString())
    // Showing failed, try again a little later
    scope.launch {
        delay(5000L)
        app.createUpdatePopUp()
    }
}
