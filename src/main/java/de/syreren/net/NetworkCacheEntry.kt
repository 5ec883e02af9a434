/*
 * Caches one network response in memory and on disk. The metadata object is written through Java
 * serialization to a ".index" file, and the raw body bytes go to a separate ".cache" file. Both
 * files are located by the URL passed through getSafeUrl and by the entry's type. fromIndex or
 * fromIndexFile rebuilds an entry from its index alone, so its content stays null until
 * loadFromDisk fills it. Disk errors are printed or logged and never thrown, so callers must check
 * the result or isUsable.
 */
package de.syreren.net

import android.content.Context

import com.orhanobut.logger.Logger

import de.syreren.utils.SystemHelper

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Date

class NetworkCacheEntry {

    internal val meta = NetworkCacheEntryMeta()
    private var innerContent: ByteArray? = null

    /**
     * Used when rebuilding from an index file: copies every metadata field except lastAccess,
     * which is reset to now, and leaves the content null.
     */
    internal constructor (meta: NetworkCacheEntryMeta) {
        this.meta.deleteAfter = meta.deleteAfter
        this.meta.encoding = meta.encoding
        this.meta.validUntil = meta.validUntil
        this.meta.headers = meta.headers
        this.meta.lastAccess = Date().time
        this.meta.mime = meta.mime
        this.meta.type = meta.type
        this.meta.url = meta.url
        this.meta.statusCode = meta.statusCode
    }

    internal constructor(url: String, content: ByteArray?, validUntil: Date?, deleteAfter: Date?,
                encoding: String?, mime: String?, type: String?, headers: Map<String, String>?,
                statusCode: Int = 0) {
        meta.url = url
        this.innerContent = content
        this.meta.lastAccess = Date().time
        if (encoding != null) this.meta.encoding = encoding
        if (mime != null) this.meta.mime = mime
        // Without an explicit expiry, the default is computed from the URL, counted from the
        // lastAccess that was just set.
        if (validUntil != null)
            this.meta.validUntil = validUntil.time
        else
            setDefaultValidity(url)

        if (deleteAfter != null) this.meta.deleteAfter = deleteAfter.time
        this.meta.type = type
        this.meta.headers = headers
        this.meta.statusCode = statusCode
    }

    constructor(url: String, content: ByteArray, encoding: String?, mime: String?) {
        meta.url = url
        this.innerContent = content
        this.meta.lastAccess = Date().time
        if (encoding != null) this.meta.encoding = encoding
        if (mime != null) this.meta.mime = mime
        meta.headers = null
        setDefaultValidity(url)
    }

    /**
     * Expiry only; invalidate() makes this false without affecting isUsable.
     */
    internal val isValid: Boolean
        get() = Date().time <= meta.validUntil

    /**
     * Needs non-empty content, and a deleteAfter of 0 means the entry is never too old to use.
     */
    internal val isUsable: Boolean
        get() = innerContent != null && innerContent!=null &&
                (innerContent?.isNotEmpty()?:false) &&
                (meta.deleteAfter == 0L || Date().time <= meta.deleteAfter)

    /**
     * Approximate cost in the cache: URL characters plus body bytes, so an entry loaded only from
     * its index counts just its URL length.
     */
    val size: Int
        get() = (meta.url?.length ?: 0) + (innerContent?.size ?: 0)

    // Images stay valid for a day, everything else for an hour
    private fun setDefaultValidity(url: String)
    {
        // With no dot, lastIndexOf gives -1, which is coerced to 0, so the whole URL is compared
        // and the one-hour default applies. For "x/pic.PNG", ext is ".PNG" and the lower-cased
        // match gives 86,400,000 ms.
        val ext = url.substring(url.lastIndexOf(".").coerceAtLeast(0))
        if (ext.lowercase() == ".jpg" || ext.lowercase() == ".gif" || ext.lowercase() == ".png")
            meta.validUntil = meta.lastAccess + (1000 * 3600 * 24)
        else
            meta.validUntil = meta.lastAccess + (1000 * 3600)
    }

    val content: ByteArray?
        get() {
            // Reading the body counts as an access and refreshes lastAccess.
            meta.lastAccess = Date().time
            return innerContent
        }

    internal fun saveIndexToDisk(ctx: Context) {
        val filename = SystemHelper.getSafeUrl(meta.url)+".index"
        val file = SystemHelper.getCacheFile(ctx, filename, meta.type)
        var os : FileOutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            os = FileOutputStream(file)
            if (!file.exists()) file.createNewFile()
            oos = ObjectOutputStream(os)
            oos.writeObject(meta)
            // Only the FileOutputStream is closed below; flushing here pushes the serialized bytes
            // into it first.
            oos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                os?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun saveToDisk(ctx: Context) {
        // With no content there is nothing to write, and no file is created.
        val content = innerContent ?: return
        val filename = SystemHelper.getSafeUrl(meta.url)+".cache"
        val file = SystemHelper.getCacheFile(ctx, filename, meta.type)
        var os : FileOutputStream? = null
        try {
            os = FileOutputStream(file)
            if (!file.exists()) file.createNewFile()
            os.write(content)
            os.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                os?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun loadFromDisk(ctx: Context) {
        val filename = SystemHelper.getSafeUrl(meta.url)+".cache"
        val file = SystemHelper.getCacheFile(ctx, filename, meta.type)
        var input : FileInputStream? = null
        try {
            // A missing file makes this constructor throw, which is caught, so innerContent keeps
            // its previous value.
            input = FileInputStream(file)
            if (file.exists()) {
                // The buffer is sized to the whole file, and a single read fills it.
                val buf = ByteArray(file.length().toInt())
                input.read(buf)
                innerContent = buf
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun invalidate() {
        meta.validUntil = 0
    }

    companion object {
        internal fun fromIndexFile(ctx: Context, filename: String, type: String, url: String?): NetworkCacheEntry? {
            var result : NetworkCacheEntry? = null
            // Accepts names with or without the suffix, so directory listings and URL-derived
            // names both work.
            val indexName = if (filename.endsWith(".index")) filename else "$filename.index"
            val file = SystemHelper.getCacheFile(ctx, indexName, type)
            var input : FileInputStream? = null
            try {
                input = FileInputStream(file)
                if (file.exists()) {
                    val ois = ObjectInputStream(input)
                    val meta = ois.readObject() as NetworkCacheEntryMeta
                    result = NetworkCacheEntry(meta)
                }
            } catch (e: Exception) {
                // Any failure, such as a missing file or an unreadable or wrong-class object, ends
                // up here and yields null.
                Logger.w("Disk cache index file invalid: "+(url?:indexName))
            } finally {
                try {
                    input?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return result
        }

        internal fun fromIndex(ctx: Context, url: String, type: String): NetworkCacheEntry?
            = fromIndexFile(ctx, SystemHelper.getSafeUrl(url), type, url)
    }
}
