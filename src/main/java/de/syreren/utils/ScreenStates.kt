/*
 * Answers a named screen state as a string: dpi, height, width or orientation, read from the
 * activity's system helper and the application's landscape flag. In landscape, height and width
 * swap the helper's pixel values. Unknown names return null.
 */
package de.syreren.utils

import de.syreren.BaseActivity
import de.syreren.Mos
import java.util.Locale

object ScreenStates {
    fun getState(ctx: BaseActivity, field: String?): String? {
        val systemHelper = ctx.systemHelper

        // Zustand: dpi
        if ("dpi" == field) {
            // Locale.ENGLISH keeps a dot as the decimal separator, and %f gives six decimals, so
            // 2.0 becomes "2.000000".
            return String.format(Locale.ENGLISH, "%f", systemHelper?.dpi)
        }

        // Zustand: height
        if ("height" == field) {
            val application = ctx.application as Mos
            val height = if (application.isLandscape()) {
                systemHelper?.widthPx
            } else {
                systemHelper?.heightPx
            }
            return String.format(Locale.ENGLISH, "%f", height)
        }

        // Zustand: orientation
        if ("orientation" == field) {
            val application = ctx.application as Mos
            return if (application.isLandscape()) "landscape" else "portrait"
        }

        // Zustand: width
        if ("width" == field) {
            val application = ctx.application as Mos
            val width = if (application.isLandscape()) {
                systemHelper?.heightPx
            } else {
                systemHelper?.widthPx
            }
            return String.format(Locale.ENGLISH, "%f", width)
        }

        // unbekannter Zustand
        return null
    }
}
