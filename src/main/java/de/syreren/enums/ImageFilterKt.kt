/*
 * JSON extensions that read trimmed text as an ImageFilter; a null getJSON result or unmatched
 * text gives null.
 */
@file:JvmName("ImageFilterKt")

package de.syreren.enums

fun de.syreren.JSON.toImageFilter():ImageFilter? {
    val stringValue=toString().trim()
    return ImageFilter.parseEnum(stringValue)
}
fun de.syreren.JSON.getImageFilter(vararg name: String)=getJSON(*name)?.toImageFilter()
