package de.syreren.net

import android.content.Context
import android.os.Build
import com.orhanobut.logger.Logger
import de.syreren.utils.SystemHelper
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Disk cache for network cache entries
 */
class DiskCache(private val mContext: Context) {
    /**
     * Upper bound in bytes for a single entry (32 * 1024 * 1024 = 33554432), applied even when no
     * per-type limit is set.
     */
    companion object {
        private const val maxCacheFileSize = 32 * 1024 * 1024
    }

    /**
     * The type of the cache.
     */
    enum class Type {
        Web,
        Image
    }

    /**
     * Running byte totals of the content files on disk. They are filled by readFileList and kept
     * in step by putToCache and deleteFile.
     */
    private var currentImageCacheSize = 0
    private var currentWebCacheSize = 0

    /**
     * Limits in bytes. A negative value means no limit, so only maxCacheFileSize applies.
     */
    var webCacheSize = -1
    var imageCacheSize = -1

    /**
     * URLs read from the index files. invalidate iterates over copies of these sets, so they may
     * hold URLs whose files have since been removed.
     */
    private var webUrls: CopyOnWriteArraySet<String>? = null
    private var imageUrls: CopyOnWriteArraySet<String>? = null

    /**
     * Cached list of cach files of webCacheFiles cache parts.
     */
    @Volatile
    var webCacheFiles: List<String>? = null
        private set

    /**
     * Cached list of cach files of image cache parts.
     */
    @Volatile
    var imageCacheFiles: List<String>? = null
        private set

