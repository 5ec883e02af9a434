/*
 * Gets the device location for a getLocation event and reports latitude and longitude, plus
 * address parts if asked, through success or error. perform first checks the location permission.
 * If it is missing, perform saves the event context in instance fields, suspends, and asks for
 * permission. The listener later rebuilds the context from those fields, clears them, reruns
 * perform and resumes the suspended call with that result. getLocation asks GeoHelper for a
 * position and then, if getAddress is set, reverse-geocodes it on an IO executor.
 */
package de.syreren.events.actions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import com.orhanobut.logger.Logger
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.Executors
import de.syreren.utils.GeoHelper
import de.syreren.utils.MosPermissions
import de.syreren.utils.PermissionHelper
import de.syreren.utils.PermissionLauncher
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.LayerView
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GetLocationAction : BaseAction() {
    companion object {
        /**
         * Registers one shared instance for ActionType.getLocation, so the saved fields and
         * listener below are shared by every event sent to this action.
         */
        fun init() {
            AFEventHandling.registerAction(
                ActionType.getLocation,
                GetLocationAction()
            )
        }
    }


    override suspend fun perform(context: EventContext): Boolean {
        if (context.ctx is MosActivity) {
            // A missing parameter ends the action with true and reads no location.
            val parameter = context.parameter ?: return true

            // Either fine or coarse permission is enough to go on.
            if (context.ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                context.ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                //Permissions granted - continue
                val parName = JSON(parameter)
                val getAddress = parName.getBoolean("getAddress") ?: false
                val maxAge = parName.getLong("maxAge")
                // Both values are in seconds; timeOut defaults to 60, and a missing maxAge stays
                // null and is passed on as null.
                val timeOut = parName.getLong("timeOut") ?: 60
                return getLocation(context, getAddress, maxAge, timeOut)
            } else { //ask for permission first...
                // The permission answer arrives in listener, not in this call, so everything
                // needed to rebuild the EventContext is kept here; the activity and layer view are
                // held only weakly.
                lastAction = context.action
                lastParameter = context.parameter
                lastDynamicParams = context.dynamicParams
                lastLeadingDelimiter = context.dynamicParamsLeadingDelimiter
                lastTrailingDelimiter = context.dynamicParamsTrailingDelimiter
                lastView = context.mosView
                lastData = context.data
                lastEventParameter = context.eventParameter
                systemContext = WeakReference(context.ctx)
                layerView = context.layerView?.let { WeakReference(it) }

                // Suspends until continuationListener is called, with false or with the result of
                // rerunning perform.
                return suspendCoroutine {
                    continuationListener = { hasPermission: Boolean ->
                        it.resume(hasPermission)
                    }
                    // The callback gets a WeakReference to listener; because listener is a field,
                    // it stays reachable as long as this action instance does.
                    SystemHelper.registerPermissionRequestCallback(
                        MosPermissions.LOCATION,
                        WeakReference(listener)
                    )
                    PermissionHelper.askForPermission(
                        context.ctx as PermissionLauncher,
                        arrayOf(MosPermissions.LOCATION),
                        context.ctx.getString(R.string.startLocationTrackingPermissionQuestion)
                    )
                }
            }
        }
        // A context that is not a MosActivity skips the action and reports true.
        return true
    }

    private var lastAction: ActionType? = null
    private var lastParameter: String? = null
    private var lastDynamicParams: Map<String, JSON>? = null
    private var lastLeadingDelimiter: String? = null
    private var lastTrailingDelimiter: String? = null
    private var lastView: MosView? = null
    private var lastData: JSON? = null
    private var lastEventParameter: JSON? = null
    private var systemContext: WeakReference<Context>? = null
    private var layerView: WeakReference<LayerView>? = null

    private var continuationListener: (Boolean) -> Unit = {}
    /**
     * Handles the permission answer. It needs a live BaseActivity, a saved view and exactly two
     * results; otherwise the waiting call resumes with false and the saved fields stay as they
     * are.
     */
    private val listener: ((Array<String>, IntArray) -> Unit) =
        { _: Array<String>, result: IntArray ->
            val ctx = systemContext?.get() as? BaseActivity
            val act = lastAction
            val par = lastParameter
            val view = lastView
            val lData = lastData
            val lEventParameter = lastEventParameter
            if (ctx != null && view != null && result.size == 2) {
                val eventContext = EventContext(
                    act,
                    par,
                    lastDynamicParams,
                    lastLeadingDelimiter,
                    lastTrailingDelimiter,
                    ctx,
                    ctx,
                    view,
                    layerView?.get(),
                    (ctx as? MosActivity)?.getMosViewInstance(),
                    data = lData,
                    eventParameter = lEventParameter
                )
                // Clearing the fields before resuming means a later request starts from empty
                // state.
                lastAction = null
                lastParameter = null
                lastDynamicParams = null
                lastLeadingDelimiter = null
                lastTrailingDelimiter = null
                lastView = null
                lastData = null
                lastEventParameter = null
                systemContext = null
                layerView = null
                // The listener is swapped for a no-op before it is called, so a repeated callback
                // cannot resume the same continuation twice, which would throw
                // IllegalStateException.
                val curCL = continuationListener
                continuationListener = {}
                if (result[0] == PackageManager.PERMISSION_GRANTED || result[1] == PackageManager.PERMISSION_GRANTED) { //Permissions now granted - continue
                    // perform runs again in the activity scope; with permission now granted it
                    // takes the direct path and reads the location.
                    ctx.coroutineScope.launch {
                        val success = perform(eventContext)
                        curCL(success)
                    }
                } else {
                    curCL(false)
                }
            } else {
                val curCL = continuationListener
                continuationListener = {}
                curCL(false)
            }
        }

    private suspend fun getLocation(
        context: EventContext,
        getAddress: Boolean,
        maxAge: Long?,
        timeOut: Long
    ): Boolean {
        // Seconds are turned into milliseconds, e.g. the default timeOut of 60 becomes 60000, and
        // a maxAge of 5 becomes 5000.
        val locResult =
            GeoHelper.getLocation(context.ctx, "medium", timeOut * 1000, maxAge?.times(1000))

        val loc = locResult.location
        // A null location skips address lookup entirely.
        return if (loc != null) {
            val data = JSON(
                mapOf(
                    "latitude" to loc.latitude,
                    "longitude" to loc.longitude,
                )
            )
            if (getAddress) {
                val geocoder = Geocoder(context.ctx)
                // getFromLocation blocks, so it runs on an IO executor; an exception or a null
                // result resumes with an empty list, and then no address fields are added.
                val addresses = suspendCoroutine<List<Address>> { cancellableContinuation ->
                    Executors.ioExecutors.execute {
                        try {
                            cancellableContinuation.resume(
                                geocoder.getFromLocation(
                                    loc.latitude,
                                    loc.longitude,
                                    1
                                ) ?: listOf()
                            )
                        } catch (e: Throwable) {
                            Logger.e(e, "Error during geo coding")
                            cancellableContinuation.resume(listOf())
                        }
                    }
                }
                if (addresses.isNotEmpty()) {
                    // Only the first match is used, since at most one result was requested.
                    val address = addresses[0]
                    var out: String? = address.postalCode
                    var out2 = address.locality
                    var out3 = address.thoroughfare
                    var out4 = address.subThoroughfare
                    var out5 = address.countryCode

                    // Each step appends its part to the address built so far
                    out3?.let { data.put(it, "street") }
                    out4?.let {
                        data.put(it, "houseNumber")
                        // Street "Main St" with number "5" gives "Main St 5"; with no street the
                        // number alone is used.
                        out3 = out3?.let { street -> "$street $it" } ?: it
                    }
                    // Each part is stored under its own key, and a missing part falls back to the
                    // text built so far.
                    out = out?.let {
                        data.put(it, "zip")
                        out3?.let { outVal -> "$outVal $it" } ?: it
                    } ?: out3
                    out2 = out2?.let {
                        data.put(it, "city")
                        out?.let { outVal -> "$outVal, $it" } ?: it
                    } ?: out
                    out5 = out5?.let {
                        data.put(it, "country")
                        out2?.let { outVal -> "$outVal $it" } ?: it
                    } ?: out2
                    // With all parts set, e.g. zip "12345", city "Town", country "DE", the result
                    // is "Main St 5 12345, Town DE"; with every part missing, no address key is
                    // written.
                    out5?.let { data.put(it, "address") }
                }
            }
            success(context, data)
        } else {
            // No location reports error with a null argument.
            error(context, null)
        }
    }

}
