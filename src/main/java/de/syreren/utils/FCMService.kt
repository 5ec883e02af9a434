/*
 * Receives Firebase Cloud Messaging pushes and tokens and turns them into local notifications,
 * push-history rows and backend registrations. An incoming message is checked against the token
 * stored in the "fcmPrefs" shared preferences. Its fields are then read from either the
 * notification block or the data map, optionally saved to the push history, and shown through a
 * WorkManager job when it has an image or through NotificationHelper otherwise. setUpFcmService
 * stores the token, backend URL and device details in those preferences, and
 * sendRegistrationIdToBackend reads them back, sending nothing until all are present. A token from
 * onNewToken is stored, announced as a "newPushToken" event and registered the same way.
 */
package de.syreren.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.orhanobut.logger.Logger
import de.syreren.Action
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class FCMService : FirebaseMessagingService() {

    /**
     * A message carrying a "token" entry is dropped when that entry differs from the stored token.
     * If reading the stored token throws, the error is only logged and the message is still
     * handled.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val message  = remoteMessage.notification

        if (data.containsKey("token")) {
            val token = data["token"]
            try {
                val storedToken = getStoredToken(this)
                // This also covers the case where no token has been stored yet: storedToken is
                // null, so any non-null token in the message differs and the message is dropped.
                if (token != null && token != storedToken) {
                    Logger.w("Wrong token was used in FCM message")
                    return
                }
            }
            catch (e: Exception) {
                Logger.e(e, "Error validating token")
            }
        }

        var fromNotification = false
        // Only the exact string "true" selects the notification block; a missing key leaves
        // fromNotification false, so the data keys are used.
        val fromNotif = data["fromNotification"]

        if (fromNotif != null) {
            fromNotification = fromNotif.toBooleanStrict()
        }

        // The flag picks the source of every displayed field at once: the FCM notification block,
        // or the data keys contentTitle, contentText, image, notificationSound and channel.
        var title: String? = if (fromNotification) message?.title else data["contentTitle"]
        val text: String? = if (fromNotification) message?.body else data["contentText"]
        val image: String? = if (fromNotification) message?.imageUrl.toString() else data["image"]
        val sound: String? = if (fromNotification) message?.sound else data["notificationSound"]
        val channel: String? = if (fromNotification) message?.channelId else data["channel"]

        // An empty default means no tables. The raw string goes unchanged to the worker, or is
        // parsed in the direct branch below.
        val requiredTables: String = data["requiredTables"] ?: ""

        var payload: String? = null
        var action: Action? = null

        // The parsed Action is used only by the direct NotificationHelper call; the WorkManager
        // branch receives the raw payload string instead.
        if (data.containsKey("payload")) {
            payload = data["payload"]

            if (payload != null) {
                val json = JSON(payload)
                action = Action(json)
            }
        }

        // A missing or empty title falls back to the app name plus " News", so an app named X
        // shows "X News".
        if (title.isNullOrEmpty()) {
            title = resources.getString(R.string.app_name) + " News"
        }

        Logger.d("Got push message:" + title + ": " + text)

        val app = applicationContext as Mos

        // The history row is written later in app.eventsScope, so showing the notification does
        // not wait for it. The sortable pattern puts year, month and day first so that string
        // order matches time order; the other pattern is for display.
        if (app.pushHistoryEnabled) {
            val dateOfEvent: Date = Date(remoteMessage.sentTime)

            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
            val sdfSort = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            app.eventsScope.launch {
                val backendService = app.backendService

                // Waiting on initJob lets the backend finish setting up its database first; if the
                // database is still null afterwards, the row is skipped.
                backendService.initJob?.await()

                val db = backendService.database

                if (db != null) {
                    // The payload is stored only when pushHistorySavePayload is set; otherwise
                    // null is stored in its place.
                    db.addToPushHistory(remoteMessage.messageId,
                        title, text, image, channel,
                        payload.takeIf { app.pushHistorySavePayload }, sdf.format(dateOfEvent), sdfSort.format(dateOfEvent))
                }
            }
        }

        // When an image is present, building the notification is handed to
        // LocalNotificationService as work tagged "push", with all fields passed as input data.
        // Without an image, the notification is shown at once below.
        if (!image.isNullOrEmpty()) {
            val notificationWork = OneTimeWorkRequest.Builder(LocalNotificationService::class.java)
                .addTag("push")
                .setInputData(
                    workDataOf(
                        "title" to title,
                        "text" to text,
                        "notificationSound" to sound,
                        "image" to image,
                        "payload" to payload,
                        "channel" to channel,
                        "requiredTables" to requiredTables
                    )
                )
                .build()

            WorkManager
                .getInstance(this)
                .enqueue(notificationWork)
        }
        else {
            var tables: List<String>? = null

            // requiredTables is read as a bracketed list of quoted names. For example, ["a","bc"]
            // loses its outer brackets to give "a","bc", is split on commas, and each item loses
            // its first and last character, giving a and bc. A string of four characters or fewer,
            // such as [], leaves tables null.
            if (requiredTables.length > 4) {
                tables = ArrayList()

                for (table in requiredTables.substring(1, requiredTables.length - 1).split(",")) {
                    // Items of two characters or fewer, such as "", are skipped because nothing
                    // remains once the quotes are removed.
                    if (table.length > 2) {
                        tables.add(table.substring(1, table.length - 1))
                    }
                }
            }

            // The image argument is null because this branch runs only when the message has no
            // image.
            NotificationHelper.showNotification(this, title, text, null, sound,
                NotificationHelper.Type.PUSH, action, channel, tables)
        }
    }

    /**
     * The token is stored before the event fires and before registration, because
     * sendRegistrationIdToBackend reads it back from the preferences rather than taking it as a
     * parameter.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        storeFCMToken(this, token)

        fireNewTokenEvent(this, token)

        // The cast yields null when the application is not a Mos, and then no registration is
        // sent.
        val app = application as? Mos?

        app?.eventsScope?.launch {
            sendRegistrationIdToBackend(this@FCMService)
        }
    }

    /**
     * Keys and shared state for the "fcmPrefs" preferences, which setUpFcmService and onNewToken
     * write and sendRegistrationIdToBackend reads.
     */
    companion object {
        const val FCM_PREFS: String = "fcmPrefs"

        const val FCM_TOKEN: String = "token"
        private const val FCM_PUSH_URL: String = "pushUrl"
        private const val FCM_SENT_TOKEN: String = "sentToken"

        private const val FCM_GOOGLE_API_SENDER_ID: String = "googleAPISenderID"
        private const val FCM_APP_NAME: String = "appName"
        private const val FCM_APP_VERSION: String = "appVersion"
        private const val FCM_APP_LANGUAGE: String = "appLanguage"
        private const val FCM_DEVICE_MODEL: String = "deviceModel"
        private const val FCM_DEVICE_VERSION: String = "deviceVersion"
        private const val FCM_UID: String = "uid"
        private const val FCM_UPDATE_ONLY_NEW_PUSH_TOKENS: String = "updateOnlyNewPushTokens"

        /**
         * Backs the NetworkManager built for non-Activity contexts with a dispatcher running on a
         * single thread.
         */
        private val scope = CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher())

        private fun getStoredToken(context: Context): String? {
            val prefs = context.getSharedPreferences(FCM_PREFS, 0)

            return prefs.getString(FCM_TOKEN, null)
        }

        private fun getSentToken(context: Context): String? {
            val prefs = context.getSharedPreferences(FCM_PREFS, 0)

            return prefs.getString(FCM_SENT_TOKEN, null)
        }

        private fun getUpdateOnlyNewPushTokens(context: Context): Boolean {
            val prefs = context.getSharedPreferences(FCM_PREFS, 0)

            return prefs.getBoolean(FCM_UPDATE_ONLY_NEW_PUSH_TOKENS, false)
        }

        /**
         * The token goes into both fcmPrefs and the "_push_token" shared pref. apply updates the
         * in-memory preferences at once, so a registration launched right afterwards already sees
         * the new value.
         */
        private fun storeFCMToken(context: Context, token: String) {
            val prefs = context.getSharedPreferences(FCM_PREFS, 0).edit()

            prefs.putString(FCM_TOKEN, token)
            prefs.apply()

            SystemHelper.putSharedPref(context, "_push_token", token)
        }

        /**
         * Runs only for a Mos application. The event's params carry the token, and every table the
         * event results name is passed to the database listeners.
         */
        private fun fireNewTokenEvent(context: Context, token: String) {
            val app = context.applicationContext as? Mos ?: return

            app.eventsScope.launch {
                val params = JSON()
                params.put(token, "token")

                val eventResults: MutableList<AFEventManager.EventResult> = mutableListOf()

                eventResults.add(AFEventManager.fireEvent("newPushToken", context, null, null,
                    null, null, params))

                // distinct makes sure a table named by more than one result is passed to the
                // listeners only once.
                val listenerPaths = eventResults.map { it.affectedTables }.flatten().distinct()

                AFEventHandling.informDatabaseListeners(app, listenerPaths)
            }
        }

        /**
         * All eight preference values must be present; any missing one means setup has not
         * completed or no token was obtained, and the request is skipped with a warning.
         */
        private suspend fun sendRegistrationIdToBackend(context: Context) {
            val prefs = context.getSharedPreferences(FCM_PREFS, 0)

            val token = prefs.getString(FCM_TOKEN, null)
            val urlString = prefs.getString(FCM_PUSH_URL, null)
            val appName = prefs.getString(FCM_APP_NAME, null)
            val appVersion = prefs.getString(FCM_APP_VERSION, null)
            val appLanguage = prefs.getString(FCM_APP_LANGUAGE, null)
            val deviceModel = prefs.getString(FCM_DEVICE_MODEL, null)
            val deviceVersion = prefs.getString(FCM_DEVICE_VERSION, null)
            val uid = prefs.getString(FCM_UID, null)

            if (token == null || urlString == null || appName == null || appVersion == null ||
                appLanguage == null || deviceModel == null || deviceVersion == null || uid == null) {
                Logger.w("FCMService not completely setup.")
                return
            }

            // With updateOnlyNewPushTokens set, a token equal to the last one the backend accepted
            // with status 200 is not sent again.
            if (getUpdateOnlyNewPushTokens(context) && getSentToken(context) == token) {
                Logger.d("Old push token will not be sent to the backend")
                return
            }

            // The base URL is normalized to end in "/push": "x/api" becomes "x/api/push", "x/api/"
            // becomes "x/api/push", and "x/api/push" stays as it is.
            val url =
                if (urlString.endsWith("/push")) {
                    urlString
                }
                else if (urlString.endsWith("/")) {
                    "${urlString}push"
                }
                else {
                    "$urlString/push"
                }

            // Field values are URL encoded; the token is appended as is.
            val fullURLString: String = url + "?task=register&devicetoken=" + token +
                    "&appname=" + URLEncoder.encode(appName, "UTF-8") +
                    "&appversion=" + URLEncoder.encode(appVersion, "UTF-8") +
                    "&deviceversion=" + URLEncoder.encode(deviceVersion, "UTF-8") +
                    "&language=" + URLEncoder.encode(appLanguage, "UTF-8") +
                    "&uid=" + URLEncoder.encode(uid, "UTF-8") +
                    "&devicemodel=" + URLEncoder.encode(deviceModel, "UTF-8") +
                    "&os=android" +
                    "&pushversion=2"

            Logger.d("Registering FCM backend: %s", fullURLString)

            // Any status other than 200 logs the response body, decoded with the reported charset
            // or the platform default, and leaves FCM_SENT_TOKEN unchanged. A 200 records the
            // token as sent, which the updateOnlyNewPushTokens check compares against next time.
            val dataCallback: NetworkManager.DataCallback = object : NetworkManager.DataCallback() {
                override suspend fun gotData(data: ByteArray?, encoding: String?, mime: String?, expires: Date?, statusCode: Int, headers: Map<String, String>?, expiresIn: Long?) {
                    if (statusCode != 200) {
                        Logger.e("Error during registering FCM backend")

                        if (data != null) {
                            try {
                                val charset =
                                    if (encoding != null) Charset.forName(encoding)
                                    else Charset.defaultCharset()

                                Logger.e(String(data, charset))
                            }
                            catch (ex: UnsupportedEncodingException) {
                                return
                            }
                        }
                        return
                    }

                    val edit = prefs.edit()
                    edit.putString(FCM_SENT_TOKEN, token)
                    edit.apply()
                }
            }

            val options = NetworkOptions(fullURLString, true, null, null, false)

            // An Activity context reuses the app's shared networkManager and silently skips the
            // request if it is null. Any other context, such as this service from onNewToken, gets
            // a new NetworkManager on the single-thread scope.
            if (context is Activity) {
                val backendService = (context.application as Mos).backendService
                val networkManager = backendService.networkManager

                if (networkManager == null) {
                    return
                }

                networkManager.getData(options, dataCallback)
            }
            else {
                val networkManager = NetworkManager(context, SystemHelper(context), scope)

                networkManager.getData(options, dataCallback)
            }
        }

        /**
         * FirebaseApp is initialized before the token is requested. The token arrives
         * asynchronously, so all values are stored only inside the completion listener, and
         * registration is launched from there.
         */
        fun setUpFcmService(
            context: Context,
            pushUrl: String?,
            googleAPISenderID: String,
            appName: String,
            appVersion: String,
            appLanguage: String,
            deviceModel: String,
            deviceVersion: String,
            uid: String,
            updateOnlyNewPushTokens: Boolean) {

            // just initialize the app
            FirebaseApp.initializeApp(context)

            // get current FCM token
            try {
                // The try catches only exceptions thrown while starting the request; failures of
                // the token task itself go to the listeners below.
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String?> ->
                    val fcmResultPrefs = context.getSharedPreferences(FCM_PREFS, 0).edit()

                    // The listener also runs when the task fails. In that case the previously
                    // stored token is kept, while the configuration below is still written.
                    if (task.isSuccessful) {
                        val token = task.result

                        if (token != null) {
                            fcmResultPrefs.putString(FCM_TOKEN, token)
                        }
                    }

                    // store info into the shared preferences
                    // after this the backend might be notified about the FCM token (with a delay)

                    fcmResultPrefs.putString(FCM_PUSH_URL, pushUrl)
                    // SharedPreferences treats a null pushUrl in putString as removing the key, so
                    // a null URL keeps registration from ever running.
                    fcmResultPrefs.putString(FCM_GOOGLE_API_SENDER_ID, googleAPISenderID)
                    fcmResultPrefs.putString(FCM_APP_NAME, appName)
                    fcmResultPrefs.putString(FCM_APP_VERSION, appVersion)
                    fcmResultPrefs.putString(FCM_APP_LANGUAGE, appLanguage)
                    fcmResultPrefs.putString(FCM_DEVICE_MODEL, deviceModel)
                    fcmResultPrefs.putString(FCM_DEVICE_VERSION, deviceVersion)
                    fcmResultPrefs.putString(FCM_UID, uid)
                    fcmResultPrefs.putBoolean(FCM_UPDATE_ONLY_NEW_PUSH_TOKENS, updateOnlyNewPushTokens)
                    fcmResultPrefs.apply()

                    // send (possibly new) tokens to the backend

                    val app = context.applicationContext as? Mos ?: return@addOnCompleteListener

                    // Registration is launched only for a Mos application and runs in its
                    // eventsScope, after the preferences above have been applied.
                    app.eventsScope.launch {
                        sendRegistrationIdToBackend(context)
                    }
                }
                .addOnCanceledListener { Logger.w("FirebaseInstanceId canceled") }
                .addOnFailureListener { e -> Logger.e(e, "FirebaseInstanceId canceled" ) }
            }
            catch (e: Exception) {
                Logger.e(e, "Error getting push token")
            }
        }
    }
}
