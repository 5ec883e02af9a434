/*
 * Holds a smart filter's settings as observable fields, plus a FilterState that turns the current
 * search text and active filters into query strings. Type 1 yields regular expressions, type 2
 * LIKE-style patterns with % wildcards, and type 3 the raw text. A null search or null filters
 * fall back to match-all or empty results instead of failing.
 */
package de.syreren.views.layer.views

import androidx.lifecycle.ViewModel
import de.syreren.MosView
import de.syreren.database.Database
import de.syreren.evaluable.Evaluable
import de.syreren.layers.subLayer.Style
import de.syreren.utils.ObservableDeltaField
import de.syreren.views.layer.smartFilter.Filter
import java.util.Locale
import java.util.regex.Pattern

class SmartFilterModel : ViewModel() {
    val state = FilterState()
    val search = ObservableDeltaField<String?>()
    val filterIndices = ObservableDeltaField<String?>()
    val getContent = ObservableDeltaField<(() -> Unit)?>()
    val noDataTextCallback = ObservableDeltaField<((String?) -> Unit)?>()
    val filterType = ObservableDeltaField<Int?>()
    val filterStyle = ObservableDeltaField<Int?>()
    val filters = ObservableDeltaField<List<Filter>?>()
    val styleConditions = ObservableDeltaField<MutableMap<Style, Evaluable>?>()
    val hideFilters = ObservableDeltaField<Boolean?>()
    val searchEnabled = ObservableDeltaField<Boolean?>()
    val searchHint = ObservableDeltaField<String?>()
    val instantSearch = ObservableDeltaField<Boolean?>()
    val minSearchCharacters = ObservableDeltaField<Int?>()
    val checkUnread = ObservableDeltaField<CheckUnread?>()
    val styles = ObservableDeltaField<List<Style>?>()
    val mosView = ObservableDeltaField<MosView>()

    data class FilterState(
        var search: String? = null,
        var filters: List<Filter>? = null,
        var filterType: Int? = null,
        var filterIndices: String? = null,
        var query: String? = null
    ) {
        // Picks the first filter that is active and has a non-blank filterQuery; when none
        // qualifies or filters is null, query is reset to null.
        fun updateQuery() {
            query = filters?.firstOrNull { it.active && !it.filterQuery.isNullOrBlank() }?.filterQuery
        }

        fun generateSearch(type: Int = 1): String {
            return when (type) {
                1 -> {
                    // Example: "Foo bar foo" is lowercased and split into foo, bar, foo, so the
                    // pattern needs foo at least twice and bar once; a null or empty search gives
                    // ".*".
                    if ((search?.length ?: 0) > 0) search!!.lowercase(Locale.ROOT)
                        .split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                        .let { buildWordPattern(it) }
                    else ".*"
                }

                2 -> {
                    val stringSequence = (search ?: "")
                    // Example: "a b" becomes "%a%b%", matching a then b with anything around or
                    // between them; empty text gives "%".
                    if (stringSequence.isEmpty()) {
                        "%"
                    } else {
                        "%" + stringSequence.replace(" ", "%") + "%"
                    }
                }

                3 -> {
                    search ?: ""
                }

                else -> ""
            }
        }

        fun generateFilter(
            type: Int = 1,
        ): String {
            when (type) {
                1 -> {
                    val active = filters?.filter { it.active } ?: listOf()
                    val filterType = this.filterType
                    // Only filter type 1 ORs every active filter, e.g. x and y give
                    // "(.*x.*)|(.*y.*)"; any other or null type uses the first active filter
                    // alone.
                    return if (filterType != null && filterType == 1) {
                        if (active.isNotEmpty()) {
                            active.joinToString("|") { "(.*" + it.filter + ".*)" }
                        } else {
                            ".*"
                        }
                    } else {
                        active.firstOrNull()?.filter ?: ".*"
                    }
                }

                2 -> {
                    val content = filters?.firstOrNull {
                        it.active
                    }?.filter ?: ""
                    // With no active filter this yields "%%".
                    return "%$content%"
                }

                3 -> {
                    return filters?.firstOrNull {
                        it.active
                    }?.filter ?: ""
                }

                else -> return ""
            }
        }

        // Builds a pattern that matches when every part occurs, in any order, as often as it was given.
        private fun buildWordPattern(parts: List<String>): String {
            val builder = StringBuilder("(")
            // Counting duplicates turns them into a quantifier, e.g. foo given twice adds a
            // lookahead requiring (?:.*foo) two times; Pattern.quote keeps regex symbols in words
            // literal.
            parts.groupingBy { it }.eachCount().forEach { (part, count) ->
                builder.append("(?=(?:.*").append(Pattern.quote(part)).append("){").append(count).append("})")
            }
            return builder.append(".*)").toString()
        }
    }

    data class CheckUnread(val database: Database, val table: String, val iteration: Int)
}
