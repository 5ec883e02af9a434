/*
 * Value holder pairing a layer context with a layout name and optional column span, aspect ratio,
 * height and container.
 */
package de.syreren.views.layer

import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext

data class InsertElement(val context: LayerContext,
                         val layout: String,
                         val columnSpan: Int?,
                         val aspectRatio: Double?,
                         val height: UnitSize?,
                         val container: ContainerView?)
