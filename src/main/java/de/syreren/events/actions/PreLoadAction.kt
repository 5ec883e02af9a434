/*
 * Preloads resources named in an event parameter: it reads a type and a list of URLs, then fetches
 * each URL through the matching service on the Mos application. perform either runs preload inline
 * or launches it on the activity's coroutine scope. preload handles the URLs in order and suspends
 * on media and web fetches before the next one. A single gotError flag, shared by all URLs,
 * decides between success and error at the end.
 */
package de.syreren.events.actions

import android.webkit.WebResourceResponse
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.net.MediaManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.ImageHelper
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PreLoadAction : BaseAction() {

    @Suppress("BlockingMethodInNonBlockingContext")
    override suspend fun perform(context: EventContext): Boolean {
        val parameterJSON = JSON(context.parameter)
        // A missing async flag counts as true, so only an explicit false runs inline; in async
        // mode true is returned at once, and if ctx is not a BaseActivity nothing is launched at
        // all.
        if (parameterJSON.getBoolean("async") != false) {
            (context.ctx as? BaseActivity)?.coroutineScope?.launch {
                preload(parameterJSON, context)
            }
            return true
        }
        return preload(parameterJSON, context)
    }

    /**
     * Preloads the given resources
     */
    private suspend fun preload(
        params: JSON,
        context: EventContext
    ): Boolean {
        val type = params.getString("type")
        var gotError = false
        // URLs are processed one after another; a missing list or an unrecognised type leaves
        // gotError false and ends in success.
        params.getListString("urls")?.forEach { url ->
            when (type) {
                "image" -> {
                    // Image preloads are fired without waiting, and their failures are never
                    // recorded in gotError.
                    if ((context.ctx.applicationContext as Mos).systemHelper != null) {
                        (context.ctx as? MosActivity)?.let { ImageHelper.preloadImage(url, it, null) }
                    }
                }
                "font" -> {
                    try {
                        (context.ctx.applicationContext as? Mos)?.backendService?.typefaceManager?.downloadFont(
                            null,
                            url
                        )
                    } catch (e: Exception) {
                        gotError = true
                    }
                }
                "pdf", "sound", "video" -> {
                    val backendService = (context.ctx.applicationContext as? Mos)?.backendService
                    // Wait until the media manager reports the download result
                    suspendCoroutine<Boolean> { continuation ->
                        val mediaManager = backendService?.mediaManager
                        if (mediaManager == null) {
                            // Without a media manager the coroutine resumes immediately, so that
                            // URL counts as no error.
                            continuation.resume(gotError)
                        }
                        mediaManager?.run {
                            getMedia(NetworkOptions(url), object : MediaManager.MediaCallback() {
                                override suspend fun progress(progress: Float) {}

                                override suspend fun gotMedia(media: ByteArray?, url: String?) {
                                    if (media == null) {
                                        gotError = true
                                    }
                                    continuation.resume(gotError)
                                }
                            }, false)
                        }
                    }
                }
                "web" -> {
                    val webManager = (context.ctx.applicationContext as? Mos)?.backendService?.webManager
                    // Suspends until getData finishes on the events scope; the response is
                    // dropped, so a failed web fetch never sets gotError.
                    suspendCoroutine<WebResourceResponse?> { continuation ->
                        (context.ctx.applicationContext as? Mos)?.eventsScope?.launch {
                            continuation.resume(webManager?.getData(NetworkOptions(url)))
                        }
                    }
                }
            }
        }
        return if (!gotError) {
            success(context, null)
        } else {
            error(context, null)
        }
    }


    companion object {

        /**
         * Registers this [BaseAction]
         */
        fun init() {
            // One shared instance handles every preload event.
            AFEventHandling.registerAction(ActionType.preload, PreLoadAction())
        }
    }

}
