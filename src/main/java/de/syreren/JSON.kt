/*
 * Wraps one JSON value (an object, array, number, boolean or text) and keeps it either as unparsed
 * text in mJson or as parsed containers in rawMap/rawList, with separate scalar fields, converting
 * between the forms lazily. toMap and toList parse the text with the shared Gson instance on first
 * use, store the result and clear mJson; toJSONString serializes the containers and caches the
 * text again, so each mutator clears mJson to keep the two forms from diverging. getEntry walks a
 * path of keys and list indices through nested maps, lists, JSON wrappers and JSON-bearing
 * strings, and the typed getters build on it, converting values or dropping those they cannot
 * read. put, remove, merge, negativeMerge and reset replace the read-only containers and call the
 * weakly held change listener when they detect a change. The class is also Parcelable, writing a
 * tagged byte stream that readFromParcel decodes in the same order.
 */
package de.syreren

import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import de.syreren.database.Field
import de.syreren.database.Table
import de.syreren.enums.AFViewType
import de.syreren.enums.BeaconMode
import de.syreren.enums.DatePickerMode
import de.syreren.enums.InputType
import de.syreren.enums.KeyboardLayout
import de.syreren.enums.LayerScroll
import de.syreren.enums.LineBreakMode
import de.syreren.enums.LogLevel
import de.syreren.enums.Orientation
import de.syreren.enums.PreviewType
import de.syreren.enums.ReturnKeyType
import de.syreren.enums.Shape
import de.syreren.enums.TabbarLocation
import de.syreren.enums.TargetView
import de.syreren.enums.TextAlign
import de.syreren.layers.Layer
import de.syreren.layers.LayerCondition
import de.syreren.layers.LayerConstraint
import de.syreren.layers.LayerState
import de.syreren.layers.SourceParams
import de.syreren.layers.Value
import de.syreren.layers.enums.LayerType
import de.syreren.layers.enums.MediaType
import de.syreren.layers.enums.ReplayMode
import de.syreren.layers.enums.ScrollDirection
import de.syreren.layers.enums.ScrollOnAppear
import de.syreren.layers.subLayer.GalleryItem
import de.syreren.layers.subLayer.SwipeAction
import de.syreren.layers.subLayer.form.AutoComplete
import de.syreren.utils.FormatHelper

import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.security.MessageDigest
import java.util.Base64
import java.util.Date

import okhttp3.internal.toImmutableList
import okhttp3.internal.toImmutableMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Wrapper for JSON data (map, list, number, boolean or raw string), parsed on demand with Gson.
 *
 * Easy to use for nested data structures
 *
 * Example:
 *
 *         val json = JSON(data = """{"unit": "kW", "price": 0.1234, "steps": [1,2,3]}""")
 *         val unit = json.getString("unit")           //  -> "kW"
 *         val price = json.getDouble("price")         //  -> 0.1234
 *         val steps = json.getListInteger("steps")    //  -> [1, 2, 3]
 *
 */
class JSON: Parcelable {

    /**
     * Raw JSON text as given, or the serialization of rawMap/rawList cached by toJSONString. It is
     * cleared whenever the containers are parsed from it or replaced, so stale text never outlives
     * its data. Through the JsonReader constructor it holds a bare string value without quotes.
     */
    private var mJson: String?
    private var rawMap: Map<String, Any?>?
    private var rawList: List<Any?>?
    private var doubleValue: Double?
    private var booleanValue: Boolean?
    private var parsed = false
    /**
     * Held weakly, so the callback fires only while something else keeps it reachable. Only the
     * constructor taking a WeakReference sets it, and copies made through JSON(Any?) leave it
     * null.
     */
    private val changeListener: WeakReference<() -> Unit>?

    constructor() {
        // Starts as an empty, already parsed object, so put and merge can work on a map straight
        // away.
        mJson = null
        doubleValue = null
        booleanValue = null
        rawList = null
        rawMap = mapOf()
        changeListener = null
        parsed = true
    }

    /**
     * Empty object like the no-argument form, but changes made by put, remove, merge,
     * negativeMerge and reset are reported to this callback through changed().
     */
    constructor(changeListener: WeakReference<() -> Unit>) {
        mJson = null
        doubleValue = null
        booleanValue = null
        rawList = null
        rawMap = mapOf()

        this.changeListener = changeListener
        parsed = true
    }

    /**
     * A null object leaves both containers null while parsed is set, so toMap, toList and
     * toJSONString all return null.
     */
    constructor(obj: JSONObject?) {
        mJson = null
        rawList = null
        doubleValue = null
        booleanValue = null
        rawMap = null
        changeListener = null
        if (obj != null) {
            rawMap = copyJsonObject(obj)
        }
        parsed = true
    }

    /**
     * Same pattern for arrays: a null array leaves the instance holding nothing, and elements are
     * copied through copyJsonArray.
     */
    constructor(arr: JSONArray?) {
        mJson = null
        rawMap = null
        doubleValue = null
        booleanValue = null
        rawList = null
        changeListener = null
        if (arr != null) {
            rawList = copyJsonArray(arr)
        }
        parsed = true
    }

    /**
     * Initializer for a raw JSON string, parsed on demand
     * Alternative:
     *     JSON(data = "string")
     * @param json String
     */
    constructor(json: String?) {
        rawMap = null
        doubleValue = null
        booleanValue = null
        rawList = null
        mJson = null
        changeListener = null
        // Nothing is parsed here. parsed stays false until toMap or toList accepts the text, so a
        // malformed string is only noticed on first access.
        mJson = json
    }

    /**
     * Reads the next value from the reader. Objects and arrays recurse through fromObject and
     * fromArray, numbers become doubleValue, booleans become booleanValue, and a string lands in
     * mJson as its unquoted content.
     */
    constructor (jsonReader: JsonReader) {
        mJson = null
        rawList = null
        rawMap = null
        doubleValue = null
        booleanValue = null
        changeListener = null
        // Tokens that do not start a value are passed to skipValue and set no field; a JSON null
        // likewise leaves the instance holding nothing.
        when (jsonReader.peek() ?: return) {
            JsonToken.BEGIN_OBJECT -> fromObject(jsonReader)
            JsonToken.BEGIN_ARRAY -> fromArray(jsonReader)
            JsonToken.BOOLEAN -> booleanValue = jsonReader.nextBoolean()
            JsonToken.END_ARRAY -> jsonReader.skipValue()
            JsonToken.END_DOCUMENT -> jsonReader.skipValue()
            JsonToken.END_OBJECT -> jsonReader.skipValue()
            JsonToken.NAME -> jsonReader.skipValue()
            JsonToken.NULL -> jsonReader.skipValue()
            JsonToken.NUMBER -> doubleValue = jsonReader.nextDouble()
            JsonToken.STRING -> mJson = jsonReader.nextString()

        }
    }

