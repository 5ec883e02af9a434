/*
 * Imports style definitions from a JSON file into database list 9 and resolves named styles from
 * it, merging each style with its parent chain and caching the results. addStyle reads the file's
 * top-level object, stores each object-valued member as serialized bytes under its name, clears
 * the cache and deletes the file. getStyle looks up a cache key built from name, device type and
 * orientation, then loads, merges and caches on a miss. Only one of the two caches exists, picked
 * by lowMemory, and both store and hand out copies so callers cannot alter cached styles. The
 * companion flag hasStyles is set by init and addStyle.
 */
package de.syreren.database

import android.util.JsonReader
import android.util.JsonToken
import android.util.LruCache
import de.syreren.JSON
import de.syreren.MosView
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase

class StyleStore(private val database: Database, lowMemory: Boolean) {
    /**
     * Holds at most five resolved styles in low-memory mode; otherwise completeCache keeps every
     * resolved style without limit.
     */
    private val lruCache: LruCache<String, MosView>? =
        if (lowMemory) LruCache<String, MosView>(5) else null
    private val completeCache: MutableMap<String, MosView>? =
        if (!lowMemory) mutableMapOf() else null

    suspend fun init() {
        // A stored hash for list 9 is taken as proof that styles were imported before.
        hasStyles = database.getListHash(9) != null
    }

    @Throws(IOException::class)
    internal suspend fun addStyle(
        file: File,
        hash: String?,
        db: SQLiteDatabase? = null,
        scope: CoroutineScope? = null
    ) {
        val inp = withContext(Dispatchers.IO) {
            FileInputStream(file)
        }
        val reader = JsonReader(InputStreamReader(inp))


        // An empty file or a non-object top level writes nothing and leaves the cache as is, yet
        // the file is still deleted and hasStyles still becomes true.
        if (reader.hasNext() && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject()

            val entries: MutableMap<String, ByteArray> = HashMap()

            // read list-object
            while (reader.hasNext()) {
                val name = reader.nextName()
                // Only object values are kept; other members are skipped, and objects that
                // serialize to null are dropped.
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    val json = JSON(reader)
                    try {
                        val data = json.toJSONString()
                        if (data != null) {
                            // The bytes are UTF-8, matching the decoding in fromData.
                            entries[name] = data.toByteArray()
                        }
                    } catch (ignored: UnsupportedEncodingException) {
                    }

                } else {
                    reader.skipValue()
                }
            }

            database.writeListEntries(9, entries, hash, db, scope)

            // Cached merged styles may be built from entries that were just replaced.
            clearCache()
        }
        reader.close()
        withContext(Dispatchers.IO) {
            inp.close()
        }

        file.delete()
        hasStyles = true
    }

    suspend fun getStyle(
        name: String?,
        deviceType: String?,
        isLandscape: Boolean,
        alreadyMerged: List<String> = emptyList()
    ): MosView? {
        if (name == null) return null

        // Name "button", null device type and portrait give the key "button||false".
        val cacheKey = "$name|${deviceType.orEmpty()}|$isLandscape"
        var result = getFromCache(cacheKey)
        if (result != null) {
            return result
        }

        // With no stored entry, only "_error" yields a built-in style.
        val raw = database.getListEntry(9, name) as ByteArray?
        if (raw == null) {
            result = getInternalStyle(name)
            return result
        }

        val json: JSON? = fromData(raw)

        if (json == null)
            return getInternalStyle(name)

        val style = MosView()
        style.mergeStyle(json, deviceType.orEmpty(), isLandscape)

        val parent = json.getString("parent")

        // alreadyMerged stops parent cycles: for A with parent B and B with parent A, resolving A
        // passes [A] to B, which then ends without merging A again.
        if (parent == null || alreadyMerged.contains(parent)) {
            putToCache(cacheKey, style)
            return style
        }

        val parentStyle = getStyle(parent, deviceType, isLandscape, alreadyMerged + name)

        if (parentStyle != null) {
            val newStyle = MosView()
            // The parent is merged first, then the child on top of it.
            newStyle.merge(parentStyle)
            newStyle.merge(style)
            putToCache(cacheKey, newStyle)
            return newStyle
        } else {
            putToCache(cacheKey, style)
            return style
        }
    }

    suspend fun getAllStyles(deviceType: String?, isLandscape: Boolean): Map<String, MosView> {
        val result: MutableMap<String, MosView> =
            LinkedHashMap()

        // The LIKE pattern "%" matches every entry; parents are not merged and the cache is
        // bypassed here.
        val styles =
            (database.getListEntryLike(9, "%") as List<Database.ListLikeResult?>)

        for (res in styles) {
            val json = fromData(res!!.data)
            if (json != null) {
                val style = MosView()
                style.mergeStyle(json, deviceType.orEmpty(), isLandscape)

                result.putAll(
                    mapOf(
                        Pair(
                            res.name, style
                        )
                    )
                )
            }
        }

        return result
    }

    private fun putToCache(name: String, style: MosView?) {
        // Stores a copy, so later changes to the returned style do not reach the cache.
        val stored = MosView()
        stored.merge(style!!)
        completeCache?.put(name, stored)
        lruCache?.put(name, stored)
    }

    private fun getFromCache(name: String): MosView? {
        val raw = completeCache?.get(name) ?: lruCache?.get(name) ?: return null

        val copy = MosView()
        copy.merge(raw)
        return copy
    }

    fun clearCache() {
        completeCache?.clear()
        lruCache?.evictAll()
    }

    companion object {
        var hasStyles: Boolean = false
            private set

        /**
         * Returned as the same instance each time, not copied.
         */
        private val errorStyle = MosView()

        init {
            errorStyle.navbarDisabled = true
        }

        private fun fromData(data: ByteArray?): JSON? {
            try{
                // Null data, bad UTF-8 or malformed JSON all give null, which makes getStyle fall
                // back to getInternalStyle.
                val text = data!!.toString(Charsets.UTF_8)
                return JSON(text)
            } catch (e: Exception) {
                return null
            }
        }

        private fun getInternalStyle(name: String): MosView? {
            if (name == "_error")
                return errorStyle;
            else
                return null;
        }
    }
}
