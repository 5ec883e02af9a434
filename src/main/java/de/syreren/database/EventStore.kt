/*
 * Reads and caches events stored as UTF-8 JSON bytes in database list 6, and imports new events
 * from a JSON file into that list. getAllEvents loads the entries once, drops any that fail to
 * parse, and keeps the result for later calls. addEvents writes the file's object-valued members
 * and then clears that cache, so the next read reloads. The import file is closed and deleted
 * after reading.
 */
package de.syreren.database

import android.util.JsonReader
import android.util.JsonToken
import de.syreren.AFEvent
import de.syreren.JSON
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase

class EventStore internal constructor(private val database: Database) {

    /**
     * Cached parsed events. Null means the next getAllEvents call must rebuild the list from the
     * database.
     */
    private var eventList: MutableList<AFEvent>? = null

    suspend fun getAllEvents(): MutableList<AFEvent> {
        if (eventList != null) {
            return eventList!!
        }
        val eventList = mutableListOf<AFEvent>()
        // Each entry is passed through fromData, and entries whose bytes are not valid JSON are
        // silently left out of the list.
        database.getListEntryLike(6, "%").forEach {
            fromData(it.data)?.let { json ->
                eventList.add(AFEvent(json))
            }
        }
        this.eventList = eventList
        return this.eventList!!
    }

    internal suspend fun addEvents(file: File, hash: String, db: SQLiteDatabase? = null, coroutineScope: CoroutineScope? = null) {
        val fileInputStream = withContext(Dispatchers.IO){FileInputStream(file)}
        val reader =
            JsonReader(InputStreamReader(fileInputStream))
        // Only a top-level JSON object is imported. Any other input writes nothing, but the file
        // is still closed and deleted below.
        if (reader.hasNext() && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject()
            val events = HashMap<String, ByteArray>()
            while (reader.hasNext()) {
                val key = reader.nextName()
                // Members whose value is not an object are skipped. For example, {"a":{…},"b":5}
                // stores only "a".
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    val item =
                        JSON(reader)
                    try {
                        item.toJSONString()?.toByteArray(Charsets.UTF_8)?.let {
                            events[key] = it
                        }
                    } catch (ignored: UnsupportedEncodingException) {
                    }
                } else {
                    reader.skipValue()
                }
            }
            database.writeListEntries(6, events, hash, db, coroutineScope)
            // Clearing the cache makes the next getAllEvents call re-read the list, so it includes
            // the new entries.
            eventList = null
        }
        reader.close()
        withContext(Dispatchers.IO){fileInputStream.close()}
        file.delete()
    }

    companion object {
        private fun fromData(data: ByteArray): JSON? {
            return try {
                JSON(String(data, Charsets.UTF_8))
            } catch (e: Exception) {
                null
            }
        }
    }
}
