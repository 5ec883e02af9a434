/*
 * Keeps two sets of circular geofences and watches both through one Play Services geofencing
 * registration. Beacon-linked regions (GeofenceBeaconData) each become a geofence keyed by
 * uuidString_major_minor, and raw fences (GeofenceData) each become one keyed by "raw_" plus their
 * id. The constructor restores both sets from shared preferences as JSON. Each mutator replaces
 * the in-memory maps, saves them, and, except registerRegions, calls registerGeofences, which
 * removes everything tied to the shared PendingIntent and adds the combined set again.
 * fireGeofence maps triggered request ids back to stored data and passes their events to Mos, with
 * per-transition time limits for raw fences.
 */
package de.syreren.utils

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.Geofence.Builder
import com.google.android.gms.location.GeofencingRequest
import com.orhanobut.logger.Logger
import de.syreren.AFEvent
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.TemplateManager
import de.syreren.utils.context.EventContext
import java.lang.ref.WeakReference
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region

/**
 * The constructor uses the Mos directly to build the PendingIntent and load saved state. After
 * that it is reached only through a weak reference.
 */
class GeofenceManager(mos: Mos) {
    /**
     * Once the Mos has been collected, saveGeofences and the re-registration step in each mutator
     * do nothing.
     */
    private val application = WeakReference(mos)

    /**
     * The three showOnce values are minimum gaps in seconds between repeated dwell, enter and exit
     * firings, checked in checkForSeconds. A value of 0 still suppresses a repeat within the same
     * whole second.
     */
    data class GeofenceData(
        val id: String,
        val latitude: Double,
        val longitude: Double,
        val radius: Float,
        val showOnceInSeconds: Int,
        val showOnceInSecondsEnter: Int,
        val showOnceInSecondsExit: Int,
        val events: List<AFEvent>
    )

    /**
     * Built only by getGeoList from beacon data. Every entry watches both enter and exit
     * transitions.
     */
    private var geofenceList : List<Geofence> = listOf()
    /**
     * Keyed by GeofenceData.id, while each Geofence's request id is "raw_" plus that id. The map
     * is swapped for a new one on every change instead of being edited in place.
     */
    private var mappedGeofences: Map<String, Geofence> = mapOf()
    /**
     * Uses the same ids as mappedGeofences, but it can also hold fences whose events produced no
     * transition mode and so have no Geofence entry.
     */
    private var mappedGeofenceData: Map<String, GeofenceData> = mapOf()

    companion object {
        // Both PendingIntent branches share this code, so they address the same broadcast.
        private const val REQUEST_CODE = 53943
        // The preference file holds the two JSON blobs and also the per-fence timestamps written
        // by checkForSeconds.
        const val PERSISTENT_SETTINGS = "GEOFENCES"
        const val GEOFENCE_DATA_LIST = "GEOFENCE_DATA_LIST"
        const val GEOFENCE_DATA_MAP = "GEOFENCE_DATA_MAP"

        // Reads the geofences either from the inline "fences" list or from a database query rendered through a template.
        suspend fun getGeofences(context: EventContext): List<GeofenceData>? {
            val geofenceJSON = JSON(context.parameter)
            val geofenceList = geofenceJSON.getJSONList("fences")
            val table = geofenceJSON.getString("table")
            val query = geofenceJSON.getString("query")
            val template = geofenceJSON.getString("template")
            val parameters = geofenceJSON.getListString("queryParams")
            // The database path is taken only when table, query and template are all present.
            // Otherwise the inline "fences" list is used, even if some of the three are set.
            val geofenceListQ = if(table != null && query != null && template != null) {
                // Returns null for the whole call if the context is not an Activity whose
                // application is a Mos, or if any backend piece or the named template is missing.
                val mos = ((context.ctx as? Activity)?.application as? Mos) ?: return null
                val backendService = mos.backendService ?: return null
                val templateStore = backendService.templateStore ?: return null
                val templateInfo = templateStore.getTemplate(template)?:return null
                val database = backendService.database ?: return null
                val beaconTemplate = database.query(table, query, parameters?.toTypedArray(), context.ctx as Activity)
                // Each row is rendered through the template, and rows the template cannot render
                // are dropped.
                beaconTemplate?.mapNotNull { TemplateManager.applyTemplateJson(templateInfo, it) }
            } else {
                geofenceList
            }
            // An entry is dropped if its id is missing or blank, if latitude, longitude or radius
            // is missing, or if it has no events. Missing showOnce values become 0, so {id:"a",
            // latitude:1, longitude:2, radius:50, events:[…]} yields a fence with all gaps set to
            // 0.
            return geofenceListQ?.mapNotNull {
                val id = it.getString("id")
                val latitude = it.getDouble("latitude")
                val longitude = it.getDouble("longitude")
                val showOnceInSeconds = it.getInteger("showOnceInSeconds") ?: 0
                val showOnceInSecondsEnter = it.getInteger("showOnceInSecondsEnter") ?: 0
                val showOnceInSecondsExit = it.getInteger("showOnceInSecondsExit") ?: 0
                // The radius is narrowed to Float because GeofenceData and setCircularRegion take
                // a float radius.
                val radius = it.getDouble("radius")?.toFloat()
                val events = it.getEvents("events")
                if (id != null && !id.isBlank() && latitude != null && longitude != null && radius != null && events.isNotEmpty()) {
                    GeofenceData(id, latitude, longitude, radius, showOnceInSeconds, showOnceInSecondsEnter, showOnceInSecondsExit, events)
                } else {
                    null
                }
            }
        }
    }

