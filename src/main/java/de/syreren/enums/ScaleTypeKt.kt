/*
 * JSON extensions that parse trimmed text into a ScaleType; a missing or unmatched value gives
 * null.
 */
@file:JvmName("ScaleTypeKt")

package de.syreren.enums

fun de.syreren.JSON.toScaleType():ScaleType? {
    val stringValue=toString().trim()
    return ScaleType.parseEnum(stringValue)
}
fun de.syreren.JSON.getScaleType(vararg name: String)=getJSON(*name)?.toScaleType()
