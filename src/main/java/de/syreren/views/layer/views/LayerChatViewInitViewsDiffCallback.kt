/*
 * Tells DiffUtil how to compare two arrays of chat message containers, treating only the very same
 * object as the same item.
 */
package de.syreren.views.layer.views

import androidx.recyclerview.widget.DiffUtil

class LayerChatViewInitViewsDiffCallback(
    private val oldItems: Array<LayerChatView.ChatMessageContainer>,
    private val newItems: Array<LayerChatView.ChatMessageContainer>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // An equal but distinct object counts as a new item, so DiffUtil removes and inserts it
        // rather than updating it in place.
        return oldItems[oldItemPosition] === newItems[newItemPosition] // (compare reference)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
