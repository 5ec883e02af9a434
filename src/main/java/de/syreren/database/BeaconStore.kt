/*
 * Stores beacon configurations as marshalled Parcel bytes in list 2 of the database and reads them
 * back as BeaconConfig objects. Beacons come either from a JSON file, where each top-level entry
 * whose value is an object is stored separately, or from an AFBeaconConfig, whose beacons get
 * generated keys. One coroutine drains a queue of listener messages: it keeps the listener set and
 * calls beaconChanged on each listener when an InformListeners message arrives.
 */
package de.syreren.database

import android.os.Parcel
import android.util.JsonReader
import android.util.JsonToken
import de.syreren.AFBeaconConfig
import de.syreren.BeaconConfig
import de.syreren.JSON
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase

class BeaconStore(private val database: Database) {
    /**
     * Unlimited capacity means send never suspends the caller while it waits for the listener
     * thread.
     */
    private val listenerQueue = Channel<ListenerMessage>(Channel.UNLIMITED)

    /**
     * Only one thread runs the loop, so only one coroutine at a time touches the listener set.
     */
    private val listenerScope = CoroutineScope(
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    )

    init {
        // Each AddListener replaces this with a new set, so a listener added twice is kept only
        // once.
        var listeners: Set<BeaconStoreListener> = emptySet()
        listenerScope.launch {
            for (message in listenerQueue) {
                if (message is AddListener) {
                    listeners = listeners + message.listener
                } else if (message is InformListeners) {
                    listeners.forEach { it.beaconChanged() }
                }
            }
        }
    }

    interface BeaconStoreListener {
        fun beaconChanged()
    }

    @Suppress("MagicNumber")
    suspend fun getAllBeacons(): HashMap<String, BeaconConfig> {
        val result: HashMap<String, BeaconConfig> = HashMap()
        // Reads list 2, the same list that both addBeacons methods write, with "%" as the name
        // pattern.
        database.getListEntryLike(2, "%").forEach {
            val parcel = Parcel.obtain()
            parcel.unmarshall(it.data, 0, it.data.size)
            // unmarshall leaves the position at the end of the data, so it is reset before
            // reading.
            parcel.setDataPosition(0)

            val config = BeaconConfig(JSON.CREATOR.readFromParcel(parcel))
            parcel.recycle()

            // A later entry with the same name replaces an earlier one in the map.
            result[it.name] = config
        }

        return result
    }

    @Suppress("MagicNumber")
    internal suspend fun addBeacons(
        file: File,
        hash: String?,
        db: SQLiteDatabase? = null,
        scope: CoroutineScope? = null
    ) {
        val inputStream = withContext(Dispatchers.IO) {
            FileInputStream(file)
        }
        val jsonReader = JsonReader(InputStreamReader(inputStream))

        // If the top level is not an object, nothing is written, but the file is still closed and
        // deleted.
        if (jsonReader.hasNext() && jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
            jsonReader.beginObject()

            val addActions: HashMap<String, ByteArray?> = HashMap()

            while (jsonReader.hasNext()) {
                val key = jsonReader.nextName()
                // Values that are not objects are skipped whole, which leaves the reader on the
                // next name.
                if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                    val json: JSON = JSON(jsonReader)
                    try {
                        val parcel = Parcel.obtain()
                        json.writeToParcel(parcel)
                        parcel.setDataPosition(0)
                        addActions[key] = parcel.marshall()
                        parcel.recycle()
                    } catch (e: UnsupportedEncodingException) {
                        // entry is skipped
                    }
                } else {
                    jsonReader.skipValue()
                }
            }

            database.writeListEntries(2, addActions, hash, db, scope)
        }
        jsonReader.close()

        withContext(Dispatchers.IO) {
            inputStream.close()
        }
        file.delete()
    }

    @Suppress("MagicNumber")
    suspend fun addBeacons(beaconConfig: AFBeaconConfig) {
        val addActions: HashMap<String, ByteArray?> = HashMap()
        // The counter goes up before each use, so three beacons are stored as deprecated_1,
        // deprecated_2 and deprecated_3.
        var i = 0
        beaconConfig.beacons.forEach { beacon ->
            i += 1
            val config = BeaconConfig(beacon)
            val parcel = Parcel.obtain()
            config.toJSON().writeToParcel(parcel)
            parcel.setDataPosition(0)
            addActions["deprecated_$i"] = parcel.marshall()
            parcel.recycle()
        }
        database.writeListEntries(2, addActions, null)
        // This is sent only after the write returns, and listeners are then called on the listener
        // thread.
        listenerQueue.send(InformListeners)
    }
}
