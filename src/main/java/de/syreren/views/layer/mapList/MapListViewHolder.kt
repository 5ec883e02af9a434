/*
 * Caches the views of one list row, each looked up once by id when the holder is built, so binding
 * code can reach them without searching the row again. The optional generated binding is kept
 * alongside, but every field here is found on bg directly.
 */
package de.syreren.views.layer.mapList

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar

import de.syreren.R
import de.syreren.databinding.LayerMapListEntryBinding

class MapListViewHolder(
    val bg: View,
    val binding: LayerMapListEntryBinding?
) : RecyclerView.ViewHolder(bg) {

    /**
     * findViewById gives null for an id missing from the inflated layout, and the platform types
     * let that null through to these fields.
     */
    val title = bg.findViewById<TextView>(R.id.title)
    val content = bg.findViewById<TextView>(R.id.content_text)
    val image =
        bg.findViewById<AppCompatImageView>(R.id.image)
    val subtitle = bg.findViewById<TextView>(R.id.subtitle)
    val distance = bg.findViewById<TextView>(R.id.distance)
    val vr = bg.findViewById<TextView>(R.id.vr)
    val icon = bg.findViewById<ImageView>(R.id.icon)
    val mediaPlay = bg.findViewById<View>(R.id.media_play)
    val mediaPause = bg.findViewById<View>(R.id.media_pause)
    val volumeIcon = bg.findViewById<View>(R.id.volume_icon)
    val volumeIconLoud = bg.findViewById<View>(R.id.volume_icon_loud)
    /**
     * The progress bar is a CrystalSeekbar from the crystalrangeseekbar library, not a platform
     * SeekBar.
     */
    val mediaProgress =
        bg.findViewById<CrystalSeekbar>(R.id.media_progress)
    val mediaDuration = bg.findViewById<TextView>(R.id.media_duration)
    val mediaProgressText = bg.findViewById<TextView>(R.id.media_progress_text)
    val actions = bg.findViewById<LinearLayout>(R.id.actions)
    val leftIcon = bg.findViewById<TextView>(R.id.leftIcon)
    val leftText = bg.findViewById<TextView>(R.id.leftText)
    val rightIcon = bg.findViewById<TextView>(R.id.rightIcon)
    val rightText = bg.findViewById<TextView>(R.id.rightText)
}
