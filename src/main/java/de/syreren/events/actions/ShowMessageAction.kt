/*
 * Shows an event action's message as a toast, an in-app message or a system notification.
 * simplePerform reads the action's JSON parameters, uses the raw parameter string as text when
 * nothing else is given, and replaces translation keys in title and text. It then picks a path: a
 * push notification (with an optional image and follow-up action) when asNotification is true, the
 * application's showMessage on a foreground MosActivity, and otherwise the companion showMessage.
 * That method shows a toast only on a foreground BaseActivity and otherwise posts a message-type
 * notification. init has to run before the action is registered under ActionType.showMessage.
 */
package de.syreren.events.actions

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.widget.Toast

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.database.TranslationStore
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.ImageHelper
import de.syreren.utils.NotificationHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShowMessageAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.showMessage, ShowMessageAction())
        }

        /**
         * Returns without effect on a null context; the toast path needs a BaseActivity whose
         * application is in the foreground, anything else falls through to a notification.
         */
        fun showMessage(ctx: Context?, title: String?, text: String?, isLong: Boolean = true) {
            ctx ?: return
            if (ctx is BaseActivity && (ctx.application as Mos).isForeground) {
                var title2 = title
                var text2 = text
                if (text2.isNullOrEmpty() && !title2.isNullOrEmpty()) {
                    // without a text the title is shown on its own
                    text2 = title2
                    title2 = null
                }

                // After the swap an empty text means both title and text were null or empty, so
                // nothing is shown.
                if (text2.isNullOrEmpty()) {
                    return
                }
                // Example: title "Hi" and text "Done" give "Hi\nDone"; title "Hi" with no text
                // gives just "Hi", because the swap above cleared the title.
                if ((title2 != null) && (title2.isNotEmpty())) {
                    text2 = "$title2\n$text2"
                }
                ctx.coroutineScope.launch(Dispatchers.Main) {
                    // The toast is posted to the main thread and dropped if the activity started
                    // finishing in the meantime.
                    if (!ctx.isFinishing) {
                        val toast =
                            Toast.makeText(ctx, text2, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
                        val gravity = Gravity.TOP or Gravity.END
                        toast.setGravity(
                            gravity, 0, 0
                        )
                        toast.show()
                    }
                }
            } else {
                // Gets the original title and text, not the swapped or merged ones.
                NotificationHelper.showNotification(ctx, title, text, NotificationHelper.Type.MESSAGE)
            }
        }
    }

    override suspend fun simplePerform(context: EventContext) {
        val parameter = JSON(context.parameter)
        var title = parameter.getString("title")
        var text = parameter.getString("text")
        // A missing or null asToast counts as false.
        val asToast = parameter.getBoolean("asToast") == true
        val icon = parameter.getString("icon")
        val durationInt = parameter.getInteger("displayDuration")
        val asNotification = parameter.getBoolean("asNotification")
        val imageName = parameter.getString("image")
        val notificationSound = parameter.getString("notificationSound")
        val requiredTables = parameter.getListString("requiredTables")
        val channel = parameter.getString("channel")

        val actionJson = parameter.getJSON("action")

        // A duration below 3 gives a short message; 3 or more, or no duration, gives a long one.
        // Example: 2 is short, 5 and null are long.
        val isLongDuration = durationInt?.let { it < 3 } != true

        // With no title, no text and no toast requested, the whole raw parameter string becomes
        // the text.
        if ((title == null) && (text == null) && !asToast) {
            text = context.parameter
        }
        val ctx = context.ctx
        // Translation runs only if title or text is reported by containsTranslation; without a
        // backend translation store both strings stay as they are.
        if (((title != null) && TranslationStore.containsTranslation(title)) || ((text != null) && TranslationStore.containsTranslation(
                text
            ))
        ) {
            val language = SystemHelper.getLanguage(ctx, true)
            val translationStore = (ctx.applicationContext as? Mos)?.backendService?.translationStore
            if (translationStore != null) {
                if ((title != null)) {
                    title = translationStore.replaceInString(title, language)
                }
                if (text != null) {
                    text = translationStore.replaceInString(text, language)
                }
            }
        }  // end if(translation)

        // asNotification is nullable, so only an explicit true takes this path.
        if (asNotification == true) {
            val action = actionJson?.let { de.syreren.Action(it) }
            if (imageName == null) {
                NotificationHelper.showNotification(
                    ctx,
                    title,
                    text,
                    null,
                    notificationSound,
                    NotificationHelper.Type.PUSH,
                    action,
                    channel,
                    requiredTables
                )
            } else {
                // An image is only loaded when the context is a BaseActivity with a systemHelper;
                // otherwise the notification goes out without one.
                val systemHelper = (ctx as? BaseActivity)?.systemHelper
                if (systemHelper == null) {
                    NotificationHelper.showNotification(
                        ctx,
                        title,
                        text,
                        null,
                        notificationSound,
                        NotificationHelper.Type.PUSH,
                        action,
                        channel,
                        requiredTables
                    )
                } else {
                    // This local icon hides the icon parameter read above; an image that is not a
                    // BitmapDrawable yields a null bitmap, so no picture is attached.
                    val icon = ImageHelper.loadImage(imageName, ctx, systemHelper, null) as? BitmapDrawable
                    NotificationHelper.showNotification(
                        ctx,
                        title,
                        text,
                        icon?.bitmap,
                        notificationSound,
                        NotificationHelper.Type.PUSH,
                        action,
                        channel,
                        requiredTables
                    )
                }
            }
        } else {
            // In the foreground on a MosActivity the app's own message view is used: a snackbar unless
            // a toast was asked for.
            if (ctx is MosActivity && (ctx.application as Mos).isForeground) {
                (ctx.application as Mos).showMessage(
                    ctx,
                    title,
                    text,
                    icon,
                    asSnack = !asToast,
                    isLong = isLongDuration
                )
            } else {
                // Reached for contexts other than a foreground MosActivity, including background
                // and non-activity contexts.
                showMessage(ctx, title, text, isLongDuration)
            }
        }
    }

}
