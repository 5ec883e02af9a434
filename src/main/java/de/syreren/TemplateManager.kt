/*
 * Renders Mustache templates against data, trying delimiter pairs in turn and caching compiled
 * templates by delimiters and text. String templates go through applyTemplate. applyTemplateJson
 * walks a JSON template's map or list tree and renders each string inside it the same way, falling
 * back to rendering its serialized text.
 */
package de.syreren

import android.util.LruCache

import com.samskivert.mustache.DefaultCollector
import com.samskivert.mustache.Mustache
import com.samskivert.mustache.Template

object TemplateManager {
    /**
     * Holds five compiled templates, since LruCache counts each entry as one by default.
     */
    private val cache = LruCache<Pair<String, String>, Template>(5)

    /**
     * JSON data is unwrapped to its map form, else its list form; any other data passes through
     * unchanged.
     */
    private fun prepareData(data: Any?) =
        if (data is JSON)
            (data.toMap()?: data.toList()?: data)
        else
            data

    fun applyTemplate(template: String?, data: Any?, delimiters: List<Pair<String, String>> = listOf("{{" to "}}")): String? {
        if (template == null)
            return null

        if (data == null)
            return template

        val prepared = prepareData(data)

        // The first delimiter pair whose rendering changes the text wins; if none does, the
        // template comes back unchanged.
        for (D in delimiters) {
            // find cached template
            val key = (D.first + " " +D.second) to template
            var compiled = cache.get(key)

            if (compiled == null)
                try {
                    compiled = Mustache.compiler()
                        .withCollector(object : DefaultCollector() {
                            // The names _curly_open and _curly_closed render as literal double
                            // braces, letting templates with other delimiters emit them.
                            override fun createFetcher(ctx: Any, name: String): Mustache.VariableFetcher? {
                                return when {
                                    "_curly_open" == name -> Mustache.VariableFetcher { _, _ -> "{{" }
                                    "_curly_open" != name && "_curly_closed" == name -> Mustache.VariableFetcher { _, _ -> "}}" }
                                    // JSON contexts that hold a string under the name are fetched
                                    // through getJSON.
                                    ctx is JSON && ctx.getString(name) != null -> Mustache.VariableFetcher { any, name -> (any as? JSON)?.getJSON(name) }
                                    else -> (super.createFetcher(ctx, name) as? Mustache.VariableFetcher)
                                }
                            }
                        })
                        .withFormatter {
                            // Whole-number doubles drop the fraction, so 3.0 renders as 3 while
                            // 3.5 stays 3.5; maps and lists print as JSON text.
                            when(it) {
                                is Map<*, *> -> JSON(it).toJSONString()
                                is List<*> -> JSON(it).toJSONString()
                                is Double -> if (it % 1.0 == 0.0) it.toLong().toString() else it.toString()
                                else -> it.toString()
                            }
                        }
                        .emptyStringIsFalse(true)
                        .escapeHTML(false)
                        .defaultValue("")
                        .withDelims(D.first + " " +D.second)
                        .standardsMode(false)
                        .compile(template)

                    // save result
                    cache.put(key, compiled)
                } catch (e: Exception) {
                    // A pair that fails to compile is skipped and not cached, so the next pair is
                    // tried.
                    compiled = null
                }

            if (compiled == null)
                continue

            val str = compiled.execute(prepared)
            if (str != template)
                return str
        }

        // default return of template
        return template
    }

    /**
     * Applies a given set of data to the json-template while trying out different delimiters.
     * The application is possibly performed recursively if possible.
     */
    fun applyTemplateJson(template: JSON?, data: Any?, delimiters: List<Pair<String, String>> = listOf("{{" to "}}")): JSON? {
        if (template == null)
            return null

        // Map and list templates are rendered element by element. Otherwise the serialized string
        // is rendered and wrapped in a new JSON.
        return (template.toMap()?.let { JSON(applyTemplate(it, data, delimiters)) }
        ?: template.toList()?.let { JSON(applyTemplate(it, data, delimiters)) }
        ?: template.toJSONString()?.let { JSON(applyTemplate(it, data, delimiters)) }
        ?: template)
    }

    private fun applyTemplate(template: Map<*, *>, data: Any?, delimiters: List<Pair<String, String>> = listOf("{{" to "}}")) = template.map { it.key to applyTemplateAll(it.value, data, delimiters) }.toMap()

    private fun applyTemplate(template: List<*>, data: Any?, delimiters: List<Pair<String, String>> = listOf("{{" to "}}")) = template.map { applyTemplateAll(it, data, delimiters) }

    /**
     * Nested strings, JSON, maps and lists are rendered; any other value is kept.
     */
    private fun applyTemplateAll(template: Any?, data: Any?, delimiters: List<Pair<String, String>> = listOf("{{" to "}}")): Any? =
        when(template) {
            is String -> applyTemplate(template, data, delimiters)
            is JSON -> applyTemplateJson(template, data, delimiters)
            is Map<*, *> -> applyTemplate(template, data, delimiters)
            is List<*> -> applyTemplate(template, data, delimiters)
            else -> template
        }
}
