/*
 * Converts JSON rows read from the database into ChatMessage objects, taking every field name from
 * the chat layer view, and hands the whole batch to the view's newMessages. A row that throws
 * while being read is logged and skipped, so the other rows are still delivered. A null input list
 * yields an empty batch that is still passed on.
 */
package de.syreren.views.layer

import com.orhanobut.logger.Logger

import de.syreren.JSON
import de.syreren.chat.ChatMessage
import de.syreren.utils.FormatHelper
import de.syreren.views.layer.ChatLayerView.MessageParts

import java.util.ArrayList

class MessagesFromDbReader(private val fromDb: List<JSON>?, private val chatLayerView: ChatLayerView) {

    fun run() {
        val arrayList = ArrayList<ChatMessage>()
        fromDb?.forEach { jsonEntry ->
            try {
                val date = FormatHelper.stringToDate(jsonEntry.getString(chatLayerView.timeStampField))
                val message = jsonEntry.getString(chatLayerView.messageField)
                val type = jsonEntry.getString(chatLayerView.typeField)
                val mediaType = jsonEntry.getString(chatLayerView.mediaTypeField)
                // With images shown, an "image" row puts the text into the image slot and a "pdf"
                // row into the pdf slot, both with an empty body; other media types go through
                // extractImage. With images off, the whole text becomes the body.
                val imageResult =
                    if (chatLayerView.displayImages)
                        if (mediaType == "image") MessageParts("", message, null)
                        else if (mediaType == "pdf") MessageParts("", null, message)
                        else chatLayerView.extractImage(message)
                    else
                        MessageParts(message, null, null)
                // fromMe is true only for a positive integer; a missing value counts as 0, so
                // false.
                val result = ChatMessage(
                    date = date.time,
                    channel = jsonEntry.getString(chatLayerView.channelField),
                    fromMe = (jsonEntry.getInteger(chatLayerView.fromMeField) ?: 0) > 0,
                    body = imageResult.message,
                    isSystem = false,
                    counterpart = jsonEntry.getString(chatLayerView.counterpartField),
                    type = type,
                    id = jsonEntry.getString(chatLayerView.idField),
                    image = imageResult.image,
                    pdf = imageResult.pdf,
                    actions = jsonEntry.getString(chatLayerView.actionsField),
                    raw = jsonEntry
                )
                arrayList.add(result)
            } catch (e: Exception) {
                Logger.e(e, "Error reading message")
            }
        }
        chatLayerView.newMessages(arrayList)
    }

}
