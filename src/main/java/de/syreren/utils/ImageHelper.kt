package de.syreren.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.decode.VideoFrameDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.size.Size
import coil.size.SizeResolver
import coil.transform.Transformation
import de.syreren.BaseActivity
import de.syreren.MosActivity
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.net.NetworkOptions
import de.syreren.types.ImageCruncher
import java.io.File
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Rewrites an image url for an ImageCruncher. It can drop the scheme, then URL-encodes the rest
 * encodingLevel times and puts prefix in front. A null url gives null, and a null prefix returns
 * the url unchanged.
 */
fun ImageCruncher.getImageUrl(imageUrl: String?): String? {
    if (imageUrl == null) return null
    if (prefix == null) return imageUrl

    // strip the protocol part ("scheme://") if requested
    var x = 0
    var subImageUrl = imageUrl
    if (removeProtocol) {
        x = subImageUrl.indexOf("://")
        if (x > 0 && subImageUrl.length > x + 3) {
            subImageUrl = subImageUrl.substring(x + 3)
        }
    }

    // Each level encodes the previous result again. For 'host/a.png' with encodingLevel 2, '/'
    // becomes '%2F' after the first pass and '%252F' after the second. A level of 0 or less leaves
    // the text unencoded.
    for (i in encodingLevel downTo 1) {
        try {
            subImageUrl = URLEncoder.encode(subImageUrl, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            // keep the value from the previous level
        }
    }
    return prefix + subImageUrl
}

/**
 * Process-wide singleton whose preload worker and url list last as long as the process; image
 * loaders are stored on the activities, not here.
 */
object ImageHelper {

    /**
     * One thread backs this scope, so the preload loop below, and with it every read and write of
     * preloadedUrls, runs on that thread in order.
     */
    private val channelWorker = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    /**
     * Replaced by a new list on each addition rather than mutated. It only grows, so once a url is
     * preloaded the worker never preloads it again.
     */
    private var preloadedUrls: List<String> = emptyList()
    /**
     * Buffered queue of up to 1024 jobs; a send into a full channel suspends until the worker
     * takes one.
     */
    val preloadChannel: Channel<PreloadJob> = Channel(1024)

    /**
     * Pixel cap that getSizeResolver uses when SystemHelper reports no positive screen size.
     */
    private const val MAX_SIZE = 5000

    init {
        channelWorker.launch {
            // Preload queued images one after another, each url only once
            for (job in preloadChannel) {
                // The job holds its context and requester weakly, so either may already be gone
                // here. The context is read as a MosActivity to reach its systemHelper.
                val ctx = job.context.get() as MosActivity?
                val systemHelper = ctx?.systemHelper
                val url = job.url
                // A job is skipped when its requester was collected, when the activity or its
                // systemHelper is missing, or when the url is already listed. Skipped urls are not
                // recorded, so a later job for the same url can still preload it.
                if (job.requester.get() != null && systemHelper != null && !preloadedUrls.contains(url)) {
                    preloadImage(url, ctx as BaseActivity, job.imageCruncherConfig)
                    preloadedUrls = preloadedUrls + url
                    // Spaces preloads 100 ms apart; because the worker is sequential, this also
                    // holds back every job still queued.
                    delay(100)
                }
            }
        }
    }

    /**
     * Starts loading url into imageView and returns at once. Errors go to getErrorListener, which
     * may call this method again with the fallback, and completeListener runs when a Coil request
     * succeeds.
     */
    fun setImage(
        imageView: ImageView,
        url: String,
        context: Activity,
        systemHelper: SystemHelper,
        imageCruncherConfig: ImageCruncher? = null,
        fallback: String? = null,
        retry: Boolean = true,
        completeListener: (() -> Unit)? = null,
        transformation: Transformation? = null,
        additionalHeaders: List<NetworkOptions.AdditionalHeader>? = null
    ) {
        // Nothing is loaded for a finishing or destroyed activity, or for a url that has no
        // recognised scheme and is not base64.
        if(context.isFinishing || context.isDestroyed || !isValid(url))
            return

        val headers = getHeaders(context, additionalHeaders)

        // getData runs before any scheme check, so a url that parses as inline data wins over
        // every other branch below.
        val resource = getResource(url)
        val data = getData(url)

        if(url.startsWith("internal://") && resource == null) {
            return
        }

        val assetUrl = if(url.startsWith("asset://"))
            File(context.getDir("assets", Context.MODE_PRIVATE), url.split("asset://")[1]).path
        else null

        val imageUrl =
            if(!url.startsWith("file://") && !url.startsWith("asset://") && imageCruncherConfig != null)
                imageCruncherConfig.getImageUrl(url)
            else null

        if(context.isFinishing || context.isDestroyed)
            return

        val diskCachePolicy = if(url.startsWith("file://")) CachePolicy.DISABLED else CachePolicy.ENABLED
        if(data != null) {
            val imageLoader = getImageLoader(context)

            // The request is built from the view's own context, while the loader comes from the
            // activity.
            val request = ImageRequest.Builder(imageView.context)
                .data(data)
                .target(imageView)
                .diskCachePolicy(diskCachePolicy)
                .transformations(getTransformation(transformation))
                .size(getSizeResolver(imageView, completeListener != null, systemHelper))
                .listener(onError = getErrorListener(context, WeakReference(imageView), url, systemHelper, imageCruncherConfig, retry,
                    fallback, completeListener, transformation, additionalHeaders), onSuccess = { _, _ ->
                    completeListener?.invoke()
                })
                .build()

            imageLoader.enqueue(request)
        } else if (resource != null) {
            val drawable = ContextCompat.getDrawable(context, resource)
            imageView.setImageDrawable(drawable)
            // An AnimatedVectorDrawable does not play on its own once set, so it is started here.
            if(drawable is AnimatedVectorDrawable)
                drawable.start()
        } else if(assetUrl != null) {
            val imageLoader = getImageLoader(context)

            val request = ImageRequest.Builder(imageView.context)
                .data(assetUrl)
                .target(imageView)
                .diskCachePolicy(diskCachePolicy)
                .transformations(getTransformation(transformation))
                .size(getSizeResolver(imageView, completeListener != null, systemHelper))
                .listener(onError = getErrorListener(context, WeakReference(imageView), url, systemHelper, imageCruncherConfig, retry,
                    fallback, completeListener, transformation, additionalHeaders), onSuccess = { _, _ ->
                    completeListener?.invoke()
                })
                .build()

            imageLoader.enqueue(request)
        } else if (imageUrl != null) {
            val imageLoader = getImageLoader(context)

            val request = ImageRequest.Builder(imageView.context)
                .data(imageUrl)
                .target(imageView)
                .apply {
                    // Extra headers are added only in the cruncher-url and raw-url branches; data
                    // and asset requests carry none.
                    headers.forEach {
                        addHeader(it.first, it.second)
                    }
                }
                .diskCachePolicy(diskCachePolicy)
                .transformations(getTransformation(transformation))
                .size(getSizeResolver(imageView, completeListener != null, systemHelper))
                .listener(onError = getErrorListener(context, WeakReference(imageView), url, systemHelper, imageCruncherConfig, retry,
                    fallback, completeListener, transformation, additionalHeaders), onSuccess = { _, _ ->
                    completeListener?.invoke()
                })
                .build()

            imageLoader.enqueue(request)
        } else {
            val imageLoader = getImageLoader(context)

            val request = ImageRequest.Builder(imageView.context)
                .data(url)
                .target(imageView)
                .apply {
                    headers.forEach {
                        addHeader(it.first, it.second)
                    }
                }
                .diskCachePolicy(diskCachePolicy)
                .transformations(getTransformation(transformation))
                .size(getSizeResolver(imageView, completeListener != null, systemHelper))
                .listener(onError = getErrorListener(context, WeakReference(imageView), url, systemHelper, imageCruncherConfig, retry,
                    fallback, completeListener, transformation, additionalHeaders), onSuccess = { _, _ ->
                        completeListener?.invoke()
                    })
                .build()

            imageLoader.enqueue(request)
        }
    }

    /**
     * Suspends until Coil returns a Drawable for url, or null. Source selection matches setImage,
     * but every branch, including bundled resources, goes through Coil, and maxSize and hardware
     * can tune the request.
     */
    suspend fun loadImage(
        url: String,
        context: Context,
        systemHelper: SystemHelper,
        imageCruncherConfig: ImageCruncher?,
        fallback: String? = null,
        retry: Boolean = true,
        maxSize: Int? = null,
        hardware: Boolean? = null,
        additionalHeaders: List<NetworkOptions.AdditionalHeader>? = null
    ): Drawable? {
        // Lifecycle checks apply only when the context is an Activity; an application or service
        // context always goes ahead.
        if(context is Activity) {
            if (context.isFinishing || context.isDestroyed)
                return null
        }

        if(!isValid(url))
            return null

        val headers = getHeaders(context, additionalHeaders)

        val resource = getResource(url)
        val data = getData(url)

        if(url.startsWith("internal://") && resource == null) {
            return null
        }

        val assetUrl = if(url.startsWith("asset://"))
            File(context.getDir("assets", Context.MODE_PRIVATE), url.split("asset://")[1]).path
        else null

        val imageUrl =
            if(!url.startsWith("file://") && !url.startsWith("asset://") && imageCruncherConfig != null)
                imageCruncherConfig.getImageUrl(url)
            else null

        if(context is Activity) {
            if (context.isFinishing || context.isDestroyed)
                return null
        }

        // Same source order as setImage; each branch applies maxSize, hardware and the headers in
        // the same way.
        val request = if(data != null) {
            ImageRequest.Builder(context)
                .data(data)
                .apply {
                    // Coil's size(Int) uses the value for both sides, so maxSize 512 asks for a
                    // 512 by 512 target size.
                    if(maxSize != null)
                        size(maxSize)
                    // Left unset, Coil's default for hardware bitmaps applies.
                    if(hardware != null)
                        allowHardware(hardware)
                    headers.forEach {
                        addHeader(it.first, it.second)
                    }
                }
                .build()
        } else if (resource != null) {
            ImageRequest.Builder(context)
                .data(resource)
                .apply {
                    if(maxSize != null)
                        size(maxSize)
                    if(hardware != null)
                        allowHardware(hardware)
                    headers.forEach {
                        addHeader(it.first, it.second)
                    }
                }
                .build()
        } else if(assetUrl != null) {
            ImageRequest.Builder(context)
                .data(assetUrl)
                .apply {
                    if(maxSize != null)
                        size(maxSize)
                    if(hardware != null)
                        allowHardware(hardware)
                    headers.forEach {
                        addHeader(it.first, it.second)
                    }
                }
                .build()
        } else if (imageUrl != null) {
            ImageRequest.Builder(context)
                .data(imageUrl)
                .apply {
                    if(maxSize != null)
                        size(maxSize)
                    if(hardware != null)
                        allowHardware(hardware)
                    headers.forEach {
                        addHeader(it.first, it.second)
                    }
                }
                .build()
        } else {
            ImageRequest.Builder(context)
                .data(url)
                .apply {
                    if(maxSize != null)
                        size(maxSize)
                    if(hardware != null)
                        allowHardware(hardware)
                    headers.forEach {
                        addHeader(it.first, it.second)
                    }
                }
                .build()
        }

        val imageLoader = getImageLoader(context)
        // execute suspends until the request finishes and reports a failed load as a result, not
        // as an exception, which is why the drawable is tested for null below.
        val result = imageLoader.execute(request)

        // No drawable: retry once, otherwise load the fallback image
        return if(result.drawable == null) {
            if(retry)
                // The retry passes retry = false and keeps fallback but not maxSize, hardware or
                // additionalHeaders, so those take their defaults on the second attempt.
                loadImage(url, context, systemHelper, imageCruncherConfig, fallback, false)
            else if(fallback != null)
                // The fallback loads with retry at its default of true and no fallback of its own,
                // so it also gets one retry before null is returned.
                loadImage(fallback, context, systemHelper, imageCruncherConfig)
            else
                null
        } else
            result.drawable
    }

    suspend fun preloadImage(url: String, context: BaseActivity, imageCruncherConfig: ImageCruncher?, additionalHeaders: List<NetworkOptions.AdditionalHeader>? = null) {
        if(context.isFinishing || context.isDestroyed || !isValid(url))
            return

        if(url.startsWith("asset://"))
            return

        val headers = getHeaders(context, additionalHeaders)

        val imageUrl =
            if(!url.startsWith("file://") && imageCruncherConfig != null)
                imageCruncherConfig.getImageUrl(url)
            else null

        if(context.isFinishing || context.isDestroyed)
            return

        val request = if (imageUrl != null) {
            ImageRequest.Builder(context)
                .data(imageUrl)
                .apply {
                    headers.forEach {
                        addHeader(it.first, it.second)
                    }
                }
                .build()
        } else {
            ImageRequest.Builder(context)
                .data(url)
                .apply {
                    headers.forEach {
                        addHeader(it.first, it.second)
                    }
                }
                .build()
        }

        val imageLoader = getImageLoader(context)
        // Runs on the caller's coroutine, so the preload worker waits for each download before it
        // takes the next job.
        imageLoader.execute(request)
    }

    /**
     * Builds the onError callback for setImage. With neither retry nor fallback it does nothing.
     * Otherwise it loads into the same view again, first the url once more and then the fallback.
     */
    private fun getErrorListener(context: Activity, imageView: WeakReference<ImageView>, url: String, systemHelper: SystemHelper, imageCruncherConfig: ImageCruncher?, retry: Boolean, fallback: String?, completeListener: (() -> Unit)?, transformation: Transformation?, additionalHeaders: List<NetworkOptions.AdditionalHeader>?): ((ImageRequest, ErrorResult) -> Unit) {
        return if(retry || fallback != null) { _, _ ->
            when (val view = imageView.get()) {
                null -> {
                }
                else -> {
                    // A retry needs BaseActivity's coroutineScope, so with any other activity an
                    // error is not retried.
                    if(context is BaseActivity) {
                        context.coroutineScope.launch(Dispatchers.Main) {
                            // The 1 ms delay moves the new request out of the current error
                            // callback. The resumed check then reloads only when the activity is a
                            // MosActivity whose resumed flag is true.
                            delay(1)
                            if ((context as? MosActivity)?.resumed == true) {
                                // Trace with retry true and fallback F: the first error reloads
                                // url with fallback F and retry false. A second error loads F with
                                // no fallback and retry true, so F gets one retry of its own
                                // before errors are ignored.
                                setImage(
                                    view,
                                    if (retry || fallback == null) url else fallback,
                                    context,
                                    systemHelper,
                                    imageCruncherConfig,
                                    if (retry) fallback else null,
                                    !retry,
                                    completeListener,
                                    transformation,
                                    additionalHeaders
                                )
                            }
                        }
                    }
                }
            }
        } else
            { _, _ -> }
    }

    @DrawableRes
    private fun getResource(url: String): Int? {
        return when (url.trim().lowercase(Locale.ENGLISH)) {
            "internal://appicon" -> de.syreren.utils.R.mipmap.ic_launcher
            "internal://erroricon" -> R.drawable.icon_error
            "internal://noconnectionicon" -> R.drawable.icon_no_connection
            "internal://warning" -> R.drawable.icon_warning
            "internal://syncanimated" -> R.drawable.icon_sync_animated
            "internal://alarm" -> R.drawable.icon_alarm
            "internal://back" -> R.drawable.icon_back
            "internal://bookmark" -> R.drawable.icon_bookmark
            "internal://bookmark-active" -> R.drawable.icon_bookmark_active
            "internal://calendar" -> R.drawable.icon_calendar
            "internal://call" -> R.drawable.icon_call
            "internal://chat" -> R.drawable.icon_chat
            "internal://check" -> R.drawable.icon_check
            "internal://close" -> R.drawable.icon_close
            "internal://copy" -> R.drawable.icon_copy
            "internal://email" -> R.drawable.icon_email
            "internal://error" -> R.drawable.icon_error
            "internal://favorite" -> R.drawable.icon_favorite
            "internal://favorite-active" -> R.drawable.icon_favorite_active
            "internal://filter" -> R.drawable.icon_filter
            "internal://forward" -> R.drawable.icon_forward
            "internal://go-forward" -> R.drawable.icon_go_forward
            "internal://home" -> R.drawable.icon_home
            "internal://location-disabled" -> R.drawable.icon_location_disabled
            "internal://location-enabled" -> R.drawable.icon_location_enabled
            "internal://menu" -> R.drawable.icon_menu
            "internal://mic" -> R.drawable.icon_mic
            "internal://mic-mute" -> R.drawable.icon_mic_mute
            "internal://mute" -> R.drawable.icon_mute
            "internal://navigation" -> R.drawable.icon_navigation
            "internal://next" -> R.drawable.icon_next
            "internal://pause" -> R.drawable.icon_pause
            "internal://pdf" -> R.drawable.icon_pdf
            "internal://play" -> R.drawable.icon_play
            "internal://previous" -> R.drawable.icon_previous
            "internal://profile" -> R.drawable.icon_profile
            "internal://remove" -> R.drawable.icon_remove
            "internal://rewind" -> R.drawable.icon_rewind
            "internal://save" -> R.drawable.icon_save
            "internal://scan" -> R.drawable.icon_scan
            "internal://search" -> R.drawable.icon_search
            "internal://send" -> R.drawable.icon_send
            "internal://settings" -> R.drawable.icon_settings
            "internal://share" -> R.drawable.icon_share
            "internal://stop" -> R.drawable.icon_stop
            "internal://sync" -> R.drawable.icon_sync
            "internal://thumbsdown" -> R.drawable.icon_thumbsdown
            "internal://thumbsup" -> R.drawable.icon_thumbsup
            "internal://volume" -> R.drawable.icon_volume
            "internal://volume-up" -> R.drawable.icon_volume_up
            "internal://volume-down" -> R.drawable.icon_volume_down
            "internal://zoom-plus" -> R.drawable.icon_zoom_plus
            "internal://zoom-minus" -> R.drawable.icon_zoom_minus
            else -> null
        }
    }

    /**
     * A base64 data: url has its "data:image/<type>;base64," prefix removed before decoding; other
     * data: urls give their percent-decoded text after the comma. Any other
     * string that matches the base64 pattern is decoded as a whole.
     */
    private fun getData(url: String?): ByteArray? {
        if(url == null)
            return null
        return if (url.startsWith("data:image/") && url.contains(";base64,"))
            // The non-greedy pattern removes only the header up to the first ';base64,', whatever
            // image type that header names.
            Base64.decode(url.replace("data:image/.*?;base64,".toRegex(), ""), Base64.DEFAULT)
        else if (url.startsWith("data:image/"))
            // The text after the first comma is percent-decoded and turned into bytes with the
            // platform's default charset, UTF-8 on Android.
            Uri.decode(url.substringAfter(",")).toByteArray()
        else if (isBase64(url))
            Base64.decode(url, Base64.DEFAULT)
        else
            null
    }

    /**
     * Accepts the listed schemes by prefix, case-sensitively, plus any string that passes
     * isBase64; null and blank strings are rejected first.
     */
    private fun isValid(url: String?): Boolean {
        if(url.isNullOrBlank())
            return false
        return url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("file://")
                || url.startsWith("internal://")
                || url.startsWith("content://")
                || url.startsWith("asset://")
                || url.startsWith("data:image/")
                || isBase64(url)
    }

    private fun isBase64(stringToTest: String): Boolean {
        // Matches groups of four base64 characters with an optional padded tail, so 'abcd' and
        // 'abc=' match while 'abc' does not. Any letters-and-digits string whose length is a
        // multiple of four, such as 'icon', matches as well.
        val base64Regex =
            "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$".toRegex()
        return stringToTest.matches(base64Regex)
    }

    /**
     * Returns a fixed size computed when the request is built. The view size is clamped to the
     * larger screen side, and 1080 by 1920 is substituted when the view is not yet laid out. A
     * caller with a size listener gets the original size instead.
     */
    private fun getSizeResolver(imageView: ImageView, hasSizeListener: Boolean, systemHelper: SystemHelper): SizeResolver {
        val widthPx = systemHelper.widthPx
        val heightPx = systemHelper.heightPx
        // Example: a 1080 by 2400 screen gives a maxSize of 2400, and a screen size of 0 or less
        // gives MAX_SIZE, 5000.
        val maxSize = if (widthPx > 0.0 && heightPx > 0.0) Math.max(
            widthPx,
            heightPx
        ).roundToInt() else MAX_SIZE
        // Width and height are read now, not when Coil asks for the size, so a view measured later
        // still uses these values.
        val width = imageView.width
        val height = imageView.height
        return object : SizeResolver {
            override suspend fun size(): Size {
                // Example with a maxSize of 2400: a 0 by 0 view gives 1080 by 1920, and a 3000 by
                // 600 view gives 2400 by 600. The 1080 and 1920 substitutes are not clamped by
                // maxSize.
                return if (hasSizeListener) Size.ORIGINAL else Size(
                    if (width < 5) {
                        1080
                    } else if (width > maxSize) maxSize else width,
                    if (height < 5) 1920 else if (height > maxSize) maxSize else height
                )
            }
        }
    }

    /**
     * Wraps the optional transformation in a list, because ImageRequest.Builder.transformations
     * takes a list.
     */
    private fun getTransformation(transformation: Transformation?): List<Transformation> {
        return if(transformation != null)
            listOf(transformation)
        else
            emptyList()
    }

    /**
     * Returns the loader stored on a MosActivity and builds and stores one on first use. Any other
     * context gets a newly built loader on every call, each with its own memory cache.
     */
    private fun getImageLoader(context: Context): ImageLoader {
        (context as? MosActivity)?.imageLoader?.let {
            return it
        }
        val imageLoader = ImageLoader.Builder(context.applicationContext)
            .components {
                // ImageDecoderDecoder needs Android P or later; older versions decode animated
                // GIFs with GifDecoder. SVG and video-frame decoders are added on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
                add(SvgDecoder.Factory())
                add(VideoFrameDecoder.Factory())
            }
            .memoryCache {
                // The memory cache may take up to a quarter of the memory Coil counts as available
                // to the app.
                MemoryCache.Builder(context)
                    .maxSizePercent(0.25)
                    .build()
            }
            .diskCache {
                // The disk cache lives in cacheDir/image_cache with Coil's percentage cap set to
                // 0.02; every loader built here points at this same directory.
                DiskCache.Builder()
                    .directory(context.cacheDir.resolve("image_cache"))
                    .maxSizePercent(0.02)
                    .build()
            }
            .build()
        (context as? MosActivity)?.imageLoader = imageLoader
        return imageLoader
    }

    /**
     * Clears only the in-memory cache of the activity's loader and keeps the disk cache; nothing
     * happens if no loader was ever created.
     */
    fun trimMemory(ctx: NodeActivity) {
        ctx.imageLoader?.memoryCache?.clear()
    }

    /**
     * Converts NetworkOptions headers to name-value pairs. An entry needs a key, a non-blank
     * headerName and a type; entries lacking one, or with an unknown type, are dropped. A null
     * list gives no headers.
     */
    private fun getHeaders(context: Context, additionalHeaders: List<NetworkOptions.AdditionalHeader>?): List<Pair<String, String>> {
        return additionalHeaders?.mapNotNull {
            val key = it.key
            val headerName = it.headerName
            val headerType = it.type
            if(key == null || headerName == null || headerName.isBlank() || headerType == null)
                return@mapNotNull null

            // The type is matched case-insensitively, so 'Static' and 'STATIC' both count as
            // static.
            when(headerType.lowercase(Locale.ROOT)) {
                "usersetting" -> {
                    // For usersetting, key names a shared preference whose string becomes the
                    // value; a null result becomes an empty value, and the header is still sent.
                    headerName to (SystemHelper.getSharedPrefString(context, key, "") ?: "")
                }
                "static" -> {
                    // For static, the key itself is the value: name 'X-App' with key 'abc' gives
                    // the header X-App: abc.
                    headerName to key
                }
                else -> {
                    null
                }
            }
        } ?: emptyList()
    }
}
