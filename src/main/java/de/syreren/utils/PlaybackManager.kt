/*
 * Serialises audio playback on a single-thread dispatcher, so that player state changes happen one
 * at a time. File URIs are played directly with a MediaPlayer. Other URIs are first downloaded
 * through the app's media manager, written to a temp file and fed back into the private playAudio.
 * stopAudio bumps playbackRequest, which discards a download that finishes after a later stop or
 * play. Listeners are held weakly in copy-on-write lists that are reassigned under the object
 * monitor; a listener is dropped once it returns anything but true or has been collected.
 */
package de.syreren.utils

import android.media.MediaPlayer
import android.net.Uri
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.net.MediaManager
import de.syreren.net.NetworkOptions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages audio playback requests
 */
internal object PlaybackManager {

    /**
     * The context used for locking
     */
    private val lockContext: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * The currently playing URI
     */
    private var currentlyPlaying: Uri? = null

    /**
     * The currently playing URL
     */
    private var currentlyPlayingUrl: String? = null

    /**
     * The player used for playback
     */
    private var player: MediaPlayer? = null

    /**
     * Counts playback requests and stops; a download plays only if none followed it
     */
    private var playbackRequest = 0

    /**
     * Callbacks for when playback starts or stops
     */
    @Volatile
    private var isPlayingCallbacks = listOf<WeakReference<suspend () -> Boolean>>()

    /**
     * Callbacks for when audio is loaded into a player
     */
    @Volatile
    private var loadedCallbacks = listOf<WeakReference<suspend () -> Boolean>>()

    /**
     * Callbacks for playback progress
     */
    @Volatile
    private var progressCallbacks = listOf<WeakReference<suspend () -> Boolean>>()

    /**
     * Plays back audio from a URI.
     *
     * @param context  The context
     * @param uri      The URI
     * @param repeat   Whether to repeat
     */
    suspend fun playAudio(context: BaseActivity, uri: Uri?, repeat: Boolean) {
        // Always enters with first = true; a nested withContext on the same dispatcher does not
        // redispatch, so re-entering lockContext from inside it cannot wait on itself.
        return withContext(lockContext) {
            playAudio(context, uri, repeat, true)
        }
    }

