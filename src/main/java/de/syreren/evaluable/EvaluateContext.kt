/*
 * Bundles the Android context with an optional parameter, layer, JSON data and tab index for an
 * evaluation. Only context is required.
 */
package de.syreren.evaluable

import android.content.Context
import de.syreren.JSON
import de.syreren.views.layer.LayerView

data class EvaluateContext(val context: Context,
                           val parameter: String? = null,
                           val layer: LayerView? = null,
                           val data: JSON? = null,
                           val tabIndex: Int? = null)
