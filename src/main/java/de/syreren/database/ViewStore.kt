/*
 * Loads view definitions from a JSON file into database list 11 and serves them back as MosView
 * objects through an in-memory cache. addViews reads the file's top-level object and stores each
 * object-valued member as UTF-8 JSON bytes under its member name. It then writes the batch, clears
 * the cache and deletes the file. getView checks the cache first, then the database, and caches
 * whatever it parses.
 */
package de.syreren.database

import android.util.JsonReader
import android.util.JsonToken
import android.util.LruCache
import de.syreren.JSON
import de.syreren.MosView
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase

class ViewStore(private val database: Database, lowMemory: Boolean) {

    /**
     * Exactly one of the two caches is non-null, so the cache helpers use safe calls on both;
     * low-memory mode keeps only five views.
     */
    private val lruCache = if (lowMemory) LruCache<String, MosView>(5) else null
    private val completeCache = if (!lowMemory) mutableMapOf<String, MosView>() else null

    internal suspend fun addViews(file: File, hash: String?, db: SQLiteDatabase? = null, highPrioLike: CoroutineScope? = null){
        val inStream = withContext(Dispatchers.IO) {
            FileInputStream(file)
        }
        val reader = JsonReader(InputStreamReader(inStream))
        // An empty file or a top-level array writes nothing, but the file is still closed and
        // deleted below.
        if(reader.hasNext() && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject()
            val dataMap = mutableMapOf<String, ByteArray>()
            while (reader.hasNext()) {
                val name = reader.nextName()
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    val json = JSON(reader)
                    try {
                        val jsonString = json.toJSONString()
                        if (jsonString != null) {
                            dataMap[name] = jsonString.toByteArray(Charsets.UTF_8)
                        }
                    } catch (e: UnsupportedEncodingException) {
                        // entries that cannot be encoded are skipped
                    }
                } else {
                    // Members that are not objects, such as strings or arrays, are skipped so the
                    // reader stays aligned on the next name.
                    reader.skipValue()
                }
            }
            database.writeListEntries(11, dataMap, hash, db, highPrioLike)
            // Cleared so getView cannot return views cached before this batch was written.
            clearCache()
        }
        reader.close()
        withContext(Dispatchers.IO) {
            inStream.close()
        }
        file.delete()

    }

    suspend fun getView(viewName: String?) : MosView? {
        if(viewName == null) return null
        val fromCache = getFromCache(viewName)
        if(fromCache != null) return fromCache
        val fromDB = database.getListEntry(11, viewName)
        return if(fromDB == null){
            null
        }else{
            // Stored bytes that fail to parse give null and are not cached, so each later call
            // reads the database again.
            val json = fromData(fromDB) ?: return null
            return MosView(json).also { putToCache(viewName, it) }
        }
    }

    private fun putToCache(name: String, view : MosView){
        completeCache?.put(name, view)
        lruCache?.put(name, view)
    }

    private fun getFromCache(name: String): MosView? = completeCache?.get(name) ?: lruCache?.get(name)

    fun clearCache() {
        completeCache?.clear()
        lruCache?.evictAll()
    }


    companion object{
        private fun fromData(json : ByteArray) : JSON? = try{
            JSON(String(json))
        }catch (e : Exception){
            null
        }
    }


}
