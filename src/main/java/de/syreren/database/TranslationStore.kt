/*
 * Imports translation tables from a JSON file into the database and resolves "$lang(...)$"
 * placeholders in strings and JSON trees. addTranslations treats each top-level object member as
 * one language, keeps its string values, serializes each map with Parcel and writes all of them as
 * list entries of type 5. getLanguage serves maps from an in-memory cache or unmarshals the stored
 * bytes and caches them. getTranslation falls back from the full language to its base language,
 * then "default", then a few built-in error-page strings.
 */
package de.syreren.database

import android.content.Context
import android.os.Parcel
import android.util.JsonReader
import android.util.JsonToken
import android.util.LruCache
import de.syreren.JSON
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.sqlite.database.sqlite.SQLiteDatabase

class TranslationStore(private val database: Database, context: Context, lowMemory: Boolean) {
    /**
     * Holding the Context weakly means get() can return null, in which case the built-in
     * error-page strings resolve to null.
     */
    private val context = WeakReference(context)

    // low memory devices only keep a few languages, all others cache every loaded language
    private val lruCache = if (lowMemory) {
        LruCache<String, Map<String, String>>(5)
    } else {
        null
    }
    /**
     * Exactly one of the two caches is non-null, which is why putToCache, getFromCache and
     * clearCache call both through ?.
     */
    private val completeCache = if (!lowMemory) {
        mutableMapOf<String, Map<String, String>>()
    } else {
        null
    }

