package de.syreren

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.annotation.RequiresApi
import androidx.multidex.MultiDexApplication
import de.syreren.utils.LocationActionManager
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.toImmutableMap

class Mos : MultiDexApplication(), LocationActionManager, LowMemoryApplication {
    @RequiresApi(Build.VERSION_CODES.O)
    override fun scheduleAlarmAt(
        triggerAtMillis:Long,
        widget: de.syreren.widget.AppWidgetContainer,
        componentClass: Class<out BroadcastReceiver>,
        ) {
        val intent = Intent(this, componentClass)
        intent.putExtra("id", widget.widgetId)
        // Extras don't count toward PendingIntent identity, so every widget using the same
        // componentClass and request code 0 shares one PendingIntent. Scheduling again replaces
        // the earlier alarm for that receiver.
        val pending = PendingIntent.getBroadcast(
            this, 0, intent,
            PendingIntent.FLAG_MUTABLE
        )
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP takes a wall-clock time and wakes the device. This call fires at the exact
        // time, even in Doze.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP, triggerAtMillis, pending
        )
    }

    // TODO: define which actions should be performed on low memory
    override fun onLowMemory() {
        println("low memory")
    }

    // Single-threaded context that serializes access to the listener and variable maps
    val lockContext: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Return the current locale of current component
     */
    override fun getLocale(): Locale {
        // Configuration.locales exists only from API 24; the first entry is the primary locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return resources.configuration.locales[0]
        }
        //noinspection deprecation
        return resources.configuration.locale
    }

    private val locationListeners: MutableMap<ComponentActivity, Boolean> = mutableMapOf()
    private var locationListenerRegistered = false

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun registerLocationListener(activity: ComponentActivity) {
        locationListeners[activity] = true // TODO: get real value
        // The receiver is registered once per process. It gets the same map instance, so later
        // entries are visible to it.
        if (!locationListenerRegistered) {
            locationListenerRegistered = true
            val filter = IntentFilter("android.location.PROVIDERS_CHANGED")

            applicationContext.registerReceiver(RefreshLocationStatus(locationListeners), filter)
        }
    }

    fun unregisterLocationListener(activity: ComponentActivity) {
        // The entry stays with false instead of being removed, and the receiver is never
        // unregistered.
        locationListeners[activity] = false
    }

    private var darkModeListeners = listOf<WeakReference<suspend () -> Boolean>>()
    fun addDarkModeListener(listener: suspend () -> Boolean) {
        // Listeners are held only weakly, so callers must keep their own strong reference.
        // Rebuilding the list prunes collected entries and skips a listener that is already
        // present (by equality).
        val liveListeners = darkModeListeners.mapNotNull { it.get() }
        darkModeListeners = (if (!liveListeners.contains(listener)) liveListeners + listener else liveListeners)
            .map { WeakReference(it) }
    }
    private var onlineStateListeners = listOf<WeakReference<suspend () -> Boolean>>()
    fun addOnlineStateListener(listener: suspend () -> Boolean) {
        val liveListeners = onlineStateListeners.mapNotNull { it.get() }
        onlineStateListeners = (if (!liveListeners.contains(listener)) liveListeners + listener else liveListeners)
            .map { WeakReference(it) }
    }
    var namedFormListener = mutableMapOf<String, MutableMap<String, Set<WeakReference<suspend () -> Boolean>>>>()
    suspend fun removeNamedFormListener(name: String, field: String, listener: suspend () -> Boolean) {
        withContext(lockContext) {
            // Nothing happens when the name or field has no listeners. Otherwise collected
            // references are removed along with the given listener.
            namedFormListener[name]?.get(field)?.let { fields ->
                namedFormListener[name]?.set(field, fields.filter {w ->
                    val p = w.get()
                    p != null && p != listener
                }.toSet())
            }
        }
    }

    private val eventsScope = CoroutineScope(lockContext)
    suspend fun namedFormUpdated(name: String, field: String) {

        // Only the lookup is taken under lockContext. The listeners are notified later from
        // eventsScope.
        val listenerList = withContext(lockContext) {
            namedFormListener[name]?.get(field)
        }
        if (listenerList != null) {
            eventsScope.launch {
                namedFormUpdatedNotify(listenerList, this@Mos, name, field)
            }
        }
    }

    private var globalVariables = mapOf<String, String>()
    private var globalVariableListeners =
        mapOf<String, List<WeakReference<suspend () -> Boolean>>>()

    suspend fun setGlobalVariable(variable: String, value: String) {
        val listenerList = withContext(lockContext) {
            // The value and the listener lookup happen in one lockContext step, so the listeners
            // returned match this write.
            globalVariables = globalVariables + (variable to value)
            globalVariableListeners[variable]
        }
        if (listenerList != null && listenerList.isNotEmpty()) {
            // Notification runs as a separate coroutine, so this call returns without waiting for
            // listeners.
            eventsScope.launch {
                notifyGlobalVariableListeners(listenerList as List<WeakReference<suspend () -> Boolean?>>)
            }
        }
    }

    suspend fun removeGlobalVariable(variable: String) {
        val listenerList = withContext(lockContext) {
            globalVariables = globalVariables - variable
            globalVariableListeners[variable]
        }
        if (listenerList != null && listenerList.isNotEmpty()) {
            eventsScope.launch {
                notifyRemovedGlobalVariableListeners(listenerList as List<WeakReference<suspend () -> Boolean?>>)
            }
        }
    }

    suspend fun getGlobalVariable(variable: String): String? {
        return withContext(lockContext) {
            globalVariables[variable]
        }
    }

    /**
     * This reads without lockContext and relies on globalVariables always being an immutable map
     * that is swapped whole.
     */
    fun getAllGlobalVariables(): Map<String, String> {
        return globalVariables.toImmutableMap()
    }

    suspend fun addGlobalVariableListener(variable: String, listener: suspend () -> Boolean) {
        withContext(lockContext) {
            // This drops collected references and any earlier registration of the same listener.
            // Adding a listener again moves it to the end instead of duplicating it.
            val stillValidListeners =
                globalVariableListeners[variable]
                    ?.filter { it.get() != null && it.get() != listener }
                    ?: emptyList()
            // The map is replaced rather than mutated, so a list already handed to a notifier
            // stays unchanged.
            globalVariableListeners = globalVariableListeners + (
                variable to stillValidListeners + WeakReference(listener)
            )
        }
    }
}
