/*
 * Keeps a cache of typefaces keyed by lowercase name, filled at construction from bundled assets
 * under "fonts" and from files already saved in the app's private fonts folder. A lookup that
 * misses the cache starts a background download from fontUrl plus the name through the backend's
 * network manager. The bytes are written into the fonts folder on the IO executor, loaded, cached,
 * and then applied to the given TextView on the main thread. Because the download is asynchronous,
 * the first miss yields nothing, and later calls find the cached typeface.
 */
package de.syreren

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

import com.orhanobut.logger.Logger

import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.Executors

import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TypefaceManager(private val context: Context,
                      private val backendService: BackendService,
                      private val scope: CoroutineScope) {

    /**
     * Written during init and later from the IO executor after each successful download.
     */
    private val map = mutableMapOf<String, Typeface>()
    /**
     * The lowercase font name is appended directly with no separator added. While this is null, no
     * download starts.
     */
    var fontUrl: String? = null

    init {
        registerFonts(context)
    }

    private fun registerFonts(ctx: Context) {
        try {
            ctx.assets.list("fonts")?.forEach {
                try {
                    val typeface = Typeface.createFromAsset(ctx.assets, "fonts/$it")
                    // The key is the asset name up to its first dot, lowercased, so
                    // "Roboto-Bold.ttf" becomes "roboto-bold". A name without a dot makes
                    // substring throw, and that file is logged and skipped.
                    val name = it.substring(0, it.indexOf(".")).lowercase(Locale.ROOT)

                    map[name] = typeface
                } catch (e: Exception) {
                    Logger.e(e, "Failed to load typeface: $it")
                }
            }

            val fontsFolder = File(ctx.filesDir, "fonts")
            if (fontsFolder.exists() && fontsFolder.isDirectory) {
                fontsFolder.listFiles()?.forEach {
                    try {
                        val typeface = Typeface.createFromFile(it)
                        // Downloaded files are saved under the lowercase requested name, so the
                        // file name itself matches the key used by lookups.
                        map[it.name] = typeface
                    } catch (e: Exception) {
                        Logger.e(e, "Failed to load typeface: ${it.name}")
                    }
                }
            } else {
                // Creates the folder that downloadFont requires; without it, downloads return
                // before writing anything.
                fontsFolder.mkdir()
            }
        } catch (e: Exception) {
            Logger.e(e, "Failed to list typefaces from assets.")
        }
    }

    fun setTypeface(textView: TextView?, font: String?) {
        if (textView == null || font == null) {
            return
        }

        try {
            val fontName = font.lowercase(Locale.ROOT)

            if (map.containsKey(fontName)) {
                textView.typeface = map[fontName]

                return
            }
            // On a miss, the view keeps its current typeface until the download finishes and
            // applies the new one.
            downloadFont(textView, font)
            return
        } catch (e: Exception) {
            Logger.e(e, "Failed to set typeface.")
        }
    }

    fun getTypeface(font: String?): Typeface? {
        if (font == null) {
            return null
        }

        val fontName = font.lowercase(Locale.ROOT)

        if (map.containsKey(fontName)) {
            return map[fontName]
        }
        // No view is passed, so a successful download only fills the cache for a later call.
        downloadFont(null, font)
        return null
    }

    fun downloadFont(textView: TextView?, font: String) {
        val fontName = font.lowercase(Locale.ROOT)
        scope.launch {
            // fontUrl is read when the coroutine runs, not when downloadFont is called.
            val baseUrl = this@TypefaceManager.fontUrl ?: return@launch
            val nM = backendService.networkManager ?: return@launch

            val options = NetworkOptions("$baseUrl${fontName}")

            nM.getData(options, object : NetworkManager.DataCallback() {
                override suspend fun gotData(
                    data: ByteArray?,
                    encoding: String?,
                    mime: String?,
                    expires: Date?,
                    statusCode: Int,
                    headers: Map<String, String>?,
                    expiresIn: Long?
                ) {
                    // A null or empty body is ignored, so nothing is cached and the view is left
                    // unchanged.
                    if (data?.isNotEmpty() != true) {
                        return
                    }

                    val fontsFolder = File(this@TypefaceManager.context.filesDir, "fonts")
                    if (!fontsFolder.exists() || !fontsFolder.isDirectory) {
                        return
                    }

                    val file = File(fontsFolder, fontName)
                    // Rejects any name whose resolved path falls outside the fonts folder, such as
                    // one containing "..", so writes stay inside it.
                    if (!file.canonicalPath.startsWith(fontsFolder.canonicalPath + File.separator)) {
                        Logger.e("Invalid font name: $fontName")
                        return
                    }

                    // Store the font file on the IO executor; resumes with null if the file already exists
                    val typeface = suspendCoroutine<Typeface?> {
                        Executors.ioExecutors.execute {
                            try {
                                // createNewFile returns false when the file already exists. In
                                // that case the code resumes with null, so it neither overwrites
                                // the file nor applies anything to the view.
                                if (file.createNewFile()) {
                                    val fos = FileOutputStream(file)
                                    fos.write(data)
                                    fos.close()

                                    val typeface = Typeface.createFromFile(file)
                                    map[fontName] = typeface

                                    it.resume(typeface)
                                    return@execute
                                }
                            } catch (ex: Throwable) {
                                // The failure is rethrown from suspendCoroutine into gotData, and
                                // the cache is left without that entry.
                                it.resumeWithException(ex)
                                return@execute
                            }
                            it.resume(null)
                        }
                    }

                    // TextView must be changed on the main thread, so the switch to
                    // Dispatchers.Main happens only after the file work is done.
                    if (typeface != null) {
                        withContext(Dispatchers.Main) {
                            textView?.typeface = typeface
                        }
                    }
                }
            })
        }
    }
}