    internal suspend fun addTranslations(file: File, hash: String, db: SQLiteDatabase? = null, scope: CoroutineScope? = null) {
        val fileInputStream = withContext(Dispatchers.IO) {
            FileInputStream(file)
        }
        val reader = JsonReader(InputStreamReader(fileInputStream))
        // An empty file or one whose root is not an object writes nothing, but the file is still
        // closed and deleted.
        if (reader.hasNext() && reader.peek() === JsonToken.BEGIN_OBJECT) {
            reader.beginObject()
            val preparedList = HashMap<String, ByteArray>()
            while (reader.hasNext()) {
                val name = reader.nextName()
                // The member name must be consumed before its value can be skipped; non-object
                // values are ignored.
                if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                    reader.skipValue()
                    continue
                }
                val json = JSON(reader)
                // A failure while converting one language is swallowed, so the remaining languages
                // are still written.
                try {
                    // Non-string values are dropped, so {"a":"x","b":1} becomes {a=x}.
                    val translations = json.toMap()?.entries?.mapNotNull { entry ->
                        (entry.value as? String)?.let { Pair(entry.key, it) }
                    }?.toMap()
                    val parcel = Parcel.obtain()
                    parcel.writeMap(translations)
                    parcel.setDataPosition(0)
                    preparedList[name] = parcel.marshall()
                    parcel.recycle()
                } catch (e: Exception) {
                }
            }
            // All languages go out in one write, and the cache is cleared afterwards so maps
            // loaded before the import are not served.
            database.writeListEntries(5, preparedList, hash, db, scope)
            clearCache()
        }
        reader.close()
        withContext(Dispatchers.IO) {
            fileInputStream.close()
        }
        // The source file is deleted even when nothing was written.
        file.delete()
    }

    private suspend fun getLanguage(language: String): Map<String, String>? {
        val cached = getFromCache(language)
        if (cached != null) {
            return cached
        }
        val bytes = database.getListEntry(5, language)
        return if (bytes == null) {
            null
        } else {
            try {
                val parcel = Parcel.obtain()
                parcel.unmarshall(bytes, 0, bytes.size)
                parcel.setDataPosition(0)
                val map = mutableMapOf<Any?, Any?>()
                parcel.readMap(map, String::class.java.classLoader)
                parcel.recycle()
                // Entries whose key or value did not come back as String are dropped.
                val responseMap = map.entries.mapNotNull { entry ->
                    val key = entry.key as? String
                    val value = entry.value as? String
                    if (key == null || value == null) {
                        null
                    } else {
                        Pair(key, value)
                    }
                }.toMap()
                putToCache(language, responseMap)
                responseMap
            } catch (e: Exception) {
                // Unreadable bytes yield null without caching, so the next lookup reads the
                // database again.
                null
            }
        }
    }

    private fun getInternalTranslation(placeholder: String): String? {
        return when (placeholder) {
            "_errorPageTextDefault" -> context.get()?.resources?.getString(de.syreren.net.R.string.errorPageTextDefault)
            "_errorPageRetry" -> context.get()?.resources?.getString(de.syreren.net.R.string.errorPageRetry)
            "_errorPageReloadText" -> context.get()?.resources?.getString(de.syreren.net.R.string.errorPageReloadText)
            "_errorPageBackText" -> context.get()?.resources?.getString(de.syreren.net.R.string.errorPageBackText)
            else -> null
        }
    }

    internal suspend fun getTranslation(placeholder: String, language: String): String? {
        // remove escaping if necessary
        var processedPlaceholder = placeholder
        if (placeholder.startsWith("\$lang(") && placeholder.endsWith(")\$")) {
            // For "$lang(title)$" this keeps characters 6 to length-2, giving "title".
            processedPlaceholder = placeholder.substring(6, placeholder.length - 2)
        }
        // Alternatives separated by "|" are resolved recursively in order, and the first non-null
        // result wins.
        return if (placeholder.contains("|")) {
            val list = placeholder.split("|")
            var translation: String? = null
            for (i in list) {
                translation = getTranslation(i, language)
                if (translation != null) {
                    break
                }
            }
            translation
        } else {
            // For "de_AT" the lookup order is "de_AT", then "de", then "default", then the
            // built-in strings.
            getLanguage(language)?.get(processedPlaceholder) ?: if (language.contains("_")) {
                val baseLanguage = language.substring(0, language.indexOf("_"))
                getLanguage(baseLanguage)?.get(processedPlaceholder)
            } else {
                null
            } ?: getLanguage("default")?.get(processedPlaceholder) ?: getInternalTranslation(processedPlaceholder)
        }
    }

    suspend fun replaceInString(string: String, language: String): String {
        return translationRegex.replace(string) { matchResult ->
            val placeholder = matchResult.groupValues[1]
            // Regex.replace takes a non-suspending lambda, so each match is resolved by blocking
            // the calling thread.
            val replacement = runBlocking {
                getTranslation(placeholder, language)
            }
            // An unresolved placeholder stays in the string unchanged.
            replacement ?: matchResult.value
        }
    }

    suspend fun replaceInJSON(json: JSON, language: String): JSON {
        // Objects are rebuilt with null children dropped, lists are mapped element by element, and
        // any other value is handled as a string.
        return if (json.toMap() != null) {
            JSON(json.keys().mapNotNull { key ->
                val value = json.getJSON(key)
                if (value == null) {
                    null
                } else {
                    Pair(key, replaceInJSON(value, language))
                }
            }.toMap())
        } else if (json.toList() != null) {
            JSON(json.toListJSON().map { value ->
                replaceInJSON(value, language)
            })
        } else {
            // A value with no JSON string form is replaced as an empty string.
            JSON(replaceInString(json.toJSONString() ?: "", language))
        }
    }

    private fun putToCache(name: String, translations: Map<String, String>) {
        completeCache?.put(name, translations)
        lruCache?.put(name, translations)
    }

    private fun getFromCache(name: String): Map<String, String>? {
        if (completeCache?.get(name) != null) {
            return completeCache[name]
        }
        return lruCache?.get(name)
    }

    fun clearCache() {
        completeCache?.clear()
        lruCache?.evictAll()
    }

    companion object {
        /**
         * The lazy group stops at the first ")$", so "$lang(a)$ $lang(b)$" yields the two matches
         * "a" and "b".
         */
        private val translationRegex = Regex("\\\$lang\\((.+?)\\)\\\$")

        /**
         * Lets callers skip replacement when a string holds no placeholder.
         */
        fun containsTranslation(string: String): Boolean {
            return translationRegex.containsMatchIn(string)
        }
    }
}
