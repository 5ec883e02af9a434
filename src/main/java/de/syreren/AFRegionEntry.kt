/*
 * Parses one beacon region from JSON: its uuid, major and minor ids, a background flag, three
 * repeat intervals and three lists of string-to-string action maps. These lists are for being in,
 * entering and leaving the region. Identity goes by uuid, major and minor only.
 */
package de.syreren

class AFRegionEntry(json: JSON) {
    val actions: MutableList<Map<String, String>> = mutableListOf()
    val enterRegionActions: MutableList<Map<String, String>> = mutableListOf()
    val exitRegionActions: MutableList<Map<String, String>> = mutableListOf()
    internal var uuid: String? = ""
    internal var major: Int = 0
    internal var minor: Int = 0
    private var showWhileInBackground: Boolean = true
    internal var showOnceInSeconds: Long = 10000000L // ~ 4 months
    internal var showOnceInSecondsEnter: Long = 10000000L // ~ 4 months
    internal var showOnceInSecondsExit: Long = 10000000L // ~ 4 months

    init {
        this.uuid = json.getString("uuid")
        this.major = json.getInteger("major") ?: 0
        this.minor = json.getInteger("minor") ?: 0
        this.showWhileInBackground = json.getBoolean("showWhileInBackground") ?: false
        // The JSON intervals are in seconds and are stored multiplied by 1000, so 60 becomes
        // 60000; a missing key gives 0, replacing the field default.
        this.showOnceInSeconds = (json.getLong("showOnceInSeconds") ?: 0L) * 1000
        this.showOnceInSecondsEnter = (json.getLong("showOnceInSecondsEnter") ?: 0L) * 1000
        this.showOnceInSecondsExit = (json.getLong("showOnceInSecondsExit") ?: 0L) * 1000

        fillActions(json.getListJSON("actions"), actions)
        fillActions(json.getListJSON("enterRegionActions"), enterRegionActions)
        fillActions(json.getListJSON("exitRegionActions"), exitRegionActions)
    }

    private fun fillActions(actionArray: List<JSON?>?, actions: MutableList<Map<String, String>>) {
        // Null entries, and entries whose conversion yields null or throws, are skipped, so the
        // list holds only parsed maps.
        actionArray?.forEach {
            try {
                it?.getMapStringString()?.let { stringMap ->
                    actions.add(stringMap)
                }
            } catch (e: Exception) {
                // do nothing
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is AFRegionEntry && uuid != null && uuid == other.uuid &&
                major == other.major && minor == other.minor
    }

    /**
     * Uses only uuid, major and minor, matching equals; a null uuid adds 0.
     */
    override fun hashCode(): Int {
        return uuid.hashCode() + major + minor
    }


}
