/*
 * Frame layout that hosts a ProgressBar spinner and lets callers tint it.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar

import de.syreren.R

class LayerSpinnerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
  : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * A null color leaves the tint unchanged. Otherwise the child with id spinner must exist, and
   * one color is applied for every state.
   */
  fun setTintColor(rawColor: Int?) {
    val color = rawColor ?: return
    val spinner = findViewById<ProgressBar>(R.id.spinner)
    spinner.indeterminateTintList = ColorStateList.valueOf(color)
  }

}
