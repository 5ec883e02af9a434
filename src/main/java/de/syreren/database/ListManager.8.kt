package de.syreren.database

import android.content.Context
import android.util.Base64
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jws
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Jwks
import io.jsonwebtoken.security.PublicJwk
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.PublicKey
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.sqlite.database.sqlite.SQLiteDatabase

class ListManager {
    private lateinit var database: Database
    private lateinit var ctx: WeakReference<Context>
    private lateinit var scope: CoroutineScope
    private var lastActive = 0L
    private lateinit var updateAvailableListeners: List<WeakReference<(suspend () -> Unit?)>>
    private lateinit var networkManager: NetworkManager
    private var cachedJwks: PublicJwk<*>? = null
    private var usedDelta = false
    private var updateUrl: String? = null

    private suspend fun applyAssetUpdates(files: List<UpdateFile>): Boolean {
        return try {
            files.forEach { updateFile ->
                val url = updateFile.url
                // Only entries with a URL and type 11 are assets; the file name is the last path
                // segment of the URL and keys both the hash record and the stored copy.
                if (url != null && updateFile.type == 11) {
                    val idx = url.substringAfterLast("/")
                    database.updateAssetHash(idx, updateFile.hash)
                    val dest = File(ctx.get()?.getDir("assets", Context.MODE_PRIVATE), idx)
                    // Overwrites an existing asset of the same name; any failure makes the whole
                    // batch report false, but files already copied stay in place.
                    updateFile.file.copyTo(dest, true)
                }
            }
            true
        } catch (ex: Exception) {
            Logger.e("Error while applying asset updates: ${ex.message}")
            false
        }
    }

    @Throws(IOException::class)
    private suspend fun applyDatabaseUpdates(
        listUpdates: List<UpdateFile>,
        db: SQLiteDatabase,
        readonly: SQLiteDatabase,
        scope: CoroutineScope
    ) {
        listUpdates.forEach { updateFile ->
            if (updateFile.url != null && updateFile.type == 3) {
                val json = updateFile.file.readBytes()
                database.insertDataFromBytes(updateFile.url, json, db, readonly, scope)
            }
        }
    }

    private fun getDeletedAssets(assets: List<String>): Set<String> {
        val assetsFolder = ctx.get()?.getDir("assets", Context.MODE_PRIVATE)
        // Files in the assets folder that are not in the given list; an unreadable or missing
        // folder yields an empty set.
        return if (assetsFolder == null) emptySet() else assetsFolder.list()?.toSet()
            ?.minus(assets.toSet()) ?: emptySet()
    }

    private suspend fun deleteOldAssets(filenames: Set<String>): Boolean {
        return kotlin.runCatching {
            val assetsFolder =
                ctx.get()?.getDir("assets", Context.MODE_PRIVATE) ?: return false
            filenames.forEach {
                database.deleteAssetHash(it)
                File("${assetsFolder.absolutePath}/$it").delete()
            }
        }.isSuccess
    }

    fun wasActive() {
        lastActive = Date().time
        // After a delta update, the next activity starts a further update check once and clears
        // the flag.
        if (usedDelta) {
            usedDelta = false
            startCheckingForUpdates(false)
        }
    }

    fun registerUpdateAvailableListener(listener: suspend () -> Unit?) {
        // Dead references are dropped first; the same listener is never added twice.
        val listeners = updateAvailableListeners.mapNotNull { it.get() }
        updateAvailableListeners =
            (if (!listeners.contains(listener)) listeners + listener else listeners)
                .map { WeakReference(it) }
    }

    private suspend fun notifyUpdateAvailableListeners() {
        updateAvailableListeners.forEach { l ->
            scope.launch {
                l.get()?.invoke()
            }
        }
    }

    // The signature's payload carries a key signed with the license key; that key
    // must in turn verify the signature itself, which has to name the update URL.
    private suspend fun checkSignature(signature: String?): Boolean {
        if (signature.isNullOrBlank()) return false
        val jwks: PublicJwk<*>? = try {
            getLicenseJwks()
        } catch (ex: Exception) {
            Logger.e(ex, "Error verifying signature.")
            cachedJwks = null
            return false
        }
        return try {
            if (jwks == null) return false
            // A compact JWS is header.payload.signature, so index 1 is the payload; without it the
            // signature cannot carry a signed key.
            val claims = signature.split(".").getOrNull(1) ?: return false
            val signedKey = JSON(Base64.decode(claims, Base64.DEFAULT)).getString("signedKey")
            val claimsJws: Jws<Claims> =
                Jwts.parser().verifyWith(jwks.toKey() as PublicKey).build()
                    .parseSignedClaims(signedKey)
            val builder = mutableMapOf<String, Any?>()
            claimsJws.payload.forEach { t, u -> builder[t] = u }
            val jwk = Jwks.parser().build().parse(JSON(builder).toJSONString()) as? PublicJwk<*>
                ?: return false
            // The outer signature must verify with the key from its own payload and carry a "url"
            // claim equal to updateUrl, so a signature made for another update source fails here.
            Jwts.parser().require("url", updateUrl)
                .verifyWith(jwk.toKey() as PublicKey).build().parse(signature)
            true
        } catch (ex: Exception) {
            Logger.e(ex, "Error verifying signature.")
            // Any verification failure drops the cached license key, so the next check fetches the
            // key set again.
            cachedJwks = null
            false
        }
    }

    private suspend fun getLicenseJwks(): PublicJwk<*>? {
        // The license key is fetched once and reused until a failed check clears it.
        cachedJwks?.let { return it }
        val url = "https://license.api.sample-vendor.example/api/signature/jwks"
        val cacheEntry = networkManager.getDataSynchronous(NetworkOptions(url))
        return cacheEntry?.content?.let { content ->
            val keys = JSON(content).getListJSON("keys")
            // Only the first key of the set is used; an empty or missing "keys" list yields null
            // and the signature check fails.
            keys?.firstOrNull()?.let {
                val jwk = Jwks.parser().build().parse(it.toJSONString()) as? PublicJwk<*>
                cachedJwks = jwk
                jwk
            }
        }
    }

    companion object
}
