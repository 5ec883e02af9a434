/*
 * Passes a received intent, along with mos and the activity, to IntentProcessor.checkIntent.
 */
package de.syreren

import android.content.Intent

import de.syreren.utils.IntentProcessor

internal class NewIntentBlock(private val intent: Intent, private val mos: Mos, private val activity: MosActivity) {
    suspend fun run() {
        IntentProcessor.checkIntent(intent, mos, activity)
    }

}
