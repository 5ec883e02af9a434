/*
 * Keeps an AES key in the Android keystore that needs user authentication, and uses it to wrap a
 * second, software-generated AES key stored Base64-encoded in private SharedPreferences with its
 * IV and algorithm name. Callers run prepareKey, build a cipher from getCipher and getSecretKey,
 * initialise it themselves, then call generateInnerKey once in encrypt mode or getInnerKey later
 * in decrypt mode with getInnerKeyIv.
 */
package de.syreren.utils

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object BiometricKeystore {
    private const val KEY_STORE = "AndroidKeyStore"
    private const val KEY_NAME = "BIOMETRIC_KEY"

    private const val KEY_INNER_NAME = "INNER_KEY"
    private const val KEY_INNER_IV = "INNER_KEY_IV"
    private const val KEY_INNER_ALGO = "INNER_KEY_ALGO"

    private const val KEY_SETTINGS = "BIOMETRIC_KEY_SETTING"
    const val SETTINGS = "BIOMETRIC_SETTING"
    const val IV_SETTINGS = "BIOMETRIC_IV_SETTING"

    fun prepareKey() {
        val keyStore: KeyStore = KeyStore.getInstance(KEY_STORE).apply {
            load(null)
        }
        // Creating the key only when the alias is missing keeps any existing key, so inner keys
        // wrapped earlier stay decryptable.
        if (!keyStore.containsAlias(KEY_NAME)) {
            generateSecretKey(
                KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build()
            )
        }
    }

    fun hasInnerKey(ctx: Context): Boolean {
        return ctx.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE).contains(KEY_INNER_NAME)
    }

    fun getInnerKeyIv(ctx: Context): IvParameterSpec? {
        val pref = ctx.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE)
        val ivString: String? = pref.getString(KEY_INNER_IV, null)
        ivString ?: return null
        val dec: ByteArray = Base64.decode(ivString, Base64.DEFAULT)
        return IvParameterSpec(dec)
    }

    /**
     * Expects a cipher already initialised for encryption with the keystore key; cipher.iv is read
     * after doFinal so the IV the cipher chose is stored for later decryption. Calling it again
     * overwrites the stored inner key.
     */
    fun generateInnerKey(
        ctx: Context,
        cipher: Cipher
    ): SecretKey {
        val keyGen: KeyGenerator = KeyGenerator.getInstance("AES")
        val key = keyGen.generateKey()
        val encrypted: ByteArray = cipher.doFinal(key.encoded)
        val encryptedString: String = Base64.encodeToString(encrypted, Base64.DEFAULT)

        val pref = ctx.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE)
        with (pref.edit()) {
            putString(KEY_INNER_NAME, encryptedString)
            putString(KEY_INNER_ALGO, key.algorithm)
            putString(KEY_INNER_IV, Base64.encodeToString(cipher.iv, Base64.DEFAULT))
            // apply writes asynchronously, so the stored values may not be on disk yet when the
            // key is returned.
            apply()
        }

        return key
    }

    /**
     * Expects a cipher initialised for decryption with the keystore key and the stored IV; returns
     * null when the wrapped key or algorithm entry is missing, and doFinal exceptions propagate.
     */
    fun getInnerKey(
        ctx: Context,
        cipher: Cipher
    ): SecretKey? {
        val pref = ctx.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE)
        val keyString: String = pref.getString(KEY_INNER_NAME, null)
            ?: return null
        val algoString: String = pref.getString(KEY_INNER_ALGO, null)
            ?: return null
        val enc: ByteArray = Base64.decode(keyString, Base64.DEFAULT)
        val dec: ByteArray = cipher.doFinal(enc)
        return SecretKeySpec(
            dec,
            algoString
        )
    }

    private fun generateSecretKey(keyGenParameterSpec: KeyGenParameterSpec) {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(keyGenParameterSpec)
        keyGenerator.generateKey()
    }

    /**
     * prepareKey must have run first; without the alias, getKey yields null and the cast throws.
     */
    fun getSecretKey(): SecretKey {
        val keyStore = KeyStore.getInstance(KEY_STORE)

        // Before the keystore can be accessed, it must be loaded.
        keyStore.load(null)
        return keyStore.getKey(KEY_NAME, null) as SecretKey
    }

    fun getCipher(): Cipher {
        return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/"
                + KeyProperties.ENCRYPTION_PADDING_PKCS7)
    }
}
