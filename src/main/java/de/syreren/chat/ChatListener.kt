/*
 * Callback that receives a batch of chat messages as one list.
 */
package de.syreren.chat

interface ChatListener {
    fun newMessages(messages: List<ChatMessage>)
}
