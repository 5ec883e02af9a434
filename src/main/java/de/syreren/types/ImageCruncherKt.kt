/*
 * Reads an ImageCruncher from JSON. Only IllegalArgumentException is turned into null, so any
 * other exception still propagates.
 */
@file:JvmName("ImageCruncherKt")

package de.syreren.types

import de.syreren.JSON

fun JSON.toImageCruncher(): ImageCruncher? {
    return try { ImageCruncher(this) } catch (e: IllegalArgumentException) { null }
}

fun JSON.getImageCruncher(vararg name: String): ImageCruncher? {
    return getJSON(*name)?.toImageCruncher()
}
