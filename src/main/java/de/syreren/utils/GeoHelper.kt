/*
 * Keeps a process-wide registry that ties activities to position callbacks, and offers one-shot
 * location lookups through the fused location provider. Continuous tracking is switched by sending
 * "start" or "stop" broadcasts to GeoReceiver. Each fix handed to onLocation is stored,
 * reverse-geocoded and passed to the callbacks of activities marked running. The registry maps and
 * flags live in this object and are replaced with new immutable maps on every change.
 * pauseActivity and resumeActivity act only on activities that startTracking has already added.
 * getLocation and getCurrentLocationWithUpdate read the cached last location on an IO executor and
 * ask for a single fresh fix when it is missing or too old.
 */
package de.syreren.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Tasks
import com.orhanobut.logger.Logger
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object GeoHelper {

    /**
     * gotPosition receives every fix while its activity is running; gotAddress follows only when
     * reverse geocoding produced text.
     */
    interface PositionCallback {
        fun gotPosition(latitude: Double, longitude: Double)
        fun gotAddress(address: String)
        fun locationDisabled()
    }

    /**
     * Holds the newest fix from onLocation or from either lookup method, and is null until one
     * arrives.
     */
    val lastLocation: Location?
        get() = _lastLocation

    private var _lastLocation: Location? = null
    /**
     * Created in startTracking and cleared in stopTracking, so onLocation reports no address once
     * tracking is stopped.
     */
    private var geocoder: Geocoder? = null

    /**
     * Maps each activity to its listeners by key triple. The map is reassigned rather than
     * mutated, so the key loop in onLocation keeps working if a callback registers or removes
     * listeners meanwhile.
     */
    private var callbacks = mapOf<Activity, Map<KeyTuple, PositionCallback>>()
    /**
     * Set only after a start broadcast and cleared by stopTracking. While it is true,
     * startTracking skips the permission check, and resumeActivity sends start again.
     */
    private var running = false
    /**
     * Once any caller asks for background tracking this stays true until a stopTracking call
     * passes background=true. On API 29+ it adds the background permission check, and it stops
     * pauseActivity from halting updates.
     */
    private var background = false
    /**
     * False marks a paused activity, which onLocation skips. Absent keys mean the activity was
     * never registered or was removed.
     */
    private var activityRunning = mapOf<Activity, Boolean>()
    /**
     * Stores the activity that launched the permission prompt, held weakly so this object does not
     * keep it alive; the permission handler restarts tracking with it.
     */
    private var ctx: WeakReference<Context>? = null
    /**
     * The registry receives only a WeakReference, so this field keeps getLocation's pending
     * permission lambda strongly reachable until the result arrives.
     */
    private var pendingPermissionCallback: ((Array<String>, IntArray) -> Unit)? = null

    /**
     * Gives value equality, so the lat/lon/address triple passed to stopTracking finds the entry
     * made by startTracking, nulls included.
     */
    private class KeyTuple(
        var latKey: String?,
        var lonKey: String?,
        var addressKey: String?
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as? KeyTuple ?: return false

            if (latKey != other.latKey) return false
            if (lonKey != other.lonKey) return false
            if (addressKey != other.addressKey) return false

            return true
        }

        /**
         * Combines the three keys with the usual multiplier 31, and null keys count as 0, which
         * matches equals.
         */
        override fun hashCode(): Int {
            var result = latKey?.hashCode() ?: 0
            result = 31 * result + (lonKey?.hashCode() ?: 0)
            result = 31 * result + (addressKey?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Runs the blocking geocoder lookup on the caller's thread. It joins postal code, locality and
     * country with ", " and skips any missing part.
     */
    fun onLocation(location: Location) {
        _lastLocation = location
        var address: String?
        if (geocoder != null) {
            try {
                val list = geocoder!!.getFromLocation(location.latitude, location.longitude, 1)
                if (list != null && list.size > 0) {
                    val addr = list[0]
                    var a: String? = addr.postalCode
                    // For example, postalCode "12345" with locality "Town" gives "12345, Town",
                    // while a null postal code gives just "Town".
                    a = addr.locality?.let { l -> a?.let { "$a, $l" } ?: l } ?: a
                    a = addr.countryName?.let { l -> a?.let { "$a, $l" } ?: l } ?: a
                    address = a
                } else {
                    address = null
                }

            } catch (e: IOException) {
                address = null
                e.printStackTrace()
            }

        } else {
            address = null
        }
        // For each running activity, every listener gets the coordinates first and then the
        // address, when there is one.
        for (activity in callbacks.keys) {
            if (activityRunning.containsKey(activity) && activityRunning[activity]!!) {
                val group = callbacks[activity]
                if (group != null)
                    for (tuple in group.keys) {
                        val callback = group[tuple]
                        callback?.gotPosition(location.latitude, location.longitude)
                        if (address != null) {
                            callback?.gotAddress(address)
                        }
                    }
            }
        }
    }

    private val callback = { permissions: Array<String>, grantResults: IntArray ->
        ctx?.get()?.let {
            // Needs the first two results granted, plus a third when background is on with API
            // 29+. Only then does it restart tracking with the remembered context, and it does
            // nothing once that context is gone.
            if (grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && (!background || Build.VERSION.SDK_INT < 29 || grantResults.size >= 3 && grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                startTracking(it)
            }
        }
        Unit
    }

    /**
     * Returns true when it either broadcasts start or shows the permission prompt. In the prompt
     * case tracking begins later through the permission handler. It returns false when permission
     * is missing and cannot be requested.
     */
    private fun startTracking(context: Context, first: Boolean = true): Boolean {

        geocoder = Geocoder(context)

        // Prompts only if neither fine nor coarse is granted and, when background applies on API
        // 29+, background is missing too. Otherwise it goes straight to the start broadcast.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && (!background || Build.VERSION.SDK_INT < 29 || ActivityCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
        ) {

            if (context is Activity && first) {
                ctx = WeakReference(context)
                val permissions =
                    if (background && Build.VERSION.SDK_INT >= 29) arrayOf(
                        MosPermissions.LOCATION,
                        MosPermissions.BACKGROUND_LOCATION
                    ) else arrayOf(MosPermissions.LOCATION)
                // Registers under the LOCATION key. The handler is an object property, so the weak
                // reference stays valid.
                SystemHelper.registerPermissionRequestCallback(
                    MosPermissions.LOCATION,
                    WeakReference(callback)
                )
                PermissionHelper.askForPermission(
                    context as PermissionLauncher,
                    permissions,
                    context.getString(R.string.geoHelperPermissionQuestion)
                )
                return true
            } else {
                return false
            }
        }
        val intent = Intent(context, GeoReceiver::class.java)
        intent.action = "start"
        context.sendBroadcast(intent)
        // Set only here and not on the prompt path, so a later call checks permission again.
        running = true
        return true

    }

    /**
     * Sends stop only when a context is given, but always clears the geocoder and the running
     * flag.
     */
    private fun stopTracking(context: Context?): Boolean {
        if (context != null) {
            val intent = Intent(context, GeoReceiver::class.java)
            intent.action = "stop"
            context.sendBroadcast(intent)
        }
        geocoder = null
        running = false
        return true
    }


    /**
     * Stores the listener under the activity and key triple, replacing any earlier listener with
     * the same triple. When the start or prompt fails it returns false and registers nothing.
     */
    fun startTracking(
        activity: Activity,
        lat: String?,
        lon: String?,
        addressKey: String?,
        background: Boolean,
        callback: PositionCallback
    ): Boolean {
        if (background) {
            GeoHelper.background = true
        }
        if (!running && !startTracking(activity)) {
            return false
        }
        callbacks = callbacks + Pair(
            activity,
            (callbacks[activity]
                ?: mapOf()) + Pair(KeyTuple(lat, lon, addressKey), callback)
        )
        activityRunning = activityRunning + Pair(activity, true)
        // Replays the last fix at once, to every running activity rather than only this one.
        _lastLocation?.let { onLocation(it) }
        return true
    }

    /**
     * Ignores an unknown triple. When an activity's last triple goes, the activity is dropped, and
     * tracking stops once no activity remains.
     */
    fun stopTracking(
        activity: Activity,
        lat: String?,
        lon: String?,
        addressKey: String?,
        background: Boolean
    ) {
        if (callbacks.containsKey(activity)) {
            val a = callbacks[activity]
            a?.let {
                if (a.containsKey(KeyTuple(lat, lon, addressKey))) {
                    val b = a.minus(KeyTuple(lat, lon, addressKey))
                    callbacks = callbacks.plus(Pair(activity, b))
                    if (b.isEmpty()) {
                        callbacks = callbacks.minus(activity)
                        activityRunning = activityRunning.minus(activity)
                        if (callbacks.isEmpty())
                            stopTracking(activity)
                    }
                }
            }
        }
        // Forces a stop and clears the background flag even while other activities are still
        // registered.
        if (background) {
            stopTracking(activity)
            GeoHelper.background = false
        }
    }

    fun pauseActivity(activity: Activity) {
        if (activityRunning.containsKey(activity)) {
            activityRunning = activityRunning.plus(Pair(activity, false))
            // Leaves running true so that resumeActivity can restart updates later.
            if (!background && !activityRunning.values.contains(true)) {
                val intent = Intent(activity, GeoReceiver::class.java)
                intent.action = "stop"
                activity.sendBroadcast(intent)
            }
        }
    }

    fun resumeActivity(activity: Activity) {
        if (activityRunning.containsKey(activity)) {
            activityRunning = activityRunning.plus(Pair(activity, true))
            if (running) {
                val intent = Intent(activity, GeoReceiver::class.java)
                intent.action = "start"
                activity.sendBroadcast(intent)
            }
        }
    }

    /**
     * Drops the activity with all its listeners, stopping tracking when none are left.
     */
    fun removeActivity(activity: Activity) {
        callbacks = callbacks.minus(activity)
        activityRunning = activityRunning.minus(activity)
        if (callbacks.isEmpty())
            stopTracking(activity)
    }

    /**
     * Checks or requests permission, then uses the cached location unless it is missing or older
     * than maxAge ms, in which case it waits up to timeOut ms for one fresh fix. It returns "ok"
     * with a location, or "failed".
     */
    suspend fun getLocation(
        ctx: Context,
        accuracy: String,
        timeOut: Long = 30000,
        maxAge: Long? = null
    ): GeoHelperResult {

        // Asks for one update at a 1 ms interval, batched for at most half the timeout. "high" in
        // any case selects high accuracy, and anything else selects balanced power.
        val request = LocationRequest.Builder(1L)
            .setMaxUpdates(1)
            .setMinUpdateIntervalMillis(1L)
            .setMaxUpdateDelayMillis(timeOut / 2)
            .setPriority(if (accuracy.equals("high", ignoreCase = true)) Priority.PRIORITY_HIGH_ACCURACY else Priority.PRIORITY_BALANCED_POWER_ACCURACY)
            .build()

        if (ActivityCompat.checkSelfPermission(
                ctx,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                ctx,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ctx is Activity) {
                // Suspends until the permission result. The AtomicBoolean lets only the first
                // result resume the continuation, since resuming twice throws. A context that is
                // not an activity fails at once.
                val granted = suspendCoroutine { cont ->
                    val send = AtomicBoolean(false)
                    val callback =
                        callback@{ permissions: Array<String>, grantResults: IntArray ->
                            if (!send.compareAndSet(
                                    false, true)
                            )
                                return@callback
                            // Exactly two results, both granted, are needed.
                            if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                                cont.resume(true)
                            } else {
                                cont.resume(false)
                            }
                        }
                    pendingPermissionCallback = callback
                    SystemHelper.registerPermissionRequestCallback(
                        MosPermissions.LOCATION,
                        WeakReference(callback)
                    )
                    PermissionHelper.askForPermission(
                        ctx as PermissionLauncher, arrayOf(MosPermissions.LOCATION),
                        ctx.getString(R.string.geoHelperPermissionQuestion)
                    )
                }
                pendingPermissionCallback = null
                if (!granted) {
                    return GeoHelperResult("failed")
                }
            } else {
                return GeoHelperResult("failed")
            }
        }

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx)

        // Tasks.await blocks and throws on the main thread, so the cached lookup runs on the IO
        // executor; any error becomes null.
        val cachedLocation: Location? = suspendCoroutine { cont ->
            Executors.ioExecutors.execute {
                try {
                    val location = Tasks.await(fusedLocationClient.lastLocation)
                    cont.resume(location)
                } catch (e: Exception) {
                    Logger.e(e, "Error during get last location")
                    cont.resume(null)
                }
            }
        }

        // For example, with maxAge 60000 a fix 90 s old meets time <= now - 60000 and is
        // refreshed. A null maxAge accepts any cached fix.
        if (cachedLocation == null || (maxAge != null && cachedLocation.time <= Date().time - maxAge)) {
            // Request a fresh fix; fall back to the cached location if none arrives in time
            val location = withTimeoutOrNull(timeOut) {
                // A timeout cancels this continuation, and invokeOnCancellation then unregisters
                // the callback.
                suspendCancellableCoroutine { cont ->
                    val locationCallback = object : LocationCallback() {
                        val resumed = AtomicBoolean(false)
                        override fun onLocationResult(locationResult: LocationResult) {
                            super.onLocationResult(locationResult)
                            fusedLocationClient.removeLocationUpdates(this)
                            // Protects against a second result resuming the continuation again.
                            if (resumed.compareAndSet(false, true)) {
                                cont.resume(locationResult.lastLocation ?: cachedLocation)
                            }
                        }
                    }
                    cont.invokeOnCancellation {
                        fusedLocationClient.removeLocationUpdates(locationCallback)
                    }
                    // Launched as a child of the timeout scope, so the request is made on the main
                    // thread and its results arrive on the main looper.
                    launch(Dispatchers.Main) {
                        fusedLocationClient.requestLocationUpdates(
                            request,
                            locationCallback,
                            Looper.getMainLooper()
                        )
                    }
                }
            } ?: cachedLocation
            // After a timeout the result falls back to the cached fix, even a stale one, and only
            // a null result yields "failed".
            location?.let { _lastLocation = it }
            return if (location != null) GeoHelperResult(
                "ok",
                location,
            ) else GeoHelperResult("failed")
        } else {
            _lastLocation = cachedLocation
            return GeoHelperResult(
                "ok",
                cachedLocation,
            )
        }
    }

    /**
     * Never prompts, and returns null when permission is missing or no cached fix exists. A fix
     * younger than maxAge (default 60 s) returns "direct". Otherwise it returns "withUpdate" with
     * the old fix and later passes one fresh fix, possibly null, to function.
     */
    suspend fun getCurrentLocationWithUpdate(
        ctx: Context,
        accuracy: String,
        maxAge: Long? = null,
        function: (location: Location?) -> Unit
    ): GeoHelperResult? {
        if (ActivityCompat.checkSelfPermission(
                ctx,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                ctx,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx)

        val location: Location? = suspendCoroutine { cont ->
            Executors.ioExecutors.execute {
                try {
                    val location = Tasks.await(fusedLocationClient.lastLocation)
                    cont.resume(location)
                } catch (e: Exception) {
                    Logger.e(e, "Error during get last location")
                    cont.resume(null)
                }
            }
        }

        if (location == null)
            return null

        // For example, a fix 45 s old with a null maxAge gives 45000 < 60000, so it returns
        // "direct" without a request.
        if (System.currentTimeMillis() - location.time < (maxAge ?: (1000 * 60))) {
            return GeoHelperResult("direct", location)
        } else {

            val request = LocationRequest.Builder(1L)
                .setMaxUpdates(1)
                .setMinUpdateIntervalMillis(1L)
                .setPriority(if (accuracy.equals("high", ignoreCase = true)) Priority.PRIORITY_HIGH_ACCURACY else Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                .build()


            // Unregisters itself after the first result, and function runs on the main looper
            // thread.
            val locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)
                    fusedLocationClient.removeLocationUpdates(this)
                    function.invoke(locationResult.locations.firstOrNull())
                }
            }
            // Switches to Main only to register. The method returns right away without waiting for
            // the fresh fix.
            withContext(Dispatchers.Main) {
                fusedLocationClient.requestLocationUpdates(
                    request,
                    locationCallback,
                    Looper.getMainLooper()
                )
            }
            return GeoHelperResult(
                "withUpdate",
                location
            )
        }
    }
}
