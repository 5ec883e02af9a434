/*
 * Holds the settings of a chat layer and supports building them from JSON, copying, merging an
 * override on top, translating display texts, and comparing layers. The JSON constructor fills the
 * non-orig fields once. merge copies this layer, then replaces each field that is non-null in the
 * other layer, so null means "not set". Translatable texts keep a second orig* field holding the
 * untranslated source. translate writes only the current field, and merge clears the orig* partner
 * whenever it replaces a text. equals and hashCode compare the current texts, except for the named
 * message actions, where the original map is used.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.layers.Action
import de.syreren.layers.Layer
import de.syreren.types.ImageCruncher
import de.syreren.types.getImageCruncher

/**
 * Most fields are nullable and start null. valueMap and messageAction are always present objects
 * whose own fields may be null, so merge, equals and hashCode read them without a null check on
 * the holder.
 */
class ChatLayer : Layer {

    /**
     * Value type of namedMessageActions, built in the constructor from the "label", "image" and
     * "event" strings of each entry. As a data class its equals covers all three fields. translate
     * relies on its copy() so that relabelling does not touch the instances kept in
     * origNamedMessageActions.
     */
    data class NamedMessageAction(var label: String?, var image: String?, var event: String?)

    companion object {
        /**
         * Values for linkProcessType. The constructor matches the JSON strings "none" and
         * "openBrowser" exactly and case-sensitively; any other string, or no string, leaves the
         * field null.
         */
        const val LINK_PROCESS_TYPE_NONE = 0
        const val LINK_PROCESS_TYPE_OPEN_BROWSER = 1

        /**
         * Values for messageMode, matched after lowercasing, so "HTML" and "html" both give
         * MESSAGE_MODE_HTML; unknown text gives null.
         */
        const val MESSAGE_MODE_PLAIN = 0
        const val MESSAGE_MODE_HTML = 1
        const val MESSAGE_MODE_MARKDOWN = 2

        /**
         * Values for uploadMode and for the items of uploadTypes. UPLOAD_MODE_NONE can only come
         * from "uploadMode", because the uploadTypes parsing recognises only "image" and "pdf".
         */
        const val UPLOAD_MODE_NONE = 0
        const val UPLOAD_MODE_IMAGE = 1
        const val UPLOAD_MODE_PDF = 2
    }

    // Visual attributes
    var chatType: String? = null
    /**
     * These style strings are stored exactly as read and never parsed here; merge overrides each
     * one on its own.
     */
    var otherBackground: String? = null
    var otherForeground: String? = null
    var myBackground: String? = null
    var myForeground: String? = null
    var inputBackground: String? = null
    var inputForeground: String? = null
    var sendBackground: String? = null
    var sendForeground: String? = null
    var dateForeground: String? = null

    var font: String? = null
    var fontSize: String? = null

    // Data
    var channel: String? = null
    /**
     * table, query and queryParams pass through unchanged. The queryParams list, like the other
     * lists, is shared rather than duplicated by copy().
     */
    var table: String? = null
    var query: String? = null
    var queryParams: List<String>? = null

    /**
     * Groups the nine strings read under the "valueMap" key. Its hand-written equals and hashCode
     * cover all nine fields, so ChatLayer.equals compares its contents, not its identity.
     */
    class ValueMap {
        var message: String? = null      // Message (Text) Field
        var fromMe: String? = null              // Flag for message originator
        var timeStamp: String? = null           // Field for time
        var counterpart: String? = null         // Field for message counterpart
        var type: String? = null                // Message (Type) Field
        var mediaType: String? = null           // Message (Media Type) Field
        var channel: String? = null             // Message (Channel) Field
        var id: String? = null                  // Message (ID) Field
        var actions: String? = null             // Message (Actions) Field

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ValueMap

            if (message != other.message) return false
            if (fromMe != other.fromMe) return false
            if (timeStamp != other.timeStamp) return false
            if (counterpart != other.counterpart) return false
            if (type != other.type) return false
            if (mediaType != other.mediaType) return false
            if (channel != other.channel) return false
            if (id != other.id) return false
            if (actions != other.actions) return false

            return true
        }

