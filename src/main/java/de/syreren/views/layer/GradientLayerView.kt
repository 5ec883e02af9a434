/*
 * Shows a GradientLayer as either a GradientDrawable or a flat color held in a bound view model.
 * init turns the layer's color strings into ints, resolves the radius through UnitSize and passes
 * everything to updateModel, which sets the model's drawable, color and hasRadius. innerView
 * inflates the layout bound to that same model. init runs on construction, on update with an
 * unequal layer, and each time the combined dark-mode live data emits, so colors are reparsed
 * against the current activity.
 */
package de.syreren.views.layer

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import de.syreren.MosActivity
import de.syreren.R
import de.syreren.databinding.LayerGradientBinding
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.GradientLayer
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerGradientViewModel

class GradientLayerView(context: LayerContext, layer: GradientLayer) : LayerView(context, layer) {
    private val model: LayerGradientViewModel = LayerGradientViewModel()

    override val childModel: LayerGradientViewModel get() = model

    override val innerView: View get() {
        // Without a live MosActivity there is no inflater, so a plain empty View is returned
        // instead of the bound layout.
        val activity = activity.get() as MosActivity? ?: return View(activity.get() as Context?)
        val binding = DataBindingUtil.inflate<LayerGradientBinding>(
            activity.layoutInflater,
            R.layout.layer_gradient, activity.drawerLayout as ViewGroup?, false
        )
        binding.data = childModel
        return binding.root
    }

    private fun updateModel(
        colors: IntArray,
        gradientType: String?,
        direction: String?,
        gradientCenterX: Float?,
        gradientCenterY: Float?,
        gradientRadius: Float?
    ) {
        // Two or more colors build a drawable and clear the flat color to transparent. Exactly one
        // color clears the drawable and uses that color as the fill. No colors clear both.
        if (colors.size >= 2) {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.mutate()
            gradientDrawable.setShape(GradientDrawable.RECTANGLE)
            gradientDrawable.setColors(colors)
            // init always passes a lowercased, non-null type, so "linear" lands here and "radial"
            // takes the else branch. A direction outside the four codes keeps GradientDrawable's
            // default TOP_BOTTOM orientation.
            if (gradientType == null || gradientType == "linear") {
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT)
                when (direction ?: "LR") {
                    "LR" -> gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
                    "TD" -> gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
                    "VLR" -> gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR)
                    "VRL" -> gradientDrawable.setOrientation(GradientDrawable.Orientation.TR_BL)
                }
            } else {
                gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT)
                // A missing radius becomes 0f here, while hasRadius below still records that none
                // was given.
                gradientDrawable.setGradientRadius(gradientRadius ?: 0f)
                gradientDrawable.setGradientCenter(
                    gradientCenterX ?: 0.5f,
                    gradientCenterY ?: 0.5f
                )
            }
            childModel.hasRadius.set(gradientRadius != null)
            childModel.drawable.set(gradientDrawable)
            childModel.color.set(Color.TRANSPARENT)
        } else if (colors.size == 1) {
            childModel.drawable.set(null)
            childModel.color.set(colors[0])
        } else {
            childModel.drawable.set(null)
            childModel.color.set(Color.TRANSPARENT)
        }
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        val oldLayer = this.layer
        super.update(context, layer)
        // Layers are compared with ==, so an equal layer skips rebuilding the drawable.
        if (layer == oldLayer) {
            return
        }
        if (layer is GradientLayer) {
            init(layer)
        }
    }

    init {

        init(layer)
        // The observer is registered on the UI thread and bound to the activity's lifecycle; it
        // reads the current layer at emission time, not the one passed to the constructor.
        context.activity.runOnUiThread {
            // Re-apply the colors whenever the dark mode state changes
            SystemHelper.combinedDarkModeLiveData
                .observe(context.activity) {
                    val layer = this@GradientLayerView.layer
                    if (layer is GradientLayer) {
                        init(layer)
                    }
                }
        }
    }

    fun init(layer: GradientLayer) {

        val activity = activity.get() as MosActivity?
        var systemHelper: SystemHelper? = null
        if (activity != null) {
            systemHelper = activity.systemHelper
        }

        // A type other than "radial" or "linear" fills no colors, so updateModel ends in the
        // transparent case.
        val type = layer.gradientType?.lowercase() ?: "linear"

        var colors = IntArray(0)

        if (type == "radial") {
            val layerColors = layer.colors
            if (layerColors != null) {
                // The last color is repeated once more for radial gradients
                colors = IntArray(layerColors.size + 1)
                var i = 0
                for (color in layerColors) {
                    // A color that can't be parsed takes the fallback passed as the third
                    // argument.
                    colors[i] = SystemHelper.parseColor(activity, color, "#00000000")
                    if (i == layerColors.size - 1) {
                        colors[i + 1] = SystemHelper.parseColor(activity, color, "#00000000")
                        break
                    }
                    i++
                }
            }
        } else if (type == "linear") {
            val layerColors = layer.colors
            if (layerColors != null) {
                colors = IntArray(layerColors.size)
                var i = 0
                for (color in layerColors) {
                    colors[i] = SystemHelper.parseColor(activity, color, "#00000000")
                    i++
                }
            }
        }

        // A null list always ends as an empty array, which updateModel turns into a transparent
        // fill.
        if(layer.colors == null){
            colors = IntArray(0)
        }


        val direction = layer.direction
        val gradientCenterX: Float? = layer.gradientCenterX
        val gradientCenterY: Float? = layer.gradientCenterY
        val gradientRadius: String? = layer.gradientRadius

        updateModel(
            colors, type, direction, gradientCenterX, gradientCenterY,
            gradientRadius?.let { UnitSize(it, systemHelper).getSize(1080).toFloat() }
        )
    }
}
