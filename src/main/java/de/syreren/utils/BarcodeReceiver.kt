/*
 * Receives barcode broadcasts and routes them into the app's event system, but only when the
 * receiving context is a BaseActivity. Link-style barcodes go to link handling; any other content
 * becomes a "barcodeReceived" event whose affected tables are then reported to database listeners.
 */
package de.syreren.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import kotlinx.coroutines.launch

class BarcodeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val b = intent?.extras
        val barcode = b?.getString("barcode")
        if (barcode != null && context is BaseActivity) {

            if (barcode.startsWith("af://") || barcode.startsWith("https://mos/")) {
                AFEventHandling.handleLink(context, context as LifecycleOwner, null, barcode)
            } else {

                val json = JSON(emptyMap())
                json.put(barcode, "barcodeContent")
                // If the activity has no coroutine scope, the event is silently dropped.
                context.coroutineScope?.launch {
                    val affectedTables = AFEventManager.fireEvent(
                        "barcodeReceived",
                        context,
                        context as LifecycleOwner,
                        null,
                        null,
                        null,
                        json
                    )
                        .affectedTables
                    AFEventHandling.informDatabaseListeners(
                        context.application as? Mos,
                        affectedTables
                    )
                }
            }
        }
    }

}
