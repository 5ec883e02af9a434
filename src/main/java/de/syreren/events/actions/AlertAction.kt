/*
 * Turns an event's JSON parameters into a device alert that vibrates, plays a sound, or both. The
 * event handling calls simplePerform with an EventContext, which supplies the raw parameters and
 * an Android context for system services and the app's files directory. The companion's init must
 * run before AFEventHandling can route alert actions to this class.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import java.io.File

/*
    Possible parameter elements:
        vibrate: Boolean
        vibrationType: default, double or heavy (case-insensitive): String (Optional)
        playSound: Boolean
        sound: Identifier for a soundfile in sounds folder, use default for default alert sound: String (Optional)

        If all false, alert is not possible!

    Example parameter set:
        {
            vibrate: true,
            vibrationType: 'heavy',
            playSound: false,
        }
 */
class AlertAction : BaseAction() {
    /**
     * Missing flags count as false and a missing sound name as "default". If both flags are false,
     * the method returns before using any system service.
     */
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        val parameter = JSON(context.parameter)
        val vibrate = parameter.getBoolean("vibrate") ?: false
        val playSound = parameter.getBoolean("playSound") ?: false
        val sound = parameter.getString("sound") ?: "default"
        val vibrationType = parameter.getString("vibrationType")?.lowercase()
        var ringtone: Ringtone? = null

        if(!vibrate && !playSound)
            return

        if(vibrate) {
            // On Android S and later the vibrator comes from VibratorManager, and before that from
            // the legacy service. If the lookup fails, the value is null and vibration is quietly
            // skipped.
            val vibrator = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val manager = context.ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                manager?.defaultVibrator
            } else {
                context.ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            // Predefined effects need Android Q or later. Older devices get a fixed one-second
            // vibration whatever the type. Unknown or missing types fall back to a single click,
            // and "heavy" is 3000 ms at full amplitude 255.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val effect: VibrationEffect = when (vibrationType) {
                    "double" -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_DOUBLE_CLICK)
                    "heavy" -> VibrationEffect.createOneShot(3000, 255)
                    else -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
                }
                vibrator?.vibrate(effect)
            } else {
                vibrator?.vibrate(1000)
            }
        }

        if(playSound) {
            // For example, sound "bell.mp3" looks for filesDir/sounds/bell.mp3. If that file is
            // missing or gives no ringtone, the default notification sound plays instead.
            if(sound != "default") {
                val customSoundFile = File("${context.ctx.filesDir}/sounds/$sound")
                if(customSoundFile.exists())
                    ringtone = RingtoneManager.getRingtone(context.ctx, Uri.fromFile(customSoundFile))
            }
            if(ringtone == null)
                ringtone = RingtoneManager.getRingtone(context.ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            ringtone?.play()
        }
    }

    companion object {
        /**
         * Registers one shared AlertAction instance under ActionType.alert.
         */
        fun init() {
            AFEventHandling.registerAction(ActionType.alert, AlertAction())
        }
    }
}
