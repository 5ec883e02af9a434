/*
 * Launches the intent, then finishes this activity; a failure is logged and the activity stays
 * open.
 */
package de.syreren

import android.content.Intent

import com.orhanobut.logger.Logger

fun StartActivity.startNodeActivity(intent: Intent) {
    try {
        startActivity(intent)
        finish()
    }
    catch (e: Exception) {
        Logger.e(e, "Error during start activity")
    }
}
