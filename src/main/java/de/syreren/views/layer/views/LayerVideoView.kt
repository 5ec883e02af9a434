/*
 * A FrameLayout that plays one video through an ExoPlayer and PlayerView borrowed from
 * ExoPlayerHolder, placing the view inside its videoHolder child. setUrl loads only while the view
 * is attached. It either fetches bytes through the media manager (loadFromUrl) or looks them up in
 * the cache. setSource then either writes those bytes to a temp file or builds a streaming source,
 * and prepares the player. A PlayerListener, holding this view only weakly, turns player events
 * into the size, duration, state and progress callbacks. Detaching or setDestroy stops playback
 * and hands the player back, and reattaching runs setUrl again so ensurePlayer borrows a fresh
 * one.
 */
package de.syreren.views.layer.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import com.orhanobut.logger.Logger
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.VideoFullScreenActivity
import de.syreren.custom.ExoPlayerHolder
import de.syreren.layers.enums.ReplayMode
import de.syreren.net.NetworkOptions
import de.syreren.utils.SystemHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The layout must contain a FrameLayout with id videoHolder, because ensurePlayer looks it up with
 * findViewById and adds the player view to it.
 */
class LayerVideoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /* Video state Start */
    internal var player: ExoPlayer? = null
    /**
     * Always set and cleared together with player, in ensurePlayer and returnExoPlayer, so the two
     * stay a matched pair.
     */
    private var videoView: PlayerView? = null
    private val dataSource : DefaultDataSource.Factory
    /**
     * Set by setInFrame; setSource only starts playback or shows the controller while this is
     * true.
     */
    private var innerInFrame: Boolean = false
    private var url : String? = null
    private var innerReplayMode: ReplayMode? = null
    private var hasPlaybackControls = false
    private var subTitle : String? = null
    /**
     * Only 0 and 1 choose a subtitle MIME type in updateSubtitle; the default -1 or any other
     * value leaves the MIME type unset.
     */
    private var subTitleType : Int = -1
    private var subTitleConfiguration: MediaItem.SubtitleConfiguration? = null
    /**
     * Gates setUrl: before onAttachedToWindow the URL is only stored, and onAttachedToWindow
     * replays it.
     */
    private var attached = false
    /**
     * Last size sent to sizeCallback, shared by two listener callbacks so the same size is
     * reported once; starting at 0 lets the first real size through.
     */
    private var oldWidth = 0
    private var oldHeight = 0
    /**
     * When true, setSource builds an HLS source whatever the URL looks like, and the flag is
     * passed to the fullscreen activity as LIVE_STREAM.
     */
    @Suppress("unused")
    var urlIsLiveStream = false
    /**
     * Read by setSource and setInFrame; playback starts by itself only if this is true and the
     * view is in frame.
     */
    @Suppress("unused")
    var autoPlay : Boolean = false
    /**
     * Once updateSubtitle sets this to true, nothing here sets it back, so every later setUrl goes
     * through loadFromUrl.
     */
    @Suppress("unused")
    var requireCache : Boolean = false

    /**
     * Created on the first cached load and overwritten by every later one; its URI is also handed
     * to the fullscreen activity as FILE.
     */
    private var tempFile: File? = null

    /* Video state End */

    /* Callbacks Start */
    var durationCallback: ((duration : Int) -> Unit)? = null
    /**
     * Gets the played fraction and whole seconds, e.g. 45500 ms of 91000 ms gives 0.5 and 45.
     */
    var progressCallback: ((value: Double, time: Int) -> Unit)? = null
    var sizeCallback: ((width: Int, height: Int) -> Unit)? = null
    /**
     * Receives one of "RESUMED", "PAUSED" or "FINISHED", as worked out in onIsPlayingChanged.
     */
    var stateCallback: ((state: String) -> Unit)? = null
    /* Callbacks End */

    class PlayerListener(
        private val viewRef: WeakReference<LayerVideoView>
    ): Player.Listener {

        /**
         * Keeps a second progress loop from starting, and ends the running loop once it turns
         * false.
         */
        private var running = false

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            val v = viewRef.get()
            if (v != null) {
                if (v.oldWidth != videoSize.width || v.oldHeight != videoSize.height) {
                    v.oldWidth = videoSize.width
                    v.oldHeight = videoSize.height
                    v.sizeCallback?.invoke(videoSize.width, videoSize.height)
                }
            }
        }

        /**
         * When play is requested, the size is read from the current video format and sent through
         * the same dedupe check used by onVideoSizeChanged.
         */
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            val v = viewRef.get()
            if (v != null) {
                if (playWhenReady) {
                    val videoFormat = v.player?.videoFormat
                    if (videoFormat != null) {
                        val videoWidth = videoFormat.width
                        val videoHeight = videoFormat.height

                        if (v.oldWidth != videoWidth || v.oldHeight != videoHeight) {
                            v.oldWidth = videoWidth
                            v.oldHeight = videoHeight
                            v.sizeCallback?.invoke(videoWidth, videoHeight)
                        }
                    }
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val v = viewRef.get()
            if (v != null) {
                // FINISHED needs a positive duration and a position at or past it; an unknown or
                // zero duration while not playing gives PAUSED.
                val state: String = when {
                    isPlaying -> "RESUMED"
                    (v.player?.duration ?: 0L).let { it > 0 && (v.player?.currentPosition ?: 0L) >= it } -> "FINISHED"
                    else -> "PAUSED"
                }
                // Only the change from not running to running starts the loop; any state other
                // than RESUMED stops it.
                if (state == "RESUMED") {
                    if (!running) {
                        running = true
                        startProgressTimer()
                    }
                } else {
                    this.running = false
                }
                v.stateCallback?.invoke(state)
            }
        }

        override fun onIsLoadingChanged(isLoading: Boolean) {
            if (!isLoading) {
                val v = viewRef.get()
                if (v != null) {
                    val player = v.player
                    if (player != null) {
                        // Reports whole seconds rounded to the nearest, e.g. 90600 ms becomes 90.6
                        // and then 91.
                        v.durationCallback?.invoke((player.duration / 1000.0).roundToInt())
                    }
                }
            }
        }

        /**
         * Runs on the owning MosActivity's coroutine scope, so no progress is reported when the
         * context is not a MosActivity. Position and duration are read on the main thread, where
         * the player is used.
         */
        private fun startProgressTimer() {
            val v = viewRef.get()
            if (v != null) {
                val activity = v.context as? MosActivity
                val supervisor = activity?.coroutineScope
                if (supervisor != null) {
                    supervisor.launch {
                        while (running) {
                            // The loop ends when the view has been collected or its player has
                            // been handed back.
                            val v2 = viewRef.get() ?: return@launch
                            val player = v2.player ?: return@launch
                            val values = withContext(Dispatchers.Main) {
                                Pair(player.currentPosition, player.duration)
                            }
                            val currentPosition = values.first
                            val duration = values.second
                            // Skipped while the duration is zero or unknown, so the fraction never
                            // divides by a non-positive value.
                            if (duration > 0) {
                                val value = currentPosition.toDouble() / duration.toDouble()
                                v2.progressCallback?.invoke(value, (currentPosition / 1000).toInt())
                            }
                        }
                    }
                }
            }
        }
    }

    private var playerListener: PlayerListener? = null
    /**
     * Kept as a field because MosActivity only keeps a weak reference to it. The fullscreen button
     * stopped the player, so every result prepares and plays again; only RESULT_OK with a POSITION
     * of zero or more also seeks.
     */
    private val activityResultListener: (Int, Intent?) -> Unit = { code, data ->
        (context as? Activity)?.runOnUiThread() {
            if (code == Activity.RESULT_OK) {
                val newTime = data?.getLongExtra("POSITION", -1) ?: -1
                if (newTime >= 0) {
                    player?.seekTo(newTime)
                }
            }
            player?.prepare()
            player?.playWhenReady = true
        }
    }

    init {
        dataSource = DefaultDataSource.Factory(context)
    }

    /**
     * Does nothing while a player is held. If the holder gives back no view, no listener, repeat
     * mode or fullscreen handler is set up.
     */
    private fun ensurePlayer() {
        if (player == null) {
            val exoPlayerPair = ExoPlayerHolder.getExoPlayer(context)
            val view = exoPlayerPair?.second
            player = exoPlayerPair?.first
            videoView = view
            if (view != null) {
                val holder = findViewById<FrameLayout>(R.id.videoHolder)
                holder.addView(view)

                playerListener = PlayerListener(WeakReference(this))
                player?.addListener(playerListener!!)

                // Applied here as well, because setReplayMode may have run while no player
                // existed.
                player?.repeatMode = if (innerReplayMode == ReplayMode.auto) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
                // Stops the inline player and passes its URL, subtitle, temp file, live flag,
                // position and control setting to the fullscreen activity; the result comes back
                // through activityResultListener.
                videoView!!.setFullscreenButtonClickListener {
                    val mos = context
                    if (mos is MosActivity) {
                        player?.playWhenReady = false
                        player?.stop()
                        val position = player?.currentPosition ?: 0

                        val i = Intent(context, VideoFullScreenActivity::class.java)
                        i.putExtra("URL", url)

                        // Subtitle
                        i.putExtra("SUB_TITLE", subTitle)
                        i.putExtra("SUB_TITLE_TYPE", subTitleType)
                        val strFile = tempFile?.toURI()?.toString()
                        i.putExtra("FILE", strFile)
                        i.putExtra("LIVE_STREAM", urlIsLiveStream)
                        i.putExtra("POSITION", position)
                        i.putExtra("PLAYBACK_CONTROLS", hasPlaybackControls)

                        val code = SystemHelper.getRequestCode("video://url", 524)
                        (context as? MosActivity)?.activityResultListener = WeakReference(activityResultListener)

                        mos.startActivityForResult(i, code)
                        mos.overridePendingTransition(0, 0)
                    }
                }
                // Reapplies the control setting, since an earlier setHasPlaybackControls call may
                // have found videoView still null.
                setHasPlaybackControls(hasPlaybackControls)
            }
        }
    }

    /**
     * Non-null bytes are played from a local temp file; null bytes make the URL stream directly.
     * Subtitles are only attached on the temp-file path.
     */
    internal fun setSource(url: String, cacheData: ByteArray?) {
        ensurePlayer()

        val uri = Uri.parse(url)
        if (cacheData != null) {
            val tempFile = tempFile ?: run {
                val temp = File.createTempFile("tempVideo", ".mp4")
                tempFile = temp
                temp
            }
            tempFile.deleteOnExit()
            // FileOutputStream truncates the file, so the old cached video is replaced, not
            // appended to.
            val fos = FileOutputStream(tempFile)
            fos.write(cacheData)
            fos.close()

            val builder = MediaItem.Builder()
                .setUri(Uri.fromFile(tempFile))
            if (subTitleConfiguration != null) {
                val subtitleView = videoView?.subtitleView
                subtitleView?.visibility = View.VISIBLE
                builder.setSubtitleConfigurations(
                    listOf(subTitleConfiguration!!)
                )
            }

            player?.setMediaItem(builder.build())
        } else {
            val builder = MediaItem.Builder()
                .setUri(uri)
            // Url
            player?.let { player ->
                val mediaSource = if (urlIsLiveStream) {
                    HlsMediaSource.Factory(dataSource).createMediaSource(builder.build())
                } else {
                    when (Util.inferContentType(uri)) {
                        C.TYPE_DASH ->
                            DashMediaSource.Factory(dataSource).createMediaSource(builder.build())
                        C.TYPE_SS ->
                            SsMediaSource.Factory(dataSource).createMediaSource(builder.build())
                        C.TYPE_HLS ->
                            HlsMediaSource.Factory(dataSource).createMediaSource(builder.build())
                        else ->
                            ProgressiveMediaSource.Factory(dataSource).createMediaSource(builder.build())
                    }
                }
                player.setMediaSource(mediaSource)
            }
        }

        // Prefers English text tracks and keeps text tracks enabled, matching the "en" language
        // set on the subtitle configuration.
        player?.trackSelectionParameters = player?.trackSelectionParameters
            ?.buildUpon()
            ?.setPreferredTextLanguage("en")
            ?.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            ?.build()!!

        player?.prepare()
        // With autoPlay, playback starts and the controller is hidden; otherwise the controller is
        // shown if controls are on.
        if (innerInFrame) {
            if (autoPlay) {
                player?.playWhenReady = true
                videoView?.hideController()
            } else if (hasPlaybackControls) {
                videoView?.showController()
            }
        }
    }

    /**
     * Shows the progress spinner, fetches the media bytes on the activity scope, then switches to
     * the main thread to set the source and hide the spinner. Null bytes fall through to streaming
     * in setSource.
     */
    private fun loadFromUrl(url: String) {
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = View.VISIBLE
        ((context as? MosActivity)?.coroutineScope)?.launch {
            try {
                val bytes : ByteArray? = (context.applicationContext as? Mos)
                    ?.backendService?.mediaManager?.getMediaSync(NetworkOptions(url))
                withContext(Dispatchers.Main) {
                    setSource(url, bytes)
                    progressBar.visibility = View.GONE
                }
            } catch (exception: IOException) {
                Logger.e(exception, "Error while buffering file")
            } catch (npe: NullPointerException) {
                Logger.e(npe, "Error while buffering file")
            } catch (e: Exception) {
                Logger.e(e, "Error showing video")
            }
        }
    }

    /**
     * Depending on the subtitle and subtitle type, a subtitleconfiguration is created or nulled
     */
    private fun updateSubtitle() {
        if (this.subTitle != null) {
            val entry = MediaItem.SubtitleConfiguration.Builder(Uri.parse(subTitle))
            // Only types 0 and 1 set a MIME type, VTT and SubRip respectively.
            when (subTitleType) {
                0 -> {
                    entry.setMimeType(MimeTypes.TEXT_VTT)
                }
                1 -> {
                    entry.setMimeType(MimeTypes.APPLICATION_SUBRIP)
                }
            }
            entry.setLanguage("en")
            entry.setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            this.subTitleConfiguration = entry.build()
            // If a URL was already set, we have to recache the file and apply the subtitle afterwards
            requireCache = true
            url?.let {
                setUrl(it)
            }
        } else {
            this.subTitleConfiguration = null
        }
    }

    /**
     * When controls are off, a visibility listener hides the controller each time it becomes
     * visible, which keeps it closed.
     */
    fun setHasPlaybackControls(hasPlaybackControls: Boolean) {
        this.hasPlaybackControls = hasPlaybackControls
        videoView?.useController = hasPlaybackControls
        videoView?.controllerAutoShow = hasPlaybackControls
        // The controller hides again after 3000 ms without interaction.
        videoView?.controllerShowTimeoutMs = 3000
        if (hasPlaybackControls) {
            videoView?.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener {
                // Leave open
            })
        } else {
            videoView?.hideController()
            videoView?.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener {
                if (it == View.VISIBLE) {
                    videoView?.hideController()
                }
            })
        }
    }

    fun setReplayMode(replayMode : ReplayMode?) {
        innerReplayMode = replayMode
        player?.repeatMode = if (innerReplayMode == ReplayMode.auto) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    }

    /**
     * The URL is stored even when it is not loaded, so onAttachedToWindow and updateSubtitle can
     * reload it later.
     */
    fun setUrl(url: String?) {
        this.url = url
        if (url != null && url.isNotBlank() && attached) {
            if (requireCache || url.startsWith("asset://") || Regex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$").matches(url)) {
                loadFromUrl(url)
            } else {
                (context.applicationContext as Mos).eventsScope.launch {
                    val bytes : ByteArray? = (context.applicationContext as? Mos)
                        ?.backendService?.mediaManager?.lookupCache(url)
                    withContext(Dispatchers.Main) {
                        setSource(url, bytes)
                    }
                }
            }
        }
    }

    fun setSubTitle(subTitle: String?) {
        this.subTitle = subTitle
        updateSubtitle()
    }

    fun setSubTitleType(subTitleType: Int) {
        this.subTitleType = subTitleType
        updateSubtitle()
    }

    /**
     * A negative iteration is ignored here and in the other set* playback commands below.
     */
    fun setStop(iteration: Int) {
        if (iteration >= 0) {
            player?.playWhenReady = false
            player?.stop()
        }
    }
    fun setPause(iteration: Int) {
        if (iteration >= 0) {
            player?.pause()
        }
    }
    fun setResume(iteration: Int) {
        if (iteration >= 0) {
            player?.play()
        }
    }
    /**
     * Seeks to the start and plays, with any exception logged.
     */
    fun setRestart(iteration: Int) {
        if (iteration >= 0) {
            try {
                player?.seekTo(0)
                player?.playWhenReady = true
            } catch (e: Exception) {
                Logger.e(e,"Error restarting video")
            }
        }
    }

    // Stops playback and hands the player back to the holder
    fun setDestroy(iteration: Int) {
        if (iteration >= 0) {
            player?.playWhenReady = false
            player?.stop()
            returnExoPlayer()
        }
    }

    /**
     * Leaving the frame always pauses; entering it only resumes when autoPlay is set.
     */
    fun setInFrame(inFrame: Boolean) {
        innerInFrame = inFrame
        if (innerInFrame) {
            if (autoPlay) {
                player?.playWhenReady = true
            }
        } else {
            player?.playWhenReady = false
        }
    }

    /**
     * The listener is removed before the player is handed back, so this view gets no more events
     * from it.
     */
    private fun returnExoPlayer() {
        playerListener?.let { player?.removeListener(it) }
        ExoPlayerHolder.returnExoPlayer(player)
        player = null
        videoView = null
    }

    /**
     * Playback is stopped and the media cleared before the player goes back to the holder;
     * attached turns false so later setUrl calls only store the URL.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player?.playWhenReady = false
        player?.stop()
        player?.clearMediaItems()
        attached = false
        returnExoPlayer()
    }

    /**
     * Reloads the stored URL; setSource's ensurePlayer then borrows a new player because the
     * detach handed the old one back.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        setUrl(url)
    }

}