    /**
     * From Android S on, a PendingIntent must declare its mutability. It is made mutable so the
     * location service can add transition details to the broadcast that reaches GeofenceReceiver.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private val pendingIntent: PendingIntent =
        if (SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                mos,
                REQUEST_CODE,
                Intent(mos, GeofenceReceiver::class.java),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getBroadcast(
                mos,
                REQUEST_CODE,
                Intent(mos, GeofenceReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    /**
     * This is the callback for the fine-location request, used when neither location permission
     * was granted. It continues to the background request, or to the caller's listener, only when
     * nothing was denied. After a denial it does nothing further.
     */
    @Suppress("PARAMETER_NAME_CHANGED_ON_OVERRIDE")
    private val permissionListener: (Array<String>, IntArray) -> Unit = { _, grantResults ->
        var mResult: Int? = null
        for (result in grantResults) {
            // The loop stops at the first denial. An empty grantResults array counts as success.
            if (result == PERMISSION_DENIED) {
                mResult = result
                break
            }
        }
        if (mResult == null) {
            val activty = lastActivity?.get()
            val wl = lastListener
            if (wl != null) {
                // On Q and later, background location is requested separately, after fine
                // location. The stored caller's listener is handed on, so it receives that second
                // result.
                if (SDK_INT >= Build.VERSION_CODES.Q && activty != null && activty.checkSelfPermission(ACCESS_BACKGROUND_LOCATION) == PERMISSION_DENIED) {
                    SystemHelper.registerPermissionRequestCallback(MosPermissions.BACKGROUND_LOCATION, wl)
                    // The activity must implement PermissionLauncher, or this cast throws.
                    PermissionHelper.askForPermission(activty as PermissionLauncher, arrayOf(MosPermissions.BACKGROUND_LOCATION), activty.getString(R.string.mapPermissionQuestion))
                } else {
                    // The caller's listener gets empty arrays here, the same call checkPermissions
                    // makes when background access needs no request.
                    wl.get()?.invoke(arrayOf(), intArrayOf())
                }
            }
        }
    }

    /**
     * This stays null until registerRegions runs or a saved list is loaded. While it is null,
     * fireGeofence skips beacon matching.
     */
    private var geofenceDataList: List<GeofenceBeaconData>? = null

    /**
     * Only entries with latitude, longitude and radius all set become geofences. The others are
     * kept and persisted but never watched.
     */
    data class GeofenceBeaconData(
        val uuidString: String,
        val uuid: Identifier?,
        val major: Identifier?,
        val minor: Identifier?,
        val latitude: Double?,
        val longitude: Double?,
        val radius: Float?,
        val events: List<AFEvent>
    )


