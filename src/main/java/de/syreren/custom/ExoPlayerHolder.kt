package de.syreren.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.orhanobut.logger.Logger
import de.syreren.R

class ExoPlayerHolder {
    data class ExoPlayerData(
        var exoPlayer: ExoPlayer? = null, // The ExoPlayer instance.
        var playerView: PlayerView? = null, // The playerView coresponding to the Exoplayer.
        var inUse: Boolean = false, // True if the ExoPlayer is currently used, otherwise false.
    )

    companion object {

        /**
         * Stays null until init runs, so getExoPlayer then always returns null and returnExoPlayer
         * does nothing. Calling init again replaces every entry, dropping players already built.
         */
        private var exoPlayerList: List<ExoPlayerData>? = null // List of ExoPlayers.

        fun init(exoPlayerCount: Int) {
            exoPlayerList = (1..exoPlayerCount).map {
                ExoPlayerData()
            }
        }

        /**
         * Returns a Pair of an ExoPlayer and it's corresponding PlayerView
         * Returns null if all ExoPlayers are in use
         * @param context Interface to global information about an application environment
         *
         * @return Pair of an ExoPlayer and it's corresponding PlayerView or null if no player is available
         */
        fun getExoPlayer(context: Context): Pair<ExoPlayer?, PlayerView?>? {
            // Takes the first free slot, so with three slots where the first is in use, the second
            // is handed out.
            val exoPlayerData = exoPlayerList?.firstOrNull { it.inUse == false }
            if (exoPlayerData != null) {
                exoPlayerData.inUse = true
                // Player and view are built lazily on first use of a slot and kept for later
                // reuse; returning a slot does not release them.
                if (exoPlayerData.exoPlayer == null) {
                    exoPlayerData.exoPlayer = ExoPlayer.Builder(context).build()
                    // Inflated with no parent so the caller can attach the view wherever it is
                    // needed.
                    exoPlayerData.playerView = LayoutInflater.from(context).inflate(
                        R.layout.view_video, null
                    ) as PlayerView
                    exoPlayerData.playerView?.player = exoPlayerData.exoPlayer
                }
                return Pair(exoPlayerData.exoPlayer, exoPlayerData.playerView)
            } else {
                Logger.e("Error: Reached max # of Video Player")
            }
            return null
        }

        /**
         * Sets a given ExoPlayer to unused/
         * @param exoPlayer The ExoPlayer to set unuse/
         */
        fun returnExoPlayer(exoPlayer: ExoPlayer?) {
            // Matches by instance; a player not in the list is ignored. Passing null matches a
            // slot that has never been built.
            exoPlayerList?.firstOrNull { it.exoPlayer == exoPlayer }?.let {
                it.inUse = false
                (it.playerView?.parent as? ViewGroup)?.removeView(it.playerView)
            }
        }
    }
}
