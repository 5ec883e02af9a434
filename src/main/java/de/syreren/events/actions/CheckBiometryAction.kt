package de.syreren.events.actions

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

import javax.crypto.Cipher

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *  Perform the biometric check
 */
class CheckBiometryAction : BaseAction() {

    /**
     * Returns true without showing a prompt when the context is not a FragmentActivity, because
     * BiometricPrompt needs one as its host.
     */
    override suspend fun perform(context: EventContext): Boolean {
        // get the parameter for the strings
        val json = JSON(context.parameter)
        // Any of these strings may be missing; title and negative button then fall back to
        // resource strings, while subtitle and description stay unset.
        var strTitle = json.getString("title")
        var strSubTitle = json.getString("subTitle")
        var strDescription = json.getString("description")
        var strNegative = json.getString("negativeButton")

        // check context
        val activity = context.ctx as? FragmentActivity
            ?: return true

        // get the translation if there is one
        if ((strTitle != null && TranslationStore.containsTranslation(strTitle)) ||
            (strSubTitle != null && TranslationStore.containsTranslation(strSubTitle)) ||
            (strDescription != null && TranslationStore.containsTranslation(strDescription)) ||
            (strNegative != null && TranslationStore.containsTranslation(strNegative))
        ) {

            // translate with current language
            val currentLanguage = SystemHelper.getLanguage(activity, true)
            (activity.applicationContext as? Mos)?.backendService?.translationStore?.let {
                // Translation runs only when at least one string has an entry in TranslationStore,
                // but then all non-null strings go through replaceInString with the current
                // language.
                strTitle = strTitle?.let { it1 -> it.replaceInString(it1,currentLanguage) }
                strSubTitle = strSubTitle?.let { it1 -> it.replaceInString(it1,currentLanguage) }
                strDescription = strDescription?.let { it1 -> it.replaceInString(it1,currentLanguage) }
                strNegative = strNegative?.let { it1 -> it.replaceInString(it1,currentLanguage) }
            }
        }

        // suspend until the prompt callback reports a result
        return suspendCoroutine {

            // create the callback
            val barrierCallback = object : BiometricPrompt.AuthenticationCallback() {

                // just for safety protection against an additional second call
                var hasContinued = false

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // The continuation may be resumed only once, so any callback after the first
                    // result is ignored; without this flag a second callback would resume it again
                    // and throw.
                    if (hasContinued)
                        return

                    // cancel the current execution here
                    hasContinued = true
                    (context.ctx.applicationContext as? Mos)?.eventsScope?.launch {
                        // Resuming happens inside a launched coroutine because error() suspends;
                        // if the application is not a Mos or has no eventsScope, nothing is
                        // launched and perform never returns.
                        it.resume(error(context, null))
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    if (hasContinued)
                        return

                    // continue
                    hasContinued = true
                    (context.ctx.applicationContext as? Mos)?.eventsScope?.launch {
                        // The continuation resumes with whatever success() reports for this
                        // context, which becomes the return value of perform.
                        it.resume(success(context, null))
                    }
                }

                // This fires on a rejected biometric attempt while the prompt stays open, so the
                // action waits for a retry; giving up or too many attempts end in
                // onAuthenticationError.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                }
            }

            // run this on the main thread
            val executor = ContextCompat.getMainExecutor(activity)

            // create the prompt
            val biometricPrompt = BiometricPrompt(
                activity,
                executor,
                barrierCallback
            )

            // create the info
            val promptInfo = BiometricPrompt
                .PromptInfo.Builder()
                .setTitle(strTitle ?: context.ctx.getString(R.string.biometryTitle))
                .setSubtitle(strSubTitle)
                .setDescription(strDescription)
                .setNegativeButtonText(strNegative ?: context.ctx.getString(R.string.biometryNegative))
                .build()

            try {
                // prepare the key
                BiometricKeystore.prepareKey()

                // create the cipher here
                val cipher = BiometricKeystore.getCipher()
                // The cipher is initialised before the prompt is shown so it can be wrapped in a
                // CryptoObject; if key preparation or init throws, the prompt is never shown and
                // the action resumes with an error instead.
                cipher.init(Cipher.ENCRYPT_MODE, BiometricKeystore.getSecretKey(), BiometricKeystore.getInnerKeyIv(context.ctx))
                (context.ctx.applicationContext as? Mos)?.eventsScope?.launch(Dispatchers.Main) {

                    // show it to the user and authenticate here
                    biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
                }
            } catch (e: Throwable) {
                // Any Throwable from preparing the key or the cipher is logged and mapped to the
                // error result, so perform still returns.
                Logger.e(e, "Could not check biometry")
                (context.ctx.applicationContext as? Mos)?.eventsScope?.launch {
                    it.resume(error(context, null))
                }
            }
        }
    }

    companion object {

        /**
         *  Init the check biometry action
         */
        fun init() {
            // Registers one shared instance for checkBiometry, so perform keeps no per-call state
            // outside its own locals.
            AFEventHandling.registerAction(
                ActionType.checkBiometry,
                CheckBiometryAction()
            )
        }
    }


}