    /**
     * Plays back audio from a URI.
     *
     * @param context  The context
     * @param uri      The URI
     * @param repeat   Whether to repeat
     * @param first    False when playing back a downloaded local copy
     */
    private suspend fun playAudio(context: BaseActivity, uri: Uri?, repeat: Boolean, first: Boolean) {
        return withContext(lockContext) {
            if (uri == null) return@withContext

            // Releases any previous player and increments playbackRequest, which cancels any
            // download still pending from an earlier request.
            stopAudio()

            if (uri.scheme == "file") {
                // On the replay of a downloaded temp file the remote URL is kept, so the "loaded"
                // state reports the URL the caller asked for rather than the temp path.
                if (first) {
                    currentlyPlayingUrl = null
                }

                // If create returns null, nothing plays, no state is set and no callbacks fire.
                player = MediaPlayer.create(context, uri)
                val playlist = player
                if (playlist != null) {
                    currentlyPlaying = uri

                    // The listener is not a suspend function, so it launches on the activity scope
                    // and re-enters lockContext before touching shared state.
                    playlist.setOnCompletionListener {
                        context.coroutineScope.launch {
                            var playbackFinished = false
                            withContext(lockContext) {
                                // Identity check: a completion arriving for a track that has since
                                // been replaced must not clear the newer track's state.
                                if (currentlyPlaying === uri) {
                                    currentlyPlaying = null
                                    currentlyPlayingUrl = null
                                    playbackFinished = true
                                }
                            }

                            if (playbackFinished) {
                                val events = AFEventManager.fireEvent(
                                    "audioPlaybackFinished",
                                    context,
                                    context,
                                    (context.applicationContext as Mos).currentActivity?.mosView,
                                    null,
                                    (context as? MosActivity)?.getMosViewInstance()
                                )
                                AFEventHandling.informDatabaseListeners(context.application as? Mos, events.affectedTables)
                            }

                            // Runs whether or not this track was current; the completed player is
                            // not released here, and stopAudio's else branch releases it later.
                            informLoadedCallbacks()
                            informPlayingCallbacks()
                            informProgressCallbacks()
                        }
                    }
                    playlist.isLooping = repeat
                    playlist.start()

                    informLoadedCallbacks()
                    informPlayingCallbacks()
                    informProgressCallbacks()

                    // Started after start(), so the poll loop sees a playing player.
                    beginPlaying(context)
                }
            } else if (first) {
                // Download the file remotely and then call this function again
                currentlyPlayingUrl = uri.toString()
                // Snapshot taken after stopAudio has incremented the counter. For example, the
                // counter goes from 4 to 5 and request = 5; if the user then stops (6), the
                // finished download compares 5 with 6 and is thrown away.
                val request = playbackRequest

                val app = context.application as Mos
                // Without a media manager the call returns and nothing is downloaded or played.
                val mediaManager = app.backendService.mediaManager ?: return@withContext
                val options = NetworkOptions(uri.toString())

                mediaManager.getMedia (options, object : MediaManager.MediaCallback() {

                    override suspend fun progress(progress: Float) {
                    }

                    override suspend fun gotMedia(media: ByteArray?, url: String?) {
                        // A failed download ends silently with no playback and no callbacks.
                        if (media == null || url == null) {
                            return
                        }

                        // The query string is removed before the extension is taken, e.g.
                        // "…/song.mp3?x=1" becomes "…/song.mp3" and yields "mp3".
                        var outUrl = url
                        if (outUrl.contains("?")) {
                            outUrl = outUrl.substring(0, outUrl.indexOf("?"))
                        }
                        var extension: String? = null
                        if (outUrl.contains(".")) {
                            val offset = outUrl.lastIndexOf(".") + 1
                            // A URL ending in "." leaves extension null, and createTempFile then
                            // falls back to its default ".tmp" suffix.
                            if (offset < outUrl.length) {
                                extension = outUrl.substring(offset)
                            }
                        }

                        try {
                            // Blocking file writes run on the IO dispatcher rather than on the
                            // single lock thread or the caller's thread.
                            val file = withContext(Dispatchers.IO) {
                                val file = File.createTempFile("audio", extension)
                                // The temp file is only removed when the JVM exits, not when
                                // playback ends.
                                file.deleteOnExit()

                                val fos = FileOutputStream(file)
                                fos.write(media)
                                fos.close()

                                file
                            }

                            // Play the local file
                            context.coroutineScope.launch {
                                // The counter check and the replay happen inside the same
                                // lockContext block, so no stop can slip in between them.
                                withContext(lockContext) {
                                    if (request == playbackRequest) {
                                        // first = false stops the file branch from starting
                                        // another download and keeps currentlyPlayingUrl.
                                        playAudio(context, Uri.fromFile(file), repeat, false)
                                    }
                                }
                            }
                        } catch (e: IOException) {
                            // On a write failure the error is only printed and playback never
                            // starts.
                            e.printStackTrace()
                        }
                    }

                }, false)
            }
        }
    }

    /**
     * Gets state from the player
     */
    suspend fun getState(field: String, fromAppState: Boolean = false, trueVal: suspend () -> String?, falseVal: suspend () -> String?): String? {
        // "progress" is the anchor media time in µs, divided by 1000 to give ms, then taken as a
        // percentage of the duration. For example, 30,000,000 µs against 120,000 ms gives "25.0";
        // with no player it is 0f / 0, which gives "NaN". "duration" and "time" are whole seconds,
        // truncated.
        return withContext(lockContext) {
            when (field) {
                "loaded" -> currentlyPlayingUrl ?: currentlyPlaying?.toString()
                "progress" -> ((player?.timestamp?.anchorMediaTimeUs ?: 0).toFloat() / 1000 / (player?.duration ?: 0) * 100).toString()
                "duration" -> ((player?.duration ?: 0) / 1000).toString()
                "playing" -> {
                    // With fromAppState the result is the track identifier or null; otherwise the
                    // caller's lambdas decide, and they run on the lock thread.
                    if (player?.isPlaying == true) {
                        if (fromAppState) currentlyPlayingUrl ?: currentlyPlaying?.toString()
                        else trueVal()
                    }
                    else {
                        if (fromAppState) null
                        else falseVal()
                    }
                }
                "time" -> ((player?.timestamp?.anchorMediaTimeUs ?: 0) / 1000000).toString()
                else -> null
            }
        }
    }

    /**
     * Pauses playing audio if any.
     */
    suspend fun pauseAudio() {
        return withContext(lockContext) {
            // Does nothing once a track has completed, because completion clears currentlyPlaying;
            // the poll loop stops by itself when isPlaying turns false.
            if (currentlyPlaying != null && player != null) {
                player?.pause()
                informPlayingCallbacks()
            }
        }
    }

