/*
 * Stores JSON templates in the database and serves them by name through an in-memory LRU cache.
 * addTemplate streams a file and stores each object-valued member as bytes under list id 1, which
 * getTemplate reads. It then clears the cache so older parsed copies are not served, and deletes
 * the file. getTemplate tries the cache first, then parses the stored bytes and caches only
 * successful results.
 */
package de.syreren.database

import android.util.JsonReader
import android.util.JsonToken
import android.util.LruCache
import de.syreren.JSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException

class TemplateStore(private val database: Database, lowMemoryDevice: Boolean) {

    /**
     * Holds at most 5 or 10 templates, counted per entry because sizeOf is not overridden.
     */
    private val cache: LruCache<String, JSON> = LruCache(if (lowMemoryDevice) 5 else 10)

    internal suspend fun addTemplate(file: File, hash: String, db: SQLiteDatabase? = null, scope: CoroutineScope? = null) {
        val stream = withContext(Dispatchers.IO) {
            FileInputStream(file)
        }
        val jReader = JsonReader(InputStreamReader(stream))
        // Only a top-level object is read. Any other input writes nothing, yet the file is still
        // closed and deleted below.
        if (jReader.hasNext() && jReader.peek() == JsonToken.BEGIN_OBJECT) {
            jReader.beginObject()
            val entries = mutableMapOf<String, ByteArray>()
            while (jReader.hasNext()) {
                val templateName = jReader.nextName()
                // A value that is not an object is skipped whole, so the reader stays positioned
                // at the next name.
                if (jReader.peek() != JsonToken.BEGIN_OBJECT) {
                    jReader.skipValue()
                    continue
                }
                val templateJson = JSON(jReader)
                try {
                    templateJson.toJSONString()?.let {
                        entries[templateName] = it.toByteArray()
                    }
                } catch (e: UnsupportedEncodingException) {
                    // do nothing
                }
            }
            database.writeListEntries(1, entries, hash, db, scope)
            cache.evictAll()
        }
        jReader.close()
        withContext(Dispatchers.IO) {
            stream.close()
        }
        file.delete()
    }

    suspend fun getTemplate(name: String?): JSON? {
        if (name == null) {
            return null
        }
        var template = cache.get(name)
        if (template != null) {
            return template
        }
        (database.getListEntry(1, name) as ByteArray?)?.let {
            try {
                template = JSON(String(it))
                cache.put(name, template)
            } catch (e: Exception) {
                // An entry that fails to parse returns null and is not cached, so each later call
                // retries it.
                return null
            }
            return template
        }
        return null
    }

    fun clearCache() {
        cache.evictAll()
    }

}
