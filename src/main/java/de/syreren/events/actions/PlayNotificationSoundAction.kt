/*
 * Registers an action that gives a short alert: it plays the default notification sound when the
 * ringer mode is normal, and vibrates otherwise. Both the way the vibrator is obtained and the
 * kind of vibration depend on the SDK level.
 */
package de.syreren.events.actions

import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class PlayNotificationSoundAction: BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.playNotificationSound, PlayNotificationSoundAction())
        }
    }

    override suspend fun simplePerform(eventContext: EventContext) {
        val audioManager = eventContext.ctx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val mode = audioManager?.ringerMode
        // Silent and vibrate modes take the vibration branch, as does a missing AudioManager,
        // because the mode is then null.
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            val notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(eventContext.ctx, notificationUri)
            r.play()
        } else {
            // From Android 12 (S) onward the vibrator comes from VibratorManager's default; older
            // versions use the deprecated VIBRATOR_SERVICE lookup.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = eventContext.ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vibratorManager?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                eventContext.ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            // Android 10 (Q) and later play the predefined click effect; earlier versions vibrate
            // for 1000 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
                vibrator?.vibrate(effect)
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(1000)
            }
        }
    }
}
