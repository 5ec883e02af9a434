/*
 * Holds one chat message and fills in defaults for missing constructor values: date becomes 0,
 * fromMe and isSystem become false, and body becomes empty. The comma-separated actions string is
 * split into a list. equals and hashCode use the same eleven fields and leave out raw and
 * isMessageAction, so two messages that differ only in those count as equal.
 */
package de.syreren.chat

import de.syreren.JSON

class ChatMessage(
    date: Long?,
    channel: String?,
    fromMe: Boolean?,
    body: String?,
    isSystem: Boolean?,
    counterpart: String?,
    type: String?,
    id: String?,
    image: String?,
    pdf: String?,
    actions: String?,
    raw: JSON?
) {
    var date: Long = date ?: 0
    var channel: String? = channel
    var fromMe: Boolean = fromMe ?: false // belongs to current user ?
    var body: String = body ?: "" // message text
    var isSystem: Boolean = isSystem ?: false
    var counterpart: String? = counterpart
    var type: String? = type
    var id: String? = id
    var image: String? = image
    var pdf: String? = pdf
    /**
     * For example, "reply,close" gives ["reply", "close"], an empty string gives [""], and null
     * stays null.
     */
    var actions: List<String>? = actions?.split(",")
    var raw: JSON? = raw
    var isMessageAction = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime classes must match exactly, so a subclass instance never equals a
        // ChatMessage.
        if (javaClass != other?.javaClass) return false

        other as ChatMessage

        if (date != other.date) return false
        if (channel != other.channel) return false
        if (fromMe != other.fromMe) return false
        if (body != other.body) return false
        if (isSystem != other.isSystem) return false
        if (counterpart != other.counterpart) return false
        if (type != other.type) return false
        if (id != other.id) return false
        if (image != other.image) return false
        if (pdf != other.pdf) return false
        if (actions != other.actions) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals compares, with 31 as the multiplier and 0 for
        // nulls; keep both methods in step so equal messages hash alike.
        var result = date.hashCode()
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + fromMe.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + isSystem.hashCode()
        result = 31 * result + (counterpart?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (pdf?.hashCode() ?: 0)
        result = 31 * result + (actions?.hashCode() ?: 0)
        return result
    }

}