        override fun hashCode(): Int {
            // Uses the same nine fields as equals, with 0 for null, so equal maps hash alike; with
            // all nine null the result is 0.
            var result = message?.hashCode() ?: 0
            result = 31 * result + (fromMe?.hashCode() ?: 0)
            result = 31 * result + (timeStamp?.hashCode() ?: 0)
            result = 31 * result + (counterpart?.hashCode() ?: 0)
            result = 31 * result + (type?.hashCode() ?: 0)
            result = 31 * result + (mediaType?.hashCode() ?: 0)
            result = 31 * result + (channel?.hashCode() ?: 0)
            result = 31 * result + (id?.hashCode() ?: 0)
            result = 31 * result + (actions?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Filled but never replaced by the constructor, copy() or merge. copy() fills the fresh
     * instance made by the private constructor, so a copy and its source do not share one
     * ValueMap.
     */
    var valueMap = ValueMap()

    /**
     * Read with json.getLayerActions and typed by the imported de.syreren.layers.Action, which is
     * a different type from the de.syreren.Action used in MessageAction.actions.
     */
    var submitActions: List<Action>? = null
    /**
     * Each translatable text below has an orig* partner. The partner stays null until translate
     * finds a translation in the text; from then on it keeps the untranslated source. merge sets
     * it back to null whenever it replaces the text.
     */
    var retryTitleText: String? = null
    var origRetryTitleText: String? = null
    var retryBodyText: String? = null
    var origRetryBodyText: String? = null
    var retryConfirmationText: String? = null
    var origRetryConfirmationText: String? = null
    var retryDeclineText: String? = null
    var origRetryDeclineText: String? = null
    var nameForeground: String? = null
    var systemMessageForeground: String? = null
    var systemMessageBackground: String? = null
    /**
     * Nullable so that null can mean "not given": merge copies only non-null values, so an
     * override of false is applied rather than skipped.
     */
    var displayImages: Boolean? = null
    var imageBaseUrl: String? = null
    /**
     * Read from the "imageCruncher" key through the getImageCruncher extension imported above.
     */
    var imageCruncherConfig: ImageCruncher? = null
    var imageAdditionalHeaders: List<JSON>? = null
    var imageUrlParameter: String? = null
    /**
     * Holds one of the MESSAGE_MODE_* constants, or null when the JSON value was missing or
     * unrecognised.
     */
    var messageMode: Int? = null
    var uploadMode: Int? = null
    /**
     * Holds UPLOAD_MODE_IMAGE and UPLOAD_MODE_PDF values in JSON order. Unrecognised entries are
     * dropped, so ["pdf", "gif", "Image"] becomes [2, 1], and a list of only unknown entries
     * becomes empty rather than null.
     */
    var uploadTypes: List<Int>? = null
    var uploadForm: String? = null
    var uploadEvent: String? = null
    /**
     * These three integers are read with getInteger, with no range or sign check in this class.
     */
    var uploadMaxDimension: Int? = null
    var uploadDesiredWidth: Int? = null
    var uploadDesiredHeight: Int? = null

    /**
     * Like displayImages, a nullable flag, so merge can tell an explicit false from absence.
     */
    var sendEnabled: Boolean? = null
    var sendDisabledMessage: String? = null
    var origSendDisabledMessage: String? = null
    var sendDisabledMessageFontColor: String? = null
    var sendDisabledMessageFont: String? = null
    var sendDisabledMessageFontSize: String? = null
    var sendDisabledMessageBackgroundColor: String? = null
    var systemMessage: String? = null
    var origSystemMessage: String? = null

    /**
     * Nested settings read under the "messageAction" key. origMessage plays the same role as
     * ChatLayer's orig* fields, but equals and hashCode leave it out, so two actions showing the
     * same message compare equal whatever source text they came from.
     */
    class MessageAction {
        var message: String? = null       // Message text displayed
        var origMessage: String? = null
        var fontColor: String? = null     // Font color of the displayed message
        var font: String? = null          // Font used in message display
        var fontSize: String? = null      // Font size for above font
        /**
         * Uses de.syreren.Action, filled by json.getActions, not the layers Action imported at the
         * top.
         */
        var actions: List<de.syreren.Action>? = null
        var enabled: Boolean? = null      // Flag to En/Disable the behavior of the action

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as MessageAction

            if (message != other.message) return false
            if (fontColor != other.fontColor) return false
            if (font != other.font) return false
            if (fontSize != other.fontSize) return false
            if (actions != other.actions) return false
            if (enabled != other.enabled) return false

            return true
        }

        override fun hashCode(): Int {
            // Covers the same six fields as equals, with origMessage excluded, which keeps
            // hashCode consistent with equals.
            var result = message?.hashCode() ?: 0
            result = 31 * result + (fontColor?.hashCode() ?: 0)
            result = 31 * result + (font?.hashCode() ?: 0)
            result = 31 * result + (fontSize?.hashCode() ?: 0)
            result = 31 * result + (actions?.hashCode() ?: 0)
            result = 31 * result + (enabled?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Each layer has its own instance: copy() builds a new one through copyMessageAction, so merge
     * can overwrite fields of the copy's messageAction without touching the source layer.
     */
    var messageAction: MessageAction = MessageAction()

    var initialMessage: String? = null
    var origInitialMessage: String? = null
    /**
     * Keyed by the names found under "namedMessageActions". The values are mutable, which is why
     * translate works on copies of them.
     */
    var namedMessageActions: Map<String, NamedMessageAction>? = null
    /**
     * Unlike the single-text orig fields, this original map stands in for the current map in
     * equals and hashCode whenever it is non-null.
     */
    var origNamedMessageActions: Map<String, NamedMessageAction>? = null
    /**
     * Holds one of the LINK_PROCESS_TYPE_* constants, or null.
     */
    var linkProcessType: Int? = null
    /**
     * Kept as the raw JSON string; this class maps it to no constant.
     */
    var messageComparisonMode: String? = null

    // Each text is translated from its stored original, so translating again uses the untranslated source
    override suspend fun translate(translationStore: TranslationStore, language: String): Boolean {
        // Starts from the base layer's result, so the method returns true when either the base
        // translation or any block below reported a translation.
        var translated = super.translate(translationStore, language)

        // Worked example: text T is read from JSON and its orig field is null. A first call with
        // language A stores T in origRetryTitleText and writes A's version. A later call with
        // language B reads T again from the orig field, so B never translates A's output. If T
        // contains no translation, nothing is written and the orig field stays null.
        val retryTitle = origRetryTitleText ?: retryTitleText
        if (retryTitle != null && TranslationStore.containsTranslation(retryTitle)) {
            origRetryTitleText = retryTitle
            retryTitleText = translationStore.replaceInString(retryTitle, language)
            translated = true
        }

        val retryBody = origRetryBodyText ?: retryBodyText
        if (retryBody != null && TranslationStore.containsTranslation(retryBody)) {
            origRetryBodyText = retryBody
            retryBodyText = translationStore.replaceInString(retryBody, language)
            translated = true
        }

        val retryConfirmation = origRetryConfirmationText ?: retryConfirmationText
        if (retryConfirmation != null && TranslationStore.containsTranslation(retryConfirmation)) {
            origRetryConfirmationText = retryConfirmation
            retryConfirmationText = translationStore.replaceInString(retryConfirmation, language)
            translated = true
        }

        val retryDecline = origRetryDeclineText ?: retryDeclineText
        if (retryDecline != null && TranslationStore.containsTranslation(retryDecline)) {
            origRetryDeclineText = retryDecline
            retryDeclineText = translationStore.replaceInString(retryDecline, language)
            translated = true
        }

        val disabledMessage = origSendDisabledMessage ?: sendDisabledMessage
        if (disabledMessage != null && TranslationStore.containsTranslation(disabledMessage)) {
            origSendDisabledMessage = disabledMessage
            sendDisabledMessage = translationStore.replaceInString(disabledMessage, language)
            translated = true
        }

        val sysMessage = origSystemMessage ?: systemMessage
        if (sysMessage != null && TranslationStore.containsTranslation(sysMessage)) {
            origSystemMessage = sysMessage
            systemMessage = translationStore.replaceInString(sysMessage, language)
            translated = true
        }

        // MessageAction keeps its own origMessage, handled like the fields above.
        val actionMessage = messageAction.origMessage ?: messageAction.message
        if (actionMessage != null && TranslationStore.containsTranslation(actionMessage)) {
            messageAction.origMessage = actionMessage
            messageAction.message = translationStore.replaceInString(actionMessage, language)
            translated = true
        }

        val initMessage = origInitialMessage ?: initialMessage
        if (initMessage != null && TranslationStore.containsTranslation(initMessage)) {
            origInitialMessage = initMessage
            initialMessage = translationStore.replaceInString(initMessage, language)
            translated = true
        }

        (origNamedMessageActions ?: namedMessageActions)?.let {
            // Unlike the text fields, the original map is stored on every call where a map exists,
            // whether or not any label holds a translation.
            origNamedMessageActions = it
            // Each entry is copied before labels are rewritten, and the copies keep image and
            // event. Without this step the label writes would land in the objects of the original
            // map, and of any layer sharing that map through copy().
            val actions = it.mapValues { entry -> entry.value.copy() }
            namedMessageActions = actions
            // Walks the copied map; entries whose label is null or holds no translation keep their
            // source label.
            for (el in actions.entries) {
                val label = el.value.label
                if (label != null && TranslationStore.containsTranslation(label)) {
                    el.value.label = translationStore.replaceInString(label, language)
                    translated = true
                }
            }
        }

        // False only when the base call returned false and no text here contained a translation.
        return translated
    }

    /**
     * Reads the settings from json after the base constructor has run. The orig* fields and
     * messageAction.origMessage are not read here and start null, so the first translate uses the
     * JSON text as its source.
     */
    constructor(json: JSON) : super(json) {
        this.chatType = json.getString("chatType")
        this.otherBackground = json.getString("otherBackground")
        this.otherForeground = json.getString("otherForeground")
        this.myBackground = json.getString("myBackground")
        this.myForeground = json.getString("myForeground")
        this.inputBackground = json.getString("inputBackground")
        this.inputForeground = json.getString("inputForeground")
        this.sendBackground = json.getString("sendBackground")
        this.sendForeground = json.getString("sendForeground")
        this.dateForeground = json.getString("dateForeground")
        this.font = json.getString("font")
        this.fontSize = json.getString("fontSize")
        this.channel = json.getString("channel")
        this.table = json.getString("table")
        this.query = json.getString("query")
        this.queryParams = json.getListString("queryParams")
        // Two-argument lookups pair the "valueMap" key with each field name; the same form is used
        // for "messageAction" below.
        this.valueMap.message = json.getString("valueMap", "message")
        this.valueMap.fromMe = json.getString("valueMap", "fromMe")
        this.valueMap.timeStamp = json.getString("valueMap", "timeStamp")
        this.valueMap.channel = json.getString("valueMap", "channel")
        this.valueMap.counterpart = json.getString("valueMap", "counterpart")
        this.valueMap.id = json.getString("valueMap", "id")
        this.valueMap.type = json.getString("valueMap", "type")
        this.valueMap.mediaType = json.getString("valueMap", "mediaType")
        this.valueMap.actions = json.getString("valueMap", "actions")
        this.submitActions = json.getLayerActions("submitActions")
        this.retryTitleText = json.getString("retryTitleText")
        this.retryBodyText = json.getString("retryBodyText")
        this.retryConfirmationText = json.getString("retryConfirmationText")
        this.retryDeclineText = json.getString("retryDeclineText")
        this.systemMessageForeground = json.getString("systemMessageForeground")
        this.nameForeground = json.getString("nameForeground")
        this.systemMessageBackground = json.getString("systemMessageBackground")
        this.displayImages = json.getBoolean("displayImages")
        this.imageBaseUrl = json.getString("imageBaseUrl")
        this.imageCruncherConfig = json.getImageCruncher("imageCruncher")
        this.imageAdditionalHeaders = json.getListJSON("imageAdditionalHeaders")
        this.imageUrlParameter = json.getString("imageUrlParameter")
        // Lowercased before matching, so case does not matter. A missing string reaches when as
        // null and lands in else.
        this.messageMode = when(json.getString("messageMode")?.lowercase()) {
            "plain" -> MESSAGE_MODE_PLAIN
            "html" -> MESSAGE_MODE_HTML
            "markdown" -> MESSAGE_MODE_MARKDOWN
            else -> null
        }
        // Same rule as messageMode, with "none" accepted as a third value.
        this.uploadMode = when(json.getString("uploadMode")?.lowercase()) {
            ("none") -> UPLOAD_MODE_NONE
            ("image") -> UPLOAD_MODE_IMAGE
            ("pdf") -> UPLOAD_MODE_PDF
            else -> null
        }
        // mapNotNull both converts and filters: for ["image", "none"] only UPLOAD_MODE_IMAGE
        // remains, because "none" is not listed here.
        this.uploadTypes = json.getListString("uploadTypes")?.mapNotNull {
            when(it.lowercase()) {
                ("image") -> UPLOAD_MODE_IMAGE
                ("pdf") -> UPLOAD_MODE_PDF
                else -> null
            }
        }
        this.uploadForm = json.getString("uploadForm")
        this.uploadEvent = json.getString("uploadEvent")
        this.uploadMaxDimension = json.getInteger("uploadMaxDimension")
        this.uploadDesiredWidth = json.getInteger("uploadDesiredWidth")
        this.uploadDesiredHeight = json.getInteger("uploadDesiredHeight")
        this.sendEnabled = json.getBoolean("sendEnabled")
        this.sendDisabledMessage = json.getString("sendDisabledMessage")
        this.sendDisabledMessageFontColor = json.getString("sendDisabledMessageFontColor")
        this.sendDisabledMessageFont = json.getString("sendDisabledMessageFont")
        this.sendDisabledMessageFontSize = json.getString("sendDisabledMessageFontSize")
        this.sendDisabledMessageBackgroundColor = json.getString("sendDisabledMessageBackgroundColor")
        this.systemMessage = json.getString("systemMessage")
        this.messageAction.message = json.getString("messageAction", "message")
        this.messageAction.fontColor = json.getString("messageAction", "fontColor")
        this.messageAction.font = json.getString("messageAction", "font")
        this.messageAction.fontSize = json.getString("messageAction", "fontSize")
        this.messageAction.actions = json.getActions("messageAction", "actions")
        this.messageAction.enabled = json.getBoolean("messageAction", "enabled")
        this.initialMessage = json.getString("initialMessage")
        // Each entry of the "namedMessageActions" object becomes a NamedMessageAction built from
        // its label, image and event strings. If getJSON returns null, the chain stops and the
        // field is null.
        this.namedMessageActions = json.getJSON("namedMessageActions")?.toMapJSON()?.map { it -> Pair(it.key, NamedMessageAction(it.value.getString("label"), it.value.getString("image"), it.value.getString("event"))) }?.toMap()
        // No lowercasing here, unlike messageMode: "OpenBrowser" gives null.
        this.linkProcessType = when (json.getString("linkProcessType")) {
            "none" -> LINK_PROCESS_TYPE_NONE
            "openBrowser" -> LINK_PROCESS_TYPE_OPEN_BROWSER
            else -> null
        }
        this.messageComparisonMode = json.getString("messageComparisonMode")
    }

    /**
     * Used only by copy(). It leaves every field at its initial value, including a fresh ValueMap
     * and MessageAction, before copy() fills them.
     */
    private constructor()

    /**
     * Each field is copied by assignment. Lists and maps are the same objects as in this layer,
     * while a fresh ValueMap and MessageAction are filled field by field.
     */
    override fun copy(): ChatLayer {
        val layer = ChatLayer()
        // Lets the base type copy its own fields into the new layer before the chat fields are
        // set.
        super.copy(layer)
        layer.chatType = this.chatType
        layer.otherBackground = this.otherBackground
        layer.otherForeground = this.otherForeground
        layer.myBackground = this.myBackground
        layer.myForeground = this.myForeground
        layer.inputBackground = this.inputBackground
        layer.inputForeground = this.inputForeground
        layer.sendBackground = this.sendBackground
        layer.sendForeground = this.sendForeground
        layer.dateForeground = this.dateForeground
        layer.font = this.font
        layer.fontSize = this.fontSize
        layer.channel = this.channel
        layer.table = this.table
        layer.query = this.query
        layer.queryParams = this.queryParams
        // Field-by-field assignment into the new layer's own ValueMap, so later merges into the
        // copy do not reach this layer's valueMap.
        layer.valueMap.message = this.valueMap.message
        layer.valueMap.fromMe = this.valueMap.fromMe
        layer.valueMap.timeStamp = this.valueMap.timeStamp
        layer.valueMap.type = this.valueMap.type
        layer.valueMap.mediaType = this.valueMap.mediaType
        layer.valueMap.id = this.valueMap.id
        layer.valueMap.counterpart = this.valueMap.counterpart
        layer.valueMap.channel = this.valueMap.channel
        layer.valueMap.actions = this.valueMap.actions
        layer.submitActions = this.submitActions
        layer.retryTitleText = this.retryTitleText
        // Both the current and the orig text are carried over, so translating the copy still
        // starts from the same untranslated source.
        layer.origRetryTitleText = this.origRetryTitleText
        layer.retryBodyText = this.retryBodyText
        layer.origRetryBodyText = this.origRetryBodyText
        layer.retryConfirmationText = this.retryConfirmationText
        layer.origRetryConfirmationText = this.origRetryConfirmationText
        layer.retryDeclineText = this.retryDeclineText
        layer.origRetryDeclineText = this.origRetryDeclineText
        layer.nameForeground = this.nameForeground
        layer.systemMessageForeground = this.systemMessageForeground
        layer.systemMessageBackground = this.systemMessageBackground
        layer.displayImages = this.displayImages
        layer.imageBaseUrl = this.imageBaseUrl
        layer.imageCruncherConfig = this.imageCruncherConfig
        layer.imageUrlParameter = this.imageUrlParameter
        layer.imageAdditionalHeaders = this.imageAdditionalHeaders
        layer.messageMode = this.messageMode
        layer.uploadMode = this.uploadMode
        layer.uploadTypes = this.uploadTypes
        layer.uploadForm = this.uploadForm
        layer.uploadEvent = this.uploadEvent
        layer.uploadMaxDimension = this.uploadMaxDimension
        layer.uploadDesiredWidth = this.uploadDesiredWidth
        layer.uploadDesiredHeight = this.uploadDesiredHeight
        layer.sendEnabled = this.sendEnabled
        layer.sendDisabledMessage = this.sendDisabledMessage
        layer.origSendDisabledMessage = this.origSendDisabledMessage
        layer.sendDisabledMessageFontColor = this.sendDisabledMessageFontColor
        layer.sendDisabledMessageFont = this.sendDisabledMessageFont
        layer.sendDisabledMessageFontSize = this.sendDisabledMessageFontSize
        layer.sendDisabledMessageBackgroundColor = this.sendDisabledMessageBackgroundColor
        layer.systemMessage = this.systemMessage
        layer.origSystemMessage = this.origSystemMessage
        layer.messageAction = copyMessageAction(this.messageAction)
        layer.initialMessage = this.initialMessage
        layer.origInitialMessage = this.origInitialMessage
        // Both maps are shared with this layer. translate replaces the current map instead of
        // editing it, so the shared NamedMessageAction objects stay unchanged.
        layer.namedMessageActions = this.namedMessageActions
        layer.origNamedMessageActions = this.origNamedMessageActions
        layer.linkProcessType = this.linkProcessType
        layer.messageComparisonMode = this.messageComparisonMode
        return layer
    }

    /**
     * Returns a new layer: this layer copied, the base fields merged from other, then each chat
     * field replaced where other's value is non-null. The chat fields are written only to retLay,
     * whose valueMap and messageAction are its own. A null in other never clears a value, so
     * other.font = null keeps this.font.
     */
    override fun merge(other: Layer): ChatLayer {
        val retLay = this.copy()
        super.merge(retLay, other)
        // When other is a different Layer type, only the base merge above applies.
        if (other is ChatLayer) {
            other.chatType?.let { retLay.chatType = it }
            other.otherBackground?.let { retLay.otherBackground = it }
            other.otherForeground?.let { retLay.otherForeground = it }
            other.myBackground?.let { retLay.myBackground = it }
            other.myForeground?.let { retLay.myForeground = it }
            other.inputBackground?.let { retLay.inputBackground = it }
            other.inputForeground?.let { retLay.inputForeground = it }
            other.sendBackground?.let { retLay.sendBackground = it }
            other.sendForeground?.let { retLay.sendForeground = it }
            other.dateForeground?.let { retLay.dateForeground = it }
            other.font?.let { retLay.font = it }
            other.fontSize?.let { retLay.fontSize = it }
            other.channel?.let { retLay.channel = it }
            other.table?.let { retLay.table = it }
            other.query?.let { retLay.query = it }
            other.queryParams?.let { retLay.queryParams = it }
            // The let argument is not used, but the effect matches the other lines: other's
            // non-null value replaces the copy's.
            other.valueMap.message?.let { retLay.valueMap.message = other.valueMap.message }
            other.valueMap.fromMe?.let { retLay.valueMap.fromMe = other.valueMap.fromMe }
            other.valueMap.timeStamp?.let { retLay.valueMap.timeStamp = other.valueMap.timeStamp }
            other.valueMap.type?.let { retLay.valueMap.type = other.valueMap.type }
            other.valueMap.mediaType?.let { retLay.valueMap.mediaType = other.valueMap.mediaType }
            other.valueMap.id?.let { retLay.valueMap.id = other.valueMap.id }
            other.valueMap.counterpart?.let { retLay.valueMap.counterpart = other.valueMap.counterpart }
            other.valueMap.channel?.let { retLay.valueMap.channel = other.valueMap.channel }
            other.valueMap.actions?.let { retLay.valueMap.actions = other.valueMap.actions }
            other.submitActions?.let { retLay.submitActions = it }
            // Replacing a translatable text clears its orig partner. Otherwise a later translate
            // would read the stale orig value and bring back the old text. The orig text from
            // other is not carried over.
            other.retryTitleText?.let { retLay.retryTitleText = it; retLay.origRetryTitleText = null }
            other.retryBodyText?.let { retLay.retryBodyText = it; retLay.origRetryBodyText = null }
            other.retryConfirmationText?.let { retLay.retryConfirmationText = it; retLay.origRetryConfirmationText = null }
            other.retryDeclineText?.let { retLay.retryDeclineText = it; retLay.origRetryDeclineText = null }
            other.systemMessageForeground?.let { retLay.systemMessageForeground = it }
            other.nameForeground?.let { retLay.nameForeground = it }
            other.systemMessageBackground?.let { retLay.systemMessageBackground = it }
            other.displayImages?.let { retLay.displayImages = it }
            other.imageBaseUrl?.let { retLay.imageBaseUrl = it }
            other.imageCruncherConfig?.let { retLay.imageCruncherConfig = it }
            other.imageUrlParameter?.let { retLay.imageUrlParameter = it }
            other.imageAdditionalHeaders?.let { retLay.imageAdditionalHeaders = it }
            other.messageMode?.let { retLay.messageMode = it }
            other.uploadMode?.let { retLay.uploadMode = it }
            other.uploadTypes?.let { retLay.uploadTypes = it }
            other.uploadForm?.let { retLay.uploadForm = it }
            other.uploadEvent?.let { retLay.uploadEvent = it }
            other.uploadMaxDimension?.let { retLay.uploadMaxDimension = it }
            other.uploadDesiredWidth?.let { retLay.uploadDesiredWidth = it }
            other.uploadDesiredHeight?.let { retLay.uploadDesiredHeight = it }
            other.sendEnabled?.let { retLay.sendEnabled = it }
            other.sendDisabledMessage?.let {
                retLay.sendDisabledMessage = it
                retLay.origSendDisabledMessage = null
            }
            other.sendDisabledMessageFontColor?.let { retLay.sendDisabledMessageFontColor = it }
            other.sendDisabledMessageFont?.let { retLay.sendDisabledMessageFont = it }
            other.sendDisabledMessageFontSize?.let { retLay.sendDisabledMessageFontSize = it }
            other.sendDisabledMessageBackgroundColor?.let { retLay.sendDisabledMessageBackgroundColor = it }
            other.systemMessage?.let { retLay.systemMessage = it; retLay.origSystemMessage = null }
            // Same rule for the message action text, written as an if instead of let.
            if (other.messageAction.message != null) {
                retLay.messageAction.message = other.messageAction.message
                retLay.messageAction.origMessage = null
            }
            // The style fields of messageAction merge one by one, so an override can change only
            // the font and keep this layer's actions.
            other.messageAction.font?.let { retLay.messageAction.font = it }
            other.messageAction.fontSize?.let { retLay.messageAction.fontSize = it }
            other.messageAction.fontColor?.let { retLay.messageAction.fontColor = it }
            other.messageAction.actions?.let { retLay.messageAction.actions = it }
            other.messageAction.enabled?.let { retLay.messageAction.enabled = it }
            other.initialMessage?.let { retLay.initialMessage = it; retLay.origInitialMessage = null }
            // A new current map drops the stored original, and other's original map is taken when
            // present. translate and equals read "orig ?: current", so a non-null
            // origNamedMessageActions from other decides what they see.
            other.namedMessageActions?.let { retLay.namedMessageActions = it; retLay.origNamedMessageActions = null }
            other.origNamedMessageActions?.let { retLay.origNamedMessageActions = it }
            other.linkProcessType?.let { retLay.linkProcessType = it }
            // Same effect as the let form used above.
            if (other.messageComparisonMode != null) retLay.messageComparisonMode = other.messageComparisonMode
        }
        return retLay
    }

    /**
     * Returns a new MessageAction with the same values, including origMessage. The actions list
     * itself is shared.
     */
    private fun copyMessageAction(source: MessageAction): MessageAction {
        val action = MessageAction()
        action.message = source.message
        action.origMessage = source.origMessage
        action.fontColor = source.fontColor
        action.font = source.font
        action.fontSize = source.fontSize
        action.actions = source.actions
        action.enabled = source.enabled
        return action
    }

    /**
     * Requires the exact same runtime class and base equality, then compares fields in turn.
     * Translatable texts are compared by their current, possibly translated, value and their orig
     * fields are ignored, so two layers built from the same JSON become unequal once they are
     * translated into different texts.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ChatLayer

        if (chatType != other.chatType) return false
        if (otherBackground != other.otherBackground) return false
        if (otherForeground != other.otherForeground) return false
        if (myBackground != other.myBackground) return false
        if (myForeground != other.myForeground) return false
        if (inputBackground != other.inputBackground) return false
        if (inputForeground != other.inputForeground) return false
        if (sendBackground != other.sendBackground) return false
        if (sendForeground != other.sendForeground) return false
        if (dateForeground != other.dateForeground) return false
        if (systemMessageBackground != other.systemMessageBackground) return false
        if (retryTitleText != other.retryTitleText) return false
        if (retryBodyText != other.retryBodyText) return false
        if (retryConfirmationText != other.retryConfirmationText) return false
        if (retryDeclineText != other.retryDeclineText) return false
        if (systemMessageForeground != other.systemMessageForeground) return false
        if (nameForeground != other.nameForeground) return false
        if (font != other.font) return false
        if (fontSize != other.fontSize) return false
        if (channel != other.channel) return false
        if (table != other.table) return false
        if (query != other.query) return false
        if (queryParams != other.queryParams) return false
        if (valueMap != other.valueMap) return false
        if (submitActions != other.submitActions) return false
        if (displayImages != other.displayImages) return false
        if (imageBaseUrl != other.imageBaseUrl) return false
        if (imageCruncherConfig != other.imageCruncherConfig) return false
        if (imageUrlParameter != other.imageUrlParameter) return false
        if (imageAdditionalHeaders != other.imageAdditionalHeaders) return false
        if (messageMode != other.messageMode) return false
        if (uploadMode != other.uploadMode) return false
        if (uploadTypes != other.uploadTypes) return false
        if (uploadForm != other.uploadForm) return false
        if (uploadEvent != other.uploadEvent) return false
        if (uploadMaxDimension != other.uploadMaxDimension) return false
        if (uploadDesiredWidth != other.uploadDesiredWidth) return false
        if (uploadDesiredHeight != other.uploadDesiredHeight) return false
        if (sendEnabled != other.sendEnabled) return false
        if (sendDisabledMessage != other.sendDisabledMessage) return false
        if (sendDisabledMessageFontColor != other.sendDisabledMessageFontColor) return false
        if (sendDisabledMessageFont != other.sendDisabledMessageFont) return false
        if (sendDisabledMessageFontSize != other.sendDisabledMessageFontSize) return false
        if (sendDisabledMessageBackgroundColor != other.sendDisabledMessageBackgroundColor) return false
        if (systemMessage != other.systemMessage) return false
        if (messageAction != other.messageAction) return false
        if (initialMessage != other.initialMessage) return false
        // Named actions compare by source map. Translating labels changes namedMessageActions but
        // not origNamedMessageActions, so two layers that differ only in the language of their
        // labels stay equal here.
        if ((origNamedMessageActions ?: namedMessageActions) != (other.origNamedMessageActions ?: other.namedMessageActions)) return false
        if (linkProcessType != other.linkProcessType) return false
        if (messageComparisonMode != other.messageComparisonMode) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes in the same fields as equals, in a fixed order, with 0 for null, so equal layers
        // hash alike.
        var result = super.hashCode()
        result = 31 * result + (chatType?.hashCode() ?: 0)
        result = 31 * result + (otherBackground?.hashCode() ?: 0)
        result = 31 * result + (otherForeground?.hashCode() ?: 0)
        result = 31 * result + (myBackground?.hashCode() ?: 0)
        result = 31 * result + (myForeground?.hashCode() ?: 0)
        result = 31 * result + (inputBackground?.hashCode() ?: 0)
        result = 31 * result + (inputForeground?.hashCode() ?: 0)
        result = 31 * result + (sendBackground?.hashCode() ?: 0)
        result = 31 * result + (sendForeground?.hashCode() ?: 0)
        result = 31 * result + (dateForeground?.hashCode() ?: 0)
        result = 31 * result + (systemMessageBackground?.hashCode() ?: 0)
        result = 31 * result + (retryTitleText?.hashCode() ?: 0)
        result = 31 * result + (retryBodyText?.hashCode() ?: 0)
        result = 31 * result + (retryConfirmationText?.hashCode() ?: 0)
        result = 31 * result + (retryDeclineText?.hashCode() ?: 0)
        result = 31 * result + (systemMessageForeground?.hashCode() ?: 0)
        result = 31 * result + (nameForeground?.hashCode() ?: 0)
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + (table?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + (queryParams?.hashCode() ?: 0)
        result = 31 * result + valueMap.hashCode()
        result = 31 * result + (submitActions?.hashCode() ?: 0)
        result = 31 * result + (displayImages?.hashCode() ?: 0)
        result = 31 * result + (imageBaseUrl?.hashCode() ?: 0)
        result = 31 * result + (imageCruncherConfig?.hashCode() ?: 0)
        result = 31 * result + (imageUrlParameter?.hashCode() ?: 0)
        result = 31 * result + (imageAdditionalHeaders?.hashCode() ?: 0)
        result = 31 * result + (messageMode?.hashCode() ?: 0)
        result = 31 * result + (uploadMode?.hashCode() ?: 0)
        result = 31 * result + (uploadTypes?.hashCode() ?: 0)
        result = 31 * result + (uploadForm?.hashCode() ?: 0)
        result = 31 * result + (uploadEvent?.hashCode() ?: 0)
        result = 31 * result + (uploadMaxDimension?.hashCode() ?: 0)
        result = 31 * result + (uploadDesiredWidth?.hashCode() ?: 0)
        result = 31 * result + (uploadDesiredHeight?.hashCode() ?: 0)
        result = 31 * result + (sendEnabled?.hashCode() ?: 0)
        result = 31 * result + (sendDisabledMessage?.hashCode() ?: 0)
        result = 31 * result + (sendDisabledMessageFontColor?.hashCode() ?: 0)
        result = 31 * result + (sendDisabledMessageFont?.hashCode() ?: 0)
        result = 31 * result + (sendDisabledMessageFontSize?.hashCode() ?: 0)
        result = 31 * result + (sendDisabledMessageBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (systemMessage?.hashCode() ?: 0)
        result = 31 * result + messageAction.hashCode()
        result = 31 * result + (initialMessage?.hashCode() ?: 0)
        // Must stay in step with the comparison in equals; hashing the current map instead would
        // give equal layers with translated and untranslated labels different hashes.
        result = 31 * result + ((origNamedMessageActions ?: namedMessageActions)?.hashCode() ?: 0)
        result = 31 * result + (linkProcessType?.hashCode() ?: 0)
        result = 31 * result + (messageComparisonMode?.hashCode() ?: 0)
        return result
    }
}
