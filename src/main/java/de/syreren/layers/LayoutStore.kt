/*
 * Stores named layouts as parcel-serialized blobs in the database, reads them back through a
 * cache, and tells registered listeners when an import changes a layout they watch. addLayouts
 * parses a JSON object of layout arrays, marshals each array into bytes and writes them all in one
 * database call, then clears the caches and pushes newly parsed layouts to listeners. getLayout
 * tries built-in resources, then the cache, then the database, and records a hash of each layout
 * it loads so a later import can tell whether a layout changed. The listener map, hashes and cache
 * access in the suspend methods run on a single-thread context.
 */
package de.syreren.layers

import android.content.Context
import android.os.Parcel
import android.util.JsonReader
import android.util.JsonToken
import android.util.LruCache
import com.orhanobut.logger.Logger
import de.syreren.BackendService
import de.syreren.JSON
import de.syreren.database.Database
import de.syreren.net.R
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase

class LayoutStore(
    private val database: Database,
    context: Context,
    backendService: BackendService,
    lowMemory: Boolean
) {

    /**
     * Only one of the two caches exists: an LRU of five entries in low-memory mode, otherwise an
     * unbounded map that keeps every loaded layout.
     */
    private val lruCache: LruCache<String, Layout>?
    private val completeCache: MutableMap<String, Layout>?
    private val listeners: MutableMap<String, List<WeakReference<LayoutListener>>> = HashMap()
    /**
     * Hash of the last layout loaded from the database under each name; clearCache leaves it
     * intact, so it outlives cache clears.
     */
    private val hashes: MutableMap<String, Int> = HashMap()
    /**
     * Held weakly, so built-in layouts stop resolving once the context has been collected.
     */
    private val context = WeakReference(context)
    // Single-threaded context that serializes access to listeners and caches
    private val lock = CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher()).coroutineContext

    interface LayoutListener {
        /**
         * Called on the lock thread with the layout parsed from the imported file, not one re-read
         * from the database.
         */
        fun layoutChanged(name: String, layout: Layout)
    }

    init {
        completeCache = if (lowMemory) null else Collections.synchronizedMap(LinkedHashMap<String, Layout>())
        lruCache = if (lowMemory) LruCache(5) else null
        if (!lowMemory) {
            // Preload all stored layouts into the complete cache in the background
            backendService.backendScope.launch {
                // Preloading waits one second before starting and one second before each layout,
                // so with 3 stored layouts the last read starts about 4 seconds in.
                delay(1000)
                for (layout in getLayoutNames()) {
                    delay(1000)
                    getLayout(layout)
                }
            }
        }
    }

    suspend fun getLayoutNames(): Set<String> = database.getListNames(0)

    suspend fun addLayouts(file: File, hash: String?, db: SQLiteDatabase? = null, scope: CoroutineScope? = null) {
        val fileInputStream = withContext(Dispatchers.IO) {
            FileInputStream(file)
        }
        val inUse = HashMap<String, Layout>()
        val jr = JsonReader(InputStreamReader(fileInputStream))
        jr.hasNext()
        jr.peek()
        // Only a top-level JSON object is imported; any other content writes nothing, but the
        // caches are still cleared and the file is still deleted.
        if (jr.hasNext() && jr.peek() == JsonToken.BEGIN_OBJECT) {
            jr.beginObject()
            val serialized = HashMap<String, ByteArray>()
            while (jr.hasNext()) {
                val layoutName = jr.nextName()
                // Values that are not arrays, or that give a null list, are skipped and never
                // stored.
                if (jr.peek() != JsonToken.BEGIN_ARRAY) {
                    jr.skipValue()
                    continue
                }
                val jsonList = JSON(jr).getListJSON() ?: continue
                val p = Parcel.obtain()
                // The blob is an int count followed by each entry's parcel form; getLayout reads
                // it back in exactly this order.
                p.writeInt(jsonList.size)
                jsonList.forEach {
                    it.writeToParcel(p)
                }
                p.setDataPosition(0)
                serialized[layoutName] = p.marshall()
                p.recycle()

                // Only layouts that have listeners are built here; one whose hash matches the last
                // loaded version is not announced, while one never loaded (no stored hash) always
                // is.
                if (withContext(lock) { listeners.containsKey(layoutName) }) {
                    val tmpLayout = Layout(jsonList)
                    val oldHash = withContext(lock) { hashes[layoutName] }
                    if (oldHash == null || tmpLayout.hashCode() != oldHash)
                        inUse[layoutName] = tmpLayout
                }
            }
            // All parsed layouts are written in a single call, together with the file's hash and
            // the optional database and scope.
            database.writeListEntries(0, serialized, hash, db, scope)
        }
        jr.close()
        withContext(Dispatchers.IO) {
            fileInputStream.close()
        }
        // Cached layouts may be stale after the write, so every cache is emptied and later reads
        // go back to the database.
        // Listeners get the layouts parsed above: during an update the rows are not committed yet,
        // so reading them back here would wait on the open transaction.
        withContext(lock) {
            clearCache()
            for ((name, layout) in inUse)
                listeners[name]?.forEach { it.get()?.layoutChanged(name, layout) }
        }
        file.delete()
    }

    /**
     * Built-in names win over stored layouts of the same name and are parsed from resources on
     * every call, never cached.
     */
    private fun getBuiltInLayout(name: String): Layout? {
        val ctx = context.get()
        if (ctx != null) {
            if (name == "_builtin_error")
                return Layout(JSON(ctx.resources.getString(R.string._builtin_error)).toListJSON())
            else if (name == "_builtin_pdf")
                return Layout(JSON(ctx.resources.getString(R.string._builtin_pdf)).toListJSON())
        }
        return null
    }

    suspend fun getLayout(name: String?): Layout? {
        if (name == null)
            return null

        var l = getBuiltInLayout(name)
        if (l != null)
            return l

        l = withContext(lock) { getFromCache(name) }
        if (l != null)
            return l

        val data = database.getListEntry(0, name)
        if (data != null) {
            try {
                val p = Parcel.obtain()
                p.unmarshall(data, 0, data.size)
                p.setDataPosition(0)
                val count = p.readInt()
                val content = ArrayList<JSON>()
                // A count of zero makes this range empty and yields a layout with no entries.
                for(i in 1..count) {
                    val cont = JSON.CREATOR.readFromParcel(p)
                    content += cont
                }
                val layout = Layout(content)
                p.recycle()
                withContext(lock) {
                    putToCache(name, layout)
                    hashes[name] = layout.hashCode()
                }
                return layout
            } catch (e: Exception) {
                // Any failure while reading the blob is logged and gives null, and nothing is
                // cached for the name.
                Logger.e(e, "Error during read layout parcel")
                return null
            }
        } else {
            return null
        }
    }

    suspend fun registerListener(layoutName: String, listener: LayoutListener) {
        withContext(lock) {
            val listenerList = listeners[layoutName] ?: emptyList()
            // A listener already registered under this name is not added twice.
            if (listenerList.none {
                    it.get() == listener
                }) {
                listeners[layoutName] = listenerList + WeakReference(listener)
            }
        }
    }

    suspend fun deregisterListener(layoutName: String, listener: LayoutListener) {
        withContext(lock) {
            if (listeners.containsKey(layoutName)) {
                val listenerList = listeners[layoutName] ?: return@withContext
                // Besides the given listener, entries whose referent has been collected are
                // dropped too; an emptied name is removed so imports stop building layouts for it.
                val remaining = listenerList.filter {
                    val registered = it.get()
                    registered != null && registered != listener
                }
                listeners[layoutName] = remaining
                if (remaining.isEmpty()) {
                    listeners.remove(layoutName)
                }
            }
        }
    }

    private fun putToCache(name: String, layout: Layout) {
        completeCache?.put(name, layout)
        lruCache?.put(name, layout)
    }

    private fun getFromCache(name: String): Layout? {
        var l = completeCache?.get(name)
        if (l != null) return l
        l = lruCache?.get(name)
        return l
    }

    fun clearCache() {
        // Not switched onto the lock context here; addLayouts calls it from inside that context.
        completeCache?.clear()
        lruCache?.evictAll()
    }
}
