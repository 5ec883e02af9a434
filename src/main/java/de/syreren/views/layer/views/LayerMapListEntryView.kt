/*
 * A clickable ConstraintLayout row that shows a MapListEntry's icon, loaded either from a string
 * through ImageHelper or from a ready Bitmap. Both setters look up the same child ImageView with
 * id icon, so that child must already be in the layout before either runs. A blank string does not
 * hide an icon that setIconBitmap has already shown. The string setter skips reloading when it
 * gets the same value again. Clicks on the row pass the current entry to itemClickListener.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import de.syreren.BaseActivity
import de.syreren.R
import de.syreren.utils.ImageHelper
import de.syreren.views.layer.mapList.MapListEntry

class LayerMapListEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var entry: MapListEntry? = null
    var itemClickListener: ((MapListEntry?) -> Unit)? = null
    /**
     * True after setIconBitmap last got a non-null bitmap; setIcon then leaves the view shown when
     * its string is blank.
     */
    private var hasBitmap = false
    /**
     * Last non-blank icon string handled; an equal string is skipped, and a blank one resets this
     * to null.
     */
    private var lastIcon: String? = null

    init {
        // Reads entry and the listener at click time, so later assignments are used; nothing
        // happens while the listener is null.
        setOnClickListener { itemClickListener?.invoke(entry) }
    }

    fun setIcon(icon: String?) {
        val iconView = findViewById<ImageView>(R.id.icon)
        if (icon.isNullOrBlank()) {
            this.lastIcon = null
            if (!hasBitmap) {
                iconView.visibility = View.GONE
                iconView.setImageDrawable(null)
            }
        } else if (icon != this.lastIcon) {
            this.lastIcon = icon
            // lastIcon is already stored when this returns for a non-BaseActivity context or a
            // missing systemHelper, so the same string is not retried on the next call.
            val activity = context as? BaseActivity ?: return
            ImageHelper.setImage(iconView, icon, activity, activity.systemHelper ?: return)
            iconView.visibility = View.VISIBLE
        }
    }

    /**
     * Does not touch lastIcon, so after a bitmap, setIcon with the previous string leaves the
     * bitmap in place.
     */
    fun setIconBitmap(icon: Bitmap?) {
        val iconView = findViewById<ImageView>(R.id.icon)
        if (icon == null) {
            hasBitmap = false
            iconView.visibility = View.GONE
            iconView.setImageDrawable(null)
        } else {
            hasBitmap = true
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(BitmapDrawable(resources, icon))
        }
    }
}
