package de.syreren.database

import android.util.JsonReader
import android.util.JsonToken
import android.util.LruCache
import de.syreren.JSON
import de.syreren.StartConfig
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase

/**
 * Handles [StartConfig] loading and storing
 *
 * @see StartConfig
 **/
class StartConfigStore(
    private val database: Database,
    lowMemory: Boolean
) {

    /**
     * Exactly one of the two caches is non-null: low-memory mode keeps at most 5 configs,
     * otherwise every loaded config stays cached until cleared.
     */
    private val lruCache: LruCache<String, StartConfig>? =
        if (lowMemory) LruCache<String, StartConfig>(5) else null
    private val completeCache: MutableMap<String, StartConfig>? =
        if (lowMemory) null else LinkedHashMap()

    /**
     * Persists a [StartConfig] file to the database.
     *
     * @param file the start-config file. This file will be deleted, but the containing
     * [StartConfig] entries will be persisted to the database.
     * @param hash the hash of the file
     * @param db the optional database if inside a transaction
     * @param scope the optional [CoroutineScope] if inside a transaction
     */
    internal suspend fun addStartConfig(
        file: File,
        hash: String?,
        db: SQLiteDatabase? = null,
        scope: CoroutineScope? = null
    ) {
        val fis = withContext(Dispatchers.IO) { FileInputStream(file) }
        val reader = JsonReader(InputStreamReader(fis))
        // A file that doesn't start with an object writes nothing and keeps the cache, but it is
        // still closed and deleted below.
        if (reader.hasNext() && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject()
            val datas = HashMap<String, ByteArray>()
            while (reader.hasNext()) {
                val name = reader.nextName()
                // Only object values are stored; any other value for a name is skipped, so that
                // name gets no entry.
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    val json = JSON(reader)
                    try {
                        // If the JSON can't be turned into a string, the entry is left out and the
                        // rest of the file is still read.
                        json.toJSONString()?.run {
                            val startConfigData = this.toByteArray()
                            datas[name] = startConfigData
                        }
                    } catch (_: UnsupportedEncodingException) {
                    }
                } else {
                    reader.skipValue()
                }
            }
            // list type 7 holds the start configs
            database.writeListEntries(
                7, datas, hash, db, scope
            )
            // Cache entries built from older rows would otherwise keep being served after new
            // configs are written.
            clearCache()
        }
        reader.close()
        withContext(Dispatchers.IO) {
            fis.close()
        }
        file.delete()
    }

    /**
     * Retrieves a StartConfig from the database or in-memory cache
     *
     * @param className the name of the class for which to retrieve the [StartConfig]
     * @return null if no [StartConfig] for the given [className] exists
     */
    suspend fun getStartConfig(className: String?): StartConfig? {
        className ?: return null
        return getFromCache(className) ?: run {
            // A missing row returns null and caches nothing, so each lookup for an unknown class
            // goes back to the database.
            val data = database.getListEntry(7, className) ?: return null
            return@run fromData(data)?.let {
                StartConfig(it).apply {
                    putToCache(className, this)
                }
            }
        }
    }

    /**
     * Returns all available [StartConfig] entries.
     */
    suspend fun getAllStartConfigs(): MutableMap<String, StartConfig> {
        val vars: MutableMap<String, StartConfig> = LinkedHashMap()
        // This reads from the database every time and neither reads nor fills the cache.
        database.getListEntryLike(7, "%").forEach { entry ->
            entry.data?.let { data ->
                fromData(data)?.let { json ->
                    vars.putAll(mapOf(entry.name to StartConfig(json)))
                }
            }
        }
        return vars
    }

    private fun putToCache(clazz: String, startConfig: StartConfig) {
        completeCache?.put(clazz, startConfig)
        lruCache?.put(clazz, startConfig)
    }

    private fun getFromCache(clazz: String): StartConfig? {
        return completeCache?.get(clazz) ?: lruCache?.get(clazz)
    }

    fun clearCache() {
        completeCache?.clear()
        lruCache?.evictAll()
    }

    companion object {
        /**
         * Bytes that don't parse as JSON yield null, so callers treat a corrupt row as if it were
         * absent.
         */
        private fun fromData(data: ByteArray): JSON? = try {
            JSON(String(data))
        } catch (e: Exception) {
            null
        }
    }
}
