/*
 * Holds one beacon's identity, region geometry, display throttling and events, filled either from
 * a JSON object or from an AFRegionEntry. The JSON constructor reads every property. The region
 * constructor sets only the identity, the three throttle values and three fixed events, leaving
 * latitude, longitude, radius and showWhileInBackground null. equals and hashCode cover the same
 * eleven properties, and toJSON writes them back under the key names the JSON constructor reads.
 */
package de.syreren

import de.syreren.enums.EventScope

class BeaconConfig {
    // Properties required to identify the beacon
    var uuid: String? = null
    var major: Int? = null
    var minor: Int? = null

    // Properties required to identify the region
    var latitude: Double? = null
    var longitude: Double? = null
    var radius: Int? = null

    // Properties to control the triggering of events (optional)
    var showOnceInSeconds: Int? = null
    var showOnceInSecondsEnter: Int? = null
    var showOnceInSecondsExit: Int? = null
    var showWhileInBackground: Boolean? = null

    // Events

    var events : List<AFEvent> = listOf()

    constructor(json: JSON) {
        uuid = json.getString("uuid")
        major = json.getInteger("major")
        minor = json.getInteger("minor")
        latitude = json.getDouble("latitude")
        longitude = json.getDouble("longitude")
        radius = json.getInteger("radius")
        showOnceInSeconds = json.getInteger("showOnceInSeconds")
        showOnceInSecondsEnter = json.getInteger("showOnceInSecondsEnter")
        showOnceInSecondsExit = json.getInteger("showOnceInSecondsExit")
        showWhileInBackground = json.getBoolean("showWhileInBackground")
        events = json.getEvents("events")
    }

    constructor(region: AFRegionEntry) {
        uuid = region.uuid
        major = region.major
        minor = region.minor
        // toInt() brings the region's three throttle values into the Int properties.
        showOnceInSeconds = region.showOnceInSeconds.toInt()
        showOnceInSecondsEnter = region.showOnceInSecondsEnter.toInt()
        showOnceInSecondsExit = region.showOnceInSecondsExit.toInt()

        // Flattens a list of maps into Actions, one per key, turning a null value into an empty
        // string; for example [{"open": "a", "log": null}] gives Action("open", "a") and
        // Action("log", "").
        val actionsToList = { actions: Iterable<Map<String, String?>> ->
            val result = mutableListOf<Action>()
            for(action in actions.iterator()) {
                for(key in action.keys) {
                    result.add(Action(key, action[key] ?: ""))
                }
            }
            result
        }

        // All three events are always added with preview scope, even when an action list is empty,
        // so a region-built config always has three events in the order near, enter, exit.
        val events = mutableListOf<AFEvent>()
        events += AFEvent("nearBeacon", EventScope.preview, actionsToList(region.actions))
        events += AFEvent("enterBeacon", EventScope.preview, actionsToList(region.enterRegionActions))
        events += AFEvent("exitBeacon", EventScope.preview, actionsToList(region.exitRegionActions))

        this.events = events
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BeaconConfig

        if (uuid != other.uuid) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (radius != other.radius) return false
        if (showOnceInSeconds != other.showOnceInSeconds) return false
        if (showOnceInSecondsEnter != other.showOnceInSecondsEnter) return false
        if (showOnceInSecondsExit != other.showOnceInSecondsExit) return false
        if (showWhileInBackground != other.showWhileInBackground) return false
        // List equality compares the events element by element and in order, using AFEvent's own
        // equals.
        if (events != other.events) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uuid?.hashCode() ?: 0
        // A null number adds 0, so null and 0 hash alike here while equals still tells them apart.
        result = 31 * result + (major ?: 0)
        result = 31 * result + (minor ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + (radius ?: 0)
        result = 31 * result + (showOnceInSeconds ?: 0)
        result = 31 * result + (showOnceInSecondsEnter ?: 0)
        result = 31 * result + (showOnceInSecondsExit ?: 0)
        result = 31 * result + (showWhileInBackground?.hashCode() ?: 0)
        result = 31 * result + events.hashCode()
        return result
    }

    fun toJSON(): JSON {
        val obj = JSON(mapOf())

        // Null properties are skipped, so the object carries only keys that were set; put takes
        // the value first and the key second.
        uuid?.let { obj.put(it, "uuid") }
        major?.let { obj.put(it, "major") }
        minor?.let { obj.put(it, "minor") }
        latitude?.let { obj.put(it, "latitude") }
        longitude?.let { obj.put(it, "longitude") }
        radius?.let { obj.put(it, "radius") }
        showOnceInSeconds?.let { obj.put(it, "showOnceInSeconds") }
        showOnceInSecondsEnter?.let { obj.put(it, "showOnceInSecondsEnter") }
        showOnceInSecondsExit?.let { obj.put(it, "showOnceInSecondsExit") }
        showWhileInBackground?.let { obj.put(it, "showWhileInBackground") }

        // events is always written, as an empty array when the list is empty.
        obj.put(events.map { it.toJSON() }, "events")

        return obj
    }
}
