/*
 * Holds a colour either as a single hex string, as a dark and light pair, or both. The JSON
 * constructor accepts either form and throws only when neither can be parsed.
 */
package de.syreren.types

import de.syreren.JSON

class Color {
    val string: String?
    val dictionary: ColorDictionary?

    constructor(string: String?, dictionary: ColorDictionary?) {
        // A string that fails the pattern is stored as null and does not throw.
        this.string = if (string == null || !stringRegex.matches(string)) { null } else { string }
        this.dictionary = dictionary
    }

    @Throws(IllegalArgumentException::class)
    constructor(json: JSON) {
        // The JSON text is stripped of surrounding quotes, so a JSON string value like "#FF0000"
        // can match the pattern.
        val string = json.toString().trim('"')
        this.string = if (!stringRegex.matches(string)) { null } else { string }
        this.dictionary = try { ColorDictionary(json) } catch (e: Exception) { null }
        if (this.string == null && this.dictionary == null) {
            throw IllegalArgumentException()
        }
    }

    companion object {
        /**
         * The whole string must match: "#FF0000" and "#FF000080" pass, while "#FFF" and "#FF00000"
         * fail.
         */
        private val stringRegex = Regex("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")
    }
    /**
     * Both shades are required. Each may have 6 to 8 hex digits, so "#FF00000" is accepted here
     * even though the outer string pattern rejects it.
     */
    class ColorDictionary {
        val light: String
        val dark: String

        constructor(dark: String?, light: String?) {
            this.dark = if (dark == null || !darkRegex.matches(dark)) { throw IllegalArgumentException()  } else { dark }
            this.light = if (light == null || !lightRegex.matches(light)) { throw IllegalArgumentException()  } else { light }
        }

        @Throws(IllegalArgumentException::class)
        constructor(json: JSON) {
            // A missing or malformed "dark" value throws before "light" is read.
            val dark = json.getString("dark")
            this.dark = if (dark == null || !darkRegex.matches(dark)) { throw IllegalArgumentException() } else { dark }
            val light = json.getString("light")
            this.light = if (light == null || !lightRegex.matches(light)) { throw IllegalArgumentException() } else { light }
        }

        companion object {
            val darkRegex = Regex("^#[A-Fa-f0-9]{6,8}$")
            val lightRegex = Regex("^#[A-Fa-f0-9]{6,8}$")
        }
    }
}
