/*
 * Plays a video full screen from intent extras, borrowing a player and view pair from
 * ExoPlayerHolder and handing the player back in onDestroy. Setup reads the extras and finishes
 * early if neither a URL nor a file is given or no player is available. Otherwise it attaches the
 * view, sets up the controls, and loads the media. A file becomes a media item with an optional
 * subtitle, while a URL becomes a media source picked by the live flag or the inferred content
 * type. Pressing the fullscreen button pauses playback and finishes with the current position as
 * the result.
 */
package de.syreren

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView

import com.orhanobut.logger.Logger

import de.syreren.custom.ExoPlayerHolder

class VideoFullScreenActivity : AppCompatActivity() {
  /**
   * Intent extra keys; POSITION_EXTRA is also the key of the position put in the result intent.
   */
  companion object {
    const val URL_EXTRA = "URL"
    const val SUB_TITLE_EXTRA = "SUB_TITLE"
    const val SUB_TITLE_TYPE_EXTRA = "SUB_TITLE_TYPE"
    const val FILE_EXTRA = "FILE"
    const val LIVE_STREAM_EXTRA = "LIVE_STREAM"
    const val POSITION_EXTRA = "POSITION"
    const val PLAYBACK_CONTROLS_EXTRA = "PLAYBACK_CONTROLS"
  }

  private var player: ExoPlayer? = null
  private var videoView: PlayerView? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    create()
  }

  /**
   * Both onCreate overloads run the same setup through create.
   */
  override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
    super.onCreate(savedInstanceState, persistentState)
    create()
  }

  private fun create() {
    val intent = intent
    val url = intent.getStringExtra(URL_EXTRA)
    val subTitle = intent.getStringExtra(SUB_TITLE_EXTRA)
    // -1 means no subtitle type, and with -1 any subtitle URI is ignored.
    val subTitleType = intent.getIntExtra(SUB_TITLE_TYPE_EXTRA, -1)
    val file = intent.getStringExtra(FILE_EXTRA)
    val liveStream = intent.getBooleanExtra(LIVE_STREAM_EXTRA, false)
    // Position in milliseconds, passed to seekTo after prepare; the default 0 starts at the
    // beginning.
    val position = intent.getLongExtra(POSITION_EXTRA, 0L)
    val playbackControls = intent.getBooleanExtra(PLAYBACK_CONTROLS_EXTRA, true)

    // When both are given, the file wins, because the file branch below is checked first.
    if (url == null && file == null) {
      Logger.e("No URL or file given for full screen view")
      overridePendingTransition(0, 0)
      finish()
      return
    }
    setContentView(R.layout.activity_video)
    val context = this
    val pair = ExoPlayerHolder.getExoPlayer(context)
    player = pair?.first
    videoView = pair?.second
    if (player == null || videoView == null) {
      Logger.e("Could not get player for full screen view")
      finish()
      overridePendingTransition(0, 0)
      return
    }
    findViewById<FrameLayout>(R.id.videoHolder).addView(videoView!!)
    videoView?.controllerAutoShow = playbackControls
    // The controller hides again after 3000 ms without interaction.
    videoView?.controllerShowTimeoutMs = 3000
    if (playbackControls) {
      videoView?.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { _ -> })
    } else {
      videoView?.hideController()
      // Without playback controls, any attempt to show the controller is undone at once by hiding
      // it again.
      videoView?.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
        if (visibility == View.VISIBLE) { // ensure we can not make it visible
          videoView?.hideController()
        }
      })
    }

    val dataSourceFactory = DefaultDataSource.Factory(context)
    if (file != null) {
      val builder = MediaItem.Builder()
        .setUri(Uri.parse(file))
      if (subTitle != null && subTitleType != -1) {
        val subtitle = MediaItem.SubtitleConfiguration.Builder(Uri.parse(subTitle))
        // Type 0 is WebVTT and 1 is SubRip; any other value leaves the MIME type unset but still
        // adds the subtitle.
        when (subTitleType) {
          0 -> {
            subtitle.setMimeType("text/vtt")
          }
          1 -> {
            subtitle.setMimeType("application/x-subrip")
          }
        }
        subtitle.setLanguage("en")
        // The subtitle is marked default so that it is selected without user action.
        subtitle.setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
        builder.setSubtitleConfigurations(listOf(subtitle.build()))
      }
      player?.setMediaItem(builder.build())
    } else {
      val uri = Uri.parse(url)
      // A live stream is always built as HLS; otherwise the content type is inferred from the URI,
      // for example a path ending in .mpd gives DASH, and anything unrecognised plays
      // progressively.
      val mediaSource = if (liveStream) {
        HlsMediaSource.Factory(dataSourceFactory)
          .createMediaSource(MediaItem.fromUri(uri))
      } else {
        when (Util.inferContentType(uri)) {
          C.CONTENT_TYPE_DASH ->
            DashMediaSource.Factory(dataSourceFactory)
              .createMediaSource(MediaItem.fromUri(uri))
          C.CONTENT_TYPE_HLS ->
            HlsMediaSource.Factory(dataSourceFactory)
              .createMediaSource(MediaItem.fromUri(uri))
          C.CONTENT_TYPE_SS ->
            SsMediaSource.Factory(dataSourceFactory)
              .createMediaSource(MediaItem.fromUri(uri))
          else ->
            ProgressiveMediaSource.Factory(dataSourceFactory)
              .createMediaSource(MediaItem.fromUri(uri))
        }
      }
      player?.setMediaSource(mediaSource)
    }

    player?.prepare()
    player?.seekTo(position)
    player?.playWhenReady = true

    videoView?.hideController()
    videoView?.setFullscreenButtonClickListener(PlayerView.FullscreenButtonClickListener { _ ->
      player?.pause()
      // Falls back to 0 when no player is held.
      val exitPosition = player?.currentPosition ?: 0L
      val resultIntent = Intent()
      resultIntent.putExtra(POSITION_EXTRA, exitPosition)
      setResult(RESULT_OK, resultIntent)
      finish()
      overridePendingTransition(0, 0)
    })
  }

  override fun onDestroy() {
    super.onDestroy()
    // The borrowed player goes back to ExoPlayerHolder, and both fields are cleared so this
    // destroyed activity keeps no player or view.
    player?.let {
      ExoPlayerHolder.returnExoPlayer(it)
    }
    player = null
    videoView = null
  }
}
