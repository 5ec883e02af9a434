/*
 * Compares the previous array of chat message containers with a new messages array for DiffUtil,
 * matching items by object identity.
 */
package de.syreren.views.layer.views

import androidx.recyclerview.widget.DiffUtil

class LayerChatViewSetMessagesDiffCallback(
    private val oldItems: Array<LayerChatView.ChatMessageContainer>,
    private val messages: Array<LayerChatView.ChatMessageContainer>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return messages.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] === messages[newItemPosition] // (compare reference)
    }

    /**
     * DiffUtil asks this only for pairs where areItemsTheSame returned true, so it compares an
     * object with itself through equals.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == messages[newItemPosition]
    }
}
