/*
 * Imports layer styles and style conditions from JSON files into database lists 3 and 4, and
 * serves them by name through an in-memory cache. Both import methods stream a top-level JSON
 * object and keep only its object-valued properties, each stored as UTF-8 JSON bytes under its
 * property name. After writing, they clear the caches, close the stream and delete the file.
 * Lookups try the cache, then the database, and only results read from the database are cached.
 * The lowMemory flag picks the caching mode at construction: small LRU caches or unbounded maps.
 */
package de.syreren.database

import android.content.Context
import android.util.JsonReader
import android.util.JsonToken
import android.util.LruCache
import de.syreren.JSON
import de.syreren.net.R
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase

class LayerStyleStore(private val database: Database, context: Context, lowMemory: Boolean) {

    /**
     * Held weakly so the store does not keep the context alive; once it is collected, built-in
     * styles resolve to null.
     */
    private val context: WeakReference<Context?> = WeakReference(context)
    /**
     * Exactly one of lruCache and completeCache is non-null, chosen by lowMemory, and the
     * condition pair below follows the same rule; LruCache(5) holds five entries because sizeOf is
     * not overridden.
     */
    private val lruCache: LruCache<String, List<LayerStyle>>? = if (lowMemory) LruCache(5) else null
    private val completeCache: MutableMap<String, List<LayerStyle>>? = if (lowMemory) null else mutableMapOf()
    private val conditionLruCache: LruCache<String, JSON>? = if (lowMemory) LruCache(5) else null
    private val conditionCompleteCache: MutableMap<String, JSON>? = if (lowMemory) null else mutableMapOf()

    @Throws(IOException::class)
    internal suspend fun addLayerStyles(file: File, hash: String, database: SQLiteDatabase? = null, scope: CoroutineScope? = null) {
        val fileInputStream: FileInputStream = withContext(Dispatchers.IO) {
            FileInputStream(file)
        }
        val mapentries = JsonReader(InputStreamReader(fileInputStream))
        // Only a top-level object is imported; any other input writes nothing, yet the file is
        // still closed and deleted below.
        if (mapentries.hasNext() && mapentries.peek() == JsonToken.BEGIN_OBJECT) {
            mapentries.beginObject()
            val data = HashMap<String, ByteArray>()
            while (mapentries.hasNext()) {
                val mapentry = mapentries.nextName()
                val j = mapentries.peek()
                // A property such as "x": 5 is not an object and is skipped without being stored.
                if (j != JsonToken.BEGIN_OBJECT) {
                    mapentries.skipValue()
                    continue
                }
                val entry = JSON(mapentries)
                try {
                    val entrydata = entry.toJSONString()?.toByteArray(Charsets.UTF_8)
                    // A null serialization leaves the property out of data instead of storing an
                    // empty entry.
                    if (entrydata != null) data[mapentry] = entrydata
                } catch (ignored: UnsupportedEncodingException) {
                }
                // the styles collected so far are written after every parsed style (list type 3)
                this.database.writeListEntries(3, data, hash, database, scope)
                // Clearing after each write keeps lookups from returning results cached before
                // this import.
                clearCache()
            }
        }

        mapentries.close()
        withContext(Dispatchers.IO) {
            fileInputStream.close()
        }
        // The imported file is removed after use; the boolean result of delete is ignored.
        file.delete()
    }

    @Throws(IOException::class)
    internal suspend fun addLayerStyleConditions(file: File, hash: String, database: SQLiteDatabase? = null, scope: CoroutineScope? = null) {
        val fileInputStream: FileInputStream = withContext(Dispatchers.IO) {
            FileInputStream(file)
        }
        val mapentries = JsonReader(InputStreamReader(fileInputStream))
        if (mapentries.hasNext() && mapentries.peek() == JsonToken.BEGIN_OBJECT) {
            mapentries.beginObject()
            val data = HashMap<String, ByteArray>()
            while (mapentries.hasNext()) {
                val mapentry = mapentries.nextName()
                val j = mapentries.peek()
                if (j != JsonToken.BEGIN_OBJECT) {
                    mapentries.skipValue()
                    continue
                }
                val entry = JSON(mapentries)
                try {
                    val entrydata = entry.toJSONString()?.toByteArray(Charsets.UTF_8)
                    if (entrydata != null) data[mapentry] = entrydata
                } catch (ignored: UnsupportedEncodingException) {
                }
            }
            // list type 4 holds the style conditions
            this.database.writeListEntries(4, data, hash, database, scope)
            // clearCache also empties the layer style caches, so importing conditions invalidates
            // cached styles too.
            clearCache()
        }

        mapentries.close()
        withContext(Dispatchers.IO) {
            fileInputStream.close()
        }
        file.delete()
    }

