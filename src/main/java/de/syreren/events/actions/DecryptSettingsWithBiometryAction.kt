/*
 * Decrypts stored settings once a biometric prompt unlocks a keystore cipher, and returns the
 * decrypted values as the action's result. perform reads the setting keys and optional prompt
 * texts from the event parameter, then suspends until a prompt callback resumes it. On success,
 * the unlocked cipher recovers an inner key through BiometricKeystore. It is then re-initialised
 * with that key and each setting's stored IV to decrypt values from the BIOMETRIC_SETTING
 * preferences. Setup and authentication errors resume with error().
 */
package de.syreren.events.actions

import android.content.Context
import android.util.Base64
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.database.TranslationStore
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.BiometricKeystore
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DecryptSettingsWithBiometryAction: BaseAction() {

  companion object {

    fun init() {
      // Registers one shared instance for this action type, so init must run before events of this
      // type are dispatched.
      AFEventHandling.registerAction(ActionType.decryptSettingsWithBiometry, DecryptSettingsWithBiometryAction())
    }
  }

  override suspend fun perform(context: EventContext): Boolean {
    val parameter = JSON(context.parameter)

    // A missing or empty settings list ends the action with true, without showing any prompt.
    val keys = parameter.getListString("settings") ?: return true
    if (keys.isEmpty()) {
      return true
    }

    val titleAsIs = parameter.getString("title")
    val subTitleAsIs = parameter.getString("subTitle")
    val descriptionAsIs = parameter.getString("description")
    val negativeButtonAsIs = parameter.getString("negativeButton")

    // BiometricPrompt needs a FragmentActivity, so any other context ends the action with true.
    val activity = context.ctx as? FragmentActivity ?: return true

    var title: String? = titleAsIs
    var subTitle: String? = subTitleAsIs
    var description: String? = descriptionAsIs
    var negativeButton: String? = negativeButtonAsIs

    // The store is consulted only if at least one text is recognised by containsTranslation; then
    // every non-null text goes through replaceInString, and raw texts stay in place when the
    // backend store is unavailable.
    val hasTranslation = listOf(titleAsIs, subTitleAsIs, descriptionAsIs, negativeButtonAsIs).any {
      it != null && TranslationStore.containsTranslation(it)
    }

    if (hasTranslation) {
      val lang = SystemHelper.getLanguage(activity, true)
      val translationStore = (activity.applicationContext as? Mos)?.backendService?.translationStore
      if (translationStore != null) {
        if (titleAsIs != null) {
          title = translationStore.replaceInString(titleAsIs, lang)
        }
        if (subTitleAsIs != null) {
          subTitle = translationStore.replaceInString(subTitleAsIs, lang)
        }
        if (descriptionAsIs != null) {
          description = translationStore.replaceInString(descriptionAsIs, lang)
        }
        if (negativeButtonAsIs != null) {
          negativeButton = translationStore.replaceInString(negativeButtonAsIs, lang)
        }
      }
    }

    // Stays suspended until one of the biometric prompt callbacks resumes it
    return suspendCoroutine { cont ->
      val app = context.ctx.applicationContext as? Mos ?: return@suspendCoroutine
      app.eventsScope?.launch {
        val executor = ContextCompat.getMainExecutor(activity)
        val biometricPrompt = BiometricPrompt(activity, executor, object: BiometricPrompt.AuthenticationCallback() {
          override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // Resumes the suspended perform from a coroutine in eventsScope with an error result
            // that carries no data.
            app.eventsScope?.launch {
              cont.resume(error(context, null))
            }
          }

          override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            val cipher = result.cryptoObject?.cipher ?: return
            val sharedPrefs = context.ctx.getSharedPreferences("BIOMETRIC_SETTING", Context.MODE_PRIVATE)
            val sharedPrefsIv = context.ctx.getSharedPreferences("BIOMETRIC_IV_SETTING", Context.MODE_PRIVATE)
            var fail = false

            val result = JSON(mapOf<String, Any>())
            try {
              // The cipher unlocked by the prompt first decrypts the inner key; the same cipher
              // object is then reused for every setting.
              val key = BiometricKeystore.getInnerKey(context.ctx, cipher)
              if (key == null) {
                fail = true
              } else {
                keys.forEach { k ->
                  val encryptedString = sharedPrefs.getString(k, null)
                  if (encryptedString != null) {
                    val encrypted = Base64.decode(encryptedString, Base64.DEFAULT)
                    // Each setting's IV is stored under the same key name in a separate
                    // preferences file.
                    val iv = Base64.decode(sharedPrefsIv.getString(k, null), Base64.DEFAULT)

                    // Re-initialising per setting is needed because each value was encrypted with
                    // its own IV.
                    cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
                    val value = cipher.doFinal(encrypted)
                    if (value != null) {
                      // The decrypted text becomes the JSON key and the setting name becomes its
                      // value; for example, setting "pin" holding "1234" yields {"1234": "pin"}.
                      result.put(String(value, Charset.defaultCharset()), k)
                    }
                  }
                }
              }
            } catch (e: Throwable) {
              // Any exception marks failure, but entries decrypted before it remain in the result
              // that is passed to error().
              fail = true
              Logger.e(e, "Error getting encrypted value")
            }
            app.eventsScope?.launch {
              cont.resume(if (fail) error(context, result) else success(context, result))
            }
          }
        })

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
          .setTitle(title ?: context.ctx.getString(R.string.biometryTitle))
        if (subTitle != null) {
          promptInfo.setSubtitle(subTitle)
        }
        if (description != null) {
          promptInfo.setDescription(description)
        }
        promptInfo.setNegativeButtonText(negativeButton ?: context.ctx.getString(R.string.biometryNegative))
        val built = promptInfo.build()
        try {
          // The cipher is initialised with the keystore secret key and the inner key's IV, then
          // bound to the prompt through CryptoObject, so it only becomes usable after
          // authentication.
          BiometricKeystore.prepareKey()
          val cipher = BiometricKeystore.getCipher()
          cipher.init(Cipher.DECRYPT_MODE, BiometricKeystore.getSecretKey(),
            BiometricKeystore.getInnerKeyIv(context.ctx))
          // authenticate is called on the main dispatcher.
          withContext(Dispatchers.Main) {
            biometricPrompt.authenticate(built, BiometricPrompt.CryptoObject(cipher))
          }
        } catch (e: Throwable) {
          Logger.e(e, "Could not decrypt with biometry")
          // A failure while preparing the key or cipher resumes immediately with an error and no
          // data.
          cont.resume(error(context, null))
        }
      }
    }
  }
}
