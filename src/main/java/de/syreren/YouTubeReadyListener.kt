/*
 * Configures a YouTube player once it is ready and mirrors its progress and playing state into the
 * activity. onReady hands the player to the activity, then starts or cues the video at the given
 * position. It may also add default controls whose fullscreen button runs
 * YouTubeExitFullScreenBlock. Later callbacks keep youTubePosition and youTubeRunning up to date.
 */
package de.syreren

import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.DefaultPlayerUiController
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import kotlinx.coroutines.launch

class YouTubeReadyListener(
        private val activity: MosActivity,
        private val showControls: Boolean,
        private val youTubeView: YouTubePlayerView,
        private val showFullScreenButton: Boolean,
        private val videoId: String,
        private val position: Float,
        private val running: Boolean
    ) : AbstractYouTubePlayerListener() {

    override fun onReady(youTubePlayer: YouTubePlayer) {
        super.onReady(youTubePlayer)
        activity.youTubePlayer = youTubePlayer
        // The running flag chooses between loadVideo plus play and cueVideo, which prepares the
        // video at position without starting it.
        if (running) {
            youTubePlayer.loadVideo(videoId, position)
            youTubePlayer.play()
        } else {
            youTubePlayer.cueVideo(videoId, position)
        }
        if (showControls) {
            val playerUiController = DefaultPlayerUiController(youTubeView, youTubePlayer)
            youTubeView.setCustomPlayerUi(playerUiController.rootView)
            playerUiController.showFullscreenButton(showFullScreenButton)
            // The click only launches a coroutine on the activity's scope, so the listener returns
            // at once.
            playerUiController.setFullscreenButtonClickListener {
                activity.coroutineScope.launch {
                    YouTubeExitFullScreenBlock(activity).run()
                }
            }
        }
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        super.onCurrentSecond(youTubePlayer, second)
        activity.youTubePosition = second
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        super.onStateChange(youTubePlayer, state)
        // Any state other than PLAYING, such as paused or buffering, records false.
        activity.youTubeRunning = state == PlayerConstants.PlayerState.PLAYING
    }

}
