/*
 * Holds the FrameLayout that the gallery adapter fills with each item's view.
 */
package de.syreren.adapter

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class GalleryViewHolder(val view: FrameLayout): RecyclerView.ViewHolder(view)