    /**
     * Resumes audio playback if applicable.
     *
     * @param context  The context
     */
    suspend fun resumeAudio(context: BaseActivity) {
        return withContext(lockContext) {
            if (currentlyPlaying != null && player != null) {
                player?.start()
                informPlayingCallbacks()

                // A new poll loop is needed because the previous one exited when the pause made
                // isPlaying false.
                beginPlaying(context)
            }
        }
    }

    /**
     * Stops the current audio from playing, if any.
     */
    suspend fun stopAudio() {
        return withContext(lockContext) {
            // Incremented even when nothing is playing, so a bare stop still discards a pending
            // download.
            playbackRequest++
            val playlist = player
            // Does not notify callbacks when no track is recorded as playing, so a redundant stop
            // stays silent; a player left over from a completed track is still released.
            if (currentlyPlaying != null && playlist != null) {
                player = null
                currentlyPlaying = null
                currentlyPlayingUrl = null

                // The player is cleared from the fields before stop and release, so no later call
                // can reach a released instance through them.
                playlist.stop()
                playlist.release()

                informLoadedCallbacks()
                informPlayingCallbacks()
                informProgressCallbacks()
            } else if (playlist != null) {
                player = null
                playlist.release()
            }
        }
    }

    /**
     * Registers audio player callbacks
     *
     * @param field    The relevant field
     * @param listener The callback to register
     */
    fun registerListener(field: String, listener: suspend () -> Boolean) {
        // Uses the object monitor rather than lockContext, so it can be called from non-suspend
        // code; the inform methods reassign the lists under the same monitor. Field names with no
        // matching branch are ignored.
        synchronized(this) {
        when (field) {
            "loaded", "duration" -> {
                var inList = false

                // One pass removes collected references and detects a duplicate, so the same
                // listener is never added twice. Because only a WeakReference is stored, the
                // caller must keep its own strong reference or the listener may vanish.
                loadedCallbacks = loadedCallbacks
                    .filter {
                        val function = it.get()
                        if (function == listener) {
                            inList = true
                        }

                        function != null
                    }

                if (!inList) {
                    loadedCallbacks += WeakReference(listener)
                }
            }
            "progress", "time" -> {
                var inList = false

                progressCallbacks = progressCallbacks
                    .filter {
                        val function = it.get()
                        if (function == listener) {
                            inList = true
                        }

                        function != null
                    }

                if (!inList) {
                    progressCallbacks += WeakReference(listener)
                }
            }
            "playing" -> {
                var inList = false

                isPlayingCallbacks = isPlayingCallbacks
                    .filter {
                        val function = it.get()
                        if (function == listener) {
                            inList = true
                        }

                        function != null
                    }

                if (!inList) {
                    isPlayingCallbacks += WeakReference(listener)
                }
            }
        }
        }
    }

    /**
     * Notifies playing callbacks of a change
     */
    private suspend fun informPlayingCallbacks() {
        // Callbacks run one after another, outside the monitor. Only the dropped references are
        // then subtracted from the current list, so listeners registered while callbacks were
        // running are kept.
        val dropped = isPlayingCallbacks
            .filter { it.get()?.invoke() != true }
        synchronized(this) { isPlayingCallbacks = isPlayingCallbacks - dropped.toSet() }
    }

    /**
     * Notifies loaded callbacks of a change
     */
    private suspend fun informLoadedCallbacks() {
        // Same contract as informPlayingCallbacks: a callback returning false or null, or whose
        // reference was collected, is removed.
        val dropped = loadedCallbacks
            .filter { it.get()?.invoke() != true }
        synchronized(this) { loadedCallbacks = loadedCallbacks - dropped.toSet() }
    }

    /**
     * Notifies progress callbacks of a change
     */
    private suspend fun informProgressCallbacks() {
        // Called once every 100 ms by beginPlaying while audio plays, as well as on load, stop and
        // completion.
        val dropped = progressCallbacks
            .filter { it.get()?.invoke() != true }
        synchronized(this) { progressCallbacks = progressCallbacks - dropped.toSet() }
    }

    /**
     * Begins audio progress events, which will continue firing
     * until the audio stops playing
     */
    private fun beginPlaying(context: BaseActivity) {
        // Reads currentlyPlaying and player without entering lockContext. Cancelling the activity
        // scope throws from delay, and the catch block below turns that into a quiet exit from the
        // loop.
        context.coroutineScope.launch {
            delay(100)
            try {
                while (true) {
                    // The loop ends on stop, completion or pause; resumeAudio starts a new one.
                    if (currentlyPlaying == null || player?.isPlaying != true) {
                        break
                    }

                    informProgressCallbacks()

                    delay(100)
                }
            } catch (_: Exception) {

            }
        }
    }

}
