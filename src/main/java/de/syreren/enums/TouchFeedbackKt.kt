/*
 * JSON extensions that turn trimmed text into a TouchFeedback; a missing or unmatched value gives
 * null.
 */
@file:JvmName("TouchFeedbackKt")

package de.syreren.enums

fun de.syreren.JSON.toTouchFeedback(): TouchFeedback? {
    val stringValue=toString().trim()
    return TouchFeedback.parseEnum(stringValue)
}
fun de.syreren.JSON.getTouchFeedback(vararg name: String)=getJSON(*name)?.toTouchFeedback()
