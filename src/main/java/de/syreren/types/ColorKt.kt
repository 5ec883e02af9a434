/*
 * Reads a Color from JSON, giving null instead of an exception when parsing fails.
 */
@file:JvmName("ColorKt")

package de.syreren.types

import de.syreren.JSON

fun JSON.toColor(): Color? {
    return try { Color(this) } catch (e: Exception) { null }
}

fun JSON.getColor(vararg name: String): Color? {
    return getJSON(*name)?.toColor()
}