    /**
     * Initializes the cache.
     */
    init {
        try {
            // A stored value that is not a number makes toInt throw. The catch below then skips
            // the version check, but the file lists are still read.
            val lastAppVersion =
                (SystemHelper.getSharedPrefString(mContext, "lastAppVersion", "0") ?: "0").toInt()
            @Suppress("DEPRECATION")
            val version =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mContext.packageManager.getPackageInfo(mContext.packageName, 0).longVersionCode
                } else {
                    mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionCode
                        .toLong()
                }
            // Any change of the app version wipes both cache types, so entries written by an older
            // version are never read.
            if (lastAppVersion.toLong() != version) {
                clear()
                SystemHelper.putSharedPref(mContext, "lastAppVersion", version.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (webCacheFiles == null) {
            webCacheFiles = readFileList(Type.Web)
        }

        if (imageCacheFiles == null) {
            imageCacheFiles = readFileList(Type.Image)
        }
    }

    private fun readFileList(type: Type): List<String> {
        val result = ArrayList<String>()
        val set = CopyOnWriteArraySet<String>()
        when (type) {
            Type.Web -> webUrls = set
            Type.Image -> imageUrls = set
        }

        val cacheDir = mContext.cacheDir
        val cacheSubdir = File(cacheDir, type.name)
        if (!cacheSubdir.exists() && !cacheSubdir.mkdirs()) {
            Logger.w("Cannot create cache directory: $cacheSubdir")
        }
        val list = ArrayList<File>()
        cacheSubdir.list()?.forEach { filename ->
            if (filename.endsWith(".cache")) {
                val contentFile = SystemHelper.getCacheFile(mContext, filename, type.name)
                if (contentFile.exists()) {
                    list.add(contentFile)
                }

                // Drops "cache" but keeps the dot, so "abc.cache" becomes "abc.index".
                val indexFile = "${filename.substring(0, filename.length - 5)}index"
                val idx = NetworkCacheEntry.fromIndexFile(mContext, indexFile, type.name, null)
                idx?.meta?.url?.let { url ->
                    when (type) {
                        Type.Web -> webUrls?.add(url)
                        Type.Image -> imageUrls?.add(url)
                    }
                }
            }
        }

        // Sorting by modification time ascending puts the oldest file first, which eviction relies
        // on. A failed sort only loses that order.
        try {
            list.sortWith { o1, o2 ->
                o1.lastModified().compareTo(o2.lastModified())
            }
        } catch (e: Exception) {
            Logger.e(e, "Error during sort of files")
        }
        for (file in list) {
            when (type) {
                // file.length() is a Long, so each file is truncated to Int before being added.
                Type.Web -> currentWebCacheSize += file.length().toInt()
                Type.Image -> currentImageCacheSize += file.length().toInt()
            }
            result.add(file.name)
        }

        return result
    }

    suspend fun setCacheSize(webCacheSize: Int?, imageCacheSize: Int?): Unit =
        withContext(lockContext) {
            // Converts megabytes to bytes, for example 5 becomes 5242880. Values of 2048 or more
            // overflow Int. A null argument leaves the current limit unchanged.
            webCacheSize?.let { this@DiskCache.webCacheSize = webCacheSize * 1048576 }
            imageCacheSize?.let { this@DiskCache.imageCacheSize = imageCacheSize * 1048576 }
        }

    /**
     * Returns the data from the cache by a http url.
     *
     * @param url the http url.
     * @param type the type of the entry.
     * @param noInvalid set to `true` to return no invalid (before their invalidation) entries. Default is `false`
     * @return the data from the cache or null if the cache does not contain the url.
     */
    suspend fun getData(
        url: String,
        type: Type,
        noInvalid: Boolean = false
    ): NetworkCacheEntry? {
        // A hit is decided by the file-name list alone. getCacheFile can still return null if the
        // entry is missing, invalid or unusable.
        if (containsKey(url, type)) {
            Logger.d("Cache hit: $url")
            return getCacheFile(url, type, noInvalid)
        }

        Logger.d("Cache miss: $url")
        return null
    }

    /**
     * Puts a piece of data into the cache by a strUrl as key.
     *
     * @param data the data.
     * @param type the type of the entry.
     */
    suspend fun putToCache(data: NetworkCacheEntry, type: Type): Unit = withContext(lockContext) {
        // Unusable entries are dropped silently and change neither the lists nor the sizes.
        if (!data.isUsable) {
            return@withContext
        }
        data.meta.type = type.name
        val size = data.size
        val maxsize = when (type) {
            Type.Web -> webCacheSize
            Type.Image -> imageCacheSize
        }

        val urlList = when (type) {
            Type.Web -> webCacheFiles
            Type.Image -> imageCacheFiles
        }

        var localCacheSize = when (type) {
            Type.Web -> currentWebCacheSize
            Type.Image -> currentImageCacheSize
        }

        // With maxsize at -1 only the 32 MiB cap applies. An entry larger than the cap is not
        // written, but its URL is still added to the URL set below.
        if (size > maxCacheFileSize || maxsize >= 0 && size > maxsize) {
            Logger.w("data is too large for disk cache")
        } else {
            // Evicts oldest entries until the new one fits or none are left. A maxsize of 0 disables eviction,
            // although the check above already rejects any non-empty data in that case.
            while (maxsize > 0 && localCacheSize + size > maxsize) {
                if ((when (type) {
                        Type.Web -> webCacheFiles
                        Type.Image -> imageCacheFiles
                    }).isNullOrEmpty()) break
                removeOldestEntryFromDiskCache(type)

                // deleteFile has just lowered the shared total, so the local copy is reloaded.
                localCacheSize = when (type) {
                    Type.Web -> currentWebCacheSize
                    Type.Image -> currentImageCacheSize
                }
            }

            // The index is written before the content, matching the .index/.cache pair that
            // deleteFile removes.
            data.saveIndexToDisk(mContext)
            data.saveToDisk(mContext)
            localCacheSize += size
            urlList?.let {
                data.meta.url?.let {
                    // Use the current list, entries may have been removed above
                    when (type) {
                        // Eviction replaced webCacheFiles with a shortened list, so appending to
                        // urlList would bring evicted names back. The new name goes last because
                        // it is the newest.
                        Type.Web ->
                            webCacheFiles = (webCacheFiles ?: urlList) + (SystemHelper.getSafeUrl(it) + ".cache")
                        Type.Image ->
                            imageCacheFiles = (imageCacheFiles ?: urlList) + (SystemHelper.getSafeUrl(it) + ".cache")
                    }
                }
            }
        }
        // Without a URL, neither the running size nor the URL set is updated, even though the data
        // was written.
        data.meta.url?.let {
            when (type) {
                Type.Web -> {
                    currentWebCacheSize = localCacheSize
                    webUrls?.add(it)
                }
                Type.Image -> {
                    currentImageCacheSize = localCacheSize
                    imageUrls?.add(it)
                }
            }
        }
    }

    /**
     * Clears a type of the cache.
     *
     * @param type the type of the cache to delete.
     */
    suspend fun clear(ctx: Context, type: Type): Unit = withContext(lockContext) {
        Logger.d("Clear disk cache")
        val cacheDir = File(ctx.cacheDir, type.name)
        SystemHelper.deleteFolderContents(cacheDir)
        resetState(type)
    }

    private fun resetState(type: Type) {
        when (type) {
            Type.Web -> { currentWebCacheSize = 0; webCacheFiles = readFileList(type) }
            Type.Image -> { currentImageCacheSize = 0; imageCacheFiles = readFileList(type) }
        }
    }

    /**
     * Checks, whether the disk cache contains the strUrl.
     *
     * @param strUrl the strUrl to check.
     * @param type the type of the cache to check for the data.
     * @return true, if the strUrl is cached.
     */
    private fun containsKey(strUrl: String, type: Type): Boolean {
        // Keys are compared as sanitised file names, the same form stored in the file lists.
        val url = SystemHelper.getSafeUrl(strUrl) + ".cache"

        return when (type) {
            Type.Web -> webCacheFiles?.contains(url) ?: false
            Type.Image -> imageCacheFiles?.contains(url) ?: false
        }
    }

    /**
     * Returns a cache file from cache.
     *
     * @param strUrl the strUrl, the file belongs to.
     * @param type the type of the cache.
     * @param noInvalid `true` if no invalid (before their invalidation) entries should be returned
     * @return the loaded cache entry or null, if there is no usable entry.
     */
    private suspend fun getCacheFile(strUrl: String, type: Type, noInvalid: Boolean):
            NetworkCacheEntry? = withContext(lockContext) {
        val file = NetworkCacheEntry.fromIndex(mContext, strUrl, type.name)
        if (file != null && (!noInvalid || file.isValid)) {
            file.loadFromDisk(mContext)
            // An entry that loads but is unusable is deleted from disk, so the next lookup does
            // not hit it again.
            if (file.isUsable)
                return@withContext file
            else {
                deleteFile(SystemHelper.getSafeUrl(file.meta.url) + ".cache", type)
            }
        }

        return@withContext null
    }

    /**
     * Removes the oldest cache entry from the disk cache.
     *
     * @param type the type of the entry.
     */
    private suspend fun removeOldestEntryFromDiskCache(type: Type) = withContext(lockContext) {
        val urlList = when (type) {
            Type.Web -> webCacheFiles
            Type.Image -> imageCacheFiles
        }

        if (urlList == null || urlList.isEmpty()) return@withContext

        // Removing the name from the list before deleting the file keeps the list from pointing at
        // a deleted file.
        val url = urlList[0]

        when (type) {
            Type.Web -> webCacheFiles = urlList.drop(1)
            Type.Image -> imageCacheFiles = urlList.drop(1)
        }

        deleteFile(url, type)
    }

    /**
     * Deletes a cache file and its index file from disk and updates the current cache size
     */
    internal fun deleteFile(url: String, type: Type) {
        try {
            val file = SystemHelper.getCacheFile(mContext, url, type.name)
            // The entry's own URL is read from its index before the index goes.
            val deletedUrl = NetworkCacheEntry.fromIndexFile(mContext, url.replace(".cache", ".index"), type.name, null)?.meta?.url
            when (type) {
                // The size is read before delete(). Afterwards length() would return 0 and the
                // total would not shrink. The name leaves the file list with it.
                Type.Web -> { currentWebCacheSize -= file.length().toInt(); webCacheFiles = webCacheFiles?.minus(url) }
                Type.Image -> { currentImageCacheSize -= file.length().toInt(); imageCacheFiles = imageCacheFiles?.minus(url) }
            }
            if (!file.delete()) {
                Logger.w("content file was probably not deleted.")
            }
            // The index name is derived by swapping the extension, so url must end in ".cache".
            if (!SystemHelper.getCacheFile(mContext, url.replace(".cache", ".index"), type.name)
                    .delete()) {
                Logger.w("index file was probably not deleted.")
            }

            Logger.d("Deleted $url from disk cache.")
            deletedUrl?.let { deleted ->
                onDeleteListeners.forEach { listener -> listenerScope.launch { listener.onDelete(deleted) } }
            }
        } catch (e: Exception) {
            Logger.w("Error while deleting cache file")
        }
    }

    /**
     * Told the URL of each entry deleted from the cache.
     */
    interface OnDeleteListener {
        suspend fun onDelete(url: String)
    }

    private var onDeleteListeners: List<OnDeleteListener> = emptyList()
    private val listenerScope = CoroutineScope(Dispatchers.IO)

    fun registerOnDeleteListener(listener: OnDeleteListener) {
        if (listener !in onDeleteListeners) onDeleteListeners = onDeleteListeners + listener
    }

    fun removeOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListeners = onDeleteListeners - listener
    }

    /**
     * Removes from urls the URLs that are no longer cached or that were deleted. Only the first
     * matching predicate acts on each URL.
     */
    private fun invalidateType(
        ctx: Context,
        urls: MutableSet<String>,
        predicates: List<String>,
        type: Type,
        delete: Boolean
    ) {
        val deletedUrls = ArrayList<String>()

        for (url in urls) {
            if (!containsKey(url, type)) {
                deletedUrls.add(url)
            } else {
                for (match in predicates) {
                    try {
                        // An invalid pattern throws here and is logged, and the remaining
                        // predicates are still tried.
                        val reg = Regex(match)
                        if (reg.matches(url)) {
                            val file = NetworkCacheEntry.fromIndex(ctx, url, type.name)
                            if (file != null) {
                                file.invalidate()
                                file.saveIndexToDisk(ctx)
                                if (delete) {
                                    deleteFile(SystemHelper.getSafeUrl(url) + ".cache", type)
                                    deletedUrls.add(url)
                                }
                                break
                            }
                        }
                    } catch (ex: Exception) {
                        Logger.e(ex, "Error checking predicates")
                    }
                }
            }
        }

        // Removal is deferred until the loop is over, because changing urls while iterating over
        // it would throw.
        for (url in deletedUrls) {
            urls.remove(url)
        }
    }

    /**
     * The URLs of the web cache, where the node-based views keep their nodes.
     */
    fun getNodeUrls(): List<String> = webUrls?.toList() ?: listOf()

    suspend fun invalidate(ctx: Context, predicates: List<String>, type: String, delete: Boolean): Unit = withContext(lockContext) {
        // The type is matched against the literal strings "all", "web" and "image". Any other
        // value does nothing.
        val all = type == "all"

        if (all || type == "web") {
            // Work on a copy of webUrls
            val urls = webUrls?.toMutableSet() ?: mutableSetOf()
            invalidateType(ctx, urls, predicates, Type.Web, delete)
        }

        if (all || type == "image") {
            // Work on a copy of imageUrls
            val urls = imageUrls?.toMutableSet() ?: mutableSetOf()
            invalidateType(ctx, urls, predicates, Type.Image, delete)
        }
    }

    /**
     * Clears the disk cache. This is a heavy operation and should be called asynchronously.
     */
    fun clear() {
        val cacheDir = mContext.cacheDir
        Type.values().forEach {
            val cacheSubdir = File(cacheDir, it.name)
            if (cacheSubdir.exists()) {
                cacheSubdir.list()?.forEach { filename ->
                    SystemHelper.getCacheFile(mContext, filename, it.name).delete()
                }
            }
            resetState(it)
        }
    }

    /**
     * A single thread serialises the work run through withContext(lockContext), invalidate and
     * clear(ctx, type) included.
     */
    private val lockContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
}
