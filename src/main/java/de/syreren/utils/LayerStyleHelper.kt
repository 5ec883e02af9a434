/*
 * Builds one Style for a layer target by merging every matching Style, in list order, into a new
 * empty Style. Styles whose condition does not evaluate to "true" are skipped. Each condition
 * string is parsed into an Evaluable once and stored in the optional cache, keyed by Style. With
 * no cache, conditions are parsed again on every call. The single-target lookup also merges styles
 * whose target is "default", while the list lookup matches exact targets only.
 */
package de.syreren.utils

import de.syreren.JSON
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluateContext
import de.syreren.layers.subLayer.Style

object LayerStyleHelper {
    /**
     * Get a specific style by target key.
     */
    suspend fun getNullableStyle(
        styles: List<Style>?,
        target: String?,
        conditionCache: MutableMap<Style, Evaluable>?,
        context: EvaluateContext
    ): Style? {
        // Returns null only when an input is null. Otherwise the result is a Style, which may have
        // nothing merged into it.
        return if (target == null || styles == null) {
            null
        } else {
            getStyle(styles, target, conditionCache, context)
        }
    }

    /**
     * Get a merged style for a specific target key.
     */
    suspend fun getStyle(
        styles: List<Style>,
        target: String,
        conditionCache: MutableMap<Style, Evaluable>?,
        context: EvaluateContext
    ): Style {
        val result = Style()

        styles.forEach { style ->
            if (target == style.target || "default" == style.target) {
                // Styles without a condition are never cached, because their null condition is
                // cheap to check again.
                val condition = if (conditionCache?.containsKey(style) == true) {
                    conditionCache[style]
                } else {
                    val cond = style.condition?.let { Evaluable(it) }
                    if (cond != null) {
                        conditionCache?.set(style, cond)
                    }
                    cond
                }

                if (condition == null) {
                    result.merge(style)
                } else if (condition.evaluate(context) == "true") {
                    result.merge(style)
                }
            }
        }

        return result
    }

    /**
     * Get a merged style for an array of target keys.
     */
    suspend fun getStyle(
        styles: List<Style>?,
        targets: List<String>?,
        conditionCache: MutableMap<Style, Evaluable>?,
        context: EvaluateContext
    ): Style? {
        if (targets == null || styles == null) return null

        val result = Style()

        // Targets form the outer loop. With targets [a, b] and styles [b1, a1], a1 is merged
        // before b1. A target listed twice merges its styles twice.
        targets.forEach { t ->
            styles.forEach styleLoop@{ style ->
                if (t != style.target) return@styleLoop
                val condition = if (conditionCache?.containsKey(style) == true) {
                    conditionCache[style]
                } else {
                    val cond = style.condition?.let { Evaluable(it) }
                    if (cond != null) {
                        conditionCache?.set(style, cond)
                    }
                    cond
                }

                if (condition == null) {
                    result.merge(style)
                } else if (condition.evaluate(context) == "true") {
                    result.merge(style)
                }
            }
        }

        return result
    }
}
