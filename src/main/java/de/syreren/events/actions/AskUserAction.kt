package de.syreren.events.actions

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import com.orhanobut.logger.Logger
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.database.TranslationStore
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.ImageHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AskUserAction : BaseAction(){
    override suspend fun simplePerform(context: EventContext) {
        val ctx = context.ctx as? MosActivity ?: return
        val params = JSON(context.parameter)

        // get title and message if one exists
        var title = params.getString("title")
        var message = params.getString("message")

        // isCancelable from the json or set it to true
        val isCancelable = params.getBoolean("isCancelable") ?: true

        // onCancel event from the json or null
        val onCancel = params.getString("onCancel")

        // get a list of the button labels
        var buttons = params.getListString("buttons")?.map {
            // A label wrapped in braces is parsed as a JSON object with "label" and optional
            // "image"; any other string is a plain label without an image. A missing label becomes
            // "".
            if(it.startsWith("{") && it.endsWith("}")){
                val json = JSON(it)
                Button(json.getString("label") ?: "", json.getString("image"))
            }else{
                Button(it, null)
            }
        } ?: listOf(Button("OK", null))

        // a list of events that will be fired on the buttons
        // no event for a button: ""
        val events = params.getListString("events") ?: listOf()
        val actions = params.getListListActions("actions")

        // Returns before any translation work when the activity is not in the foreground, since no
        // dialog would be shown.
        if(!ctx.resumed)
            return


        val hasTitleTranslation = title?.let {TranslationStore.containsTranslation(it)} ?: false
        val hasMessageTranslation = message?.let { TranslationStore.containsTranslation(it) } ?: false
        val hasButtonTranslation = buttons.any { TranslationStore.containsTranslation(it.label) }

        // Replacement runs only when at least one text holds a known translation key, and is
        // skipped silently when the application or its translation store is unavailable.
        if(hasTitleTranslation || hasMessageTranslation || hasButtonTranslation){
            // replace the translation keys in title, message and button labels
            val language = SystemHelper.getLanguage(ctx, true)
            (ctx.applicationContext as? Mos)?.backendService?.translationStore?.let { translationStore ->
                title = title?.let{translationStore.replaceInString(it, language)}
                message = message?.let{translationStore.replaceInString(it, language)}
                // The image reference is kept; only the label is translated.
                buttons = buttons.map { Button(translationStore.replaceInString(it.label, language), it.image) }
            }
        }

        // The "actions" list takes precedence over "events"; callback i belongs to button i, and a
        // null entry gives a button that only closes the dialog.
        val actionCallbacks = if (actions != null){
            actions.map {
                {
                    if(it != null)
                        (ctx.application as? Mos)?.eventsScope?.launch {
                           AFEventHandling.handleActions(it, EventContext(
                               action = null,
                               parameter = null,
                               dynamicParams = null,
                               dynamicParamsLeadingDelimiter = null,
                               dynamicParamsTrailingDelimiter = null,
                               lifecycleOwner = context.lifecycleOwner,
                               ctx = ctx,
                               mosView = context.mosView,
                               layerView = null,
                               mosViewInstance = context.mosViewInstance))
                        }
                }
            }
        }else {

            events.map {
                // we build an event handling function for each event
                // but the "" is a special event and it only closes the dialog without doing anything
                {
                    // don't listen to the event "" => doesn't fire an event
                    if (it.isNotBlank()) {
                        (ctx.application as? Mos)?.eventsScope?.launch {
                            val eventContext = EventContext(
                                action = ActionType.fireEvent,
                                parameter = it,
                                dynamicParams = null,
                                dynamicParamsLeadingDelimiter = null,
                                dynamicParamsTrailingDelimiter = null,
                                ctx = ctx,
                                lifecycleOwner = context.lifecycleOwner,
                                mosView = context.mosView,
                                layerView = null,
                                mosViewInstance = context.mosViewInstance
                            )
                            AFEventHandling.handleAction(eventContext)
                            AFEventHandling.informDatabaseListeners(eventContext)
                        }
                    }
                }
            }
        }

        // show the dialog on the main thread if the activity is still resumed
        withContext(Dispatchers.Main) {
            // Resumed state is checked again on the main thread because the activity may have
            // paused while parameters and translations were prepared off the main thread.
            if(ctx.resumed) {
                askUser(ctx, context.lifecycleOwner, context.mosView, title, message, buttons, isCancelable, onCancel, actionCallbacks)
            }
        }
    }

    private class Adapter(
        context: Context,
        val resource: Int,
        objects: List<Button>
    ) : ArrayAdapter<Button>(context, resource, objects){
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A new row is inflated on every call, so each row's image visibility is set
            // explicitly instead of depending on a recycled view.
            val button = getItem(position)
            val view = LayoutInflater.from(context).inflate(resource, parent, false)
            val textView = view.findViewById<TextView>(R.id.text)
            val imageView = view.findViewById<AppCompatImageView>(R.id.image)
            textView.text = button?.label

            if(button?.image != null){
                imageView.visibility = View.VISIBLE
                val activity = context as? BaseActivity
                val systemHelper = activity?.systemHelper
                // The image is loaded only when the context is a BaseActivity with a systemHelper;
                // otherwise the view stays visible but empty.
                if(activity != null && systemHelper != null)
                    ImageHelper.setImage(imageView, button.image, activity, systemHelper)
            }else{
                imageView.visibility = View.GONE
                // The drawable is cleared as well, so the row holds no image when it has none.
                imageView.setImageDrawable(null)
            }

            return view
        }
    }

    /**
     * The label may be a translated text; image is null when the button shows no image.
     */
    data class Button(val label: String, val image: String?)

    companion object {
        fun init() {
            // One shared instance handles every askUser action.
            AFEventHandling.registerAction(ActionType.askUser, AskUserAction())
        }

        /**
         * The function present the dialog to the user
         *
         * @param ctx the MosActivity we use to show the dialog
         * @param title the title for the dialog or null if none exists
         * @param message the message for the dialog or null if none exists
         * @param buttons the buttons for the dialog
         * @param isCancelable if the dialog can be cancelled by pressing outside the dialog or on the back button
         * @param onCancel the event to listen to when the dialog is cancelled
         * @param callbacks a list of functions that are called if a button is pressed, the size of this should be equal to the number of buttons
         */
        fun askUser(ctx: MosActivity, lifecycleOwner: LifecycleOwner?, mosView: MosView, title: String?, message: String?, buttons: List<Button>, isCancelable: Boolean, onCancel: String?, callbacks: List<() -> Unit>){
            val layoutInflater = ctx.layoutInflater

            val content = layoutInflater.inflate(R.layout.ask_user_content, null)

            val textMessage = content.findViewById<TextView>(R.id.message)
            textMessage.text = message
            if(message == null)
                textMessage.visibility = View.GONE

            val textTitle = content.findViewById<TextView>(R.id.title)
            textTitle.text = title
            if(title == null)
                textTitle.visibility = View.GONE

            val listView = content.findViewById<ListView>(R.id.list)
            // hasHeader is set to true if there is a title or a message

            val hasHeader = message != null || title != null
            if(hasHeader) {
                // An empty header view keeps the first button from sitting directly against the
                // title or message; the click listener relies on this offset.
                listView.addHeaderView(View(ctx))
            }

            listView.adapter = Adapter(ctx, R.layout.ask_user_rich_button, buttons)
            // build the dialog with the mosAlertDialog theme

            val builder = AlertDialog.Builder(ContextThemeWrapper(ctx, R.style.mosAlertDialog))
            builder.setView(content)
            val dialog = builder.create()

            // register the dialog at the activity
            ctx.registerDialog(dialog)

            // The window background is replaced by the rounded shape, and clipping to its outline
            // cuts the content to the rounded corners.
            dialog.window?.apply {
                // create clipping on the window and give rounded corners by hand
                setBackgroundDrawable(AppCompatResources.getDrawable(ctx, R.drawable.bg_rounded_corners))
                setClipToOutline(true)
            }

            // The cancel listener is called only for back or outside-touch cancels, not for the
            // dismiss after a button press.
            dialog.setCancelable(isCancelable)
            dialog.setOnCancelListener {
                // Without an "onCancel" event name cancelling only closes the dialog.
                onCancel?.let {
                    (ctx.application as? Mos)?.eventsScope?.launch {
                        val eventContext = EventContext(
                            action = ActionType.fireEvent,
                            parameter = onCancel,
                            dynamicParams = null,
                            dynamicParamsLeadingDelimiter = null,
                            dynamicParamsTrailingDelimiter = null,
                            ctx = ctx,
                            lifecycleOwner = lifecycleOwner,
                            mosView = mosView,
                            layerView = null,
                            mosViewInstance = ctx.getMosViewInstance()
                        )
                        AFEventHandling.handleAction(eventContext)
                        AFEventHandling.informDatabaseListeners(eventContext)
                    }
                }
            }
            listView.setOnItemClickListener{ _, _, index, _ ->
                // if the listView has a header we have to subtract the header from the index position
                val correctedIndex = if(hasHeader) {
                    // if the header is pressed we ignore it
                    if(index <= 0)
                        return@setOnItemClickListener
                    index - 1
                }
                else
                    index

                // if there is a callback then execute it
                if(callbacks.size > correctedIndex)
                    // The callback only launches work in eventsScope, so the dialog closes right
                    // away without waiting for the event handling.
                    callbacks[correctedIndex]()

                // now close the dialog
                if(ctx.isDestroyed.not()) {
                    try {
                        dialog.dismiss()
                        ctx.unregisterDialog(dialog)
                    } catch (e: Exception) {
                    }
                }
            }

            // A failure to show the dialog is logged and not rethrown; the dialog stays registered
            // at the activity.
            try{
                dialog.show()
            }catch (e: Exception){
                Logger.e(e, "Error showing dialog")
            }
        }
    }
}
