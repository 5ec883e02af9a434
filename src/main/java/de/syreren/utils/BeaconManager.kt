package de.syreren.utils

import android.Manifest
import android.content.pm.PackageManager
import de.syreren.BeaconConfig
import de.syreren.Mos
import de.syreren.enums.BeaconMode
import kotlinx.coroutines.launch
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region

/**
 * Manages iBeacon detection depending on the configured [BeaconMode] and the location permission,
 * and hands beacons with coordinates over to [GeofenceManager].
 */
class BeaconManager(internal val mos: Mos) {
    /**
     * Flag indicating whether beacon detection permission has been requested
     */
    var permissionRequested = false

    /**
     * The current beacon mode configuration
     */
    var beaconMode: BeaconMode? = null

    private var notifier: MonitorNotifier? = null

    private var beacons: List<BeaconConfig> = emptyList()

    private var hasConsumer = false

    // --- Beacon Distance Constants ---
    companion object {
        /** Distance threshold for NEAR proximity fire (meters) */
        private const val NEAR = 8.0
    }

    /**
     * Loads and configures iBeacon detection based on the current mode.
     * Sets up the beacon parser and registers the beacons right away when the mode allows it and
     * the location permission is granted; otherwise keeps them for [loadBeaconsWithPermission].
     * @param beacons List of BeaconConfig objects to detect
     */
    fun loadBeacons(beacons: List<BeaconConfig>?) {
        // A null or empty list returns before touching the AltBeacon singleton and keeps any
        // beacons stored earlier.
        if (beacons.isNullOrEmpty()) return

        val beaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(mos)
        // The same layout string is added again in registerBeacons and registerRegion, and each
        // call appends one more parser to the shared singleton's list.
        beaconManager.beaconParsers.add(BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"))

        // Register now when allowed, otherwise store beacons for later use
        if ((beaconMode == BeaconMode.always || beaconMode == BeaconMode.withPermission)
            && mos.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            registerBeacons(mos, beacons)
        } else {
            // Beacons are kept only on this path; a list registered right away is not stored, so
            // loadBeaconsWithPermission later registers whatever list was kept last, or the empty
            // list.
            this.beacons = beacons
        }

    }

    /**
     * Registers the stored beacons, e.g. after location permission is granted.
     */
    fun loadBeaconsWithPermission() {
        registerBeacons(mos,this.beacons)
    }

    // --- Core Registration ---
    /**
     * Registers beacon event callbacks and starts detection for the supplied beacons.
     * GPS-located beacons (with latitude/longitude) are routed to [GeofenceManager];
     * the rest are registered as AltBeacon regions and scanned in the foreground.
     * @param mos Application instance for context and shared state
     * @param beacons List of beacon configurations to register
     */
    private fun registerBeacons(mos: Mos, beacons: List<BeaconConfig>) {
        // Always register beacon events in mos
        mos.registerBeaconEvents(
            beacons.mapNotNull { config ->
                if (config.events.isNotEmpty() && config.uuid != null) {
                    // A beacon with no events or no UUID is left out of the map, and it still gets
                    // a region or a geofence below. Beacons sharing UUID, major and minor collapse
                    // to one key, and toMap keeps the last one.
                    Mos.BeaconIdentifier(
                        config.uuid!!,
                        config.major,
                        config.minor
                    ) to config.events
                } else {
                    null
                }
            }.toMap()
        )

        // Build AltBeacon regions for beacons without coordinates
        val nonGeofenceBeacons = beacons.filter { config ->
            config.uuid != null && (config.latitude == null || config.longitude == null)
        }

        // A beacon whose latitude or longitude is null gets a region even when the other
        // coordinate is set; the geofence filter requires both, so each beacon with a UUID goes
        // down exactly one path.
        val regions = nonGeofenceBeacons.mapNotNull { config ->
            val uuidString = config.uuid
            if (uuidString != null) {
                val lowercaseUuid = uuidString.lowercase()
                val uuidIdentifier = Identifier.parse(lowercaseUuid)
                val majorIdentifier = config.major?.let { Identifier.parse(it.toString()) }
                val minorIdentifier = config.minor?.let { Identifier.parse(it.toString()) }
                // The lowercased UUID with major and minor is the region's unique id, so two configs
                // with the same UUID keep separate ids when major or minor differ.
                Region("$lowercaseUuid:${config.major}:${config.minor}", uuidIdentifier, majorIdentifier, minorIdentifier)
            } else {
                null
            }
        }

        // Register GPS-located beacons as geofences (only those with coordinates)
        val geofenceBeacons = beacons.filter { config -> config.uuid != null && config.latitude != null && config.longitude != null }
        val geofenceBeaconDataList = geofenceBeacons.mapNotNull { config ->
            val uuid = config.uuid ?: return@mapNotNull null
            // The UUID is parsed as given here, not lowercased as in the region path.
            val uuidIdentifier = Identifier.parse(uuid)
            val majorIdentifier = config.major?.let { Identifier.parse(it.toString()) }
            val minorIdentifier = config.minor?.let { Identifier.parse(it.toString()) }
            GeofenceManager.GeofenceBeaconData(
                uuidString = uuid,
                uuid = uuidIdentifier,
                major = majorIdentifier,
                minor = minorIdentifier,
                latitude = config.latitude,
                longitude = config.longitude,
                radius = config.radius?.toFloat(),
                events = config.events
            )
        }
        // The geofence manager is only called when at least one beacon has both coordinates.
        if (geofenceBeaconDataList.isNotEmpty()) {
            mos.geofenceManager.registerRegions(geofenceBeaconDataList)
            mos.geofenceManager.registerGeofences(mos)
        }

        // Start AltBeacon scanning only when regions exist
        if (regions.isNotEmpty()) {
            val manager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(mos)
            manager.beaconParsers.add(BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"))
            // Regions are monitored inside startForegroundScan, which also puts its ranging
            // notifier in place; that notifier alone reports ENTER and EXIT.
            startForegroundScan(manager, regions)
            regions.forEach { region ->
                manager.startMonitoring(region)
            }
        }
    }

    private fun startForegroundScan(manager: org.altbeacon.beacon.BeaconManager, regions: List<Region>) {
        // Only the first call installs the notifiers and the range notifier; a later call only
        // starts monitoring, so the ranging callbacks are never registered twice.
        if (!hasConsumer) {
            hasConsumer = true
            regions.forEach { region ->
                manager.startMonitoring(region)
            }
            // Replace any existing monitor notifier with one that also starts ranging
            manager.removeAllMonitorNotifiers()
            manager.addMonitorNotifier(object : MonitorNotifier {
                override fun didDetermineStateForRegion(state: Int, region: Region?) {
                    if (region != null && state != MonitorNotifier.OUTSIDE) {
                        // Skip regions without a valid UUID
                        val beaconIdentifier = getBeaconIdentifier(region) ?: return
                        // Events fire on eventsScope so the AltBeacon callback returns without
                        // waiting for fireBeaconEvents.
                        mos.eventsScope.launch {
                            mos.fireBeaconEvents(
                                beaconIdentifier = beaconIdentifier,
                                beaconEvent = Mos.BeaconEvent.ENTER
                            )
                        }
                        // Ranging starts only while the region is entered or its state is not
                        // OUTSIDE, and didExitRegion stops it, so NEAR is only evaluated inside a
                        // region.
                        manager.startRangingBeacons(region)
                    }
                }

                // The library calls didDetermineStateForRegion with INSIDE beside this callback,
                // and ENTER fires there, so it fires once per entry.
                override fun didEnterRegion(region: Region?) {
                    if (region == null) return

                    manager.startRangingBeacons(region)
                }

                override fun didExitRegion(region: Region?) {
                    if (region == null) return

                    // Skip regions without a valid UUID
                    val beaconIdentifier = getBeaconIdentifier(region) ?: return
                    mos.eventsScope.launch {
                        mos.fireBeaconEvents(
                            beaconIdentifier = beaconIdentifier,
                            beaconEvent = Mos.BeaconEvent.EXIT
                        )
                    }

                    manager.stopRangingBeacons(region)
                }
            })

            // Enhance ranging to fire "near" when distance <= NEAR
            manager.addRangeNotifier { rangedBeacons, region ->
                if (rangedBeacons.isNotEmpty()) {
                    // NEAR fires on every ranging update in which any beacon in the region is at
                    // most 8 meters away, e.g. readings of 12.0 and 7.5 fire once per update, not
                    // once per approach.
                    val nearest = rangedBeacons.any { it.distance <= NEAR }
                    if (nearest) {
                        val beaconIdentifier = getBeaconIdentifier(region) ?: return@addRangeNotifier
                        mos.eventsScope.launch {
                            mos.fireBeaconEvents(
                                beaconIdentifier = beaconIdentifier,
                                beaconEvent = Mos.BeaconEvent.NEAR
                            )
                        }
                    }
                }
            }
        }
        regions.forEach { region ->
            manager.startMonitoring(region)
        }
    }

    // --- Register Region ---
    /**
     * Registers a single AltBeacon region for monitoring.
     * On the first call a bootstrap notifier is created and foreground scanning is set up;
     * later calls only start monitoring the region.
     * @param region AltBeacon [Region] to start monitoring
     */
    fun registerRegion(region: Region) {
        // The notifier field only marks the first call; the foreground notifier installed by
        // startForegroundScan alone reports ENTER and EXIT.
        if (notifier == null) {
            notifier = getBootstrapNotifier()
            val manager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(mos)
            manager.beaconParsers.add(BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"))
            startForegroundScan(manager, listOf(region))
            // startForegroundScan has already started monitoring this region; calling
            // startMonitoring again repeats it for the same region.
            manager.startMonitoring(region)
        } else {
            val manager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(mos)
            manager.startMonitoring(region)
        }
    }

    // --- Unregister Region ---
    fun unregisterRegion(region: Region) {
        val beaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(mos)
        beaconManager.stopMonitoring(region)
        // Ranging is stopped too, because the foreground notifier may have started it on entry.
        beaconManager.stopRangingBeacons(region)
    }

    /**
     * Extracts BeaconIdentifier from AltBeacon Region.
     * Returns null without a UUID; major and minor become null when they cannot be read.
     */
    private fun getBeaconIdentifier(region: Region): Mos.BeaconIdentifier? {
        // Without a UUID in id1 no event fires; a missing major or minor stays null and does not
        // block the event.
        val uuid = region.id1?.toUuid()?.toString() ?: return null
        val major = try {
            // An id2 that cannot be read as an int gives a null major instead of an exception on
            // the callback thread.
            region.id2?.toInt()
        } catch (_: Exception) {
            null
        }
        val minor = try {
            region.id3?.toInt()
        } catch (_: Exception) {
            null
        }

        return Mos.BeaconIdentifier(uuid, major, minor)
    }

    private fun getBootstrapNotifier(): MonitorNotifier {
        return object : MonitorNotifier {
            override fun didDetermineStateForRegion(state: Int, region: Region?) {
                // Any state other than OUTSIDE counts as ENTER, so a region that is already inside
                // when monitoring starts still fires.
                if (region != null && state != MonitorNotifier.OUTSIDE) {
                    // Skip regions without a valid UUID
                    val beaconIdentifier = getBeaconIdentifier(region) ?: return
                    mos.eventsScope.launch {
                        mos.fireBeaconEvents(
                            beaconIdentifier = beaconIdentifier,
                            beaconEvent = Mos.BeaconEvent.ENTER
                        )
                    }
                }
            }

            // ENTER fires in didDetermineStateForRegion, which the library calls with INSIDE
            // beside this callback.
            override fun didEnterRegion(region: Region?) {
            }

            override fun didExitRegion(region: Region?) {
                if (region == null) return

                // Skip regions without a valid UUID
                val beaconIdentifier = getBeaconIdentifier(region) ?: return
                mos.eventsScope.launch {
                    mos.fireBeaconEvents(
                        beaconIdentifier = beaconIdentifier,
                        beaconEvent = Mos.BeaconEvent.EXIT
                    )
                }
            }
        }
    }
}