    suspend fun getAllLayerStyleNames(): Set<String> {
        return database.getListNames(3)
    }

    suspend fun getAllLayerStyleConditionNames(): Set<String> {
        return database.getListNames(4)
    }

    /**
     * A null name returns null, but an unknown name returns an empty list unless a built-in style
     * matches.
     */
    suspend fun getLayerStyle(name: String?): List<LayerStyle>? {

        // assure there is a name
        if (null == name) {
            return null
        }

        // check in cache
        val fromCache = getFromCache(name)
        if (null != fromCache) {
            return fromCache
        }

        // lets look for a layer
        val layers = ArrayList<LayerStyle>()
        val layerStyle = database.getListEntry(3, name)
        if (null != layerStyle) {
            val layer = fromData(layerStyle)
            if (null != layer) layers.add(LayerStyle(name, layer))
        }

        // lets look for layers with ids
        val layerStyleName = "$name(%)"
        // For name "button" the pattern is "button(%)", and each match keeps its own stored name
        // in the LayerStyle it produces.
        val result = database.getListEntryLike(3, layerStyleName)

        for (set in result) {
            val data = set.data
            val layer = fromData(data)
            // Entries whose bytes fail to parse are silently left out of the list.
            if (null != layer) layers.add(LayerStyle(set.name, layer))
        }
        // Only non-empty results are cached, so names that resolve to a built-in or to nothing
        // reach the database on every call.
        if (0 < layers.size) {
            putToCache(name, layers)
        } else {
            val builtInLayerStyle: LayerStyle? = getBuiltInLayerStyle(name)
            if (builtInLayerStyle != null) return listOf(builtInLayerStyle)
        }
        return layers
    }

    /**
     * Only three fixed names map to string resources; any other name returns null.
     */
    private fun getBuiltInLayerStyle(name: String): LayerStyle? {
        val context = context.get() ?: return null
        return when (name) {
            "._fullSize" -> LayerStyle("._fullSize", JSON(context.resources.getString(R.string._style_full_size)))
            "._errorButton" -> LayerStyle("._errorButton", JSON(context.resources.getString(R.string._style_error_button)))
            "._errorText" -> LayerStyle("._errorText", JSON(context.resources.getString(R.string._style_error_text)))
            else -> null
        }
    }

    suspend fun getLayerStyleCondition(name: String?): JSON? {
        if (null == name) {
            return null
        }
        val fromCache = getFromConditionCache(name)
        if (null != fromCache) {
            return fromCache
        }
        // Bytes that fail to parse are swallowed here, so the method returns null and caches
        // nothing.
        val condition = database.getListEntry(4, name)
        if (null != condition) {
            try {
                val condition = JSON(String(condition, Charsets.UTF_8))
                putToConditionCache(name, condition)
                return condition
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    private fun putToCache(name: String, style: List<LayerStyle>) {
        completeCache?.put(name, style)
        lruCache?.put(name, style)
    }

    /**
     * completeCache is checked first, but only one of the two caches exists for a given store.
     */
    private fun getFromCache(name: String): List<LayerStyle>? {
        var result: List<LayerStyle>? = null
        completeCache?.let {
            result = it[name]
            if (result != null) return result
        }
        lruCache?.let {
            result = it[name]
            if (result != null) return result
        }
        return result
    }

    private fun putToConditionCache(name: String, condition: JSON) {
        conditionCompleteCache?.put(name, condition)
        conditionLruCache?.put(name, condition)
    }

    private fun getFromConditionCache(name: String): JSON? {
        var result: JSON? = null
        conditionCompleteCache?.let {
            result = it[name]
            if (result != null) return result
        }
        conditionLruCache?.let {
            result = it[name]
            if (result != null) return result
        }
        // Returns null directly, since result can only be null once both checks above fall
        // through.
        return null
    }

    /**
     * Style and condition caches are always cleared together, whichever kind of import calls this.
     */
    fun clearCache() {
        completeCache?.clear()
        lruCache?.evictAll()
        conditionCompleteCache?.clear()
        conditionLruCache?.evictAll()
    }

    /**
     * name is the stored entry name, which for a variant such as "button(2)" differs from the name
     * passed to getLayerStyle.
     */
    class LayerStyle(var name: String, var layer: JSON)

    companion object {
        /**
         * Null data or a parse failure both yield null, which callers treat as an entry to skip.
         */
        private fun fromData(data: ByteArray?): JSON? {
            try {
                data?.let {
                    return JSON(String(it, Charsets.UTF_8))
                }
            } catch (ignored: Exception) {
            }
            return null
        }
    }
}
