/*
 * Runs as a background WorkManager job that shows one push notification built from its input data:
 * title, text, image, sound, channel and an optional action payload. If the title, text or image
 * contains a translation placeholder, the job first waits for the app's backend initialisation and
 * then replaces placeholders for the device language. The image string is then loaded into a
 * bitmap. The notification is handed to NotificationHelper with an app-name fallback title.
 */
package de.syreren.utils

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.syreren.Action
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.database.TranslationStore
import kotlinx.coroutines.runBlocking

class LocalNotificationService(val appContext: Context, workerParameters: WorkerParameters) : Worker(appContext, workerParameters) {
    override fun doWork(): Result {
        var title = inputData.getString("title")
        var text = inputData.getString("text")
        var image = inputData.getString("image")
        val notificationSound = inputData.getString("notificationSound")
        val channel = inputData.getString("channel")
        // Null fields are skipped, so translation runs only if at least one present string
        // contains a translation.
        val needsTranslation = title != null && TranslationStore.containsTranslation(title) ||
                text != null && TranslationStore.containsTranslation(text) ||
                image != null && TranslationStore.containsTranslation(image)
        if (needsTranslation) {
            val language = SystemHelper.getLanguage(appContext)
            // If the application is not a Mos instance, the job fails and shows no notification.
            val app = appContext.applicationContext as? Mos ?: return Result.failure()
            runBlocking {
                // Blocks the worker thread until backend initialisation finishes, so that the
                // translation store read next has been set up; a null job means no wait.
                app.backendService.initJob?.await()
            }
            val translationStore = app.backendService.translationStore
            // If the store is still null, the untranslated strings are shown as they are.
            if (translationStore != null) {
                title = title?.let { runBlocking { translationStore.replaceInString(it, language) } }
                text = text?.let { runBlocking { translationStore.replaceInString(it, language) } }
                image = image?.let { runBlocking { translationStore.replaceInString(it, language) } }
            }
        }
        val action = inputData.getString("payload")?.let { Action(JSON(it)) }

        NotificationHelper.showNotification(
                appContext,
                title?.takeIf { it.isNotEmpty() } ?: "${appContext.resources.getString(R.string.app_name)} News",
                text,
                image?.let { imageToLoad ->
                    try {
                        val app = appContext.applicationContext as? Mos
                        // Without a system helper the notification is shown without an image.
                        val systemHelper = app?.systemHelper ?: return@let null
                        // A drawable that is not a BitmapDrawable also yields no image.
                        val drawable = runBlocking { ImageHelper.loadImage(imageToLoad, appContext, systemHelper, null, null) }
                        (drawable as? BitmapDrawable)?.bitmap
                    } catch (e: Exception) {
                        // Any failure while loading only drops the image; the notification is
                        // still shown.
                        null
                    }
                },
                notificationSound,
                NotificationHelper.Type.PUSH,
                action,
                channel
        )
        // Success is reported whenever the notification call returns, whether or not translation
        // or the image worked.
        return Result.success()
    }

}
