package de.syreren.views.layer.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

class LayerGradient : View {
    private var hasRadius = false
    private var hasDrawable = false
    private var color = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setHasRadius(b: Boolean?) {
        hasRadius = b ?: false
    }

    /**
     * With hasRadius false, a GradientDrawable gets a radius of half the view width; at width 0,
     * before layout, that is 0 until onSizeChanged sets it again.
     */
    fun setDrawable(drawable: Drawable?) {
        hasDrawable = (drawable != null)
        background = drawable
        if (!hasRadius) {
            (drawable as? GradientDrawable)?.let {
                //only nessesary for radial gradient, apply after the drawable was set
                it.gradientRadius = width / 2f
            }
        }
        // Without a drawable, the last stored colour is restored as the background.
        if (!hasDrawable) {
            setBackgroundColor(color)
        }
    }

    /**
     * A colour given while a drawable is set is only stored for later.
     */
    override fun setBackgroundColor(color: Int) {
        this.color = color
        if (!hasDrawable) {
            super.setBackgroundColor(color)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the radius at half the new width whenever the view is resized.
        if (!hasRadius) {
            (background as? GradientDrawable)?.let {
                //only nessesary for radial gradient, apply after the drawable was set
                it.gradientRadius = w / 2f
            }
        }
    }
}
