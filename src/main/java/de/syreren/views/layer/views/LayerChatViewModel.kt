package de.syreren.views.layer.views

import androidx.lifecycle.LiveData
import de.syreren.Action
import de.syreren.JSON
import de.syreren.MosView
import de.syreren.layers.subLayer.ChatLayer
import de.syreren.net.NetworkOptions
import de.syreren.types.ImageCruncher
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.utils.UnitSize
import de.syreren.views.layer.LayerView

/**
 * ViewModel for the Chat Layer View. <p>
 * Defines how the layer should show itself
 *
 */
class LayerChatViewModel(

        /** The Color for the user messages */
        val myBackground: LiveData<Int>,

        /** The ForegroundColor for the user messages */
        val myForeground: LiveData<Int>,

        /**The Color for messages from other people*/
        val otherBackground: LiveData<Int>,

        /** The ForegroundColor for the messages from other people */
        val otherForeground: LiveData<Int>,

        /** The Background for the "Send" Button that indicates the sending */
        val sendBackground: LiveData<Int>,

        /** The color of the input field */
        val inputBackground: LiveData<Int>,

        /** The color of the foreground of the input field */
        val inputForeground: LiveData<Int>,

        /** The color of the name */
        val nameForeground: LiveData<Int>,

        /** The foreground of the "send" Button that indicates the sending */
        val sendForeground: LiveData<Int>,
        /** The Color for the system messages */
        val systemMessageForeground: LiveData<Int>,

        /** The Background for the system Messages */
        val systemMessageBackground: LiveData<Int>,

        /** The foreground color of a date partition label */
        val dateForeground: LiveData<Int>

) : LayerViewBaseModel() {

    /**
     * Callback that will be executed to the LayerChat, when the message is send to the
     * Chat.
     */
    val sendMessageCallback: ObservableDeltaField<((String, Boolean) -> Unit)?> = ObservableDeltaField(null)

    /**
     * Callback that will be executed to the LayerChat, when the message is deleted from the
     * ToSendList.
     */
    val removeMessageToSendCallback: ObservableDeltaField<((Int) -> Unit)?> = ObservableDeltaField(null)

    /** Text, that appears as title in an alert when a message has not been send and the app wants to resend it */
    val retryTitleText: ObservableDeltaField<String?> = ObservableDeltaField(null)

    /** Text that appears as body in an alert when a message has not been send and the app wants to resend it */
    val retryBodyText: ObservableDeltaField<String?> = ObservableDeltaField(null)

    /** text on the confirmation button in an alert when a message has not been send and the app wants to resend it */
    val retryConfirmationText: ObservableDeltaField<String?> = ObservableDeltaField(null)

    /** text on the decline button in an alert when a message has not been send and the app wants to resend it */
    val retryDeclineText: ObservableDeltaField<String?> = ObservableDeltaField(null)

    /** The Type of the chat, "legacy" by default. */
    val chatType: ObservableDeltaField<String> = ObservableDeltaField("legacy")

    /** The font that will be used when messages are displayed in combination with HTML. Can be set by external code */
    val font: ObservableDeltaField<String?> = ObservableDeltaField(null)

    /** The font size that will be used when messages are displayed in combination with HTML. Can be set by external code  */
    val fontSize: ObservableDeltaField<String?> = ObservableDeltaField(null)

    /** The ImageCruncher that can be applied to the Chat. Can be set by external code */
    val imageCruncherConfig: ObservableDeltaField<ImageCruncher?> = ObservableDeltaField(null)

    /**
     * The possible upload types for this Chat. Can be set by external code
     */
    val uploadTypes: ObservableDeltaField<List<Int>> = ObservableDeltaField(listOf())

    /**
     * Will be executed the included FileUploader of type image completed upload. You can use this
     * as callback for your own File uploader
     */
    val imageUploadCallback: ObservableDeltaField<(() -> Unit)?> = ObservableDeltaField(null)

    /**
     * Will be executed the included FileUploader of type pdf completed upload. You can use this
     * as callback for your own File uploader
     */
    val pdfUploadCallback: ObservableDeltaField<(() -> Unit)?> = ObservableDeltaField(null)

    /**
     * Set, if the chat has send enabled.
     */
    val sendEnabled: ObservableDeltaBoolean = ObservableDeltaBoolean(true)

    /**
     * Message, that will be shown instead controls and that will be displayed, when the sending is not enabled.
     */
    val sendDisabledMessage: ObservableDeltaField<String?> = ObservableDeltaField(null)

    /**
     * Font used for sendDisabledMessage; null leaves the view's own font in place.
     */
    val sendDisabledMessageFont: ObservableDeltaField<String?> = ObservableDeltaField(null)

    /** sets the font color of the sendDisabledMessage */
    val sendDisabledMessageFontColor: ObservableDeltaField<Int?> = ObservableDeltaField(null)

    /** sets the background color of the sendDisabledMessage */
    val sendDisabledMessageBackgroundColor: ObservableDeltaField<Int?> = ObservableDeltaField(null)

    /**
     * sets the font size of the sendDisabledMessage, default is null
     */
    val sendDisabledMessageFontSize: ObservableDeltaField<UnitSize?> = ObservableDeltaField(null)


    /**
     * The ChatLayer message action for this chat; null means none has been set.
     */
    val messageAction : ObservableDeltaField<ChatLayer.MessageAction?> = ObservableDeltaField(null)

    /**
     * Receives the list of actions to run for a message; null until a handler is assigned.
     */
    val messageActionCallback : ObservableDeltaField<((List<Action>)->Unit)?> = ObservableDeltaField(null)

    /**
     * When true, messages are shown as HTML using font and fontSize; off by default.
     */
    val htmlActive : ObservableDeltaBoolean = ObservableDeltaBoolean(false)

    /**
     * When true, messages are rendered as Markdown; off by default, and nothing here prevents it
     * being on together with htmlActive.
     */
    val markDownActive : ObservableDeltaBoolean = ObservableDeltaBoolean(false)

    /**
     * The MosView this chat belongs to; null until it is assigned.
     */
    val mosView : ObservableDeltaField<MosView?> = ObservableDeltaField(null)

    /** the Layerview of the associated Layer */
    val layerView : ObservableDeltaField<LayerView?> = ObservableDeltaField(null)

    /**
     * Text the chat starts with; null means no initial message.
     */
    val initialMessage: ObservableDeltaField<String?> = ObservableDeltaField(null)

    /** provides the named message actions of the chat */
    val namedMessageActions : ObservableDeltaField<Map<String, ChatLayer.NamedMessageAction>?> = ObservableDeltaField(null)

    /**
     * How links in messages are processed; null leaves the view's default handling.
     */
    val linkProcessType : ObservableDeltaField<Int?> = ObservableDeltaField(null)

    /** AdditionalHeaders that should be used when a image is send */
    val imageAdditionalHeaders : ObservableDeltaField<List<NetworkOptions.AdditionalHeader>?> = ObservableDeltaField(null)

    /**
     * Holds the image headers as raw JSON; it is a separate field from imageAdditionalHeaders and
     * nothing here keeps the two in step.
     */
    val imageAdditionalHeadersJSON  : ObservableDeltaField<List<JSON>?> = ObservableDeltaField(null)

    /** The Messages that will be set to the chat */
    val messages : ObservableDeltaField<Array<LayerChatView.ChatMessageContainer>?> = ObservableDeltaField(null)

    /**
     * Starts at -1, which lets observers tell it apart from any zero-or-greater value set later;
     * only changes to the value are delivered, so setting the same number twice fires nothing.
     */
    val clearMessage : ObservableDeltaInt = ObservableDeltaInt(-1)

}
