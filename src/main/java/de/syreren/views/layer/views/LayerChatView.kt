/*
 * Renders a chat screen: a RecyclerView of message bubbles, date rows, system notices and an
 * action row, above a text input with send and upload buttons. Host code sets colors, fonts, texts
 * and callbacks through the public properties and setters, then calls initViews once the child
 * views exist. setMessages may be called before that; the array is buffered and applied by
 * initViews. Each new array is diffed against the adapter's current one with DiffUtil, and every
 * row's view type picks one of several layouts. User input leaves the view through the callbacks
 * (send, upload choice, resend or discard of a failed message, action row taps) or, on long press,
 * through menus handed to AskUserAction.
 */
package de.syreren.views.layer.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.syreren.Action
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.chat.ChatMessage
import de.syreren.events.actions.AskUserAction
import de.syreren.layers.subLayer.ChatLayer
import de.syreren.net.NetworkOptions
import de.syreren.types.ImageCruncher
import de.syreren.utils.ImageHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.TextConverter
import de.syreren.utils.UnitSize
import de.syreren.views.layer.LayerView
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Expects child views with the ids input, sendButton, uploadButton, messageList and disabledText,
 * which the setters look up on every call; the non-null EditText, TextView and button references
 * they use make those calls fail if a child is missing.
 */
class LayerChatView : ConstraintLayout {

    /**
     * Kept so that onBindViewHolder can apply the same typeface to every message and time text,
     * not only to the input where setFont applies it at once.
     */
    private var font: String? = null
    private var fontSize: String? = null
    /**
     * Only the value "group" changes rendering: incoming bubbles then show the sender name from
     * message.counterpart.
     */
    var chatType: String = "legacy"
    /**
     * Bubble colors are applied as SRC_ATOP color filters on each bubble's GradientDrawable; the
     * foreground values become the text colors.
     */
    var myBackground = 0
    var myForeground = 0
    var otherBackground = 0
    var otherForeground = 0

    var systemMessageBackground = 0
    var systemMessageForeground = 0
    private var sendBackground = 0
    /**
     * Pixel margins for bubbles: the small one (10dp) faces the bubble's own side, the big one
     * (30dp) the opposite side, so bubbles never span the full width.
     */
    private val smallMargin: Int = SystemHelper.dpToPx(context, 10)
    private val bigMargin: Int = SystemHelper.dpToPx(context, 30)
    /**
     * Grey used both for the send button tint while the input is blank and for bubbles of failed
     * or unconfirmed messages.
     */
    private val sendBackgroundDisabled: Int = SystemHelper.parseColor(context,"#aaaaaa","#aaaaaa")
    var nameForeground = 0
    /**
     * A value of 0 means the date row keeps its layout's own text color, since onBindViewHolder
     * only applies it when non-zero.
     */
    private var dateForeground = 0
    /**
     * Last blank or non-blank state of the input, so the send tint only changes when that state
     * flips.
     */
    private var hasText = false
    private var sendEnabled = true
    /**
     * Upload codes: 1 offers an image upload, 2 a PDF upload; an empty list hides the upload
     * button.
     */
    private var uploadTypes = listOf<Int>()
    var markDownActive = false
    var htmlActive = false
    var layerView: LayerView? = null
    /**
     * Called with the adapter position of a failed message when the user picks the decline option
     * in the retry dialog.
     */
    var removeMessageToSendCallback: ((Int)->Unit)? = null
    var messageActionCallback: ((List<Action>)->Unit)? = null
    /**
     * Created on first use by setText and reused for every later row.
     */
    private var textConverter: TextConverter? = null
    var imageCruncherConfig: ImageCruncher? = null
    var imageAdditionalHeaders: List<NetworkOptions.AdditionalHeader>? = null
    var imageAdditionalHeadersJSON: List<JSON>? = null
    var mosView: MosView? = null
    /**
     * Only the value 1 makes links in message text clickable.
     */
    var linkProcessType: Int? = null
    /**
     * Looked up by each id in message.actions to build extra long-press buttons.
     */
    var namedMessageActions: Map<String,ChatLayer.NamedMessageAction>? = null

    /**
     * Texts of the dialog shown when a failed message is tapped; null button texts are shown as
     * empty labels.
     */
    var retryBodyText: String? = null
    var retryTitleText: String? = null
    var retryConfirmationText: String? = null
    var retryDeclineText: String? = null

    /**
     * Read only when an action row's holder is created, so later changes reach new holders only.
     */
    var messageAction: ChatLayer.MessageAction? = null

    /**
     * Receives the text to send and a flag that is false from the input and send button and true
     * when resending from the retry dialog.
     */
    var sendMessageCallback: ((String,Boolean) -> Unit)? = null
    var pdfUploadCallback: (() -> Unit)? = null
    var imageUploadCallback: (() -> Unit)? = null