    /**
     * Restores both sets so they survive a restart, but does not register them with the client.
     * registerGeofences has to be called separately.
     */
    init {
        val sharedPreferences = mos.getSharedPreferences(PERSISTENT_SETTINGS, Activity.MODE_PRIVATE)
        val storedDataList = sharedPreferences.getString(GEOFENCE_DATA_LIST,null)
        if(storedDataList != null) {
            val geofenceBeaconDataList:MutableList<GeofenceBeaconData> = mutableListOf()
            for(geofenceBeaconJSON in JSON(storedDataList).toListJSON()) {
                // A missing uuidString becomes an empty string. The identifiers were saved as hex
                // strings by saveGeofences and are read back with Identifier.parse.
                val geofenceBeaconData = GeofenceBeaconData(
                    geofenceBeaconJSON.getString("uuidString") ?: "",
                    geofenceBeaconJSON.getString("uuid")?.let { Identifier.parse(it) },
                    geofenceBeaconJSON.getString("major")?.let { Identifier.parse(it) },
                    geofenceBeaconJSON.getString("minor")?.let { Identifier.parse(it) },
                    geofenceBeaconJSON.getDouble("latitude"),
                    geofenceBeaconJSON.getDouble("longitude"),
                    geofenceBeaconJSON.getDouble("radius")?.toFloat(),
                    geofenceBeaconJSON.getEvents("events")
                )
                geofenceBeaconDataList.add(geofenceBeaconData)
            }
            geofenceDataList = geofenceBeaconDataList
            geofenceList = getGeoList(geofenceBeaconDataList)
        }
        val storedDataMap = sharedPreferences.getString(GEOFENCE_DATA_MAP,null)
        if(storedDataMap != null) {
            val storedMap:MutableMap<String, GeofenceData> = mutableMapOf()
            val json = JSON(storedDataMap)
            for((id, geofenceJSON) in json.toMapJSON()) {
                // Unlike getGeofences, loading does no validation, and missing numbers become 0.
                // The map key comes from the JSON object key, not from the stored "id" field.
                val geofenceData = GeofenceData(
                    geofenceJSON.getString("id") ?: "",
                    geofenceJSON.getDouble("latitude")?: 0.0,
                    geofenceJSON.getDouble("longitude")?: 0.0,
                    geofenceJSON.getDouble("radius")?.toFloat()?: 0.0f,
                    geofenceJSON.getInteger("showOnceInSeconds")?: 0,
                    geofenceJSON.getInteger("showOnceInSecondsEnter")?: 0,
                    geofenceJSON.getInteger("showOnceInSecondsExit")?: 0,
                    geofenceJSON.getEvents("events")
                )
                storedMap[id] = geofenceData
            }
            mappedGeofenceData = storedMap
            // Fences are rebuilt from the data, so their request ids and transition modes follow
            // the current addGeofencesToMap rules.
            mappedGeofences = addGeofencesToMap(mutableMapOf(),storedMap.values)
        }
    }

