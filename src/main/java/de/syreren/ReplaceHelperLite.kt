/*
 * Expands placeholder markers in a string with values looked up from the app's settings. Numbered
 * markers such as ##0##key:arg##0## are processed in increasing number until a number finds no
 * match, then, when needed is set, the same for ##L0##-style markers. Each match is replaced by
 * replacePart's result, escaped for embedding in JSON if requested.
 */
package de.syreren

import android.content.Context

import de.syreren.utils.SystemHelper

import java.util.regex.Pattern

/**
 * Lite version of the replace helper
 */
object ReplaceHelperLite {
    fun replaceInString(context: Context, value: String, needed: Boolean, inJSON: Boolean) : String {
        val foundP = BooleanArray(1)
        var result = value
        /*
         * Replaces like ##0##something:else##0##
         */
        var i = 0
        // Stops at the first number with no match, so markers 0 and 2 without 1 leave the 2
        // markers unreplaced.
        do {
            foundP[0] = false
            val patternO = Pattern.compile("##$i##(.*?)##$i##")
            result = replaceWithPattern(context, result, patternO, foundP, inJSON)
            i++
        } while (foundP[0])
        /*
         * Replaces like ##L0##something:else##L0##
         */
        if (needed) {
            i = 0
            do {
                foundP[0] = false
                val patternO = Pattern.compile("##L$i##(.*?)##L$i##")
                result = replaceWithPattern(context, result, patternO, foundP, inJSON)
                i++
            } while (foundP[0])
        }
        return result
    }

    /*
    * Replaces every match of the pattern by the value of its first group and flags whether anything was found
    */
    private fun replaceWithPattern(context: Context, value: String?, p: Pattern, found: BooleanArray, inJSON: Boolean): String {
        if (value == null) {
            return ""
        }
        val m = p.matcher(value)
        var lastEnd = 0
        val stringBuilder = StringBuilder()
        while (m.find()) {
            found[0] = true
            var replaceBy = replacePart(context, m.group(1))
            if (inJSON) {
                // Backslashes are doubled before quotes are escaped, otherwise the backslash added
                // for a quote would be doubled too.
                replaceBy = replaceBy.replace("\\", "\\\\").replace("\"", "\\\"")
            }
            stringBuilder.append(value.substring(lastEnd, m.start())).append(replaceBy)
            lastEnd = m.end()
        }
        stringBuilder.append(value.substring(lastEnd))
        return stringBuilder.toString()
    }

    private fun replacePart(context: Context, value: String?): String {
        return if (value == null) {
            ""
        } else {
            // Splits only at the first colon, so "userSetting:a:b" gives key userSetting and
            // argument "a:b"; text without a colon yields an empty string.
            val split = Regex(":").split(value, 2).toTypedArray()
            if (split.size < 2) {
                return ""
            }
            val key = split[0]
            val infoValue: String = split[1]
            return when (key) {
                "userSetting" -> {
                    // Retrieve the value from the shared preferences
                    SystemHelper.getSharedPrefString(context, infoValue, "") ?: ""
                }
                else -> ""
            }
        }
    }
}
