/*
 * Gson serializer for JSON values. Null maps to JsonNull; otherwise the list form is tried first,
 * then the map form, then the JSON string, each serialized with the shared JSON.gson instance.
 */
package de.syreren

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class JSONAdapter : JsonSerializer<JSON> {
    override fun serialize(
            src: JSON?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
    ): JsonElement {
        if (src == null) {
            return JsonNull.INSTANCE
        }

        val list = src.toList()
        if (list != null) {
            // List is checked before map, so a value offering both serializes as an array.
            return JSON.gson.toJsonTree(list, MutableList::class.java)
        }

        val map = src.toMap()
        if (map != null) {
            return JSON.gson.toJsonTree(map, MutableMap::class.java)
        }

        val string = src.toJSONString()
        return if (string != null) {
            // A string form becomes a JSON string primitive, not parsed JSON.
            JSON.gson.toJsonTree(string, String::class.java)
        } else {
            JsonNull.INSTANCE
        }
    }
}
