/*
 * Starts Quuppa packet advertising from an event's parameter JSON and, when a position URL is
 * given, keeps polling that URL, turning each response into an onPosition or onError event.
 * StartTrackingAction is registered under ActionType.startTracking by init. simplePerform parses
 * the parameters, starts advertising, resolves the backend service and hands off to makeRequest.
 * makeRequest schedules each next request from inside its own network callbacks, carrying the
 * consecutive-error count forward as a parameter rather than in a field.
 */
package de.syreren.events.actions

import android.app.Activity
import android.content.Context
import android.view.View
import de.syreren.BackendService
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.Quuppa
import de.syreren.utils.context.EventContext
import java.nio.charset.Charset
import java.util.Date
import kotlin.math.roundToLong
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StartTrackingAction(private val quuppa: Quuppa): BaseAction() {
    companion object {
        /**
         * The event system can dispatch startTracking to this action only after this runs; it
         * registers one instance bound to the given Quuppa.
         */
        fun init(quuppa: Quuppa) {
            AFEventHandling.registerAction(ActionType.startTracking, StartTrackingAction(quuppa))
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val json = JSON(context.parameter)
        // mode and txPower are read as doubles and truncated toward zero by toInt, so 2.9 becomes
        // 2.
        val mode = json.getDouble("mode")?.toInt()
        val txPower = json.getDouble("txPower")?.toInt()

        val view = (context.ctx as? Activity)?.window?.decorView

        val positionURL = json.getString("positionURL")
        // updateFrequency is the pause in seconds between polls and defaults to 1.0;
        // triesTillError defaults to 10.
        val updateFrequency = json.getDouble("updateFrequency") ?: 1.0
        val triesTillError = json.getInteger("triesTillError") ?: 10

        val onPosition = json.getString("onPosition")
        val onError = json.getString("onError")

        val ctx = context.ctx

        // Without mode, txPower, or an activity window, advertising is never started and no event
        // fires.
        if (mode == null || txPower == null || view == null) return

        val status = quuppa.startDFPacketAdv(context.ctx, view, mode, txPower)

        when (status) {
            Quuppa.Status.Started -> {

                // Polling needs a BaseActivity for its systemHelper and coroutine scope; otherwise
                // advertising stays started but nothing is polled.
                if (ctx !is BaseActivity) return

                val systemHelper = ctx.systemHelper
                // When getBackendService returns null this run stops; the lambda handed to it
                // launches perform again with the same context on the activity's scope.
                val backendService = (ctx.application as Mos).getBackendService { ctx.coroutineScope.launch {
                    perform(context)
                } } ?: return

                if (positionURL != null) {
                    val id = quuppa.getTagId(ctx)
                    // The tag id is cut to its first 12 characters and appended directly to
                    // positionURL, so id ABCDEF0123456789 adds ABCDEF012345; subSequence throws if
                    // the id is shorter than 12.
                    val finalUrl = positionURL + id.id.subSequence(0, 12)
                    val options = NetworkOptions(finalUrl)

                    // Without an onPosition event name or a systemHelper, no request is ever made.
                    if (onPosition == null || systemHelper == null) return
                    makeRequest(context, backendService, options, onPosition, updateFrequency, triesTillError, onError)
                }
            }
            Quuppa.Status.BluetoothError -> {
                if (onError != null) {
                    AFEventManager.fireEvent(onError, ctx, context.lifecycleOwner, context.mosView, null, context.mosViewInstance, JSON("{\"statusCode\": 4}"), context.layerView)
                }
            }
            else -> {}
        }
    }

    // Polls the position URL repeatedly, waiting updateFrequency seconds between requests.
    private suspend fun makeRequest(context: EventContext, service: BackendService, options: NetworkOptions, onPosition: String, updateFrequency: Double, triesTillError: Int, onError: String?, errorCounter: Int = 0) {
        val ctx = context.ctx
        var count = errorCounter
        // Without a network manager polling ends with no event.
        val manager = service.networkManager ?: return

        manager.getData(options, object: NetworkManager.DataCallback() {
            override suspend fun gotData(data: ByteArray?, encoding: String?, mime: String?, expires: Date?, statusCode: Int, headers: Map<String, String>?, expiresIn: Long?) {

                // A response with no body ends the loop: no event fires and no further request is
                // scheduled.
                if (data == null) return

                try {
                    val dataString = String(data, Charset.forName("UTF-8"))
                    val returnData = JSON(dataString)

                    // Any statusCode key in the body marks an error reply; otherwise the whole
                    // body goes to onPosition.
                    if (returnData.getString("statusCode") != null) {

                        // The check uses the received errorCounter, not count, so with
                        // triesTillError 10 onError first fires on the eleventh consecutive error
                        // reply; count is then reset to 0 and incremented, so the next call passes
                        // 1.
                        if (onError != null && errorCounter >= triesTillError) {
                            (ctx as? BaseActivity)?.coroutineScope?.launch {
                                AFEventManager.fireEvent(onError, ctx, context.lifecycleOwner, context.mosView, null, context.mosViewInstance, JSON(returnData), context.layerView)
                            }
                            count = 0
                        }

                        count++
                    } else {
                        (ctx as? BaseActivity)?.coroutineScope?.launch {
                            AFEventManager.fireEvent(onPosition, ctx, context.lifecycleOwner, context.mosView, null, context.mosViewInstance, JSON(returnData), context.layerView)
                        }
                        count = 0
                    }

                    // Seconds become milliseconds here: updateFrequency 1.5 gives a 1500 ms delay.
                    val hundreds = (updateFrequency * 1000.0).roundToLong()
                    delay(hundreds)
                    // Each request is scheduled only after the previous response was handled, so
                    // requests never overlap.
                    makeRequest(context, service, options, onPosition, updateFrequency, triesTillError, onError, count)
                } catch (e: Exception) {
                    // Any failure ends the polling loop.
                }
            }

            override suspend fun gotError(e: Exception) {
                e.printStackTrace()
                // Network failures share the error-reply threshold but send statusCode 5 to
                // onError.
                if (onError != null && errorCounter >= triesTillError) {
                    (ctx as? BaseActivity)?.coroutineScope?.launch {
                        AFEventManager.fireEvent(onError, ctx, context.lifecycleOwner, context.mosView, null, context.mosViewInstance, JSON("{\"statusCode\": 5}"), context.layerView)
                    }
                    count = 0
                }

                val hundreds = (updateFrequency * 1000.0).roundToLong()
                delay(hundreds)
                // count + 1 is errorCounter + 1 unless onError just fired, in which case the next
                // call passes 1.
                makeRequest(context, service, options, onPosition, updateFrequency, triesTillError, onError, count + 1)
            }
        })
    }
}