    /**
     * Messages passed to setMessages before initViews installed the adapter; initViews applies and
     * clears it.
     */
    private var messagesToSet: Array<ChatMessageContainer>? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Does no work itself; child views come from layout inflation and are wired in initViews.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    /**
     * Wires the input and buttons, installs the layout manager and a new empty adapter, then
     * applies any buffered messages. Each call creates a fresh adapter, so calling it again drops
     * the rows already shown until setMessages runs again.
     */
    fun initViews() {

        val input = findViewById<EditText>(R.id.input)
        val sendButton = findViewById<FloatingActionButton>(R.id.sendButton)
        val uploadButton = findViewById<FloatingActionButton>(R.id.uploadButton)

        // Any editor action from the keyboard sends the current text; returning true marks the
        // action as handled.
        input.setOnEditorActionListener { _, _, _ ->

            sendMessageCallback?.invoke(input.text.toString(),false)

            true
        }

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {

                // Whitespace-only text counts as empty, e.g. "   " keeps the send button grey.
                val shouldHaveText = !s.isBlank()

                // Compares with the stored state so the tint is set only on a change between blank
                // and non-blank, not on every keystroke.
                if (shouldHaveText != hasText) {

                    hasText = shouldHaveText

                    if (input.text != null && input.text.length > 0) {

                        sendButton.backgroundTintList = ColorStateList.valueOf(sendBackground)

                    } else {

                        sendButton.backgroundTintList = ColorStateList.valueOf(sendBackgroundDisabled)

                    }

                }

            }
        })

        sendButton.setOnClickListener {
                sendMessageCallback?.invoke(input.text.toString(),false)
        }

        // Starts grey because hasText starts false and the input is expected to start empty.
        sendButton.backgroundTintList = ColorStateList.valueOf(sendBackgroundDisabled)

        uploadButton.setOnClickListener {

            // With no upload types the tap does nothing; updateUploadButton also hides the button
            // in that case.
            if (uploadTypes.isEmpty()) {
                return@setOnClickListener
            }

            // 1 = image upload, 2 = pdf upload
            if (uploadTypes.size == 1) {
                // A single type skips the menu: [2] calls the PDF callback, [1] or any other
                // single code calls the image callback.
                if (uploadTypes.first() == 2) {
                    pdfUploadCallback?.invoke()
                } else {
                    imageUploadCallback?.invoke()
                }
                return@setOnClickListener
            }

            // Two or more types show a popup anchored to the upload button, e.g. [1, 2] offers
            // both entries.
            val popup = PopupMenu(context, uploadButton)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Popup menu icons are forced visible only on API 29 and later, where
                // setForceShowIcon exists.
                popup.setForceShowIcon(true)
            }

            popup.menu.clear()
            if (uploadTypes.contains(1)) {
                popup.menu.add(0, 0, 0, R.string.chat_upload_image)
                // The image entry is always added first, so it is item 0 whenever present.
                popup.menu.getItem(0).setIcon(R.drawable.icon_image)
            }
            if (uploadTypes.contains(2)) {
                popup.menu.add(0, 1, 1, R.string.chat_upload_pdf)
                // Takes the last item rather than index 1 because the PDF entry is item 0 when no
                // image entry was added.
                popup.menu.getItem(popup.menu.size()-1).setIcon(R.drawable.icon_pdf)
            }

            // Item id 1 is the PDF entry; any other id, i.e. 0, is the image entry.
            popup.setOnMenuItemClickListener {
                if (it.itemId == 1) {
                    pdfUploadCallback?.invoke()
                } else {
                    imageUploadCallback?.invoke()
                }
                true
            }

            popup.show()

        }

        val list = findViewById<RecyclerView>(R.id.messageList)

        list.layoutManager = LinearLayoutManager(context).apply {
            // Rows fill from the bottom, so a short conversation sits just above the input and new
            // messages appear at the end.
            stackFromEnd = true
        }

        val adapter = ChatMessageAdapter(arrayOf())

        list.adapter = adapter

        // Messages buffered by an earlier setMessages call; against the new empty adapter the diff
        // yields only insertions.
        messagesToSet?.let { newMessages ->

            val oldMessages = adapter.messages ?: arrayOf()

            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldMessages.size

                override fun getNewListSize(): Int = newMessages.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    oldMessages[oldItemPosition] == newMessages[newItemPosition]

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    oldMessages[oldItemPosition] == newMessages[newItemPosition]
            })

            // The new array must be in place before dispatching, because the adapter reads it when
            // the insert notifications arrive; the buffer is cleared so it is applied once.
            adapter.messages = newMessages

            messagesToSet = null

            diffResult.dispatchUpdatesTo(adapter)

        }

    }

    /**
     * Hidden when there is nothing to upload or sending is disabled; both setUploadTypes and
     * setSendEnabled call this after changing their field.
     */
    private fun updateUploadButton() {
        findViewById<FloatingActionButton>(R.id.uploadButton).visibility =
            if (uploadTypes.isEmpty() || !sendEnabled) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    /**
     * A null array is ignored and the current rows stay. Rows are matched through
     * ChatMessageContainer.equals, so a container whose message, date or flags changed counts as
     * removed and re-inserted, not as updated in place.
     */
    fun setMessages(messages: Array<ChatMessageContainer>?) {

        if (messages == null) return

        val list = findViewById<RecyclerView>(R.id.messageList)
        val adapter = list.adapter as? ChatMessageAdapter

        if (adapter == null) {

            // Before initViews there is no ChatMessageAdapter yet, so only the latest array is
            // kept for initViews.
            messagesToSet = messages

            return

        }

        val oldMessages = adapter.messages ?: arrayOf()

        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldMessages.size

            override fun getNewListSize(): Int = messages.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldMessages[oldItemPosition] == messages[newItemPosition]

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldMessages[oldItemPosition] == messages[newItemPosition]
        })
        // Swap the array first, then dispatch, so the adapter's later bind calls read the new
        // data.
        adapter.messages = messages
        diffResult.dispatchUpdatesTo(adapter)
    }

    /**
     * Requires the input's background to be a GradientDrawable; the cast fails otherwise. The
     * filter is set on the drawable without mutate().
     */
    fun setInputBackground(inputBackground: Int?) {

        if (inputBackground == null) return

        val input = findViewById<EditText>(R.id.input)
        val drawable = input.background as GradientDrawable

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(inputBackground, BlendMode.SRC_ATOP)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(inputBackground, PorterDuff.Mode.SRC_ATOP)
        }

    }

    fun setInputForeground(inputForeground: Int?) {

        if (inputForeground == null) return

        val input = findViewById<EditText>(R.id.input)

        input.setTextColor(inputForeground)

    }

    /**
     * Also stored so message rows bound later use the same typeface.
     */
    fun setFont(font: String?) {

        font ?: return

        this.font = font

        val input = findViewById<EditText>(R.id.input)
        (context.applicationContext as? Mos)?.backendService?.typefaceManager?.setTypeface(input,font)

    }

    /**
     * Stored for onBindViewHolder, which derives the message and time text sizes from it.
     */
    fun setFontSize(fontSize: String?) {

        fontSize ?: return

        this.fontSize = fontSize

        val input = findViewById<EditText>(R.id.input)
        (context.applicationContext as? Mos)?.systemHelper?.setFontSize(input,fontSize)

    }

    /**
     * mutate() gives the button its own drawable state, so the color filter does not carry over to
     * other users of the same drawable resource.
     */
    fun setSendForeground(sendForeground: Int?) {

        if (sendForeground == null) return

        val sendButton = findViewById<FloatingActionButton>(R.id.sendButton)
        val drawable = sendButton.drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.mutate().colorFilter = BlendModeColorFilter(sendForeground, BlendMode.SRC_ATOP)
        } else {
            @Suppress("DEPRECATION")
            drawable.mutate().setColorFilter(sendForeground, PorterDuff.Mode.SRC_ATOP)
        }
        sendButton.setImageDrawable(drawable)

    }

    /**
     * The value only acts as a trigger: any non-null, non-negative number clears the input, e.g. 0
     * or 5, while -1 or null leaves it.
     */
    fun setClearMessage(iteration:Int?) {

        if (iteration == null) return

        if (iteration < 0) return

        val input = findViewById<EditText>(R.id.input)

        input.setText("")

    }

    /**
     * The stored color appears on the send button only when the text watcher next sees the input
     * turn non-blank; the upload button is tinted grey here.
     */
    fun setSendBackground(sendBackground: Int) {

        this.sendBackground = sendBackground

        val uploadButton = findViewById<FloatingActionButton>(R.id.uploadButton)
        uploadButton.backgroundTintList = ColorStateList.valueOf(sendBackgroundDisabled)

    }

    /**
     * Used by date rows only, and only when non-zero.
     */
    fun setDateForeground(dateForeground: Int) {
        this.dateForeground = dateForeground
    }

    fun setUploadTypes(uploadTypes: List<Int>?) {

        this.uploadTypes = uploadTypes ?: listOf()
        updateUploadButton()

    }

    /**
     * The input becomes INVISIBLE, keeping its space in the layout, while the send button is
     * removed with GONE and disabledText takes its place.
     */
    fun setSendEnabled(sendEnabled: Boolean) {

        this.sendEnabled = sendEnabled
        updateUploadButton()

        val input = findViewById<EditText>(R.id.input)
        val sendButton = findViewById<FloatingActionButton>(R.id.sendButton)
        val disabledText = findViewById<TextView>(R.id.disabledText)

        if (sendEnabled) {
            input.visibility = View.VISIBLE
            sendButton.visibility = View.VISIBLE
            disabledText.visibility = View.GONE
        } else {
            input.visibility = View.INVISIBLE
            sendButton.visibility = View.GONE
            disabledText.visibility = View.VISIBLE
        }
    }

    /**
     * A null message clears the disabled notice text.
     */
    fun setSendDisabledMessage(sendDisabledMessage: String?) {
        findViewById<TextView>(R.id.disabledText).text = sendDisabledMessage
    }

    fun setSendDisabledMessageFont(sendDisabledMessageFont:String?) {
        sendDisabledMessageFont ?: return
        (context.applicationContext as? Mos)?.backendService?.typefaceManager?.setTypeface(findViewById<TextView>(R.id.disabledText),sendDisabledMessageFont)
    }

    fun setSendDisabledMessageFontColor(sendDisabledMessageFontColor:Int?) {
        sendDisabledMessageFontColor ?: return
        findViewById<TextView>(R.id.disabledText).setTextColor(sendDisabledMessageFontColor)
    }

    fun setSendDisabledMessageBackgroundColor(sendDisabledMessageBackgroundColor:Int?) {
        sendDisabledMessageBackgroundColor ?: return
        findViewById<TextView>(R.id.disabledText).setBackgroundColor(sendDisabledMessageBackgroundColor)
    }

    /**
     * The size is resolved against the screen width from the activity's systemHelper, or against
     * 1080 px when the context is not a BaseActivity or has none.
     */
    fun setSendDisabledMessageFontSize(sendDisabledMessageFontSize:UnitSize?) {
        sendDisabledMessageFontSize ?: return
        val baseActivity = context as? BaseActivity
        val screenWidth = baseActivity?.systemHelper?.widthPx ?: 1080.0
        val fontSize = sendDisabledMessageFontSize.getSize(screenWidth)
        findViewById<TextView>(R.id.disabledText).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.toFloat())
    }

    /**
     * Null leaves the current input text untouched.
     */
    fun setInitialMessage(initialMessage:String?) {
        initialMessage ?: return
        findViewById<EditText>(R.id.input).setText(initialMessage)
    }

    /**
     * Fills a message text view through TextConverter. Null text clears the view. Without a
     * MosActivity context, mosView or layerView it returns at once, so a recycled holder keeps its
     * previous text in that case.
     */
    private fun setText(textView:TextView,text:String?) {

        if (text == null) {
            textView.text = null
            return
        }

        val baseActivity = context as? MosActivity ?: return

        val mosView = mosView ?: return
        val layerView = layerView ?: return

        var textConverter = textConverter

        // The converter is built once with the markdown and HTML flags in effect at the first
        // call; changing those flags afterwards does not affect the cached converter.
        if (textConverter == null) {

            textConverter = TextConverter(
                context,
                markDownActive,
                htmlActive,
                false,
                WeakReference(baseActivity),
                mosView,
                layerView,
                false
            )

        }

        this.textConverter = textConverter

        var bodyToSet = text

        // Strip a single surrounding paragraph tag
        if (htmlActive) {
            if (bodyToSet.matches(pRegex)) {
                // Drops the 3 characters of the opening tag and the 4 of the closing one, e.g.
                // "<p>Hi</p>" (length 9) becomes substring(3, 5) = "Hi".
                bodyToSet = bodyToSet.substring(3,bodyToSet.length-4)
            }
        }

        textView.text = textConverter.convertText(bodyToSet)

        // Other values leave the movement method as it is on the text view.
        if (linkProcessType == 1) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }

    }

    /**
     * Walks the chain of ContextWrapper base contexts until it reaches a BaseActivity, so it also
     * works when the view's context is a theme wrapper around the activity.
     */
    private fun findBaseActivity(): BaseActivity? {
        var ctx: Context? = context
        while (ctx is ContextWrapper) {
            if (ctx is BaseActivity) return ctx
            ctx = ctx.baseContext
        }
        return null
    }

    /**
     * Builds the long-press handler for a message bubble. Buttons and their action lists are
     * collected in two parallel lists, so the button at index i runs the actions at index i. Only
     * a MosActivity context gets a menu; the handler returns true in every case, consuming the
     * long press.
     */
    private fun getMessageClickListener(message:ChatMessage,imageUrl:String?,pdfUrl:String?) = View.OnLongClickListener {

        val baseActivity = it.context as? MosActivity
        if (baseActivity != null) {

            val buttons = mutableListOf<AskUserAction.Button>()
            val buttonActions = mutableListOf<List<Action>>()

            // Copy is offered only when the body has non-whitespace text.
            if (message.body.isNotBlank()) {

                buttons.add(AskUserAction.Button(baseActivity.getString(R.string.copy_message),"internal://copy"))
                buttonActions.add(listOf(Action("copyToClipboard",JSON(mapOf("text" to message.body)).toJSONString() ?: "{}")))

            }

            if (imageUrl != null) {

                buttons.add(AskUserAction.Button(baseActivity.getString(R.string.saveImage),"internal://save"))
                buttonActions.add(listOf(Action("downloadImageToGallery",JSON(mapOf("url" to imageUrl)).apply {
                    // Image headers are passed along so the download uses the same extra headers
                    // as the displayed image.
                    imageAdditionalHeadersJSON?.let {
                        put(it,"additionalHeaders")
                    }
                }.toJSONString() ?: "{}")))

            }

            // A PDF adds two buttons: one opens the file in a full-size popup layout, the next
            // downloads it with a pdf extension.
            if (pdfUrl != null) {

                buttons.add(AskUserAction.Button(baseActivity.getString(R.string.showPdf),"internal://pdf"))
                buttonActions.add(listOf(Action("showLayout",JSON(mapOf(
                    "layout" to "_builtin_pdf",
                    "target" to "popUp",
                    "popUpWidth" to "100%",
                    "popUpHeight" to "100%",
                    "content" to mapOf(
                        "pdf" to mapOf(
                            "value" to pdfUrl
                        )
                    )
                )).apply {
                    imageAdditionalHeadersJSON?.let {
                        put(it,"content","pdf","additionalHeaders")
                    }
                }.toJSONString() ?: "{}")))

                buttons.add(AskUserAction.Button(baseActivity.getString(R.string.savePdf),"internal://save"))
                buttonActions.add(listOf(Action("downloadFile",JSON(mapOf(
                    "url" to pdfUrl,
                    "fileExtension" to "pdf"
                )).apply {
                    imageAdditionalHeadersJSON?.let {
                        put(it,"additionalHeaders")
                    }
                }.toJSONString() ?: "{}")))

            }

            // Ids that have no named action, or whose action lacks a label or event, are skipped
            // without adding a button; the raw message is passed as an event parameter.
            message.actions?.forEach { actionId ->

                val namedAction = namedMessageActions?.get(actionId) ?: return@forEach
                val actionLabel = namedAction.label ?: return@forEach
                val eventType = namedAction.event ?: return@forEach
                val actionImage = namedAction.image
                buttons.add(AskUserAction.Button(actionLabel,actionImage))
                buttonActions.add(listOf(Action("fireEvent",JSON(mapOf(
                    "eventType" to eventType,
                    "eventParams" to mapOf(
                        "message" to message.raw
                    )
                )).toJSONString() ?: "{}")))

            }

            // One callback per action list, in the same order as the buttons.
            val callbacks: List<() -> Unit> = buttonActions.map { actions ->
                MessageClickCallback(baseActivity, actions, this)
            }

            // The menu is shown only when at least one button was collected; when mosView is null
            // a new MosView is passed.
            if (buttons.isNotEmpty()) {
                AskUserAction.askUser(
                        baseActivity,
                        baseActivity as LifecycleOwner,
                        mosView ?: MosView(),
                        null,
                        null,
                        buttons,
                        true,
                        null,
                        callbacks
                )
            }

        }

        true

    }

    /**
     * Holds the current row array; getItemViewType picks a layout per row and onBindViewHolder
     * fills it according to the message's state.
     */
    private inner class ChatMessageAdapter(var messages:Array<ChatMessageContainer>?) : RecyclerView.Adapter<ViewHolder>() {

        /**
         * Times are shown as 24-hour hours and minutes in the device's default locale.
         */
        var timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            val activity = findBaseActivity() ?: return ViewHolder(View(context))
            val holder: ViewHolder

            // Only date, system and action rows have their own layouts; ERROR_VIEW and all message
            // view types fall through to the senderror layout.
            when (viewType) {
                SYSTEM_VIEW -> {
                    val view = activity.layoutInflater.inflate(R.layout.layer_element_chat_system,null)
                    holder = ViewHolder(view)
                }
                // Action rows are fully set up here from messageAction; onBindViewHolder returns
                // early for them, so they are never re-bound.
                MESSAGE_ACTION -> {

                    val view = activity.layoutInflater.inflate(R.layout.layer_element_chat_message_action,null)

                    holder = ViewHolder(view)

                    val action = holder.text

                    action.text = messageAction?.message

                    action.gravity = Gravity.CENTER

                    messageAction?.font?.let {
                        (activity.applicationContext as? Mos)?.backendService?.typefaceManager?.setTypeface(action,it)
                    }
                    messageAction?.fontColor?.let {
                        action.setTextColor(SystemHelper.parseColor(activity,it,Color.BLACK))
                    }
                    // The font size is resolved against the screen width, or 1080 px without
                    // systemHelper.
                    messageAction?.fontSize?.let {
                        val unitSize = UnitSize(it, activity.systemHelper)
                        val width = activity.systemHelper?.widthPx ?: 1080.0
                        action.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize.getSize(width).toFloat())
                    }

                    messageAction?.actions?.let { actions ->

                        action.setOnClickListener {

                            messageActionCallback?.invoke(actions)

                        }

                    }

                }
                DATE_VIEW -> {
                    val view = activity.layoutInflater.inflate(R.layout.layer_element_chat_date,null)
                    holder = ViewHolder(view)
                }
                else -> {
                    val view = activity.layoutInflater.inflate(R.layout.layer_element_chat_senderror,null)
                    holder = ViewHolder(view)
                }
            }

            return holder

        }

        /**
         * Error, action and system rows get fixed types; ordinary messages get distinct types by
         * image presence and body length, so RecyclerView only recycles holders between similar
         * messages.
         */
        override fun getItemViewType(position: Int): Int {

            if (messages == null) return -1

            if (position < 0 || position >= messages!!.size) return -1

            messages!![position]?.message?.let {

                val type = it.type

                // Example: a 45-character body without image gives 0 + 16 + 45 / 20 = 18; the same
                // body with an image gives 118. All message types are at least 16, above the fixed
                // types.
                return when {
                    messages!![position]!!.error -> ERROR_VIEW
                    it.isMessageAction -> MESSAGE_ACTION
                    it.isSystem || type == "system" -> SYSTEM_VIEW
                    else -> ((it.image?.let{100} ?: 0) + MESSAGE_VIEW + (it.body.length / 20))
                }
            }

            if (messages!![position]?.message?.isMessageAction == true) {
                return MESSAGE_ACTION
            }

            // Rows without a message are date separators.
            return DATE_VIEW

        }

        /**
         * Picks one of four bindings: delivered non-system messages, date rows, messages that
         * failed before reaching the server, other non-system messages, and system messages.
         * Recycled holders keep earlier state, so each branch resets alignment, colors and image
         * visibility it relies on.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val messageContainer = messages?.get(position)

            // Action rows were already filled in onCreateViewHolder.
            if (messageContainer?.message?.isMessageAction == true) {

                return

            }

            val message = messageContainer?.message

            // Delivered, non-system message
            if (message != null && messageContainer != null && !messageContainer.error && messageContainer.reachedServer && messageContainer.message?.type != "system") {

                setText(holder.text,message.body)
                holder.time?.text = timeFormat.format(Date(message.date))
                holder.sign?.visibility = View.GONE

                // Delivered message rows must have a RelativeLayout container with a
                // GradientDrawable background; both casts fail otherwise.
                val params = holder.container?.layoutParams as RelativeLayout.LayoutParams
                val drawable = holder.container?.background as GradientDrawable

                // Incoming means neither sent by this user nor typed "outgoing"; those bubbles
                // align left, own bubbles right.
                if (!message.fromMe && message.type != "outgoing") {

                    if (chatType == "group") {

                        holder.name?.visibility = View.VISIBLE
                        holder.name?.text = message.counterpart

                        // A subject of 0 removes a rule and a non-zero one sets it, so a holder
                        // recycled from a right-aligned row is flipped to the left. Left/right and
                        // start/end rules and margins are both set to cover layouts with and
                        // without RTL support.
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1)
                        params.setMargins(smallMargin, smallMargin, bigMargin, smallMargin)
                        params.addRule(RelativeLayout.ALIGN_PARENT_END, 0)
                        params.addRule(RelativeLayout.ALIGN_PARENT_START, 1)
                        params.marginStart = smallMargin
                        params.marginEnd = bigMargin
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            drawable.mutate().colorFilter =
                                BlendModeColorFilter(otherBackground, BlendMode.SRC_ATOP)
                        } else {
                            @Suppress("DEPRECATION")
                            drawable.mutate().setColorFilter(otherBackground, PorterDuff.Mode.SRC_ATOP)
                        }
                        holder.text.setTextColor(otherForeground)
                        holder.name?.setTextColor(nameForeground)
                        holder.itemView.setOnLongClickListener(getMessageClickListener(message,null,null))

                    } else {

                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1)
                        params.setMargins(smallMargin, smallMargin, bigMargin, smallMargin)
                        params.addRule(RelativeLayout.ALIGN_PARENT_END, 0)
                        params.addRule(RelativeLayout.ALIGN_PARENT_START, 1)
                        params.marginStart = smallMargin
                        params.marginEnd = bigMargin
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            drawable.mutate().colorFilter =
                                BlendModeColorFilter(otherBackground, BlendMode.SRC_ATOP)
                        } else {
                            @Suppress("DEPRECATION")
                            drawable.mutate().setColorFilter(otherBackground, PorterDuff.Mode.SRC_ATOP)
                        }
                        holder.text.setTextColor(otherForeground)
                        holder.itemView.setOnLongClickListener(getMessageClickListener(message,null,null))

                    }

                } else {

                    holder.name?.visibility = View.GONE
                    holder.name?.text = ""

                    // Own messages: right-aligned, big margin on the left, tinted with
                    // myBackground.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1)
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                    params.setMargins(bigMargin, smallMargin, smallMargin, smallMargin)
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, 1)
                    params.addRule(RelativeLayout.ALIGN_PARENT_START, 0)
                    params.marginStart = bigMargin
                    params.marginEnd = smallMargin
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        drawable.mutate().colorFilter = BlendModeColorFilter(myBackground, BlendMode.SRC_ATOP)
                    } else {
                        @Suppress("DEPRECATION")
                        drawable.mutate().setColorFilter(myBackground, PorterDuff.Mode.SRC_ATOP)
                    }
                    holder.text.setTextColor(myForeground)
                    holder.itemView.setOnLongClickListener(getMessageClickListener(message,null,null))

                }

                // Reassigning the params makes the container apply the changed rules and margins.
                holder.container?.layoutParams = params

                font?.let { font ->
                    val backendService = (context.applicationContext as? Mos)?.backendService
                    backendService?.typefaceManager?.setTypeface(holder.text,font)
                    backendService?.typefaceManager?.setTypeface(holder.time,font)
                }

                fontSize?.let {
                    val systemHelper = (context.applicationContext as? Mos)?.systemHelper
                    // Time text is 60% of the message text size, e.g. a message size of 20 px
                    // gives 12 px; without a systemHelper neither size is applied.
                    val unitSize = UnitSize(it,systemHelper).getSize(1.0)
                    val smallUnitSize = unitSize * .6

                    if (systemHelper != null) {
                        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize.toFloat())
                        holder.time?.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallUnitSize.toFloat())
                    }
                }

                val imageUrl = message.image
                val pdfUrl = message.pdf
                val baseActivity = context as? BaseActivity
                val systemHelper = baseActivity?.systemHelper

                // An image takes precedence over a PDF: when a message has both, only the image is
                // shown and long-press offers saving it.
                if (imageUrl != null && systemHelper != null) {
                    holder.image?.let {
                        it.visibility = View.VISIBLE
                        ImageHelper.setImage(it, imageUrl, baseActivity, systemHelper, imageCruncherConfig, additionalHeaders = imageAdditionalHeaders)
                        it.setOnLongClickListener(getMessageClickListener(message,imageUrl,null))
                    }
                    return
                }

                if (pdfUrl != null) {
                    holder.image?.let {
                        it.visibility = View.VISIBLE
                        it.setImageResource(R.drawable.icon_pdf)
                        // Caps the PDF icon at 100 px in height.
                        it.maxHeight = 100
                        it.setOnLongClickListener(getMessageClickListener(message,null,pdfUrl))
                    }
                    return
                }

                // Clears any image left from a recycled holder.
                holder.image?.visibility = View.GONE
                holder.image?.setImageResource(0)

                return

            }

            // Date rows show the container's date string in the message text view.
            if (messageContainer?.message == null) {

                holder.name?.visibility = View.GONE
                holder.name?.text = ""
                holder.text.text = messageContainer?.date
                if (dateForeground != 0) {
                    holder.text.setTextColor(dateForeground)
                }

                holder.image?.visibility = View.GONE
                holder.image?.setImageResource(0)

            } else if (!messageContainer.reachedServer && messageContainer.error) {

                // Failed before reaching the server: right-aligned grey bubble with the error sign
                // visible; tapping the row opens the retry dialog.
                holder.name?.visibility = View.GONE
                holder.name?.text = ""
                setText(holder.text,message?.body)
                holder.time?.text = timeFormat.format(Date(message?.date ?: 0L))

                val params = holder.container?.layoutParams as RelativeLayout.LayoutParams
                val drawable = holder.container?.background as GradientDrawable

                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1)
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                params.setMargins(bigMargin, smallMargin, smallMargin, smallMargin)
                params.addRule(RelativeLayout.ALIGN_PARENT_END, 1)
                params.addRule(RelativeLayout.ALIGN_PARENT_START, 0)
                params.marginStart = bigMargin
                params.marginEnd = smallMargin
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.mutate().colorFilter = BlendModeColorFilter(sendBackgroundDisabled, BlendMode.SRC_ATOP)
                } else {
                    @Suppress("DEPRECATION")
                    drawable.mutate().setColorFilter(sendBackgroundDisabled, PorterDuff.Mode.SRC_ATOP)
                }
                holder.text.setTextColor(myForeground)

                holder.sign?.visibility = View.VISIBLE

                // Tapping a failed message offers to resend or discard it
                holder.topContainer?.setOnClickListener {

                    // The dialog needs an Activity context to inflate its content; otherwise the
                    // tap does nothing.
                    val dialogContentView = (context as? Activity)?.layoutInflater?.inflate(R.layout.ask_user_content, null) as? LinearLayout ?: return@setOnClickListener

                    dialogContentView.findViewById<TextView>(R.id.message).text = retryBodyText
                    dialogContentView.findViewById<TextView>(R.id.title).text = retryTitleText
                    val buttonList = dialogContentView.findViewById<ListView>(R.id.list)
                    // The empty header view occupies list position 0, so the confirmation text is
                    // at position 1 and the decline text at position 2.
                    buttonList.addHeaderView(TextView(context))
                    val buttonTexts = arrayOf(
                            retryConfirmationText ?: "",
                            retryDeclineText ?: ""
                    )
                    buttonList.adapter = ArrayAdapter<String>(context, R.layout.ask_user_button, buttonTexts.toList())

                    val dialog = AlertDialog.Builder(ContextThemeWrapper(context, R.style.mosAlertDialog)).setView(dialogContentView).create()

                    (context as? MosActivity)?.registerDialog(dialog)

                    // Position 0 (the header) is ignored; 1 resends the bubble's displayed text
                    // with the resend flag set, 2 asks the host to remove the message at this
                    // row's adapter position.
                    buttonList.setOnItemClickListener { _, _, position, _ ->

                        if (position <= 0) {
                            return@setOnItemClickListener
                        }

                        if (position == 1) {

                            sendMessageCallback?.invoke(holder.text.text.toString(),true)

                        }

                        if (position == 2) {

                            // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the row
                            // is no longer bound to the adapter.
                            removeMessageToSendCallback?.invoke(holder.bindingAdapterPosition)

                        }

                        val activity = context as? Activity
                        // The dialog is closed only when the context is not an Activity or the
                        // activity is still alive; exceptions from closing are ignored.
                        if (activity == null || !activity.isDestroyed) {
                            try {
                                dialog.cancel()
                                dialog.dismiss()

                                (context as? MosActivity)?.unregisterDialog(dialog)

                            }catch (e:Exception) {
                            }
                        }
                    }

                    dialog.show()

                }

                // The image in a failed bubble gets no long-press handler.
                val imageUrl = message?.image
                val baseActivity = context as? BaseActivity
                val systemHelper = baseActivity?.systemHelper

                if (imageUrl != null && systemHelper != null) {

                    holder.image?.let {
                        it.visibility = View.VISIBLE
                        ImageHelper.setImage(it, imageUrl, baseActivity, systemHelper, imageCruncherConfig, additionalHeaders = imageAdditionalHeaders)
                    }

                } else {

                    holder.image?.visibility = View.GONE
                    holder.image?.setImageResource(0)

                }

            } else if (messageContainer.message?.type == null || messageContainer.message?.type != "system") {

                // Any remaining non-system message, e.g. one not yet confirmed by the server, is
                // drawn like an own message but in the grey bubble color.
                holder.name?.visibility = View.GONE
                holder.name?.text = ""
                setText(holder.text,message?.body)
                holder.time?.text = timeFormat.format(Date(message?.date ?: 0L))

                val params = holder.container?.layoutParams as RelativeLayout.LayoutParams
                val drawable = holder.container?.background as GradientDrawable

                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1)
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                params.setMargins(bigMargin, smallMargin, smallMargin, smallMargin)
                params.addRule(RelativeLayout.ALIGN_PARENT_END, 1)
                params.addRule(RelativeLayout.ALIGN_PARENT_START, 0)
                params.marginStart = bigMargin
                params.marginEnd = smallMargin
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.mutate().colorFilter = BlendModeColorFilter(sendBackgroundDisabled, BlendMode.SRC_ATOP)
                } else {
                    @Suppress("DEPRECATION")
                    drawable.mutate().setColorFilter(sendBackgroundDisabled, PorterDuff.Mode.SRC_ATOP)
                }
                holder.text.setTextColor(myForeground)

                val imageUrl = message?.image
                val baseActivity = context as? BaseActivity
                val systemHelper = baseActivity?.systemHelper

                if (imageUrl != null && systemHelper != null) {

                    holder.image?.let {
                        it.visibility = View.VISIBLE
                        ImageHelper.setImage(it, imageUrl, baseActivity, systemHelper, imageCruncherConfig, additionalHeaders = imageAdditionalHeaders)
                    }

                } else {

                    holder.image?.visibility = View.GONE
                    holder.image?.setImageResource(0)

                }

            } else {

                // System messages keep their layout's alignment and only get the system text and
                // bubble colors.
                holder.name?.visibility = View.GONE
                holder.name?.text = ""
                setText(holder.text,messageContainer.message?.body)
                holder.text.setTextColor(systemMessageForeground)

                val drawable = holder.container?.background as GradientDrawable
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.mutate().colorFilter = BlendModeColorFilter(systemMessageBackground, BlendMode.SRC_ATOP)
                } else {
                    @Suppress("DEPRECATION")
                    drawable.mutate().setColorFilter(systemMessageBackground, PorterDuff.Mode.SRC_ATOP)
                }

                val imageUrl = message?.image
                val baseActivity = context as? BaseActivity
                val systemHelper = baseActivity?.systemHelper

                if (imageUrl != null && systemHelper != null) {

                    holder.image?.let {
                        it.visibility = View.VISIBLE
                        ImageHelper.setImage(it, imageUrl, baseActivity, systemHelper, imageCruncherConfig, additionalHeaders = imageAdditionalHeaders)
                    }

                } else {

                    holder.image?.visibility = View.GONE
                    holder.image?.setImageResource(0)

                }

            }

        }

        /**
         * A null array shows no rows.
         */
        override fun getItemCount(): Int {
            return messages?.size ?: 0
        }

    }

    /**
     * One row of the list: either a message with its delivery flags or, when message is null, a
     * date separator. Equality covers all four fields, which is what the DiffUtil callbacks
     * compare.
     */
    class ChatMessageContainer(internal var message: ChatMessage?, internal var date: String?, internal var reachedServer: Boolean, internal var error: Boolean) {

        override fun equals(other : Any?) : Boolean {

            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            val chatMessageContainer = other as ChatMessageContainer

            if (chatMessageContainer.message != message) return false
            if (chatMessageContainer.date != date) return false
            if (chatMessageContainer.reachedServer != reachedServer) return false
            if (chatMessageContainer.error != error) return false

            return true

        }

        /**
         * Combines the same four fields as equals with the usual factor 31, so equal containers
         * hash alike.
         */
        override fun hashCode() : Int {
            var result = (message?.hashCode() ?: 0)
            result = 31 * result + (date?.hashCode() ?: 0)
            result = 31 * result + reachedServer.hashCode()
            result = 31 * result + error.hashCode()
            return result
        }

    }

    /**
     * The text view is required in every inflated layout; the other views are nullable because not
     * every row layout contains them.
     */
    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var text: TextView = view.findViewById(R.id.text)
        var time: TextView? = view.findViewById(R.id.time)
        var container: RelativeLayout? = view.findViewById(R.id.container)
        var topContainer: RelativeLayout? = view.findViewById(R.id.topContainer)
        var sign: ImageView? = view.findViewById(R.id.sign)
        var name: TextView? = view.findViewById(R.id.name)
        var image: ImageView? = view.findViewById(R.id.image)

    }

    /**
     * The fixed view types are distinct powers of two below MESSAGE_VIEW (16), so no message type
     * computed in getItemViewType equals one of them.
     */
    companion object {
        private const val DATE_VIEW = 1
        private const val ERROR_VIEW = 2
        private const val SYSTEM_VIEW = 4
        private const val MESSAGE_ACTION = 8
        private const val MESSAGE_VIEW = 16
        /**
         * matches() needs the whole string to fit, so text with anything outside the outer tags is
         * left as it is.
         */
        private val pRegex = """<p>.*</p>""".toRegex()
    }

}
