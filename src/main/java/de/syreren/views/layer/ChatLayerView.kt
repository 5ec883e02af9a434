/*
 * Shows a chat inside a layer: it merges messages read from a backend database with outgoing
 * messages still waiting for confirmation, and publishes the result as an array of rows on a
 * LayerChatViewModel for a data-bound layout. Construction hands weakly held callbacks to the
 * model, copies the layer's colors, texts, field names and upload settings in init, and then
 * starts a database query whose emissions reach newMessages. Sends, retries, server id updates,
 * error reports and database batches all rebuild the rows through getMessageContainer and write
 * the result back to model.messages. The toSendMessages list is the state these paths share. The
 * sent flag blocks a new send until it is set back to true.
 */
package de.syreren.views.layer

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.common.util.ArrayUtils
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.chat.ChatListener
import de.syreren.chat.ChatMessage
import de.syreren.databinding.LayerChatBinding
import de.syreren.layers.Action
import de.syreren.layers.subLayer.ChatLayer
import de.syreren.layers.subLayer.form.PickerLayer
import de.syreren.net.NetworkOptions
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.form.picker.FilePickerLayer
import de.syreren.views.layer.form.picker.ImagePickerLayer
import de.syreren.views.layer.form.picker.PickerLayerView
import de.syreren.views.layer.views.LayerChatView
import de.syreren.views.layer.views.LayerChatView.ChatMessageContainer
import de.syreren.views.layer.views.LayerChatViewModel
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.text.RegexOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatLayerView(private val context: LayerContext, layer: ChatLayer) : LayerView(context, layer), ChatListener {

    /**
     * Model the data-bound layout reads; created in the init block with the twelve color mediators
     * below.
     */
    private val model: LayerChatViewModel
    /**
     * Database source of the messages; getMessagesFromDb does nothing unless both table and query
     * are set.
     */
    private var table: String? = null
    private var query: String? = null
    private var queryParams: Array<String>? = null
    /**
     * Keys of the message parts in each database row; init fills them from the layer's value map
     * and falls back to a key spelled like the field, such as "message" or "fromMe".
     */
    internal lateinit var messageField: String
    internal lateinit var fromMeField: String
    internal lateinit var timeStampField: String
    internal lateinit var counterpartField: String
    internal lateinit var typeField: String
    internal lateinit var mediaTypeField: String
    internal lateinit var channelField: String
    internal lateinit var actionsField: String
    internal lateinit var idField: String
    /**
     * Color streams given to the model once; each mediator forwards a single source built from the
     * layer, so the model keeps the same LiveData object when that source is swapped.
     */
    private val myBackground = MediatorLiveData<Int>()
    private val myForeground = MediatorLiveData<Int>()
    private val otherBackground = MediatorLiveData<Int>()
    private val otherForeground = MediatorLiveData<Int>()
    private val sendBackground = MediatorLiveData<Int>()
    private val inputBackground = MediatorLiveData<Int>()
    private val inputForeground = MediatorLiveData<Int>()
    private val nameForeground = MediatorLiveData<Int>()
    private val sendForeground = MediatorLiveData<Int>()
    private val systemMessageForeground = MediatorLiveData<Int>()
    private val systemMessageBackground = MediatorLiveData<Int>()
    private val dateForeground = MediatorLiveData<Int>()
    /**
     * Current source of each color mediator, kept so init can remove it before adding a new one
     * and no mediator ends up with two sources.
     */
    private var lastMyBackground: LiveData<Int>? = null
    private var lastMyForeground: LiveData<Int>? = null
    private var lastOtherBackground: LiveData<Int>? = null
    private var lastOtherForeground: LiveData<Int>? = null
    private var lastSendBackground: LiveData<Int>? = null
    private var lastInputBackground: LiveData<Int>? = null
    private var lastInputForeground: LiveData<Int>? = null
    private var lastNameForeground: LiveData<Int>? = null
    private var lastSendForeground: LiveData<Int>? = null
    private var lastSystemMessageForeground: LiveData<Int>? = null
    private var lastSystemMessageBackground: LiveData<Int>? = null
    private var lastDateForeground: LiveData<Int>? = null
    internal var lastLiveData: LiveData<List<JSON>>? = null
    /**
     * Actions run by SendMessageTask for each send; when null, sendMessage shows the pending row
     * but launches no task.
     */
    private var submitActions: List<Action>? = null
    private var imageBaseUrl: String? = null
    private var imageUrlParameter: String? = null
    internal var displayImages = false
    private var systemMessage: String? = null
    /**
     * Decides whether completeList appends the action row; the enable and disable layer actions
     * only flip it, so the row appears or goes away with the next rebuild of the list.
     */
    private var messageActionEnabled = false
    /**
     * "byId" matches pending messages to rows by id; any other value, null included, matches them
     * by text and date.
     */
    private var messageComparisonMode: String? = null
    private var imagePickerHelper: PickerLayerView? = null
    private var pdfPickerHelper: PickerLayerView? = null

    private var uploadForm: String? = null
    private var uploadEvent: String? = null
    private var uploadMaxDimension: Int? = null
    private var uploadDesiredWidth: Int? = null
    private var uploadDesiredHeight: Int? = null
    /**
     * Date of the last message in the previous database batch; when matching by text, only newer
     * database messages remove pending ones, so an older message with equal text leaves a new
     * pending message alone.
     */
    private var latestKnownServerTime = 0L
    /**
     * Holds a database batch only while newMessages builds the list from it.
     */
    private var dbMessages: List<ChatMessage>? = null
    /**
     * Outgoing messages not yet matched by a database row, in send order; null until init ends, so
     * every call on it before then does nothing.
     */
    private var toSendMessages: MutableList<ChatMessage>? = null
    /**
     * Text and temporary id of a retried message, set only around the getMessageContainer call in
     * sendMessage so that call takes its retry path.
     */
    private var triedAgain: String? = null
    private var triedAgainId: Int? = null
    /**
     * Counter behind clearMessage, so each clearMessage action sets a value different from the
     * last one.
     */
    private var iteration = 0

    /**
     * sendMessage refuses to send while this is false; volatile so a write from another thread is
     * seen by the next check.
     */
    @Volatile
    internal var sent = true

    /**
     * Used, as a string, as the id of each new pending message and of a retried one; this class
     * only reads it.
     */
    internal var currentTempId: Int = -1

    /**
     * Takes the index of a shown row that belongs to a pending message and removes both that
     * message from toSendMessages and the row from the shown list.
     */
    private val removeCallback: Function1<Int, Unit> = fun(index: Int) {
        val containers = model.messages.get()
        // Example: five shown rows ending in an action row (trailing 1) and two pending messages
        // at indexes 2 and 3; removing index 3 gives (5 - 1 - 3 - 2) * -1 = 1, the second pending
        // message.
        val trailing = if (containers?.lastOrNull()?.message?.isMessageAction == true) 1 else 0
        // Pending messages sit at the end of the displayed list, before any action row, so map the view index into the pending list
        toSendMessages?.removeAt(((containers?.size ?: 0) - trailing - index - (toSendMessages?.size ?: 0)) * -1)
        // The row is removed from a copy, and a new array is set, so the shown array is not
        // changed in place.
        val containerList = containers?.toMutableList() ?: return
        containerList.removeAt(index)
        model.messages.set(containerList.toTypedArray())
    }

    /**
     * The function fields keep these callbacks reachable for as long as this view exists, while
     * the model holds them only through the weak handlers set in the init block.
     */
    private val sendCallback: Function2<String, Boolean, Unit> = fun(message: String, again: Boolean) {
        sendMessage(message, again)
    }

    private val imageUploadCallback: Function0<Unit> = fun() {
        uploadImage()
    }

    private val pdfUploadCallback: Function0<Unit> = fun() {
        uploadPdf()
    }

    override val childModel: LayerChatViewModel get() {
        return model
    }

    init {
        model = LayerChatViewModel(myBackground, myForeground, otherBackground, otherForeground, sendBackground, inputBackground, inputForeground, nameForeground, sendForeground, systemMessageForeground, systemMessageBackground, dateForeground)
        model.sendMessageCallback.set(WeakSendHandler(WeakReference(sendCallback)))
        model.removeMessageToSendCallback.set(WeakRemoveHandler(WeakReference(removeCallback)))
        model.imageUploadCallback.set(WeakImageUploadHandler(WeakReference(imageUploadCallback)))
        model.pdfUploadCallback.set(WeakPdfUploadHandler(WeakReference(pdfUploadCallback)))
        model.messageActionCallback.set(ActionsSubmitHandler(WeakReference(this), this, WeakReference(mosView)))
        model.mosView.set(mosView)
        model.layerView.set(this)
        // Runs before the query is launched, so table, query and toSendMessages are set when
        // getChatService reads them.
        init(layer)
        val activity: MosActivity? = activity.get() as MosActivity?
        activity?.coroutineScope?.launch {
            getChatService()
        }
    }

    /**
     * Inflates the chat layout each time it is read and binds the model with the activity as
     * lifecycle owner so the color LiveData reaches the views; runs initViews when the root is a
     * LayerChatView and returns a bare View when the activity reference is cleared.
     */
    override val innerView: View get() {
        val activity: MosActivity = activity.get() as MosActivity? ?: return View(activity.get())
        val view: LayerChatBinding = DataBindingUtil.inflate<LayerChatBinding>(activity.layoutInflater, R.layout.layer_chat, activity.drawerLayout, false)
        view.data = this.model
        view.lifecycleOwner = activity
        
        return (view.root as? LayerChatView)?.apply {
            initViews()
        } ?: view.root
    }

    /**
     * Sending is allowed only while the activity is resumed; with no activity the check passes.
     */
    private fun checkIfEnabled(): Boolean {
        val activity: MosActivity = activity.get() as MosActivity? ?: return true
        return activity.resumed
    }

    /**
     * Ignores empty text, a send still in flight and a paused activity. A new message goes into
     * toSendMessages with currentTempId as its id and shows as a pending row; a retry instead
     * makes getMessageContainer clear the error on shown rows with that text and give them the
     * current temporary id. Then sent is cleared and SendMessageTask runs with the submit actions.
     */
    private fun sendMessage(message: String, again: Boolean) {
        if (message.isNotEmpty() && sent && checkIfEnabled()) {
            if (!again) {
                toSendMessages?.add(ChatMessage(System.currentTimeMillis(), null, true, message, false, null, "outgoing", currentTempId.toString(), null, null, null, null))
                val messageContainer = getMessageContainer(false, false)
                model.messages.set(messageContainer)
            } else {
                // getMessageContainer picks its retry path only because triedAgain is non-null, so
                // both fields are reset right after the call.
                triedAgain = message
                triedAgainId = currentTempId
                val messageContainer = getMessageContainer(false, false)
                triedAgain = null
                triedAgainId = null
                model.messages.set(messageContainer)
            }
            
            sent = false
            val submitActions: List<Action> = submitActions ?: return
            val activity: MosActivity = activity.get() as MosActivity? ?: return
            activity.coroutineScope.launch {
                SendMessageTask(message, this@ChatLayerView, activity, submitActions).run()
            }
        }
    }

    /**
     * Builds the rows to show. With fromDb it rebuilds the whole list from dbMessages; with error,
     * and on the default path, it returns the shown rows plus new ones; on a retry it edits the
     * shown containers in place and returns the same array. The fromDb check comes first, then
     * error, then triedAgain.
     */
    private fun getMessageContainer(fromDb: Boolean, error: Boolean): Array<LayerChatView.ChatMessageContainer>? {
        if (fromDb) {
            val chatMessageContainers = prepareList()
            // Days are compared as formatted strings; dateLast is yesterday, found by stepping a
            // Calendar back one day, so month and year ends need no special case.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
            val dayMonthFormat = SimpleDateFormat("dd.MMM", Locale.getDefault())
            val dayMonthYearFormat = SimpleDateFormat("dd.MMM yyyy", Locale.getDefault())
            val dateLast: String?
            val currentDate: String
            val currentYear: String
            run {
                val currentDateObject = java.util.Date()
                currentDate = dateFormat.format(currentDateObject)
                currentYear = yearFormat.format(currentDateObject)
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DAY_OF_MONTH, -1)
                dateLast = dateFormat.format(calendar.time)
            }
            var lastDate: String? = null
            // A header row goes in before the first message of each new day: the today or
            // yesterday string, day and month within this year, else day, month and year. Example:
            // three messages, two on one day and the third on the next, yield two headers and five
            // rows, before any system or action row.
            dbMessages?.forEach { message ->
                val date = Date(message.date)
                val formattedDate = dateFormat.format(date)
                if (formattedDate != lastDate) {
                    if (formattedDate == currentDate) {
                        chatMessageContainers.add(ChatMessageContainer(null, activity.get()?.getString(R.string.chat_today), true, false))
                    } else if (formattedDate == dateLast) {
                        chatMessageContainers.add(ChatMessageContainer(null, activity.get()?.getString(R.string.chat_yesterday), true, false))
                    } else if (yearFormat.format(date) == currentYear) {
                        chatMessageContainers.add(ChatMessageContainer(null, dayMonthFormat.format(date), true, false))
                    } else {
                        chatMessageContainers.add(ChatMessageContainer(null, dayMonthYearFormat.format(date), true, false))
                    }
                    lastDate = formattedDate
                }

                chatMessageContainers.add(ChatMessageContainer(message, null, true, false))
                
                // Example: a pending "hi" and a batch carrying "hi" dated after
                // latestKnownServerTime; the pending copy is dropped so the text is not shown
                // twice, and the next batch, where that row is no longer newer, removes nothing.
                if (message.date > latestKnownServerTime && messageComparisonMode != "byId") {
                    val iterator = toSendMessages?.iterator()
                    while (iterator != null && iterator.hasNext()) {
                        val m = iterator.next()
                        if (message.body == m.body) {
                            iterator.remove()
                        }
                    }
                } else if (messageComparisonMode == "byId") {
                    val iterator = toSendMessages?.iterator()
                    while (iterator != null && iterator.hasNext()) {
                        val m = iterator.next()
                        if (message.id == m.id) {
                            iterator.remove()
                        }
                    }
                }
            }
            // Pending messages left after matching follow all database rows.
            toSendMessages?.forEach {
                chatMessageContainers.add(ChatMessageContainer(it, activity.get()?.getString(R.string.chat_today), false, false))
            }
            // Takes the last element's date as it stands, with no search for the largest.
            if (dbMessages?.isNotEmpty() == true) {
                latestKnownServerTime = dbMessages!![dbMessages!!.size - 1].date
            }
            completeList(chatMessageContainers)
            return chatMessageContainers.toTypedArray()
        } else if (error) {
            val shown = model.messages.get()
            val chatMessageContainers = if (shown.isNullOrEmpty()) prepareList() else mutableListOf<ChatMessageContainer>()
            toSendMessages?.forEach { message ->
                if (!(model.messages.get()?.let {
                    var found = false
                    for (i in it.indices) {
                        if (it[i]?.message != null && (it[i]?.message?.date ?: 0L) >= message.date && it[i]?.message?.body == message.body) {
                            if (!it[i]!!.error) {
                                it[i]?.error = true
                            }
                            found = true
                        }
                    }
                    found
                } == true)) {
                    chatMessageContainers.add(ChatMessageContainer(message, activity.get()?.getString(R.string.chat_today), false, true))
                }
            }
            completeList(chatMessageContainers)
            return appendToShown(shown, chatMessageContainers)
        } else if (triedAgain != null) {
            val containers = model.messages.get()
            containers?.forEach { container ->
                if (container?.message != null && container.message?.body == triedAgain) {
                    container.error = false
                    container.message?.id = triedAgainId.toString()
                }
            }
            return containers
        }

        // Matches each pending message against the shown rows, by id in byId mode, else by equal
        // text and a date no earlier than its own; matches lose their error flag and unmatched
        // ones are added. Example: shown [system, A, action row] and pending [B] give [system, A,
        // B, action row], since appendToShown drops the old action row and completeList adds a new
        // one.
        val shown = model.messages.get()
        val chatMessageContainers = if (shown.isNullOrEmpty()) prepareList() else mutableListOf<ChatMessageContainer>()
        toSendMessages?.forEach { message ->
            var messageAdded = false
            model.messages.get()?.forEach {
                if ((messageComparisonMode != "byId" &&
                            it?.message != null &&
                            (it.message?.date ?: 0L) >= message.date &&
                            it.message?.body == message.body) || (messageComparisonMode == "byId" &&
                                                                    it?.message?.id == message.id)) {
                    it?.error = false
                    messageAdded = true
                }
            }
            if (!messageAdded) {
                chatMessageContainers.add(ChatMessageContainer(message, activity.get()?.getString(R.string.chat_today), false, false))
            }
        }
        completeList(chatMessageContainers)
        return appendToShown(shown, chatMessageContainers)
    }

    /**
     * The shown rows without their trailing action row, then the added rows, which end with a new
     * action row when completeList gave one.
     */
    private fun appendToShown(shown: Array<ChatMessageContainer>?, added: List<ChatMessageContainer>): Array<ChatMessageContainer> =
        ArrayUtils.concat(shown?.filterNot { it.message?.isMessageAction == true }?.toTypedArray() ?: emptyArray<ChatMessageContainer>(), added.toTypedArray())

    /**
     * Starts a fresh row list holding the layer's system message as its first row when one is
     * configured, else empty.
     */
    private fun prepareList(): MutableList<ChatMessageContainer> {
        val chatMessageContainers = arrayListOf<ChatMessageContainer>()
        if (systemMessage != null) {
            val systemMessageMessage = ChatMessage(null, null, null, systemMessage, true, null, null, null, null, null, null, null)
            chatMessageContainers.add(ChatMessageContainer(systemMessageMessage, null, false, false))
        }
        return chatMessageContainers
    }

    /**
     * The action row is a ChatMessage flagged isMessageAction; removeCallback expects it only as
     * the last row.
     */
    private fun completeList(chatMessageContainers: MutableList<ChatMessageContainer>) {
        if (messageActionEnabled) {
            val messageActionMessage = ChatMessage(null, null, null, null, true, null, null, null, null, null, null, null)
            messageActionMessage.isMessageAction = true
            chatMessageContainers.add(ChatMessageContainer(messageActionMessage, null, false, false))
        }
    }

    /**
     * Called with each database batch; the rebuilt list replaces what was shown, and the batch is
     * dropped afterwards so later rebuilds take the other paths.
     */
    override fun newMessages(messages: List<ChatMessage>) {
        dbMessages = messages
        val messageContainer = getMessageContainer(true, false)
        model.messages.set(messageContainer)
        dbMessages = null
    }

    /**
     * Copies the layer's settings into this view and the model. Returns before anything is set
     * when the activity reference is cleared, leaving the lateinit field names unset and
     * toSendMessages null.
     */
    private fun init(layer: ChatLayer) {
        val activity: MosActivity = activity.get() as MosActivity? ?: return
        lastMyBackground?.let { myBackground.removeSource(it) }
        // Each color is built from the layer's value and a fallback color, and the mediator copies
        // every value its source emits.
        val myBackgroundData = SystemHelper.parseColorLiveData(activity, layer.myBackground, activity.getColor(R.color.chatMyBackground))
        myBackground.addSource(myBackgroundData) { value -> this@ChatLayerView.myBackground.value = value }
        lastMyBackground = myBackgroundData
        lastMyForeground?.let { myForeground.removeSource(it) }
        val myForegroundData = SystemHelper.parseColorLiveData(activity, layer.myForeground, Color.BLACK)
        myForeground.addSource(myForegroundData) { value -> this@ChatLayerView.myForeground.value = value }
        lastMyForeground = myForegroundData
        lastOtherBackground?.let { otherBackground.removeSource(it) }
        val otherBackgroundData = SystemHelper.parseColorLiveData(activity, layer.otherBackground, Color.WHITE)
        otherBackground.addSource(otherBackgroundData) { value -> this@ChatLayerView.otherBackground.value = value }
        lastOtherBackground = otherBackgroundData
        lastOtherForeground?.let { otherForeground.removeSource(it) }
        val otherForegroundData = SystemHelper.parseColorLiveData(activity, layer.otherForeground, Color.BLACK)
        otherForeground.addSource(otherForegroundData) { value -> this@ChatLayerView.otherForeground.value = value }
        lastOtherForeground = otherForegroundData
        lastSendBackground?.let { sendBackground.removeSource(it) }
        val sendBackgroundData = SystemHelper.parseColorLiveData(activity, layer.sendBackground, activity.getColor(R.color.chatSendBackground))
        sendBackground.addSource(sendBackgroundData) { value -> this@ChatLayerView.sendBackground.value = value }
        lastSendBackground = sendBackgroundData
        lastInputBackground?.let { inputBackground.removeSource(it) }
        val inputBackgroundData = SystemHelper.parseColorLiveData(activity, layer.inputBackground, Color.WHITE)
        inputBackground.addSource(inputBackgroundData) { value -> this@ChatLayerView.inputBackground.value = value }
        lastInputBackground = inputBackgroundData
        lastInputForeground?.let { inputForeground.removeSource(it) }
        val inputForegroundData = SystemHelper.parseColorLiveData(activity, layer.inputForeground, Color.BLACK)
        inputForeground.addSource(inputForegroundData) { value -> this@ChatLayerView.inputForeground.value = value }
        lastInputForeground = inputForegroundData
        lastNameForeground?.let { nameForeground.removeSource(it) }
        val nameForegroundData = SystemHelper.parseColorLiveData(activity, layer.nameForeground, Color.GREEN)
        nameForeground.addSource(nameForegroundData) { value -> this@ChatLayerView.nameForeground.value = value }
        lastNameForeground = nameForegroundData
        lastSendForeground?.let { sendForeground.removeSource(it) }
        val sendForegroundData = SystemHelper.parseColorLiveData(activity, layer.sendForeground, Color.GREEN)
        sendForeground.addSource(sendForegroundData) { value -> this@ChatLayerView.sendForeground.value = value }
        lastSendForeground = sendForegroundData
        lastSystemMessageForeground?.let { systemMessageForeground.removeSource(it) }
        val systemMessageForegroundData = SystemHelper.parseColorLiveData(activity, layer.systemMessageForeground, Color.GREEN)
        systemMessageForeground.addSource(systemMessageForegroundData) { value -> this@ChatLayerView.systemMessageForeground.value = value }
        lastSystemMessageForeground = systemMessageForegroundData
        lastSystemMessageBackground?.let { systemMessageBackground.removeSource(it) }
        val systemMessageBackgroundData = SystemHelper.parseColorLiveData(activity, layer.systemMessageBackground, Color.GREEN)
        systemMessageBackground.addSource(systemMessageBackgroundData) { value -> this@ChatLayerView.systemMessageBackground.value = value }
        lastSystemMessageBackground = systemMessageBackgroundData
        lastDateForeground?.let { dateForeground.removeSource(it) }
        val dateForegroundData = SystemHelper.parseColorLiveData(activity, layer.dateForeground, 0)
        dateForeground.addSource(dateForegroundData) { value -> this@ChatLayerView.dateForeground.value = value }
        lastDateForeground = dateForegroundData
        // Retry dialog texts fall back to string resources when the layer leaves them out.
        model.retryTitleText.set(layer.retryTitleText ?: context.activity.getString(R.string.retry_send_title))
        model.retryBodyText.set(layer.retryBodyText ?: context.activity.getString(R.string.retry_send_body))
        model.retryConfirmationText.set(layer.retryConfirmationText ?: context.activity.getString(R.string.retry_send_confirm))
        model.retryDeclineText.set(layer.retryDeclineText ?: context.activity.getString(R.string.retry_send_decline))
        model.font.set(layer.font)
        model.fontSize.set(layer.fontSize)
        // A layer without a chat type gets "legacy".
        model.chatType.set(layer.chatType ?: "legacy")
        table = layer.table
        query = layer.query
        // A missing parameter list becomes an empty array.
        queryParams = layer.queryParams?.toTypedArray() ?: emptyArray()
        messageField = layer.valueMap.message ?: "message"
        fromMeField = layer.valueMap.fromMe ?: "fromMe"
        timeStampField = layer.valueMap.timeStamp ?: "timeStamp"
        counterpartField = layer.valueMap.counterpart ?: "counterpart"
        typeField = layer.valueMap.type ?: "type"
        mediaTypeField = layer.valueMap.mediaType ?: "mediaType"
        channelField = layer.valueMap.channel ?: "channel"
        actionsField = layer.valueMap.actions ?: "actions"
        idField = layer.valueMap.id ?: "id"
        submitActions = layer.submitActions
        // messageMode 1 turns on HTML and 2 markdown; any other value leaves both off.
        model.htmlActive.set(layer.messageMode == 1)
        model.markDownActive.set(layer.messageMode == 2)
        displayImages = layer.displayImages == true
        imageBaseUrl = layer.imageBaseUrl
        model.imageCruncherConfig.set(layer.imageCruncherConfig)
        imageUrlParameter = layer.imageUrlParameter
        model.imageAdditionalHeaders.set(layer.imageAdditionalHeaders?.let { NetworkOptions.AdditionalHeader.CREATOR.fromJson(it) })
        model.imageAdditionalHeadersJSON.set(layer.imageAdditionalHeaders)
        // A zero upload mode counts as none. Example: uploadTypes null with uploadMode 3 gives
        // [3], with uploadMode 0 gives []; a given uploadTypes list wins over both.
        val uploadMode = layer.uploadMode?.takeIf { it != 0 }
        val uploadTypes = uploadMode?.let { listOf(it) } ?: emptyList()
        model.uploadTypes.set(layer.uploadTypes ?: uploadTypes)
        uploadForm = layer.uploadForm
        uploadEvent = layer.uploadEvent
        uploadMaxDimension = layer.uploadMaxDimension
        uploadDesiredWidth = layer.uploadDesiredWidth
        uploadDesiredHeight = layer.uploadDesiredHeight
        model.sendEnabled.set(layer.sendEnabled ?: true)
        model.sendDisabledMessage.set(layer.sendDisabledMessage)
        model.sendDisabledMessageFont.set(layer.sendDisabledMessageFont)
        // The send-disabled style values are set only when the layer gives them, so the model
        // keeps its own values otherwise.
        layer.sendDisabledMessageFontColor?.let { model.sendDisabledMessageFontColor.set(SystemHelper.parseColor(activity, it, Color.BLACK)) }
        layer.sendDisabledMessageBackgroundColor?.let { model.sendDisabledMessageBackgroundColor.set(SystemHelper.parseColor(activity, it, Color.TRANSPARENT)) }
        layer.sendDisabledMessageFontSize?.let {
            val currentActivity: MosActivity? = this.activity.get() as MosActivity?
            model.sendDisabledMessageFontSize.set(UnitSize(it, currentActivity?.systemHelper))
        }
        systemMessage = layer.systemMessage
        model.messageAction.set(layer.messageAction)
        // A missing messageAction config leaves the action row off.
        messageActionEnabled = model.messageAction.get()?.enabled == true
        model.initialMessage.set(layer.initialMessage)
        model.namedMessageActions.set(layer.namedMessageActions)
        model.linkProcessType.set(layer.linkProcessType)
        messageComparisonMode = layer.messageComparisonMode
        // Set last, so each run of init starts with an empty pending list.
        toSendMessages = arrayListOf()
    }

    /**
     * Handles each entry of the parameter list by its "type", or by "action" when type is missing;
     * other names are ignored here, and the whole parameter then goes to the base class.
     */
    override suspend fun layerAction(parameter: JSON) {
        parameter.toListJSON().forEach {
            when (it.getString("type") ?: it.getString("action")) {
                "messageError" -> {
                    val messageContainer = getMessageContainer(false, true)
                    model.messages.set(messageContainer)
                }
                "setMessageId" -> {
                    // Moves a pending message from its temporary id "tempId" to the server id
                    // "newId" and rebuilds; with no matching pending message only the rebuild
                    // happens.
                    val params = it.getJSONObject("params")
                    val oldId = params?.getString("tempId")
                    val newId = params?.getString("newId")
                    val messageToUpdate = toSendMessages?.find {
                        it.id == oldId
                    }
                    messageToUpdate?.id = newId
                    val messageContainer = getMessageContainer(false, false)
                    model.messages.set(messageContainer)
                }
                "disableMessageAction" -> {
                    messageActionEnabled = false
                }
                "enableMessageAction" -> {
                    messageActionEnabled = true
                }
                "disableSend" -> {
                    model.sendEnabled.set(false)
                }
                "enableSend" -> {
                    model.sendEnabled.set(true)
                }
                "clearMessage" -> {
                    model.clearMessage.set(iteration++)
                }
            }
        }

        super.layerAction(parameter)
    }

    /**
     * Loads messages only when the application is a Mos with a backend service.
     */
    private suspend fun getChatService() {
        val application = (activity.get() as MosActivity?)?.application as? Mos
        if (application?.backendService != null) {
            getMessagesFromDb()
        }
    }
    
    /**
     * Registers database LiveData for the table, query and parameters and observes it; each
     * emitted list goes to MessagesFromDbReader in its own coroutine. Returns without registering
     * when table, query or the activity is missing.
     */
    private suspend fun getMessagesFromDb() {
        val table = table ?: return
        val query = query ?: return
        val activity: MosActivity = activity.get() as MosActivity? ?: return
        val chatFragment = this
        val observer: Observer<List<JSON>> = Observer<List<JSON>> { fromDB ->
            activity.coroutineScope.launch {
                MessagesFromDbReader(fromDB, chatFragment).run()
            }
        }
        val tablesLiveData = backendService.database?.registerLiveData(table, query, queryParams, activity)
        // Observation starts on the main dispatcher, since LiveData only accepts observe calls on
        // the main thread.
        activity.coroutineScope.launch(Dispatchers.Main) {
            ObserveLiveDataTask(chatFragment, activity, tablesLiveData, observer).run()
        }
    }

    /**
     * Result of extractImage: text with the image markup removed, an image address, and a pdf slot
     * that extractImage leaves null on every path.
     */
    data class MessageParts(val message: String?, val image: String?, val pdf: String?)

    /**
     * Tries the HTML inline image first, then a markdown link to a file with an image extension,
     * then a markdown link with empty text; the first hit wins. Example: "see [x](pic.png)" gives
     * text "see " and the image address from getImageUrl("pic.png"). A container without an img
     * tag falls through to the markdown checks.
     */
    internal fun extractImage(body: String?): MessageParts {
        if (body == null) return MessageParts(null, null, null)
        val htmlContainer = imageHtmlContainerRegex.find(body)?.groupValues?.firstOrNull()
        if (htmlContainer != null) {
            val imagePart = imageHtmlRegex.find(htmlContainer)?.groupValues?.getOrNull(1)
            if (imagePart != null) {
                // Removes the link paragraph and the inline container, then trims; the markdown
                // paths below do not trim.
                val messageWithoutImage = imageHtmlLinkRegex.replace(body, "").replace(imageHtmlContainerRegex, "").trim()
                return MessageParts(messageWithoutImage, getImageUrl(imagePart), null)
            }
        }
        val markdownImagePart = imageMarkdownRegex.find(body)?.groupValues?.getOrNull(1)
        if (markdownImagePart != null) {
            return MessageParts(imageMarkdownRegex.replace(body, ""), getImageUrl(markdownImagePart), null)
        }
        val alternateImagePart = alternateImageMarkdownRegex.find(body)?.groupValues?.getOrNull(1)
        if (alternateImagePart != null) {
            return MessageParts(alternateImageMarkdownRegex.replace(body, ""), getImageUrl(alternateImagePart), null)
        }
        return MessageParts(body, null, null)
    }
    
    /**
     * Addresses starting with "http" are kept, others get imageBaseUrl in front; imageUrlParameter
     * is appended with "&" when the address already has "?", else with "?". Example: "img.png?x=1"
     * with parameter "w=200" ends in "img.png?x=1&w=200".
     */
    private fun getImageUrl(url: String): String {
        return "${if (url.startsWith("http")) url else imageBaseUrl + url}${imageUrlParameter?.let { "${if (url.contains("?")) "&" else "?"}$it" } ?: ""}"
    }

    /**
     * Creates the image picker on first use and reuses it; the picker is created even when no
     * activity is left to run ImageUploadTask.
     */
    private fun uploadImage() {
        val imagePickerHelper = imagePickerHelper ?: getImagePicker()
        (activity.get() as MosActivity?)?.coroutineScope?.launch {
            ImageUploadTask(imagePickerHelper).run()
        }
    }

    /**
     * Creates the PDF picker on first use and reuses it, then hands it to ChatLayerViewUploadPdf
     * inside the activity scope.
     */
    private fun uploadPdf() {
        val pdfPickerHelper = pdfPickerHelper ?: getPdfPicker()
        (activity.get() as MosActivity?)?.coroutineScope?.launch {
            ChatLayerViewUploadPdf(pdfPickerHelper)
        }
    }

    /**
     * Configures a picker from the upload settings with form key "binaryFile" and media type
     * "image", and keeps it in imagePickerHelper so onActivityResult can forward results to it.
     */
    private fun getImagePicker(): PickerLayerView {
        val pickerLayer = PickerLayer(JSON(emptyMap<String, String>()))
        pickerLayer.form = uploadForm
        pickerLayer.formDataKey = "binaryFile"
        pickerLayer.onPicked = uploadEvent
        pickerLayer.onPickedMediaType = "image"
        pickerLayer.maxDimension = uploadMaxDimension
        pickerLayer.desiredWidth = uploadDesiredWidth
        pickerLayer.desiredHeight = uploadDesiredHeight
        imagePickerHelper = ImagePickerLayer(context, pickerLayer)
        return imagePickerHelper!!
    }

    /**
     * Same form, key and event as the image picker, but with media type "pdf", the PDF MIME type
     * and no size limits.
     */
    private fun getPdfPicker(): PickerLayerView {
        val pickerLayer = PickerLayer(JSON(emptyMap<String, String>()))
        pickerLayer.form = uploadForm
        pickerLayer.formDataKey = "binaryFile"
        pickerLayer.onPicked = uploadEvent
        pickerLayer.onPickedMediaType = "pdf"
        pickerLayer.mimeType = "application/pdf"
        pdfPickerHelper = FilePickerLayer(context, pickerLayer)
        return pdfPickerHelper!!
    }

    /**
     * Forwards every result to each picker created so far; a picker never created receives
     * nothing.
     */
    override suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePickerHelper?.onActivityResult(requestCode, resultCode, data)
        pdfPickerHelper?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Patterns for image markup in message bodies; none uses DOT_MATCHES_ALL, so "." stops at
         * line breaks and markup spread over lines is not found.
         */
        private val imageHtmlContainerRegex = "<div class=\"message_inline_image\">(.*?)</div>".toRegex()
        private val imageHtmlLinkRegex = "<p><a href=\".*?\" target=\"_blank\" title=\".*?\">.*?</a></p>".toRegex()
        private val imageHtmlRegex = "<img src=\"(.*?)\">".toRegex()
        /**
         * Group 1 is the whole target including its extension, which must come right before the
         * closing parenthesis; IGNORE_CASE lets upper-case extensions match.
         */
        private val imageMarkdownRegex = "\\[.*?]\\((.*?\\.(jpg|jpeg|png|gif))\\)".toRegex(RegexOption.IGNORE_CASE)
        /**
         * Matches only links with empty text, and takes any non-empty target as group 1.
         */
        private val alternateImageMarkdownRegex = "\\[]\\((.+?)\\)".toRegex(RegexOption.IGNORE_CASE)
    }

}
