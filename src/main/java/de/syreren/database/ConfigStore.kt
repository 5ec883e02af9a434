/*
 * Stores configuration text as entries of list type 8 in the database, keyed by a hash, and parses
 * them back into AFContext objects on lookup. Lookups go through one in-memory cache: a five-entry
 * LruCache when lowMemory is set, otherwise an unbounded LinkedHashMap. addConfig reads a file,
 * writes its content, clears the cache and then deletes the file.
 */
package de.syreren.database

import android.util.LruCache
import de.syreren.AFContext
import de.syreren.JSON
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.io.readText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase

class ConfigStore(private val database: Database, lowMemory: Boolean) {
    private val lruCache: LruCache<String, AFContext>?
    private val completeCache: MutableMap<String, AFContext>?

    init {
        // Exactly one cache is non-null, so every cache helper null-checks both caches.
        if (lowMemory) {
            completeCache = null
            lruCache = LruCache<String, AFContext>(5)
        } else {
            lruCache = null
            completeCache = LinkedHashMap<String, AFContext>()
        }
    }

    internal suspend fun addConfig(
        file: File,
        hash: String,
        db: SQLiteDatabase? = null,
        scope: CoroutineScope? = null
    ) {
        val inputStream = withContext(Dispatchers.IO) { FileInputStream(file) }
        val streamReader = InputStreamReader(inputStream)
        val content = streamReader.readText()

        // list type 8 holds the stored configurations
        database.writeListEntries(8, hashMapOf("context" to content.toByteArray()), hash, db, scope)
        // Clearing after the write makes getContext reread the database instead of returning a
        // context parsed from older content under the same key.
        clearCache()
        withContext(Dispatchers.IO) {
            streamReader.close()
            inputStream.close()
        }
        file.delete() // content is stored in the database, the file can be deleted
    }

    suspend fun getContext(name: String?): AFContext? {
        if (name == null) {
            return null
        }
        val cachedContext = getFromCache(name)
        if (cachedContext != null) {
            return cachedContext
        }
        // The entry is read back as the raw UTF-8 bytes that addConfig wrote; a missing entry
        // yields null.
        val rawContext: ByteArray = database.getListEntry(8, name) as ByteArray?
            ?: return null
        // Unparseable data returns null without caching, so a later call retries the database.
        val context = AFContext(fromData(rawContext) ?: return null)
        putToCache(name, context)
        return context
    }

    private fun putToCache(key: String, value: AFContext) {
        if (completeCache != null) {
            completeCache[key] = value
        }
        lruCache?.put(key, value)
    }

    private fun getFromCache(identifier: String): AFContext? {
        if (completeCache != null) {
            val cachedContext = completeCache[identifier]
            if (cachedContext != null) {
                return cachedContext
            }
        }
        return lruCache?.get(identifier)
    }

    fun clearCache() {
        completeCache?.clear()
        lruCache?.evictAll()
    }

    companion object {

        /**
         * Any exception thrown while decoding or parsing becomes null.
         */
        private fun fromData(data: ByteArray): JSON? {
            try {
                return JSON(data.toString(Charsets.UTF_8))
            } catch (ignored: Exception) {
                return null
            }

        }
    }
}