    /**
     * Writes both sets into one editor and commits them with apply, which saves in the background.
     * The map is always written, so an empty map after cleanGeofences is saved too.
     */
    private fun saveGeofences() {
        val mos = this.application.get() ?: return
        val sharedPreferences = mos.getSharedPreferences(PERSISTENT_SETTINGS, Activity.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // The beacon list is written only when present. A null list leaves any earlier saved value
        // in place.
        val gBD = geofenceDataList
        if(gBD != null) {
            // Identifiers go out through toHexString to match the Identifier.parse calls in init.
            // The radius is widened back to Double.
            JSON(gBD.map { JSON(mapOf(Pair("uuidString", it.uuidString), Pair("uuid", it.uuid?.toHexString()), Pair("major", it.major?.toHexString()), Pair("minor", it.minor?.toHexString()), Pair("latitude", it.latitude), Pair("longitude", it.longitude), Pair("radius", it.radius?.toDouble()), Pair("events", it.events))) }).toJSONString()?.let {
                editor.putString(GEOFENCE_DATA_LIST, it)
            }
        }
        JSON(mappedGeofenceData.mapValues {
            JSON(
                mapOf(
                    Pair("id", it.value.id),
                    Pair("latitude", it.value.latitude),
                    Pair("longitude", it.value.longitude),
                    Pair("radius", it.value.radius),
                    Pair("showOnceInSeconds", it.value.showOnceInSeconds),
                    Pair("showOnceInSecondsEnter", it.value.showOnceInSecondsEnter),
                    Pair("showOnceInSecondsExit", it.value.showOnceInSecondsExit),
                    Pair("events", it.value.events)
                )
            )
        }).toJSONString()?.let {
            editor.putString(GEOFENCE_DATA_MAP, it)
        }
        editor.apply()
    }

    private fun getGeoList(locationBasedRegions:List<GeofenceBeaconData>): List<Geofence> {
        val list = locationBasedRegions.mapNotNull { region ->
            val latitude = region.latitude
            val longitude = region.longitude
            val radius = region.radius
            if(latitude != null && longitude != null && radius != null) {
                // fireGeofence rebuilds this exact key to find regions, so the two formats must
                // stay the same. For example, uuidString "abc", a major shown as "1" and a null
                // minor give "abc_1_".
                val key = region.uuidString + "_" + (region.major?.toString() ?: "") + "_" + (region.minor?.toString() ?: "")
                Builder()
                    // Set the request ID of the geofence. This is a string to identify this geofence.
                    .setRequestId(key)

                    // Set the circular region of this geofence.
                    .setCircularRegion(
                        latitude,
                        longitude,
                        radius
                    )

                    // Set the expiration duration of the geofence.
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)

                    // Set the transition types of interest. Alerts are only generated for these
                    // transition. We track entry and exit transitions.
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)

                    // Create the geofence.
                    .build()
            } else {
                // A region without a full location stays in geofenceDataList but gets no geofence.
                null
            }
        }
        return list
    }

    /**
     * Replaces the beacon set and saves it, but does not call registerGeofences. The new list
     * takes effect at the next registration.
     */
    fun registerRegions(locationBasedRegions: List<GeofenceBeaconData>) {
        this.geofenceDataList = locationBasedRegions
        geofenceList = getGeoList(locationBasedRegions)
        saveGeofences()
    }

    /**
     * Edits the passed map and returns that same map. Each fence's mode is the OR of the
     * transitions its event types ask for, so events "enterRegion" and "inRegion" give ENTER or
     * DWELL. Other event types add nothing.
     */
    private fun addGeofencesToMap(mappedGeofences: MutableMap<String, Geofence>, geofences: Collection<GeofenceData>): Map<String, Geofence> {
        for(geofenceData in geofences) {
            var geoFenceMode = 0
            geofenceData.events.forEach {
                when (it.eventType) {
                    "inRegion" -> {
                        geoFenceMode = geoFenceMode or Geofence.GEOFENCE_TRANSITION_DWELL
                    }
                    "enterRegion" -> {
                        geoFenceMode = geoFenceMode or Geofence.GEOFENCE_TRANSITION_ENTER
                    }
                    "exitRegion" -> {
                        geoFenceMode = geoFenceMode or Geofence.GEOFENCE_TRANSITION_EXIT
                    }
                }
            }
            // A mode of 0 means no region event, so any earlier Geofence stored under this id is
            // removed rather than kept with stale settings.
            if(geoFenceMode != 0) {
                val key = geofenceData.id
                mappedGeofences[key] = Builder()
                    // Set the request ID of the geofence. This is a string to identify this geofence.
                    .setRequestId("raw_${geofenceData.id}")

                    // Set the circular region of this geofence.
                    .setCircularRegion(
                        geofenceData.latitude,
                        geofenceData.longitude,
                        geofenceData.radius
                    )

                    // Set the expiration duration of the geofence.
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)

                    // Set the transition types of interest. Alerts are only generated for these
                    // transition.
                    .setTransitionTypes(geoFenceMode)

                    // Set the maximum number of milliseconds to wait before delivering the
                    // geofence transition to your app after the device detects it.
                    .setNotificationResponsiveness(1000*60)

                    // Set the delay in milliseconds between entering the geofence and the
                    // dwell transition.
                    .setLoiteringDelay(1000*10)

                    // Create the geofence.
                    .build()
            } else {
                mappedGeofences.remove(geofenceData.id)
            }
        }
        return mappedGeofences
    }

    /**
     * Merges into copies of both maps, then swaps them in, saves and re-registers. Existing ids
     * are overwritten and other ids are kept.
     */
    fun addGeofences(geofences: List<GeofenceData>) {
        val mappedGeofences = this.mappedGeofences.toMutableMap()
        val mappedGeofenceData = this.mappedGeofenceData.toMutableMap()
        addGeofencesToMap(mappedGeofences, geofences)
        for (geofence in geofences) {
            // When the input holds the same id more than once, the later entry wins in both maps.
            mappedGeofenceData[geofence.id] = geofence
        }
        this.mappedGeofences = mappedGeofences.toMap()
        this.mappedGeofenceData = mappedGeofenceData.toMap()
        this.saveGeofences()
        this.application.get()?.let {
            registerGeofences(it)
        }
    }

    /**
     * Starts from empty maps, so every raw fence not in the input is dropped. The beacon regions
     * are left as they are.
     */
    fun replaceGeofences(geofences: List<GeofenceData>) {
        val mappedGeofences = mutableMapOf<String, Geofence>()
        val mappedGeofenceData = mutableMapOf<String, GeofenceData>()
        addGeofencesToMap(mappedGeofences, geofences)
        for (geofence in geofences) {
            mappedGeofenceData[geofence.id] = geofence
        }
        this.mappedGeofences = mappedGeofences.toMap()
        this.mappedGeofenceData = mappedGeofenceData.toMap()
        this.saveGeofences()
        this.application.get()?.let {
            registerGeofences(it)
        }
    }

    /**
     * Only the ids of the passed entries matter, and other fields are ignored. Ids that are not
     * present are skipped without error.
     */
    fun removeGeofences(geofences: List<GeofenceData>) {
        val mappedGeofences = this.mappedGeofences.toMutableMap()
        val mappedGeofenceData = this.mappedGeofenceData.toMutableMap()
        for (geofence in geofences) {
            mappedGeofences.remove(geofence.id)
            mappedGeofenceData.remove(geofence.id)
        }
        this.mappedGeofences = mappedGeofences.toMap()
        this.mappedGeofenceData = mappedGeofenceData.toMap()
        this.saveGeofences()
        this.application.get()?.let {
            registerGeofences(it)
        }
    }

    /**
     * Clears only the raw fences. The beacon-based geofenceList stays and is registered again.
     */
    fun cleanGeofences() {
        this.mappedGeofences = mapOf()
        this.mappedGeofenceData = mapOf()
        this.saveGeofences()
        this.application.get()?.let {
            registerGeofences(it)
        }
    }
    /**
     * Both are set only when neither location permission is granted, and they are read by
     * permissionListener. Because the references are weak, the caller must keep its listener alive
     * until the request finishes.
     */
    private var lastListener: WeakReference<(Array<String>, IntArray) -> Unit>? = null
    private var lastActivity: WeakReference<Activity>? = null

    /**
     * Returns true only when fine and background location are both granted already. Otherwise it
     * starts the needed request and returns false, and the outcome reaches the listener. With fine
     * only, background is requested on Q and later, or the listener runs at once. With neither,
     * fine is requested first and permissionListener chains on to background. With background
     * only, fine is requested with the caller's listener.
     */
    fun checkPermissions(activity: Activity, listener: (Array<String>, IntArray) -> Unit) : Boolean {
        if(
            activity.checkSelfPermission(ACCESS_FINE_LOCATION) == PERMISSION_GRANTED &&
            activity.checkSelfPermission(ACCESS_BACKGROUND_LOCATION) == PERMISSION_GRANTED
        ) {
            return true
        } else if(activity.checkSelfPermission(ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {
            if(SDK_INT >= Build.VERSION_CODES.Q) {
                // SystemHelper receives only a weak reference, so the listener must be held
                // strongly elsewhere.
                SystemHelper.registerPermissionRequestCallback(MosPermissions.BACKGROUND_LOCATION, WeakReference(listener))
                PermissionHelper.askForPermission(activity as PermissionLauncher, arrayOf(MosPermissions.BACKGROUND_LOCATION), activity.getString(
                    R.string.mapPermissionQuestion))
            } else {
                listener.invoke(arrayOf(), intArrayOf())
            }
        } else {
            if(activity.checkSelfPermission(ACCESS_BACKGROUND_LOCATION) == PERMISSION_GRANTED) {
                SystemHelper.registerPermissionRequestCallback(MosPermissions.LOCATION, WeakReference(listener))
            } else {
                this.lastListener = WeakReference(listener)
                this.lastActivity = WeakReference(activity)
                SystemHelper.registerPermissionRequestCallback(MosPermissions.LOCATION, WeakReference(permissionListener))
            }
            PermissionHelper.askForPermission(activity as PermissionLauncher, arrayOf(MosPermissions.LOCATION), activity.getString(R.string.mapPermissionQuestion))
        }
        return false
    }

    /**
     * Combines the beacon geofences and the raw fences into one request. It returns null when both
     * are empty, so registerGeofences then only removes the old registration.
     */
    private fun getGeofencingRequest(): GeofencingRequest? {
        val geofenceList = this.geofenceList.toMutableList()
        geofenceList.addAll(this.mappedGeofences.values)
        if(geofenceList.isEmpty()) {
            return null
        }
        return GeofencingRequest.Builder().apply {
            // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
            // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
            // is already inside that geofence.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)

            // Add the geofences to be monitored by geofencing service.
            addGeofences(geofenceList)
        }.build()
    }

    /**
     * First removes everything registered under the shared PendingIntent, then adds the whole
     * current set. An empty set, missing fine-location permission or a missing client therefore
     * leaves nothing registered. Success and failure are only logged.
     */
    fun registerGeofences(mos: Mos) {
        val geofencingRequest = getGeofencingRequest()
        val geofencingClient = mos.getGeofenceClient()
        geofencingClient?.removeGeofences(pendingIntent)
        if (geofencingRequest == null || mos.checkSelfPermission(ACCESS_FINE_LOCATION) != PERMISSION_GRANTED || geofencingClient == null) {
            return
        }
        val task = geofencingClient.addGeofences(geofencingRequest, pendingIntent)
        task?.addOnSuccessListener {
            Logger.d("Geofence successfully added")

        }
        task?.addOnFailureListener {
            Logger.e(it,"Geofence failed")
        }
    }

    /**
     * ids are the request ids of the triggered fences, and type is a Geofence transition constant.
     * Any other type is ignored.
     */
    fun fireGeofence(mos: Mos, ids: List<String>, type: Int) {
        val geofenceDataList = geofenceDataList
        if(geofenceDataList != null) {
            val regions = geofenceDataList.filter {
                val key = it.uuidString + "_" + (it.major?.toString() ?: "") + "_" + (it.minor?.toString() ?: "")
                ids.contains(key)
            }
            for(region in regions) {
                // On enter, the matching beacon region is handed to beaconManager for monitoring.
                // On exit it is released again, and each transition also fires the region's
                // events.
                val r = Region(region.uuidString, region.uuid, region.major, region.minor)
                when (type) {
                    Geofence.GEOFENCE_TRANSITION_ENTER -> {
                        mos.beaconManager.registerRegion(r)
                        mos.fireGeofenceEvents("enterRegion", region.events)
                    }
                    Geofence.GEOFENCE_TRANSITION_EXIT -> {
                        mos.beaconManager.unregisterRegion(r)
                        mos.fireGeofenceEvents("exitRegion", region.events)
                    }
                    Geofence.GEOFENCE_TRANSITION_DWELL -> {
                        mos.fireGeofenceEvents("inRegion", region.events)
                    }
                }
            }
        }
        // Raw fences are matched through the "raw_" prefix that addGeofencesToMap puts on request
        // ids.
        val regions = mappedGeofenceData.filter { ids.contains("raw_${it.value.id}") }
        for(region in regions.values) {
            when (type) {
                Geofence.GEOFENCE_TRANSITION_ENTER -> {
                    // Enter, exit and dwell each use their own stored timestamp and gap, so an
                    // exit is not held back by a recent enter.
                    if(this.checkForSeconds(mos, region.id, "enter", region.showOnceInSecondsEnter)) {
                        mos.fireGeofenceEvents("enterRegion", region.events)
                    }
                }
                Geofence.GEOFENCE_TRANSITION_EXIT -> {
                    if(this.checkForSeconds(mos, region.id, "exit", region.showOnceInSecondsExit)) {
                        mos.fireGeofenceEvents("exitRegion", region.events)
                    }
                }
                Geofence.GEOFENCE_TRANSITION_DWELL -> {
                    if(this.checkForSeconds(mos, region.id, "in", region.showOnceInSeconds)) {
                        mos.fireGeofenceEvents("inRegion", region.events)
                    }
                }
            }
        }
    }

    /**
     * The key combines the fence id with "enter", "exit" or "in". With no stored time the value is
     * 0, so the first event always passes.
     */
    private fun checkForSeconds(mos: Mos, id: String, type: String, seconds: Int): Boolean {
        val key = "seconds_${id}_$type"
        val sharedPreferences = mos.getSharedPreferences(PERSISTENT_SETTINGS, Activity.MODE_PRIVATE)
        val date = sharedPreferences.getLong(key, 0)
        val now = System.currentTimeMillis()
        // Integer division truncates. With seconds = 300 and a last firing at time t, an event at
        // t+200s gives diff 200 and returns false. The timestamp is not updated then, so an event
        // at t+301s passes and resets it.
        val diff = (now - date) / 1000
        if(diff > seconds) {
            val mut = sharedPreferences.edit()
            mut.putLong(key, now)
            mut.apply()
            return true
        }
        return false
    }
}
