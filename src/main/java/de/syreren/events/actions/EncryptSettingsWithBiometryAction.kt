/*
 * Performs an action that shows a biometric prompt, then encrypts a JSON map of string settings
 * and stores the ciphertext and IV for each key in two private shared-preference files. `perform`
 * reads the parameters, may translate the prompt texts, then suspends until the prompt's callback
 * resumes it with success or error. A keystore cipher unlocked by authentication is used to load
 * or create an inner key. That inner key then encrypts every value.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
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
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EncryptSettingsWithBiometryAction : BaseAction() {

	companion object {
		/**
		 * Registers one shared instance under `ActionType.encryptSettingsWithBiometry`, so events
		 * of that type reach `perform`.
		 */
		fun init() {
			AFEventHandling.registerAction(ActionType.encryptSettingsWithBiometry, EncryptSettingsWithBiometryAction())
		}
	}

	@Throws(ActivityNotFoundException::class)
	suspend override fun perform(context: EventContext): Boolean {
		// parameter might be something like
		// {
		//    "settings": {
		//      "key": "value",
		//      "key2": "value2"
		//    }
		// }
		val json = JSON(context.parameter)
		// Without a "settings" map the action ends with true and no prompt is shown; the same
		// happens below when the context is not a `FragmentActivity`.
		val settings = json.getMapStringString("settings") ?: return true 

		var title = json.getString("title")
		var subTitle = json.getString("subTitle")
		var description = json.getString("description")
		var negativeButton = json.getString("negativeButton")
		val activity = context.ctx as? FragmentActivity ?: return true
		val app = context.ctx.applicationContext as? Mos

		// Translation runs only if at least one non-null text holds something `TranslationStore`
		// recognises. When it does, all four texts are rewritten for the device language; without
		// an app or store they stay as given.
		val js = listOf(title, subTitle, description, negativeButton)
		.any { s -> s != null && TranslationStore.containsTranslation(s) }
		if (js) {
			// translation is required!
			val lang = SystemHelper.getLanguage(activity, true)
			val translationStore = app?.backendService?.translationStore
			if (translationStore != null) {
				title = title?.let { translationStore.replaceInString(it, lang) }
				subTitle = subTitle?.let { translationStore.replaceInString(it, lang) }
				description = description?.let { translationStore.replaceInString(it, lang) }
				negativeButton = negativeButton?.let { translationStore.replaceInString(it, lang) }
			}
		}

		return suspendCoroutine { continuation ->
			app?.eventsScope?.launch {
				val executor = ContextCompat.getMainExecutor(activity)
				var biometricPrompt = BiometricPrompt(activity,
					executor, object : BiometricPrompt.AuthenticationCallback() {
						// Every error code, including the user pressing the negative button,
						// resumes the action with `error`.
						override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
							super.onAuthenticationError(errorCode, errString)
							app?.eventsScope?.launch {
								continuation.resume(error(context, null))
							}
						}

						override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
							super.onAuthenticationSucceeded(result)
							val cipher = result.cryptoObject?.cipher ?: return
							val prefs = context.ctx.getSharedPreferences("BIOMETRIC_SETTING", Context.MODE_PRIVATE)
							val prefsIV = context.ctx.getSharedPreferences("BIOMETRIC_IV_SETTING", Context.MODE_PRIVATE)
							val editor = prefs.edit()
							val editorIV = prefsIV.edit()
							var success = true

							try {
								// The cipher handed over here was initialised before
								// `authenticate`: in decrypt mode when an inner key already
								// exists, otherwise in encrypt mode.
								val secretKey = if (BiometricKeystore.hasInnerKey(context.ctx)) {
									BiometricKeystore.getInnerKey(context.ctx, cipher)
								} else {
									BiometricKeystore.generateInnerKey(context.ctx, cipher)
								}

								for ((key, value) in settings) {
									// The same Cipher object is re-initialised with the inner key
									// for each entry. The IV it reports is stored under the same
									// key in the IV file, so decrypting a value needs both files.
									cipher.init(Cipher.ENCRYPT_MODE, secretKey)
									val iv = Base64.encodeToString(cipher.iv, Base64.DEFAULT)
									val bytes = cipher.doFinal(value.toByteArray(Charset.defaultCharset()))
									editor.putString(key, Base64.encodeToString(bytes, Base64.DEFAULT))
									editorIV.putString(key, iv)
								}
							} catch (e: Throwable) {
								// Entries put before the failure are still written by the `apply`
								// calls below.
								success = false
								Logger.e(e, "Error encrypting data")
							}

							editor.apply()
							editorIV.apply()

							app?.eventsScope?.launch {
								continuation.resume(if (success) success(context, null) else error(context, null))
							}
						}
					})

				val promptInfoBuilder = BiometricPrompt.PromptInfo.Builder()
				// Missing title or negative-button text falls back to string resources.
				promptInfoBuilder.setTitle(title ?: context.ctx.getString(R.string.biometryTitle))
				subTitle?.let { promptInfoBuilder.setSubtitle(it) }
				description?.let { promptInfoBuilder.setDescription(it) }
				promptInfoBuilder.setNegativeButtonText(negativeButton ?: context.ctx.getString(R.string.biometryNegative))
				val promptInfo = promptInfoBuilder.build()
				try {
					BiometricKeystore.prepareKey()
					val cipher = BiometricKeystore.getCipher()
					val secretKey = BiometricKeystore.getSecretKey()
					// The mode follows whether an inner key is already stored, and the stored
					// inner-key IV is passed with it.
					cipher.init(if (BiometricKeystore.hasInnerKey(context.ctx)) Cipher.DECRYPT_MODE else Cipher.ENCRYPT_MODE, secretKey, BiometricKeystore.getInnerKeyIv(context.ctx))

					// `BiometricPrompt.authenticate` is called on the main dispatcher.
					withContext(Dispatchers.Main) {
						biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
					}
				} catch (e: Throwable) {
					Logger.e(e, "Could not encrypt with biometry")
					// Failures while preparing the key or cipher end the action with `error`, and
					// no prompt is shown.
					continuation.resume(error(context, null))
				}
			}
		}
	}
}
