package de.syreren

/**
 * Surrounding quotes are stripped first, so a JSON string and its raw text both match. The whole
 * value must match, not just a part.
 */
fun jsonToRegexValue(json: JSON, regexString: String): String? {
    val value = json.toString().trim('"')
    val regex = Regex(regexString)
    return if (regex.matches(value)) value else null
}

fun JSON.toColor() : String? {
    // The trailing alpha group is optional, so six or eight hex digits such as "#112233" or
    // "#11223344" match.
    return jsonToRegexValue(this, "#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")
}

fun JSON.getColor(vararg name: String) : String? {
    return getJSON(*name)?.toColor()
}

fun JSON.toUnitSize() : String? {
    // Allows a bare "0" or a number with a unit, for example "1.5dp" or "50%"; "05px" and "10" are
    // rejected.
    return jsonToRegexValue(this, "(0)|((([1-9][0-9]*)|0)(\\.[0-9]+)?((pt)|(dp)|(%)|(px)))")
}

fun JSON.getUnitSize(vararg name: String) : String? {
    return getJSON(*name)?.toUnitSize()
}
