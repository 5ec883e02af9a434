/*
 * Hosts a YouTube player in a FrameLayout whose child R.id.video is a YouTubePlayerView, and is
 * set up through setter calls that may arrive in any order. The player is initialized only once
 * controls, autoplay and replay mode have each been set and a non-blank video id is present, and
 * the init flag lets that happen just once. The listeners load the video when the player is ready,
 * keep the running flag and position in state, and rewind when the video ends. After the player is
 * ready, new video ids go straight to it, and setPause and setDestroy act only on non-negative
 * iterations.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.DefaultPlayerUiController
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.layers.enums.ReplayMode

class LayerYouTubeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var videoId: String? = null
    /**
     * Each Set flag records that its setter has run, because false or none are valid values and
     * cannot show on their own whether a setting arrived.
     */
    private var hasPlaybackControls = false
    private var hasPlaybackControlsSet = false
    private var autoPlay = false
    private var autoPlaySet = false
    private var replayMode = ReplayMode.none
    private var replayModeSet = false
    /**
     * Stays null until onReady stores the player, and setDestroy sets it back to null.
     */
    private var youTubePlayer: YouTubePlayer? = null

    /**
     * Becomes false on the first pass through init, so initialize runs at most once.
     */
    private var init = true

    private fun init() {
        if (init && hasPlaybackControlsSet && autoPlaySet && replayModeSet && !videoId.isNullOrBlank()) {
            init = false

            // When the context is an AppCompatActivity, the player view is added as an observer of
            // the activity lifecycle; otherwise this step is skipped.
            val youTubePlayerView: YouTubePlayerView = findViewById(R.id.video)
            (context as? AppCompatActivity)?.lifecycle?.addObserver(youTubePlayerView)

            youTubePlayerView.initialize(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    super.onReady(youTubePlayer)

                    // Loads the video from 0 seconds; with autoplay off, it is paused at once, so
                    // it loads but does not play.
                    videoId?.also { videoId ->
                        youTubePlayer.loadVideo(videoId, 0f)
                        if (!autoPlay) {
                            youTubePlayer.pause()
                        }
                    }

                    // Keeping the player lets setVideoId, setPause and setDestroy reach it later.
                    this@LayerYouTubeView.youTubePlayer = youTubePlayer

                    // The custom controls are added only when requested, because the player
                    // options below pass controls(0).
                    if (hasPlaybackControls) {
                        val customPlayerUiController =
                            DefaultPlayerUiController(youTubePlayerView, youTubePlayer)
                        youTubePlayerView.setCustomPlayerUi(customPlayerUiController.rootView)

                        customPlayerUiController.showFullscreenButton(true)

                        // Pauses the inline player and passes the id, position and running flag to
                        // MosActivity.youTubeFullScreen; its callback seeks to the position it
                        // returns and plays only if running is true.
                        customPlayerUiController.setFullscreenButtonClickListener {
                            videoId?.also { videoId ->
                                youTubePlayer.pause()

                                (context as? MosActivity)?.apply {
                                    youTubeFullScreen(
                                        videoId,
                                        this@LayerYouTubeView.state.position,
                                        this@LayerYouTubeView.state.running
                                    ) { position, running ->
                                        youTubePlayer.seekTo(position)
                                        if (running) {
                                            youTubePlayer.play()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onStateChange(
                    youTubePlayer: YouTubePlayer,
                    state: PlayerConstants.PlayerState
                ) {
                    super.onStateChange(youTubePlayer, state)
                    // Only PLAYING counts as running; every other state, such as paused or
                    // buffering, sets it to false.
                    this@LayerYouTubeView.state.running = state == PlayerConstants.PlayerState.PLAYING

                    // On ENDED, the video rewinds to 0 and plays again in auto mode; for any other
                    // mode, including none, it stays paused at the start.
                    if (state == PlayerConstants.PlayerState.ENDED) {
                        if (replayMode == ReplayMode.auto) {
                            youTubePlayer.seekTo(0f)
                            youTubePlayer.play()
                        } else {
                            youTubePlayer.seekTo(0f)
                            youTubePlayer.pause()
                        }
                    }
                }

                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    super.onCurrentSecond(youTubePlayer, second)
                    // This is the view's own state, and the fullscreen handoff reads this
                    // position.
                    state.position = second
                }
            }, IFramePlayerOptions.Builder().controls(0).build())

            // This second listener repeats the ready, state and position handling of the one
            // passed to initialize, but adds no custom controls.
            youTubePlayerView.addYouTubePlayerListener(
                object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        super.onReady(youTubePlayer)

                        videoId?.also { videoId ->
                            youTubePlayer.loadVideo(videoId, 0f)
                            if (!autoPlay) {
                                youTubePlayer.pause()
                            }
                        }

                        this@LayerYouTubeView.youTubePlayer = youTubePlayer
                    }

                    override fun onStateChange(
                        youTubePlayer: YouTubePlayer,
                        state: PlayerConstants.PlayerState
                    ) {
                        super.onStateChange(youTubePlayer, state)
                        this@LayerYouTubeView.state.running = state == PlayerConstants.PlayerState.PLAYING
                        if (state == PlayerConstants.PlayerState.ENDED) {
                            if (replayMode == ReplayMode.auto) {
                                youTubePlayer.seekTo(0f)
                                youTubePlayer.play()
                            } else {
                                youTubePlayer.seekTo(0f)
                                youTubePlayer.pause()
                            }
                        }
                    }

                    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                        super.onCurrentSecond(youTubePlayer, second)
                        state.position = second
                    }
                }
            )
        }
    }

    fun setVideoId(videoId: String?) {
        this.videoId = videoId

        // With a non-null id and a ready player, the video loads directly. Otherwise init is
        // tried, and it proceeds only for a non-blank id before the player has been built.
        val player = youTubePlayer
        if (videoId != null && player != null) {
            player.loadVideo(videoId, 0f)
        } else {
            init()
        }
    }

    fun setHasPlaybackControls(hasPlaybackControls: Boolean) {
        this.hasPlaybackControls = hasPlaybackControls
        hasPlaybackControlsSet = true
        init()
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
        autoPlaySet = true
        init()
    }

    fun setReplayMode(replayMode: ReplayMode?) {
        // A null replay mode becomes none, which pauses at the start when the video ends.
        this.replayMode = replayMode ?: ReplayMode.none
        replayModeSet = true
        init()
    }

    fun setPause(iteration: Int) {
        // Negative iterations are ignored, so the model's initial -1 does not pause the player.
        if (iteration < 0) {
            return
        }

        youTubePlayer?.pause()
    }

    /**
     * Pauses, drops the player reference so later calls no longer reach it, and then releases the
     * player view; negative iterations are ignored.
     */
    fun setDestroy(iteration: Int) {
        if (iteration < 0) {
            return
        }

        youTubePlayer?.pause()
        youTubePlayer = null

        val youTubePlayerView: YouTubePlayerView = findViewById(R.id.video)
        youTubePlayerView.release()
    }

    /**
     * Shares the view model's State type; onStateChange and onCurrentSecond write it, and the
     * fullscreen handoff reads it.
     */
    var state: LayerYouTubeViewModel.State = LayerYouTubeViewModel.State()
}