    /**
     * Builds rawMap from the reader's current object. Nested objects and arrays become JSON
     * instances built by the JsonReader constructor, so values here are wrappers rather than plain
     * maps and lists, and every number is a Double. Example: {"a":1,"b":[true]} yields a=1.0 and b
     * as a wrapper around [true].
     */
    private fun fromObject(jsonReader: JsonReader) {
        jsonReader.beginObject()
        val map = mutableMapOf<String, Any?>()
        while (jsonReader.hasNext()) {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue()
                continue
            }
            val name = jsonReader.nextName()
            when (jsonReader.peek() ?: JsonToken.NULL) {
                JsonToken.BEGIN_OBJECT -> map[name] = JSON(jsonReader)
                JsonToken.BEGIN_ARRAY -> map[name] = JSON(jsonReader)
                JsonToken.BOOLEAN -> map[name] = jsonReader.nextBoolean()
                JsonToken.END_ARRAY -> jsonReader.skipValue()
                JsonToken.END_DOCUMENT -> jsonReader.skipValue()
                JsonToken.END_OBJECT -> break
                JsonToken.NAME -> jsonReader.skipValue()
                // Unlike fromArray, a null member is kept as a key mapped to null, so keys() still
                // lists it.
                JsonToken.NULL -> map[name] = null
                JsonToken.NUMBER -> map[name] = jsonReader.nextDouble()
                JsonToken.STRING -> map[name] = jsonReader.nextString()
            }
        }
        // parsed is set so that toMap returns this map directly. endObject must run after the loop
        // to consume the closing brace and leave the reader at the following value.
        rawMap = map.toImmutableMap()
        parsed = true
        jsonReader.endObject()
    }

    /**
     * Null elements are skipped rather than stored, so [1,null,2] becomes [1.0, 2.0] and the
     * indices after the null shift down by one.
     */
    private fun fromArray(jsonReader: JsonReader) {
        jsonReader.beginArray()
        val list = mutableListOf<Any>()
        while (jsonReader.hasNext()) {
            when (jsonReader.peek() ?: JsonToken.NULL) {
                JsonToken.BEGIN_OBJECT -> list.add(JSON(jsonReader))
                JsonToken.BEGIN_ARRAY -> list.add(JSON(jsonReader))
                JsonToken.BOOLEAN -> list.add(jsonReader.nextBoolean())
                JsonToken.END_ARRAY -> break
                JsonToken.END_DOCUMENT -> jsonReader.skipValue()
                JsonToken.END_OBJECT -> jsonReader.skipValue()
                JsonToken.NAME -> jsonReader.skipValue()
                JsonToken.NULL -> jsonReader.skipValue()
                JsonToken.NUMBER -> list.add(jsonReader.nextDouble())
                JsonToken.STRING -> list.add(jsonReader.nextString())
            }
        }
        rawList = list.toImmutableList()
        parsed = true
        jsonReader.endArray()
    }

    /**
     * Each member is fetched with getString, which Android's org.json answers with the member's
     * text, and then re-read through JSON(String). Object and array text comes back as a
     * Gson-parsed Map or List with Double numbers. That constructor sets neither booleanValue nor
     * doubleValue, so other values end in the last branch as text; for example, 3 is stored as
     * "3". Members that throw are logged and left out.
     */
    private fun copyJsonObject(obj: JSONObject): Map<String, Any> {
        val keys = obj.names() ?: return mapOf()

        return (0 until keys.length()).mapNotNull { index ->
            try {
                val key = keys.getString(index)
                val value = JSON(obj.getString(key))
                val map = value.toMap()
                val array = value.toList()
                if (map != null)
                    Pair(key, map)
                else if (array != null)
                    Pair(key, array)
                else if (value.booleanValue != null)
                    Pair(key, value.booleanValue ?: false)
                else if (value.doubleValue != null)
                    Pair(key, value.doubleValue ?: 0.0)
                else
                    Pair(key, value.toJSONString() ?: "")
            } catch (ex: Exception) {
                Logger.e(ex, "Exception")
                null
            }
        }.toMap().toImmutableMap()
    }

    /**
     * Elements become unparsed wrappers around their getString text, so an element such as 7 stays
     * the text "7" until a getter reads it. Elements that throw are logged and dropped, which
     * shifts later indices.
     */
    private fun copyJsonArray(obj: JSONArray): List<JSON> {

        return (0 until obj.length()).mapNotNull { index ->
            try {
                JSON(obj.getString(index))
            } catch (ex: Exception) {
                Logger.e(ex, "Exception")
                null
            }
        }.toImmutableList()
    }

    /**
     * A map literal such as JSON(mapOf()) gets its key and value types from here; the map is taken
     * like any other value.
     */
    constructor(map: Map<String, Any?>) : this(map as Any?)

    /**
     * Initialize with value of any type
     * @param data Any
     */
    constructor(data: Any?) {
        mJson = null
        rawList = null
        rawMap = null
        doubleValue = null
        booleanValue = null
        changeListener = null
        // A String is stored unparsed and is not checked, so JSON("abc") is a plain text value
        // that toMap and toList reject.
        if (data is String) {
            mJson = data
        }
        else if (data is List<*>) {
            rawList = data.toImmutableList()
            parsed = true
        }
        else if (data is Map<*, *>) {
            // Keys are turned into strings through string templates, so a key 1 becomes "1";
            // values are kept as given.
            rawMap = data.map { (key, value) ->
                Pair("$key", value)
            }.toMap().toImmutableMap()
            parsed = true
        }
        else if (data is Double) {
            doubleValue = data
        }
        else if (data is Boolean) {
            booleanValue = data
        }
        else if (data is JSON) {
            mJson = data.mJson
            rawList = data.rawList
            rawMap = data.rawMap
            doubleValue = data.doubleValue
            booleanValue = data.booleanValue
            parsed = data.parsed
        }
        else if (data is ByteArray) {
            try {
                @Suppress("UNCHECKED_CAST")
                rawMap = (gson.fromJson(InputStreamReader(ByteArrayInputStream(data, 0, data.size)), gsonTypeMap) as Map<String, Any>).toImmutableMap()
                parsed = true
            }
            catch (e: Exception) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    rawList = (gson.fromJson(InputStreamReader(ByteArrayInputStream(data, 0, data.size)), gsonTypeList) as List<Any>).toImmutableList()
                    parsed = true
                }
                catch (e: Exception) {

                }
            }
        } else if (data is Action) {
            // An Action is stored as a two-key map of its type and params, so it serializes like
            // any other object.
            rawMap = mapOf("type" to data.type, "params" to data.params).toImmutableMap()
            parsed = true
        }
        else if (data != null) {
            // Any other non-null value is kept as its toString text.
            mJson = data.toString()
        }
    }

    /**
     * Writes tag 1 and the element count, then each element. Nested maps and lists write their own
     * tags, JSON wrappers write 3 and their text, and anything else writes 2 and its string form.
     * readListFromParcel reads the elements back in the same order, and plain values return as
     * strings; for example, 2.0 comes back as "2.0".
     */
    private fun writeListToParcel(data: List<*>, writeParcel: Parcel) {
        writeParcel.writeByte(1)
        writeParcel.writeInt(data.size)
        data.forEach {
            when (it) {
                is Map<*, *> -> {
                    writeMapToParcel(it, writeParcel)
                }
                is List<*> -> {
                    writeListToParcel(it, writeParcel)
                }
                is JSON -> {
                    writeParcel.writeByte(3)
                    writeParcel.writeString(it.toJSONString())
                }
                else -> {
                    writeParcel.writeByte(2)
                    writeParcel.writeString("$it")
                }
            }
        }
    }

    /**
     * Writes tag 0, the whole key list through writeList, then one tagged value per key in key
     * order: 2 for a Double, 3 for a Boolean as one byte, 4 for null with no payload, 5 for other
     * values as text, and 6 for JSON wrappers as text. Nested maps and lists write their own tags.
     * No key is stored next to its value, so reading depends on both sides walking the keys in the
     * same order.
     */
    private fun writeMapToParcel(data: Map<*, *>, writeParcel: Parcel) {
        writeParcel.writeByte(0)
        val keys = data.keys.toList()
        writeParcel.writeList(keys)
        // Values are taken through the key list so that their order matches what writeList stored.
        val values = keys.map {
            data[it]
        }
        values.forEach {
            when (it) {
                is Map<*, *> -> {
                    writeMapToParcel(it, writeParcel)
                }
                is List<*> -> {
                    writeListToParcel(it, writeParcel)
                }
                is Double -> {
                    writeParcel.writeByte(2)
                    writeParcel.writeDouble(it)
                }
                is Boolean -> {
                    writeParcel.writeByte(3)
                    writeParcel.writeByte(if (it) 1 else 0)
                }
                is JSON -> {
                    writeParcel.writeByte(6)
                    writeParcel.writeString(it.toJSONString())
                }
                null -> {
                    writeParcel.writeByte(4)
                }
                else -> {
                    writeParcel.writeByte(5)
                    writeParcel.writeString("$it")
                }
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // flags plays no part in the output.
        writeToParcel(dest)
    }

    /**
     * Picks the encoding from what toMap and toList can produce, which may parse mJson as a side
     * effect. A scalar or unparseable text is written as tag 2 plus its toJSONString text, which
     * readFromParcel restores through JSON(String); a double 2.0 therefore comes back as the text
     * "2".
     */
    fun writeToParcel(writeParcel: Parcel) {
        val map = toMap()
        if (map != null) {
            writeMapToParcel(map, writeParcel)
        }
        else {
            val list = toList()
            if (list != null) {
                writeListToParcel(list, writeParcel)
            }
            else {
                writeParcel.writeByte(2)
                writeParcel.writeString(toJSONString())
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up a Parcelable's creator by that field name. It also
     * holds the shared Gson instance and the static helpers.
     */
    companion object CREATOR: Parcelable.Creator<JSON> {
        override fun createFromParcel(parcel: Parcel): JSON {
            return readFromParcel(parcel)
        }

        override fun newArray(size: Int): Array<JSON?> {
            return arrayOfNulls(size)
        }

        /**
         * Merges other into orig in place. Where both sides have a key and other's value is a Map,
         * it descends into that key; other values from other overwrite, and keys found only in
         * other are added. Example: {"a":{"x":"1"},"b":"2"} merged with {"a":{"y":"3"},"c":"4"}
         * becomes {"a":{"x":"1","y":"3"},"b":"2","c":"4"}. It does nothing when orig is null or
         * not an object, and it never calls the change listener.
         */
        fun recursiveMerge(orig: JSON?, other: JSON) {
            val map = orig?.toMap() ?: return
            val otherMap = other.toMap()
            otherMap?.forEach { (key, value) ->
                if (!(map.containsKey(key))) {
                    orig.rawMap = orig.rawMap?.plus(mapOf(key to value))?.toImmutableMap()
                }
                else when (value) {
                    is Map<*, *> -> {
                        // The existing value is wrapped, merged recursively, and its resulting map
                        // written back, because the stored maps are read-only and cannot be edited
                        // in place.
                        val json = JSON(map[key])
                        recursiveMerge(json, JSON(otherMap[key]))
                        orig.rawMap = orig.rawMap?.plus(key to json.toMap())?.toImmutableMap()
                    }
                    else -> {
                        orig.rawMap = orig.rawMap?.plus(mapOf(key to value))?.toImmutableMap()
                    }
                }
            }
            // Clears the cached text so that toJSONString serializes the merged map.
            orig.mJson = null
        }

        /**
         * Reads the leading tag written by writeToParcel: 0 for a map, 1 for a list, and anything
         * else for a string that is wrapped unparsed.
         */
        fun readFromParcel(parcel: Parcel): JSON {
            return when (parcel.readByte().toInt()) {
                0 -> {
                    return JSON(readMapFromParcel(parcel))
                }
                1 -> {
                    return JSON(readListFromParcel(parcel))
                }
                else -> {
                    JSON(parcel.readString())
                }
            }
        }

        /**
         * Reads the key list first, then one tag and value per key in that order. It restores
         * Double, Boolean, null, String, JSON wrappers and nested maps and lists, and associate
         * keeps the key order.
         */
        private fun readMapFromParcel(parcel: Parcel): Map<String, Any?> {
            val keys = mutableListOf<Any>()
            parcel.readList(keys, String::class.java.classLoader)
            return keys.associate { key ->
                val type = parcel.readByte().toInt()
                val value = when (type) {
                    0 -> readMapFromParcel(parcel)
                    1 -> readListFromParcel(parcel)
                    2 -> parcel.readDouble()
                    3 -> parcel.readByte() > 0
                    4 -> null
                    5 -> parcel.readString()
                    6 -> JSON(parcel.readString())
                    else -> parcel.readString()
                }
                "$key" to value
            }
        }

        /**
         * Reads the count, then one tagged element at a time: 0 for a map, 1 for a list, 4 for a
         * JSON wrapper, and any other tag for a single string. Null strings are dropped by
         * mapNotNull, so the list can come back shorter than the count.
         */
        private fun readListFromParcel(parcel: Parcel): List<Any> {
            val size = parcel.readInt()
            return (0 until size).mapNotNull {
                when (parcel.readByte().toInt()) {
                    0 -> readMapFromParcel(parcel)
                    1 -> readListFromParcel(parcel)
                    4 -> JSON(parcel.readString())
                    else -> parcel.readString()
                }
            }
        }

        /**
         * Type tokens for Gson's untyped parse. With these targets Gson yields maps, lists,
         * strings and booleans, and Double for every number, so 1 becomes 1.0.
         */
        private val gsonTypeList: Type = object: TypeToken<List<Any>>() {}.type
        private val gsonTypeMap: Type = object: TypeToken<Map<String, Any>>() {}.type

        /**
         * Shared by every instance. serializeNulls writes null map values as null instead of
         * dropping the key, disableHtmlEscaping leaves characters such as < and = unescaped, and
         * JSON wrappers nested inside containers are written by the registered JSONAdapter.
         */
        val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().registerTypeAdapter(JSON::class.java,
            JSONAdapter(
            )
        ).create()

        internal fun getGson(): Gson {
            return gson
        }

        /**
         * Text form used by getString and getListString. Strings pass through as they are, maps
         * and lists become Gson JSON, and whole doubles lose their fraction (3.0 gives "3", 3.5
         * gives "3.5"); anything else uses its own toString. A Gson failure is logged and yields
         * null.
         */
        private fun toString(entry: Any?): String? {
            if (entry == null)
                return null
            var result: String? = null
            try {
                result = when (entry) {
                    is String -> {
                        entry
                    }
                    is Map<*, *> -> {
                        gson.toJson(entry)
                    }
                    is List<*> -> {
                        gson.toJson(entry)
                    }
                    is Double -> {
                        if (entry % 1.0 == 0.0)
                            entry.toLong().toString()
                        else
                            entry.toString()
                    }
                    else -> {
                        "$entry"
                    }
                }
            }
            catch (e: Exception) {
                Logger.e(e, "Error during get String")
            }
            return result
        }

        fun hashJsonList(list: List<JSON>): String {
            // Feeds each element's hash() string into one SHA-256 digest in list order, so the
            // same wrappers in a different order give a different Base64 result.
            val md = MessageDigest.getInstance("SHA-256")
            md.reset()
            list.forEach { json ->
                md.update(json.hash().toByteArray())
            }
            return String(Base64.getEncoder().encode(md.digest()))
        }
    }

    /**
     * Returns the original or cached text when present. Otherwise, for parsed content, it
     * serializes rawMap or rawList with gson and caches the result in mJson; for scalars it
     * formats doubleValue or booleanValue. A map parsed from text is re-serialized, so {"a":1}
     * read through toMap comes back as {"a":1.0}. Returns null when nothing is held.
     */
    fun toJSONString(): String? {
        if (mJson == null) {
            if (parsed) {
                try {
                    if (rawMap != null)
                        mJson = gson.toJson(rawMap)
                    else if (rawList != null)
                        mJson = gson.toJson(rawList)
                } catch (e: Exception) {
                    Logger.e(e, "Error during update JSON")
                } catch (e: Error) {
                    Logger.e(e, "Error during update JSON")
                }
            } else {
                if (doubleValue != null)
                    // Whole numbers print without a fraction: 2.0 gives "2" and 2.5 gives "2.5".
                    mJson = if (doubleValue!! % 1.0 == 0.0)
                        doubleValue?.toLong().toString()
                    else
                        doubleValue.toString()
                if (booleanValue != null)
                    mJson = booleanValue.toString()
            }
        }

        return mJson
    }

    /**
     * Returns rawList directly once parsed. Otherwise it parses mJson only when the trimmed text
     * starts with [ and ends with ], stores the list, sets parsed and clears mJson so the list
     * becomes the single source. A failed parse is silently ignored and keeps mJson, so the text
     * can still be read as a string.
     */
    @Suppress("UNCHECKED_CAST")
    fun toList(): List<Any>? {
        if (parsed) {
            if (rawList != null)
                return rawList as List<Any>
        }

        if (mJson != null && mJson!!.trim().startsWith("[") && mJson!!.trim().endsWith("]")) {
            try {
                @Suppress("UNCHECKED_CAST")
                val list = (gson.fromJson(mJson, gsonTypeList) as List<Any>).toImmutableList()
                rawList = list
                parsed = true
                mJson = null
                return list
            } catch (e: Exception) {

            }
        }

        return null
    }

    /**
     * Returns rawMap once parsed. Otherwise it parses mJson only if the trimmed text is wrapped in
     * braces and the opening brace is followed by a space, quote, newline or tab, or the text is
     * exactly {}. So {"a":1} and { } qualify, while {a:1} is rejected without parsing.
     */
    @Suppress("UNCHECKED_CAST")
    fun toMap(): Map<String, Any>? {
        if (parsed) {
            if (rawMap != null)
                return rawMap as Map<String, Any>
        }

        val string = mJson?.trim()

        if (string != null && string.startsWith("{") && string.endsWith("}") && (string.startsWith("{ ") || string.startsWith("{\"") || string.startsWith("{\n") || string.startsWith("{\t") || string == "{}")) {
            try {
                @Suppress("UNCHECKED_CAST")
                val map = (gson.fromJson(mJson, gsonTypeMap) as Map<String, Any>).toImmutableMap()
                rawMap = map
                parsed = true
                mJson = null
                return map
            } catch (e: Exception) {
                Logger.e(e, "Exception")
                // A parse failure clears the text as well, so the original content is gone and
                // toJSONString then returns null.
                mJson = null
            }
        }
        return null
    }

    /**
     * Builds an org.json JSONObject from the current text. Array text or a scalar makes that
     * constructor throw; the error is logged and mJson is cleared, dropping any original text.
     */
    fun toJSONObject(): JSONObject? {
        val string = toJSONString()
        return if (string != null) {
            try {
                JSONObject(string)
            } catch (e: Exception) {
                Logger.e(e, "Exception")
                mJson = null
                null
            }
        }
        else
            null
    }

    fun toListJSON(): List<JSON> {
        // Wraps each element; a non-list gives an empty list rather than null.
        return toList()?.map { JSON(it) } ?: emptyList()
    }

    fun toMapJSON(): Map<String, JSON> {
        // Wraps each value, so nested maps and lists come back as parsed wrappers; a non-object
        // gives an empty map.
        return toMap()?.map {
            it.key to JSON(it.value)
        }?.toMap() ?: mapOf()
    }

    fun getJSON(vararg name: String): JSON? {
        // Returns null only when the path finds nothing or a null. A scalar that is found is
        // wrapped too, so a Double becomes a wrapper with doubleValue set.
        val result = getEntry(*name)
        return if (result != null) JSON(result) else null
    }

    /**
     * Returns entry with search string array
     *
     * Example: JSON has {"objects": [{"name": "house", "position": [1,2]}, {"name": "car", "position": [2,1]}]}
     * The list [1,2] is returned by object.getEntry("objects", "0", "position")
     *
     * @param name vararg name: String
     * @return Any
     */
    fun getEntry(vararg name: String): Any? {
        val size = name.size
        if (size > 0) {
            // The walk starts from this instance's own parsed form, and the map is tried before
            // the list at every step.
            var map = toMap()
            var list = toList()
            if (size > 1) {
                // Every key but the last moves one level down: through a map by name, or through a
                // list by numeric index. A JSON wrapper met on the way is opened with its own
                // toMap/toList, and a string is parsed as JSON text, so {"cfg":"{\"a\":1}"} read
                // with ("cfg","a") yields 1.0. A scalar met mid-path clears both containers, which
                // makes the result null.
                for (key in name.take(size - 1)) {
                    if (map != null) {
                        val next = map[key]
                        list = next as? List<Any>
                        map = next as? Map<String, Any>
                        if (list == null && map == null && next is JSON) {
                            list = next.toList()
                            map = next.toMap()
                        }
                        if (list == null && map == null && next is String) {
                            val json = JSON(next)
                            list = json.toList()
                            map = json.toMap()
                        }
                    }
                    else if (list != null) {
                        val index = key.toIntOrNull()
                        if (index != null && index in list.indices) {
                            val next = list[index]
                            list = next as? List<Any>
                            map = next as? Map<String, Any>
                            if (list == null && map == null && next is JSON) {
                                list = next.toList()
                                map = next.toMap()
                            }
                            if (list == null && map == null && next is String) {
                                val json = JSON(next)
                                list = json.toList()
                                map = json.toMap()
                            }
                        }
                    }
                }
            }
            // The last key is looked up in whichever container the walk ended on. A JSON wrapper
            // found there is unwrapped to a map, a list or, failing both, its text, so callers see
            // plain values; a wrapped number 2.0 is returned as the string "2".
            return if (map != null) {
                val argval = map[name[size - 1]]
                if (argval is JSON)
                    argval.toMap() ?: argval.toList() ?: argval.toJSONString()
                else argval
            } else if (list != null){
                val argval = name[size - 1]
                val index = argval.toIntOrNull()
                if (index != null && index in list.indices) {
                    val argval = list[index]
                    if (argval is JSON)
                        argval.toMap() ?: argval.toList() ?: argval.toJSONString()
                    else
                        argval
                }
                else
                    null
            }
            else {
                null
            }
        }
        else {
            // With no keys, the whole content is returned in priority order: map, list, double,
            // boolean, then the text.
            var addValue: Any? = toMap()
            if (addValue == null) {
                addValue = toList()
                if (addValue == null) {
                    addValue = doubleValue
                    if (addValue == null) {
                        addValue = booleanValue
                        if (addValue == null) {
                            addValue = mJson
                        }
                    }
                }
            }
            return addValue
        }
    }

    fun getJSONObject(vararg name: String): JSON? {
        // Same as getJSON; the name does not restrict the result to objects.
        return getJSON(*name)
    }

    fun getJSONList(vararg name: String): List<JSON>? {
        // Accepts either a list or a string holding array text; objects and scalars give null.
        val result = getEntry(*name)
        return (
                (result as? List<Any>)?.map {
                    JSON(it)
                } ?:
                (result as? String)?.let {
                    JSON(it).toList()?.map { JSON(it) }
                }
                )
    }

    fun getActions(vararg name: String): List<Action>? {
        // Elements whose Action construction throws are skipped, so the result may be shorter than
        // the source list; a non-list entry gives null.
        return (getEntry(*name) as? List<Any>)?.mapNotNull {
            try { Action(JSON(it)) } catch (e: Exception) { null }
        }
    }

    fun getSwipeActions(vararg name: String): List<SwipeAction>? {
        // Same skipping rule as getActions, applied to SwipeAction.
        return (getEntry(*name) as? List<Any>)?.mapNotNull {
            try { SwipeAction(JSON(it)) } catch (e: Exception) { null }
        }
    }

    fun getLayerActions(vararg name: String): List<de.syreren.layers.Action>? {
        // Unlike getActions, failures are not caught here, so an exception from any element
        // escapes this call.
        return (getEntry(*name) as? List<Any>)?.map {
            de.syreren.layers.Action(JSON(it))
        }
    }

    fun getLayerActionsListList(vararg name: String): List<List<de.syreren.layers.Action>>? {
        // Reads a list of lists. Outer elements that are not lists are dropped, and each inner
        // element is wrapped and turned into a layer Action.
        return (getEntry(*name) as? List<Any>)?.mapNotNull {
            (it as? List<*>)?.mapNotNull { JSON(it) }?.map {
                de.syreren.layers.Action(it)
            }
        }
    }

    fun getEvents(vararg name: String): List<AFEvent> {
        // A missing or non-list entry gives an empty list rather than null.
        return (getEntry(*name) as? List<Any>)?.map { AFEvent(JSON(it)) } ?: listOf()
    }

    /**
     * Returns String object from JSON
     *
     * @param table vararg table: String
     * @return String?
     */
    fun getString(vararg table: String): String? {
        // A missing or null entry returns null before any formatting. Everything else goes through
        // the companion toString, so a number 2.0 comes back as "2" and an object as its JSON
        // text.
        val entry = getEntry(*table) ?: return null
        return toString(entry)
    }

    fun getInteger(vararg table: String): Int? {
        // Numbers are truncated toward zero (2.9 gives 2), but a string must hold a whole number,
        // so "2.9" gives null rather than 2.
        val entry = getEntry(*table)
        return (entry as? Number)?.toInt() ?: (entry as? String)?.toIntOrNull() ?: (entry as? JSON)?.getInteger()
    }

    fun getLong(vararg table: String): Long? {
        // Same rules as getInteger over the Long range; a numeric string outside that range gives
        // null.
        val entry = getEntry(*table)
        return (entry as? Number)?.toLong() ?: (entry as? String)?.toLongOrNull() ?: (entry as? JSON)?.getLong()
    }

    fun getDouble(vararg table: String): Double? {
        // Accepts numbers and numeric strings alike, so both 1.5 and "1.5" give 1.5; any other
        // string gives null.
        val entry = getEntry(*table)
        return (entry as? Number)?.toDouble() ?: (entry as? String)?.toDoubleOrNull() ?: (entry as? JSON)?.getDouble()
    }

    fun getBoolean(vararg table: String): Boolean? {
        // A string counts as true only if it equals "true" ignoring case, so "yes" or "1" gives
        // false rather than null. A number gives null.
        val entry = getEntry(*table)
        return (entry as? Boolean) ?: (entry as? String)?.toBoolean() ?: (entry as? JSON)?.getBoolean()
    }

    fun getDate(vararg table: String): Date? {
        // Only string entries are converted, through FormatHelper.stringToDate; a number gives
        // null.
        val entry = getEntry(*table)
        return if (entry is String) FormatHelper.stringToDate(entry) else null
    }

    fun getListString(vararg name: String): List<String>? {
        // Each element passes through the companion toString, so [1.0, "a"] gives ["1", "a"] and
        // nested objects become JSON text. Null elements are dropped, and a non-list gives null.
        val result = getEntry(*name)
        return (result as? List<*>)?.mapNotNull {
            toString(it)
        }
    }

    fun getListInteger(vararg name: String): List<Int>? {
        // Elements that cannot be read as an integer are dropped: [1.0, "2", "x", 3.7] gives [1,
        // 2, 3], with 3.7 truncated and "x" skipped.
        val result = getEntry(*name)
        return (result as? List<*>)?.mapNotNull {
            (it as? Int) ?: (it as? Double)?.toInt() ?: toString(it)?.toIntOrNull()
        }
    }

    fun getMapStringString(vararg name: String): Map<String, String>? {
        // Values use their own toString except JSON wrappers, lists and maps, which become JSON
        // text. So 1.0 gives "1.0" here, whereas getString gives "1". A null value drops its key.
        val entry = getEntry(*name) ?: return null
        val result = entry as? Map<*, *> ?: (entry as? JSON)?.toMap() ?: return null
        return result.mapNotNull { entry ->
            val key = entry.key?.toString()
            val value = entry.value?.let { value ->
                when (value) {
                    is JSON -> value.toJSONString()
                    is List<*> -> gson.toJson(value)
                    is Map<*, *> -> gson.toJson(value)
                    else -> value.toString()
                }
            }
            if (key != null && value != null)
                key to value
            else
                null
        }.toMap()
    }

    fun getMapStringJson(vararg name: String): Map<String, JSON>? {
        // Null values drop their key. JSON values are returned as the same instances this object
        // holds, not fresh copies, while other values are wrapped anew.
        val entry = getEntry(*name) ?: return null
        val result = entry as? Map<*, *> ?: (entry as? JSON)?.toMap() ?: return null
        return result.mapNotNull { entry ->
            val key = entry.key?.toString()
            val value = entry.value?.let { value ->
                if (value is JSON) {
                    value
                } else {
                    JSON(value)
                }
            }
            if (key != null && value != null)
                key to value
            else
                null
        }.toMap()
    }

    fun getMapStringListString(vararg name: String): Map<String, List<String>>? {
        // Only a plain Map entry is accepted. A value that is neither a list nor a wrapper holding
        // one drops its key, and null elements inside a list are skipped.
        val result = getEntry(*name) as? Map<*, *> ?: return null
        return result.mapNotNull { entry ->
            val key = entry.key?.toString()
            val value = entry.value.let { value ->
                val list = (value  as? List<*>) ?: (value as? JSON)?.toList() ?: return@let null
                list.mapNotNull { entry ->
                    when (entry) {
                        is String -> entry
                        is JSON -> entry.toJSONString()
                        is List<*> -> gson.toJson(entry)
                        is Map<*, *> -> gson.toJson(entry)
                        else -> entry?.toString()
                    }
                }
            }
            if (key != null && value != null)
                key to value
            else
                null
        }.toMap()
    }

    fun getMapStringInteger(vararg path: String): Map<String, Int>? {
        // {"a":2.0,"b":"3","c":"x"} gives {a=2, b=3}: numbers are truncated, strings are parsed,
        // and keys whose value is not an integer are dropped.
        val result = getEntry(*path) as? Map<*, *> ?: return null
        return result.mapNotNull { entry ->
            val key = entry.key?.toString()
            val value = entry.value.let {
                if (it is Number) it.toInt() else it?.toString()?.toIntOrNull()
            }
            if (key != null && value != null)
                key to value
            else
                null
        }.toMap()
    }

    fun getListJSON(vararg name: String): List<JSON>? {
        // Like getJSONList, but a missing entry returns null before the type checks, and a string
        // is parsed and then read as a whole list.
        val result = getEntry(*name) ?: return null
        return (result as? List<Any>)?.mapNotNull {
            JSON(it)
        } ?: (result as? String)?.let {
            JSON(it)?.getJSONList()
        }
    }


    fun getListListActions(vararg name: String): List<List<Action>?>? {
        // Each element is read with getActions() and no path. That yields actions only when the
        // element is itself a list, so object elements become null entries in the result.
        return this.getJSONList(*name)?.map { it.getActions() }
    }

    fun getTableFields(vararg name: String): List<Field>? {
        // Every element becomes a Field, and failures are not caught.
        return (getEntry(*name) as? List<Any>)?.mapNotNull {
            Field(JSON(it))
        }
    }

    fun getMapTableQueries(vararg name: String): Map<String, Table.Query>? {
        // A null value drops its key; every other value is wrapped and turned into a Table.Query.
        val result = getEntry(*name) as? Map<*, *> ?: return null
        return result.mapNotNull { entry ->
            val key = entry.key?.toString()
            val value = entry.value.let {
                if (it != null)
                    Table.Query(JSON(it))
                else
                    null
            }
            if (key != null && value != null)
                key to value
            else
                null
        }.toMap()
    }

    fun getLayerType(vararg name: String): LayerType? {
        // Accepts a string, or a JSON wrapper's text. The text must equal a constant name exactly,
        // and any other value or unknown name gives null.
        return when (val result = getEntry(*name)) {
            is JSON -> {
                try {
                    LayerType.valueOf(result.toJSONString() ?: "")
                } catch (e: Exception) {
                    null
                }
            }
            is String -> {
                try {
                    LayerType.valueOf(result)
                } catch (e: Exception) {
                    null
                }
            }
            else -> {
                null
            }
        }
    }

    fun getListConstraint(vararg name: String): List<LayerConstraint> {
        // A list is mapped directly, and a string is parsed as JSON and read again from its top
        // level; a missing entry gives an empty list.
        val result = getEntry(*name)
        return (result as? List<*>)?.mapNotNull {
            LayerConstraint(JSON(it))
        } ?: (result as? String)?.let {
            JSON(it).getListConstraint()
        } ?: listOf()
    }

    fun getMapStringState(vararg name: String): Map<String, LayerState>? {
        // A null value drops its key; each other value is wrapped and becomes a LayerState.
        val result = getEntry(*name) as? Map<*, *> ?: return null
        return result.mapNotNull { entry ->
            val key = entry.key?.toString()
            val value = entry.value.let {
                if (it != null)
                    LayerState(JSON(it))
                else
                    null
            }
            if (key != null && value != null)
                key to value
            else
                null
        }.toMap()
    }

    fun getListCondition(vararg name: String): List<LayerCondition>? {
        // Each element becomes a LayerCondition; a non-list entry gives null.
        val result = getEntry(*name) as? List<Any> ?: return null
        return result.mapNotNull {
            LayerCondition(JSON(it))
        }
    }

    fun getDatePickerMode(vararg name: String): DatePickerMode? {
        // Only a string entry is looked up, and it must match a constant name exactly, case
        // included; an unknown name gives null. The other single-enum getters below follow the
        // same pattern.
        return (
            (getEntry(*name) as? String)?.let {
                try { DatePickerMode.valueOf(it) } catch (e: Exception) { null }
            }
        )
    }

    fun getMediaType(vararg name: String): MediaType? {
        return (
            (getEntry(*name) as? String)?.let {
                try { MediaType.valueOf(it) } catch (e: Exception) { null }
            }
        )
    }

    fun getListMediaType(vararg name: String): List<MediaType>? {
        // Non-string elements and unknown names are dropped, so one bad element does not void the
        // whole list.
        return (
            (getEntry(*name) as? List<*>)?.mapNotNull {
                if (it is String) try { MediaType.valueOf(it) } catch (_: Exception) { null } else null
            }
        )
    }

    fun getShape(vararg name: String): Shape? {
        return (
            (getEntry(*name) as? String)?.let {
                try { Shape.valueOf(it) } catch (e: Exception) { null }
            }
        )
    }

    fun getListLayer(vararg name: String): List<Layer>? {
        // Each element is handed to Layer.getLayer, and null results are dropped.
        return (getEntry(*name) as? List<Any>)?.mapNotNull {
            Layer.getLayer(JSON(it))
        }
    }

    fun getScroll(vararg name: String): LayerScroll? {
        return (
                (getEntry(*name) as? String)?.let {
                    try { LayerScroll.valueOf(it) } catch (e: Exception) { null }
                }
                )
    }

    fun getScrollDirection(vararg name: String): ScrollDirection? {
        return (
                (getEntry(*name) as? String)?.let {
                    try { ScrollDirection.valueOf(it) } catch (e: Exception) { null }
                }
                )
    }

    fun getListGalleryItem(vararg name: String): List<GalleryItem> {
        // Accepts a list or a string holding array text. Anything else, including text that does
        // not parse as an array, gives an empty list.
        val result = getEntry(*name)
        val list = result as? List<Any> ?: (result as? String)?.let { JSON(it).toList() } ?: return listOf()
        return list.mapNotNull {
            GalleryItem(JSON(it))
        }
    }

    fun getScrollOnAppear(vararg name: String): Int? {
        // Only string entries reach ScrollOnAppear.parseValue; other types give null.
        return (
                (getEntry(*name) as? String)?.let {
                    ScrollOnAppear.parseValue(it)
                }
        )
    }

    fun getSourceParams(vararg name: String): SourceParams? {
        // Any non-null entry, whether an object or not, is wrapped and passed to SourceParams.
        return (
                getEntry(*name)?.let {
                    SourceParams(JSON(it))
                }
        )
    }

    fun getTextAlign(vararg name: String): TextAlign? {
        return ((getEntry(*name) as? String)?.let {
            try { TextAlign.valueOf(it) } catch (e: Exception) { null }
        })
    }

    fun getAFLineBreakMode(vararg name: String): LineBreakMode? {
        return ((getEntry(*name) as? String)?.let {
            try { LineBreakMode.valueOf(it) } catch (e: Exception) { null }
        })
    }

    fun getReplayMode(vararg name: String): ReplayMode? {
        return ((getEntry(*name) as? String)?.let {
            try { ReplayMode.valueOf(it) } catch (e: Exception) { null }
        })
    }

    fun getListValue(vararg name: String): List<Value>? {
        // Each element becomes a Value, and failures are not caught; a non-list gives null.
        return (getEntry(*name) as? List<Any>)?.map {
            Value(JSON(it))
        }
    }

    fun getAutoComplete(vararg name: String): AutoComplete? {
        // Like getSourceParams, any non-null entry is wrapped and passed on.
        return (getEntry(*name)?.let {
            AutoComplete(JSON(it))
        })
    }

    fun getAFInputType(vararg name: String): InputType? {
        return (
            (getEntry(*name) as? String)?.let {
                try { InputType.valueOf(it) } catch (e: Exception) { null }
            }
        )
    }

    fun getAFKeyboardLayout(vararg name: String): KeyboardLayout? {
        return (
            (getEntry(*name) as? String)?.let {
                try { KeyboardLayout.valueOf(it) } catch (e: Exception) { null }
            }
        )
    }

    fun getAFReturnKeyType(vararg name: String): ReturnKeyType? {
        return (
            (getEntry(*name) as? String)?.let {
                try { ReturnKeyType.valueOf(it) } catch (e: Exception) { null }
            }
        )
    }

    fun getAFOrientation(vararg name: String): Orientation? {
        return (
                (getEntry(*name) as? String)?.let {
                    try { Orientation.valueOf(it) } catch (e: Exception) { null }
                }
                )
    }

    fun getAFTabbarLocation(vararg name: String): TabbarLocation? {
        return (
            (getEntry(*name) as? String)?.let {
                try { TabbarLocation.valueOf(it) } catch (e: Exception) { null }
            }
        )
    }

    fun getAFTarget(vararg name: String): TargetView? {
        return (
            (getEntry(*name) as? String)?.let {
                try { TargetView.valueOf(it) } catch (e: Exception) { null }
            }
        )
    }

    fun getBeaconMode(vararg name: String): BeaconMode? {
        // A non-string entry makes the lookup throw, which is caught and gives null, the same
        // result as an unknown name.
        return (
            getEntry(*name)?.let {
                try { BeaconMode.valueOf(it as? String ?: "") } catch (e: Exception) { null }
            }
        )
    }

    fun getLogLevel(vararg name: String): LogLevel? {
        // Same handling of non-string entries as getBeaconMode.
        return (
            getEntry(*name)?.let {
                try { LogLevel.valueOf(it as? String ?: "") } catch (e: Exception) { null }
            }
        )
    }

    /**
     * The view type of a node of the older generation, read from its "viewType" key.
     */
    fun getAFViewType(): AFViewType? {
        return (
            (getEntry("viewType") as? String)?.let {
                try { AFViewType.valueOf(it) } catch (e: Exception) { null }
            }
        )
    }

    fun getAFPreviewType(vararg name: String): PreviewType? {
        return (
            (getEntry(*name) as? String)?.let {
                try { PreviewType.valueOf(it) } catch (e: Exception) { null }
            }
        )
    }

    fun getMapStringAFNode(vararg name: String): Map<String, AFNode>? {
        // Values come from getMapStringJson, so a null value has already lost its key before
        // AFNode is built.
        return getMapStringJson(*name)?.mapValues { AFNode(it.value) }
    }

    /**
     * The child nodes under "nodes"; an absent list gives an empty one.
     */
    fun getListAFNode(): List<AFNode> {
        return getListJSON("nodes")?.map { AFNode(it) } ?: listOf()
    }

    /**
     * The "extras" object; without one every extra stays unset.
     */
    fun getAFExtras(): AFExtras {
        return getJSON("extras")?.let { AFExtras(it) } ?: AFExtras()
    }

    fun getAFStyle(): AFStyle {
        // The wrapper is passed on even when absent, so AFStyle receives null when there is no
        // "style" key.
        return AFStyle(getJSON("style"))
    }

    /**
     * Removes the value at a path: an object drops the key, and a list drops the element and
     * shifts later ones down. The listener is notified only when the rebuilt container differs
     * from the old one. Content that is neither an object nor array text is left as it is, without
     * notice.
     */
    fun remove(vararg key: String) {
        if (key.isEmpty())
            return
        var changed = false
        val map = toMap()
        if (map != null) {
            val oldRawMap = rawMap
            rawMap = removeFromMap(map, *key).toImmutableMap()
            changed = oldRawMap != rawMap
            // Cleared because it may hold the serialization of the previous map.
            mJson = null
        }
        else {
            val list = toList() ?: return
            val oldRawList = rawList
            rawList = removeFromList(list, *key).toImmutableList()
            changed = oldRawList != rawList
            mJson = null
        }
        if (changed)
            changed()
    }

    /**
     * With one key, a valid index inserts before that position instead of replacing: putting "x"
     * at "1" into [a, b] gives [a, x, b], and any other key, such as "5", appends. With more keys
     * it descends into the element at that index, replacing a scalar there with a new map built
     * from the remaining keys; an index out of range changes nothing.
     */
    private fun putToList(list: List<Any>?, addObject: Any, vararg key: String): List<Any?> {
        if (key.isEmpty())
            return list ?: listOf()

        val first = key[0]
        val index: Int? = first.toIntOrNull()
        if (key.size == 1) {
            if (index != null && list != null && index in list.indices) {
                val listTemp = list.toMutableList()
                listTemp.add(index, addObject)
                return listTemp
            }
            else {
                return (list ?: listOf()) + addObject
            }
        }
        val listTemp = list?.toMutableList() ?: mutableListOf()
        if (index != null && index in listTemp.indices) {
            val entry = listTemp[index]
            val nextKey = key.takeLast(key.size - 1).toTypedArray()
            when (entry) {
                is Map<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    listTemp[index] = putToMap(entry as Map<String, Any>, addObject, *nextKey)
                }
                is List<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    listTemp[index] = putToList(entry as List<Any>, addObject, *nextKey)
                }
                is JSON -> {
                    // A nested JSON wrapper is updated in place through its own put, so the slot
                    // keeps the same instance.
                    entry.put(addObject, *nextKey)
                }
                else -> {
                    listTemp[index] = putToMap(mapOf(), addObject, *nextKey)
                }
            }
        }
        return listTemp
    }

    /**
     * Sets the last key, replacing any old value, and creates maps along the way: putting 1 at
     * ("a","b") into {} gives {"a":{"b":1}}. A scalar at an intermediate key is replaced by such a
     * new map. Lists on the path go to putToList, so a following numeric key inserts.
     */
    private fun putToMap(map: Map<String, Any>?, addObject: Any, vararg key: String): Map<String, Any> {
        if (key.isEmpty())
            return map ?: mapOf()
        val first = key.first()
        if (key.size == 1) {
            return (map ?: mapOf()) + mapOf(first to addObject)
        }
        val mapTemp = map?.toMutableMap() ?: mutableMapOf()
        val entry = mapTemp[first]
        val nextKey = key.takeLast(key.size - 1).toTypedArray()
        when (entry) {
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                mapTemp[first] = putToMap(entry as Map<String, Any>, addObject, *nextKey)
            }
            is List<*> -> {
                @Suppress("UNCHECKED_CAST")
                mapTemp[first] = putToList(entry as List<Any>, addObject, *nextKey)
            }
            is JSON -> {
                // As in putToList, a nested wrapper is changed in place and stays the same
                // instance in this map.
                entry.put(addObject, *nextKey)
            }
            else -> {
                mapTemp[first] = putToMap(mapOf(), addObject, *nextKey)
            }
        }

        return mapTemp.toMap()
    }


    /**
     * A single numeric key rebuilds the list without that element, so ("1") on [a, b, c] gives [a,
     * c]. With more keys it descends into a nested map or list at that index, while scalars and
     * JSON wrappers there are kept unchanged.
     */
    private fun removeFromList(list: List<Any>, vararg key: String): List<Any> {
        if (key.isEmpty())
            return list
        if (key.size == 1) {
            val index: Int = key.first().toIntOrNull() ?: return list
            return if (index in list.indices) {
                list.subList(0, index) + if (index < list.size - 1) list.subList(index + 1, list.size) else listOf()
            } else
                list
        }
        val index: Int = key[0].toIntOrNull() ?: return list
        if (index in list.indices) {
            val nextKey = key.takeLast(key.size - 1).toTypedArray()
            val addValue = list[index].let {
                when (it) {
                    is Map<*, *> -> {
                        @Suppress("UNCHECKED_CAST")
                        removeFromMap(it as Map<String, Any>, *nextKey)
                    }
                    is List<*> -> {
                        @Suppress("UNCHECKED_CAST")
                        removeFromList(it as List<Any>, *nextKey)
                    }
                    else -> {
                        it
                    }
                }
            }
            return list.subList(0, index) + addValue + if (index < list.size - 1) list.subList(index + 1, list.size) else listOf()
        }
        return list
    }

    /**
     * A single key is simply dropped. With more keys, only the entry named by the first key is
     * rebuilt by descending; other entries carry over unchanged, and a missing key leaves the map
     * equal to the input.
     */
    private fun removeFromMap(map: Map<String, Any>, vararg key: String): Map<String, Any> {

        if (key.isEmpty())
            return map
        if (key.size == 1) {
            return map.minus(key[0])
        }
        val found = key.first()
        val mapTemp = map.mapNotNull {
            if (it.key == found) {
                val addValue = it.value.let {value ->
                    val nextKey = key.takeLast(key.size - 1).toTypedArray()
                    when (value) {
                        is Map<*, *> -> {
                            @Suppress("UNCHECKED_CAST")
                            removeFromMap(value as Map<String, Any>, *nextKey)
                        }
                        is List<*> -> {
                            @Suppress("UNCHECKED_CAST")
                            removeFromList(value as List<Any>, *nextKey)
                        }
                        else -> {
                            it.value
                        }
                    }
                }
                found to addValue
            }
            else {
                it.key to it.value
            }
        }.toMap()
        return mapTemp
    }

    /**
     * Inserts or replaces value at the path through putToMap or putToList, stores the rebuilt
     * container and clears the cached text. Writing a value equal to the one already there
     * produces an equal container, so no change is reported. If the content is neither an object
     * nor array text, the call returns without effect.
     */
    fun put(value: Any, vararg key: String) {

        if (key.isEmpty())
            return

        var changed = false
        val map = this.toMap()?.toMutableMap()
        if (map != null) {
            val oldRawMap = rawMap
            rawMap = putToMap(map, value, *key).toImmutableMap()
            changed = oldRawMap != rawMap
            mJson = null
        }
        else {
            val list = this.toList() ?: return
            val oldRawList = rawList
            rawList = putToList(list, value, *key).toImmutableList()
            changed = oldRawList != rawList
            mJson = null
        }
        if (changed)
            changed()
    }

    /**
     * Keys in the map's iteration order; a list or scalar gives an empty list.
     */
    fun keys(): List<String> {
        val map = toMap()
        return map?.keys?.toList() ?: listOf()
    }

    /**
     * Shallow merge in which other's values win: {"a":"1","b":"2"} merged with {"b":"3"} gives
     * {"a":"1","b":"3"}, with no descent into nested objects as recursiveMerge does. Lists are
     * concatenated with other's elements last. When the kinds differ, such as a list merged into
     * an object, nothing changes.
     */
    fun merge(other: JSON) {
        val map = toMap()
        val list = toList()
        var changed = false
        if (map != null) {
            val appendMap = other.toMap() ?: return
            rawMap = (map + appendMap).toMap().toImmutableMap()
            changed = map != rawMap
            mJson = null
        }
        else if (list != null) {
            val appendList = other.toList() ?: return
            rawList = (list + appendList).toList().toImmutableList()
            changed = list != rawList
            mJson = null
        }
        if (changed)
            changed()
    }

    /**
     * Like merge, but this instance's values win and other only supplies missing keys.
     * {"a":"1","b":"2"} with {"b":"3","c":"4"} gives {"b":"2","c":"4","a":"1"}, ordered with
     * other's keys first. For lists, other's elements go in front.
     */
    fun negativeMerge(other: JSON) {
        val map = toMap()
        val list = toList()
        var changed = false
        if (map != null) {
            val appendMap = other.toMap() ?: return
            rawMap = (appendMap + map).toMap().toImmutableMap()
            changed = map != rawMap
            mJson = null
        }
        else if (list != null) {
            val appendList = other.toList() ?: return
            rawList = (appendList + list).toList().toImmutableList()
            changed = list != rawList
            mJson = null
        }
        if (changed)
            changed()
    }

    /**
     * Empties the content while keeping its kind: an object becomes {} and an array becomes [].
     * Object or array text is parsed first so it keeps its kind, while other text is dropped;
     * doubleValue and booleanValue are not cleared. The listener fires whenever there was text or
     * a container, even one that was already empty.
     */
    fun reset() {
        var changed = false
        if (mJson != null) {
            changed = true
        }
        if (toMap() != null) {
            rawMap = mapOf()
            changed = true
        }
        if (toList() != null) {
            rawList = listOf()
            changed = true
        }
        mJson = null
        if (changed)
            changed()
    }


    /**
     * Wraps other through the Any? constructor, so a wrapper equals a plain Map, List or String
     * with the same content; for example, JSON(mapOf("a" to 1.0)) equals mapOf("a" to 1.0). It
     * returns true on the first kind that is present here and equal there, checking map, list,
     * double, boolean and then text, and it may parse text on both sides.
     */
    override fun equals(other: Any?)
    : Boolean {
        if (this === other) return true
        val obj = try {
            JSON(other)
        }
        catch (e: Exception) {
            return false
        }
        return when {
            (toMap() != null) && (toMap() == obj.toMap()) -> true
            (toList() != null) && (toList() == obj.toList()) -> true
            (doubleValue != null) && (doubleValue == obj.doubleValue) -> true
            (booleanValue != null) && (booleanValue == obj.booleanValue) -> true
            (mJson != null) && (mJson == obj.mJson) -> true
            else -> false
        }
    }

    /**
     * Follows the same order as equals and hashes the first kind present; a wrapper holding
     * nothing gives 0.
     */
    override fun hashCode(): Int {
        toMap()?.let {
            return it.hashCode()
        }
        toList()?.let {
            return it.hashCode()
        }
        doubleValue?.let {
            return it.hashCode()
        }
        booleanValue?.let {
            return it.hashCode()
        }
        mJson?.let {
            return it.hashCode()
        }
        return 0
    }

    /**
     * Base64 SHA-256 of the content. For an object, the key names joined with ", " are followed
     * directly by the values' recursiveHash strings, joined the same way, so {"k":"v"} hashes the
     * bytes "ks:v". Key order counts: the same entries in another order give a different hash.
     */
    fun hash(): String {
        val md = MessageDigest.getInstance("SHA-256")
        md.reset()
        toMap()?.let { map ->
            val bytes = (
                    map.keys.joinToString { it } +
                    map.values.joinToString { value: Any? ->
                        value?.let {
                            recursiveHash(value)
                        } ?: ""
                    }
                    ).toByteArray()
            md.update(bytes)
            return String(Base64.getEncoder().encode(md.digest()))
        }
        toList()?.let { list ->
            val bytes = list.joinToString { value: Any? ->
                value?.let {
                    recursiveHash(value)
                } ?: ""
            }.toByteArray()
            md.update(bytes)
            return String(Base64.getEncoder().encode(md.digest()))
        }
        // Scalars hash the first non-null of doubleValue, booleanValue and the text with its type
        // prefix, so true hashes "b:true", while 2.0 ("d:2.0") and the text "2" ("s:2") differ.
        val value = doubleValue ?: booleanValue ?: mJson ?: ""
        val bytes = recursiveHash(value).toByteArray()
        md.update(bytes)
        return String(Base64.getEncoder().encode(md.digest()))
    }

    /**
     * Type-tagged text for one value, with prefixes "s:", "d:", "b:", "i:" and "l:". Maps and
     * lists join their parts as hash() does, JSON wrappers are hashed by their whole content via
     * getEntry(), and nulls and types not listed, such as Float, add no characters.
     */
    private fun recursiveHash(value: Any): String {
        return when (value) {
            is String -> 's' + ":" + value
            is Map<*, *> -> {
                value.keys.joinToString { it.toString() } +
                        value.values.joinToString { entryValue ->
                            entryValue?.let {
                                recursiveHash(it)
                            } ?: ""
                        }
            }
            is List<*> -> {
                value.joinToString { entryValue ->
                    entryValue?.let {
                        recursiveHash(it)
                    } ?: ""
                }
            }
            is Double -> 'd' + ":" + value
            is Boolean -> 'b' + ":" + value
            is Int -> 'i' + ":" + value
            is Long -> 'l' + ":" + value
            is JSON -> recursiveHash(value.getEntry() ?: "")
            else -> ""
        }
    }

    override fun toString(): String {
        // Same text as toJSONString, with an empty string in place of null.
        return toJSONString() ?: ""
    }

    private fun changed() {
        // Runs the callback only if one was given and it has not been collected; callers invoke
        // this after comparing the old and new content.
        changeListener?.get()?.invoke()
    }

}
