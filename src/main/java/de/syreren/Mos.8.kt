package de.syreren

import android.content.Context
import android.os.Parcel
import androidx.multidex.MultiDexApplication
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices
import com.orhanobut.logger.Logger
import de.syreren.utils.LocationActionManager
import de.syreren.views.layer.form.FormLayerView
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Mos: MultiDexApplication(), LocationActionManager, LowMemoryApplication {

    private val backendService: BackendService
    private val eventsScope: CoroutineScope

    private var geofencingClient: GeofencingClient? = null

    // This variable is used to serialize all read & edit accesses to the settings and form listeners. Because there
    // can be multiple events launched at once, this avoids two events changing the listeners at the same time.
    private val lockContext: ExecutorCoroutineDispatcher

    enum class BeaconEvent {
        ENTER, EXIT, NEAR
    }

    private var beaconEvents: Map<BeaconIdentifier, List<AFEvent>>

    fun registerBeaconEvents(events: Map<BeaconIdentifier, List<AFEvent>>) {
        beaconEvents = events
        // The old file is always removed first, so an empty map leaves no file behind instead of
        // stale beacon data.
        val file = File(filesDir, "beacons")
        if (file.exists()) {
            file.delete()
        }
        if (events.isNotEmpty()) {
            val parcel = Parcel.obtain()
            val fileOutput = FileOutputStream(file)
            try {
                parcel.writeMap(events)
                // The position is reset to the start before marshalling so the written bytes begin
                // with the map.
                parcel.setDataPosition(0)
                val bytes = parcel.marshall()
                file.createNewFile()
                fileOutput.write(bytes)
                fileOutput.flush()
            } catch (e: Exception) {
                Logger.e(e, "Error writing actions")
            } finally {
                fileOutput.close()
                parcel.recycle()
            }
        }
    }

    suspend fun fireBeaconEvents(beaconIdentifier: BeaconIdentifier, beaconEvent: BeaconEvent) {
        val event = when(beaconEvent) {
            BeaconEvent.ENTER -> "enterBeacon"
            BeaconEvent.EXIT -> "exitBeacon"
            BeaconEvent.NEAR -> "nearBeacon"
        }
        beaconEvents[beaconIdentifier]?.let { events ->
            val beaconConfig = backendService.getBeaconStore()?.getAllBeacons()?.values?.firstOrNull {
                it.uuid.equals(beaconIdentifier.uuid, true)
            }
            beaconConfig?.let {
                // One timestamp is kept per beacon uuid, major, minor and event kind, so ENTER,
                // EXIT and NEAR are throttled independently of each other.
                val key = "${it.uuid}-${it.major}-${it.minor}-$beaconEvent"
                val state = getSharedPreferences("STATE", Context.MODE_PRIVATE)
                val edit = state.edit()
                val latestEnter = Date(state.getLong(key, 0))
                val now = Date().time
                when(beaconEvent) {
                    BeaconEvent.ENTER -> if (it.showOnceInSecondsEnter != null) {
                        // The cooldown is in seconds and the stored time in milliseconds; with
                        // showOnceInSecondsEnter 60 the event fires again only once more than
                        // 60000 ms have passed since the last stored time. A missing key reads as
                        // 0, so the first event always passes.
                        if (now > latestEnter.time + it.showOnceInSecondsEnter * 1000) {
                            // The timestamp is stored before the events are launched, so a second
                            // call arriving while they run is already throttled.
                            edit.putLong(key, now)
                            edit.apply()
                            eventsScope.launch { enterBeaconEvents(event, this@Mos, events) }
                        }
                    }
                    BeaconEvent.EXIT -> if (it.showOnceInSecondsExit != null) {
                        if (now > latestEnter.time + it.showOnceInSecondsExit * 1000) {
                            edit.putLong(key, now)
                            edit.apply()
                            eventsScope.launch { exitBeaconEvents(event, this@Mos, events) }
                        }
                    }
                    BeaconEvent.NEAR -> if (it.showOnceInSeconds != null) {
                        if (now > latestEnter.time + it.showOnceInSeconds * 1000) {
                            edit.putLong(key, now)
                            edit.apply()
                            eventsScope.launch { nearBeaconEvents(event, this@Mos, events) }
                        }
                    }
                }
            }
        }
    }

    fun getGeofenceClient(): GeofencingClient {
        // The client is created on first use and cached; later calls return the same instance.
        return (geofencingClient ?: LocationServices.getGeofencingClient(this)).also { geofencingClient = it }
    }

    fun fireGeofenceEvents(eventType: String, events: List<AFEvent>) {
        eventsScope.launch { geofenceEvents(eventType, this@Mos, events) }
    }

    /**
     * A listener map for all the settings which should be listened for changes.
     * The key is the name of the setting. If a setting is changed the listener function will be called. If the listener returns
     * false the listener will be removed and will no longer be called if an update happens.
     */
    private var settingsListener: Map<String, Set<WeakReference<suspend () -> Boolean>>>

    suspend fun registerSettingsListener(setting: String, listener: suspend () -> Boolean) = withContext(lockContext) {
        var exists = false
        val validListeners = settingsListener[setting]?.mapNotNull {
            val l = it.get()
            // A listener already registered for this setting is not added a second time; cleared
            // weak references are dropped while scanning.
            if (l == listener) exists = true
            return@mapNotNull if (l == null) null else {
                it
            }
        }?.toMutableSet() ?: mutableSetOf()
        if (!exists) {
            // A fresh map is built and swapped in rather than editing the current one, because
            // informSettingsListener reads the map outside the lock.
            val editableMap = settingsListener.mapValues { it.value.toMutableSet() }.toMutableMap()
            validListeners.add(WeakReference(listener))
            editableMap[setting] = validListeners
            settingsListener = editableMap
        }
        Unit
    }

    suspend fun informSettingsListener(setting: String) {
        val listeners = withContext(lockContext) { settingsListener[setting] } ?: return
        // The listeners are called outside of the lock; only the ones returning true are kept
        val validListeners = listeners.mapNotNull { l ->
            val listener = l.get()
            // A cleared reference counts as false, so it is removed together with listeners that
            // ask to stop.
            val result = listener?.invoke() ?: false
            if (result) {
                l
            } else {
                null
            }
        }.toSet()
        // The new set replaces the whole entry, so a listener registered for this setting while
        // the old ones were being called is lost.
        withContext(lockContext) {
            val editableMap = settingsListener.toMutableMap()
            editableMap[setting] = validListeners
            settingsListener = editableMap
        }
    }

    private var forms: Map<String, JSON>

    private var formsFiles: Map<String, Set<WeakReference<FormLayerView>>>

    fun getForms(): List<String> = forms.keys.union(formsFiles.keys).toList()

    fun getForm(form: String): JSON {
        return forms[form] ?: JSON(emptyMap()).apply {
            // An unknown form gets an empty JSON that is stored, so later calls for the same name
            // return that same object.
            forms = forms + (form to this)
        }
    }

    private var namedFormListener: MutableMap<String, MutableMap<String, Set<WeakReference<suspend () -> Boolean>>>>

    suspend fun addNamedFormListener(name: String, field: String, listener: suspend () -> Boolean) = withContext(lockContext) {
        val listeners = namedFormListener[name] ?: mutableMapOf()
        val fieldListeners = listeners[field] ?: listOf()
        var exists = false
        val validListeners = fieldListeners.mapNotNull {
            val l = it.get()
            if (l == listener) exists = true
            return@mapNotNull if (l == null) {
                null
            } else {
                it
            }
        }.toSet()

        if (exists) {
            listeners[field] = validListeners
        } else {
            // As with settings, the same listener is kept only once per form name and field.
            listeners[field] = validListeners.plus(WeakReference(listener))
        }
        namedFormListener[name] = listeners
    }
}
