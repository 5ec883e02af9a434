/*
 * Gathers device, display, app and network details and turns them into HTTP headers, URL query
 * parameters, font sizes, colors and stored settings. An instance built from an Activity measures
 * the screen and derives dpi from density. An instance built from a plain Context instead loads a
 * bundled PKCS12 client certificate, builds a TLS context into companion fields and installs a
 * default cookie handler. Both kinds read or create the device id and cache the app version data.
 * The companion holds process-wide state: the TLS context and trust manager read by the http
 * client actors, dark mode LiveData, the URL allow-list, permission callbacks and listeners, and
 * the last observed status bar color; its preference helpers share one SharedPreferences file
 * named by a string resource.
 */
package de.syreren.utils

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.webkit.ClientCertRequest
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.ColorUtils
import androidx.core.os.LocaleListCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.orhanobut.logger.Logger

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileFilter
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.CookieHandler
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509KeyManager
import javax.net.ssl.X509TrustManager

import kotlin.math.roundToInt

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Each instance keeps its own sizes, dpi, id and client-certificate material, while the TLS
 * context, trust manager and cookie handler set up by a backend instance live in the companion or
 * the JVM and so are shared by every instance.
 */
class SystemHelper {
    /**
     * Activity-based construction passes withBackend false, so it loads no client certificate and
     * leaves the shared TLS fields and cookie handler as they are; dpi comes from density, e.g.
     * density 2.75 gives 440.0.
     */
    constructor(activity: Activity) {
        init(activity, false)

        // Define the pixels per inch.
        dpi = activity.resources.displayMetrics.density * 160.0

        // Measuring here is what gives the size getters, the headers and the af_screen parameter
        // real values; without it they stay at -1.
        updateSize(activity)
    }

    /**
     * Context-based construction does the backend setup but never measures, so the pixel and dp
     * sizes stay at -1 unless updateSize is called later with an Activity, dpi stays 1.0, and the
     * width and height headers carry -1.000000.
     */
    constructor(context: Context) {
        dpi = 1.0
        init(context, true)
    }

    /**
     * The dp and px getters return -1.0 until updateSize has run; after that width is the shorter
     * screen side and height the longer one.
     */
    val width: Double
        get() = deviceWidthDp.toDouble()

    val widthPx: Double
        get() = deviceWidthPx.toDouble()

    val height: Double
        get() = deviceHeightDp.toDouble()

    val heightPx: Double
        get() = deviceHeightPx.toDouble()

    /**
     * Uses the shorter side so the value does not change with orientation; a 1080 by 2400 px
     * screen gives 1080 * 0.8 = 864 px.
     */
    val menuWidth: Int
        get() {
            // This percentage defines the width of the webview, when the menu is open
            val menuDimRatio = 0.8
            val width = deviceWidthPx.coerceAtMost(deviceHeightPx).toInt()
            return (width * menuDimRatio).toInt()
        }

    /**
     * Returns the longer side in px, or a quarter of it when lowMemory is set; a 2400 px height
     * gives 2400 or 600, while the unmeasured -1 gives -1 or, after integer division, 0.
     */
    val recyclerViewExtraSpace: Int
        get() =
            if (lowMemory) {
                deviceHeightPx.roundToInt() / 4
            } else {
                deviceHeightPx.roundToInt()
            }


    /**
     * Within this class it only changes the result of recyclerViewExtraSpace.
     */
    var lowMemory: Boolean = false

    /**
     * Backs both kinds of http client actor; the work-stealing pool runs their coroutines off the
     * main thread.
     */
    private val coroutineScope = CoroutineScope(Executors.newWorkStealingPool().asCoroutineDispatcher())

    /**
     * Loaded from the addGetParams boolean resource in init; when false, prepareUrl only resolves
     * relative urls and appends no query parameters.
     */
    private var addGetParams: Boolean = true

    /**
     * Captured from the context's resources in init and used only by toPoints.
     */
    private var displayMetrics: DisplayMetrics? = null

    private var deviceWidthDp: Float = -1.0f
    /**
     * Pixel sizes are floats so updateSize can compare old and new values directly and the header
     * builder can format them with %f.
     */
    var deviceWidthPx: Float = -1.0f
        private set
    private var deviceHeightDp: Float = -1.0f
    private var deviceHeightPx: Float = -1.0f

    /**
     * Set once per constructor, density * 160 for an Activity and 1.0 for a plain Context, and
     * sent as X-MOS-DEVICE-DPI.
     */
    val dpi: Double
    /**
     * Filled by getDeviceType in init; an empty value or undefined keeps af_device out of the
     * query.
     */
    private var mDeviceType: String = ""
    /**
     * The persistent device UUID, read or created in init and sent both as header X-MOS-APP-UID
     * and as query parameter uid.
     */
    var id: String? = null
        private set

    /**
     * Taken from the first RSA alias of the bundled PKCS12; both stay null for Activity-built
     * instances or when loading fails, and handleWebViewSslHandshake then cancels the request.
     */
    private var certificateChain: Array<X509Certificate>? = null
    private var privateKey: PrivateKey? = null

    /**
     * Prefix that prepareUrl puts before urls not starting with http; when null such urls pass
     * through unchanged.
     */
    var baseUrl: String? = null

    /**
     * Cached app metadata where null means not looked up yet; the version getters fill these on
     * their first call.
     */
    private var mAppVersion: Int? = null
    private var mAppVersionName: String? = null
    private var mAppName: String? = null

    // Hands out one shared http client to all requesters
    val httpClientActor: SendChannel<GetHttpClient> = coroutineScope.actor<GetHttpClient> {
        // The actor handles messages one at a time, so the client is built only for the first
        // request and every later request gets the same instance without any locking.
        var client: OkHttpClient? = null
        for (message in channel) {
            // The TLS fields are read only when the client is first built, so a TLS context set up
            // after that never reaches the cached client; without both a context and a trust
            // manager the OkHttp defaults are used.
            val httpClient = client ?: OkHttpClient.Builder().apply {
                val sslContext = mSslContext
                val manager = trustManager
                if (sslContext != null && manager != null) {
                    sslSocketFactory(sslContext.socketFactory, manager)
                }
            }.build().also { client = it }
            // Completing the deferred resumes the getHttpClient caller suspended on it.
            message.response.complete(httpClient)
        }
    }

    /**
     * Scales a pixel value relative to a reference width of 640
     */
    fun toScaledPx(px: Double): Double {
        // Because deviceWidthPx is the shorter side in px, 32 on a 1080 px wide screen gives 32 /
        // 640 * 1080 = 54; before measuring, the -1 width makes every result negative.
        val minWidth = 640.0
        return px / minWidth.toFloat() * deviceWidthPx
    }

    /**
     * Treats pt as density-independent pixels with the metrics captured in init, so at density 3 a
     * value of 10 yields 30.0 px.
     */
    fun toPoints(pt: Double): Double {
        return (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            pt.toFloat(),
            displayMetrics
        )).toDouble()
    }

    /**
     * Returns true when either pixel size differs from before; when the sides merely swap, as on a
     * plain rotation, the normalising swap below makes the result false.
     */
    fun updateSize(activity: Activity): Boolean {
        val oldWidthPx = deviceWidthPx
        val oldHeightPx = deviceHeightPx
        // From Android 11 the current window bounds are used; older versions fill the activity's
        // own resource DisplayMetrics object in place with the display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = activity.windowManager.currentWindowMetrics.bounds
            deviceWidthPx = bounds.width().toFloat()
            deviceHeightPx = bounds.height().toFloat()
        } else {
            val display = activity.windowManager.defaultDisplay
            val metrics = activity.resources.displayMetrics
            display.getMetrics(metrics)
            deviceWidthPx = metrics.widthPixels.toFloat()
            deviceHeightPx = metrics.heightPixels.toFloat()
        }
        // The width is always the smaller side
        if (deviceWidthPx > deviceHeightPx) {
            val tmpWidthPx = deviceWidthPx
            deviceWidthPx = deviceHeightPx
            deviceHeightPx = tmpWidthPx
        }
        // Dp sizes follow from the already swapped px values; 1080 px at density 2.625 gives about
        // 411.4 dp.
        val density = activity.resources.displayMetrics.density
        deviceWidthDp = deviceWidthPx / density
        deviceHeightDp = deviceHeightPx / density
        return oldWidthPx != deviceWidthPx || oldHeightPx != deviceHeightPx
    }

    /**
     * Runs from both constructors: withBackend decides whether the client certificate, TLS context
     * and cookie handler are set up, while device id, app version, device type and the
     * addGetParams flag are loaded either way.
     */
    private fun init(context: Context, withBackend: Boolean) {

        val resources = context.resources
        displayMetrics = resources?.displayMetrics

        if (withBackend) {

            //Client Certificate Stuff
            var keyManagers: Array<KeyManager>? = null

            // The same password from a string resource unlocks both the store and its keys; any
            // failure is logged and leaves keyManagers null, so TLS then works without a client
            // certificate.
            try {
                val certificateKey = context.resources.getString(R.string.certificate_key)
                val certificateIs = context.assets.open("static/certificate.p12")
                val p12 = KeyStore.getInstance("PKCS12")

                p12.load(certificateIs, certificateKey.toCharArray())

                val keyManagerFactory = KeyManagerFactory.getInstance("X509")
                keyManagerFactory.init(p12, certificateKey.toCharArray())
                keyManagers = keyManagerFactory.keyManagers

            } catch (e: Exception) {
                Logger.e(e, "Could not load client certificate.")
            }

            try {
                // Only the first key manager and its first RSA alias are used; when no alias is
                // found privateKey and certificateChain stay null.
                if (keyManagers != null && keyManagers.isNotEmpty()) {
                    val manager = keyManagers[0]
                    if (manager is X509KeyManager) {
                        val myManager = manager as X509KeyManager
                        val aliases = myManager.getClientAliases("RSA", null)

                        if (aliases != null && aliases.isNotEmpty()) {
                            privateKey = myManager.getPrivateKey(aliases[0])
                            certificateChain = myManager.getCertificateChain(aliases[0])
                        }
                    }
                }
            } catch (e: Exception) {
                /* ignored */
            }


            try {
                // Initialising the trust manager factory with a null KeyStore makes it use the
                // platform's default trusted certificates, while the key managers, possibly null,
                // supply the client certificate.
                val sslContext = SSLContext.getInstance("TLS")
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(null as KeyStore?)
                sslContext.init(keyManagers, trustManagerFactory.trustManagers, SecureRandom())

                val trustManagers = trustManagerFactory.trustManagers
                // If several X509 trust managers come back the last one wins; it is stored in the
                // companion beside the context so every instance and actor uses the pair.
                for (manager in trustManagers) {
                    if (manager is X509TrustManager) {
                        trustManager = manager
                    }
                }

                mSslContext = sslContext
            } catch (e: KeyStoreException) {
                Logger.e(e, "Error during initialization of SSL context")
            } catch (e: NoSuchAlgorithmException) {
                Logger.e(e, "Error during initialization of SSL context")
            } catch (e: KeyManagementException) {
                Logger.e(e, "Error during initialization of SSL context")
            }

            // Sets up cookie persistence
            CookieHandler.setDefault(CookieStore.instance)
        }

        // getDeviceID already stores a freshly created id, so this write only stores the same
        // value again.
        id = getDeviceID(context)
        putSharedPref(context, "AF_SETTING_USERUID", id)
        // Called for their caching side effects: they fill mAppVersion, mAppVersionName and
        // mAppName, which the header and query builders read, and a failed package lookup throws
        // out of the constructor.
        getAppVersion(context)
        getAppVersionName(context)
        mDeviceType = getDeviceType(context)
        addGetParams = context.resources.getBoolean(R.bool.addGetParams)
    }

    /**
     * Sizes and dpi use Locale.ENGLISH with %f, so they always have a dot and six decimals, e.g.
     * 1080.000000; app name, version and uid are only added when known.
     */
    private fun addHeaderFields(context: Context, requestBuilder: Request.Builder) {
        requestBuilder.addHeader("X-MOS-DEVICE-OS", "android")
        requestBuilder.addHeader("X-MOS-DEVICE-OS-VERSION", androidVersion)
        requestBuilder.addHeader(
            "X-MOS-DEVICE-WIDTH",
            String.format(Locale.ENGLISH, "%f", deviceWidthPx)
        )
        requestBuilder.addHeader(
            "X-MOS-DEVICE-HEIGHT",
            String.format(Locale.ENGLISH, "%f", deviceHeightPx)
        )
        requestBuilder.addHeader("X-MOS-DEVICE-DPI", String.format(Locale.ENGLISH, "%f", dpi))
        requestBuilder.addHeader("X-MOS-DEVICE-NAME", mDeviceType)
        // Sends the language with its region, e.g. de_DE, and a stored AF_SETTING_LANGUAGE value
        // comes first.
        requestBuilder.addHeader("X-MOS-DEVICE-LANGUAGE", getLanguage(context, true, false))
        mAppName?.let {
            requestBuilder.addHeader("X-MOS-APP-NAME", it)
        }
        mAppVersionName?.let {
            requestBuilder.addHeader("X-MOS-APP-VERSION", it)
        }
        id?.let {
            requestBuilder.addHeader("X-MOS-APP-UID", it)
        }
        requestBuilder.addHeader("X-MOS-NETWORK-QUALITY", Connectivity.getConnection(context))
    }

    fun getAppVersion(ctx: Context): Long {
        // The version code is cached and 0 is stored before the lookup, so once a failed lookup
        // has thrown, later calls return 0 without asking the package manager again.
        if (mAppVersion == null) {
            mAppVersion = 0
            try {
                val pinfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                mAppVersion = pinfo.versionCode
            } catch (ex: Exception) {
                throw RuntimeException("Could not get package name: $ex")
            }
        }
        return mAppVersion?.toLong() ?: 0
    }

    fun getAppVersionName(ctx: Context): String? {
        // Also fills mAppName from the package name; a null versionName leaves the cache null, so
        // the lookup runs again on the next call.
        if (mAppVersionName == null) {
            mAppVersionName = ""
            try {
                val pinfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ctx.packageManager.getPackageInfo(
                        ctx.packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                }
                mAppVersionName = pinfo.versionName
                mAppName = pinfo.packageName
            } catch (ex: Exception) {
                throw RuntimeException("Could not get package name: $ex")
            }
        }
        return mAppVersionName
    }

    fun setFontSize(textView: TextView, size: Int?) {
        // Null or 0 becomes 15; negative values are passed on and also mapped to 15 by the Double
        // overload.
        setFontSize(textView, if (size == null || size == 0) 15.0 else size.toDouble())
    }

    /**
     * With systemScaled the UnitSize result is scaled by 0.9, converted from px to dp and applied
     * as sp, so the user's font scale applies; otherwise it is applied as raw px. A null textView
     * does nothing and errors are only logged.
     */
    fun setFontSize(textView: TextView?, size: String?, systemScaled: Boolean = false) {
        try {
            if (systemScaled) {
                val fontSizeSp = getFontSizeSp(textView?.context, size)
                textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp)
            } else {
                val fontSize = getFontSizePx(size)
                textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
            }
        } catch (e: Exception) {
            Logger.e(e, "SystemHelper", "Failed to set font size: $size")
        }

    }

    /**
     * Scales the size by 0.9 and by the shorter screen side relative to 640, converts that from px
     * to dp and applies it as sp; 20 on a 1080 px side at density 3 gives 18, then 30.375 px, then
     * 10.125 sp.
     */
    fun setFontSize(textView: TextView?, size: Double?) {
        if (textView == null) return

        try {
            val fontSize = if (size == null || size <= 0) 15.0 else size
            // Visual correction turn 90% back to 100%
            val scale = 0.9
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pxToDp(textView.context, toScaledPx(px = fontSize * scale).toFloat()))
        } catch (e: Exception) {
            Logger.e(e, "SystemHelper", "Failed to set font size: $size")
        }

    }

    /**
     * A zero or negative UnitSize result falls back to 15; at density 3 a size of 20 becomes 18 px
     * and then 6.0, and a null context yields 0.
     */
    private fun getFontSizeSp(context: Context?, size: String?): Float {
        // Create a unit size object an convert to SP
        val unitSize = UnitSize(size, this)
        val fontSize0 = unitSize.getSize(1)
        val fontSize = if (fontSize0 <= 0) 15.0 else fontSize0
        // Visual correction turn 90% back to 100%
        val scale = 0.9
        return pxToDp(context, (fontSize * scale).toFloat())
    }

    /**
     * Same fallback to 15 as getFontSizeSp, but without the 0.9 factor or any unit conversion.
     */
    private fun getFontSizePx(size: String?): Float {
        // Create a unit size object an convert to PX
        val unitSize = UnitSize(size, this)
        val fontSize0 = unitSize.getSize(1)
        val fontSize = if (fontSize0 <= 0) 15.0 else fontSize0
        return fontSize.toFloat()
    }

    fun getHttpRequest(context: Context, url: String?, addMosHeaders: Boolean): Request.Builder? {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            val builder = Request.Builder().url(url)
            if (addMosHeaders) addHeaderFields(context, builder)
            return builder
        }
        return null
    }

    /**
     * A positive timeout gets a freshly built client with that connect and read timeout in
     * seconds; null, zero or negative uses the shared client. Either way the caller suspends until
     * the chosen actor completes the deferred.
     */
    suspend fun getHttpClient(timeout: Int? = null): OkHttpClient {
        val result = CompletableDeferred<OkHttpClient>()
        (timeout?.takeIf { it > 0 }?.let { seconds ->
            coroutineScope.actor<GetHttpClient> {
                for (message in channel) {
                    message.response.complete(
                        OkHttpClient.Builder().apply {
                            val sslContext = mSslContext
                            val manager = trustManager
                            if (sslContext != null && manager != null) {
                                sslSocketFactory(sslContext.socketFactory, manager)
                            }
                            connectTimeout(seconds.toLong(), TimeUnit.SECONDS)
                            readTimeout(seconds.toLong(), TimeUnit.SECONDS)
                        }.build()
                    )
                }
            }
        } ?: httpClientActor).send(GetHttpClient(result))
        return result.await()
    }

    /**
     * Builds the fixed query parameters and merges them into the url, replacing any same-named
     * ones already present.
     */
    private fun addGetParams(ctx: Context, url: String?, withScreenSize: Boolean): String {
        val params = HashMap<String, String>()
        // Adds always the server version
        params["os"] = "android"
        params["serverVersion"] = SERVER_VERSION
        mAppVersionName?.let {
            params["client"] = it
        }
        id?.let {
            params["uid"] = it
        }
        params["language"] = getLanguage(ctx, true)
        // Size classes use the shorter side in px: above 1080 is large, 512 or less is small, and
        // in between, e.g. 720, no af_screen is sent; the > 0 check skips unmeasured instances.
        if (withScreenSize && deviceWidthPx > 0) {
            if (deviceWidthPx > 1080) {
                params["af_screen"] = "large"
            } else if (deviceWidthPx <= 512) {
                params["af_screen"] = "small"
            }
        }
        // Adding device info to URL
        if(mDeviceType.length > 0 && mDeviceType != "undefined") {
            params["af_device"] = mDeviceType
        }
        // The extension returns an empty string for a null url.
        return url.addParamsToUrl(params)
    }

    /**
     * Prepares the url
     * e.g. prefixes relative urls with the base url and adds get params
     * @param ctx Android Context
     * @param url Url, that needs to be prepared
     * @param withScreenSize Adds the screen size to the url
     * @return the prepared url or null
     */
    @JvmOverloads
    fun prepareUrl(ctx: Context, url: String?, withScreenSize: Boolean = true): String? {
        // A url not starting with http is joined to baseUrl by plain concatenation, so the
        // separating slash must come from one of the two; file urls come back untouched and null
        // stays null.
        return if(url == null) {
            null
        } else if (url.startsWith("file://")) {
            url
        } else {
            var newUrl = url
            baseUrl?.takeIf { !url.startsWith("http") }?.let {
                newUrl = it + url
            }
            if (addGetParams) {
                newUrl = addGetParams(ctx, newUrl, withScreenSize)
            }
            newUrl
        }
    }

    /**
     * Answers a WebView client-certificate request with the key and chain loaded in init;
     * instances without them, such as Activity-built ones, cancel it.
     */
    fun handleWebViewSslHandshake(request: ClientCertRequest) {
        val key = privateKey
        val chain = certificateChain
        if (key != null && chain != null) {
            request.proceed(key, chain)
        } else {
            request.cancel()
        }
    }

    companion object {

        /**
         * Cached by getNumCores, where 0 means not counted yet.
         */
        private var numCores: Int = 0

        /**
         * systemDarkModeLiveData is fed only by the darkModeEnabled setter, and
         * combinedDarkModeLiveData merges it with settingsDarkModeLiveData through the sources
         * added in init.
         */
        private val systemDarkModeLiveData = MutableLiveData<Boolean>()
        val settingsDarkModeLiveData = MutableLiveData<Boolean>()
        val combinedDarkModeLiveData = MediatorLiveData<Boolean>()

        /**
         * Regular expressions checked by urlInWhiteList, each of which must match the whole url.
         */
        private var whiteList: List<String>

        var darkModeEnabled: Boolean? = null
            set(value) {
                field = value
                systemDarkModeLiveData.value = value
            }

        /**
         * Weak references let registered callbacks be collected; each list is replaced rather than
         * mutated when registering and emptied after results are delivered.
         */
        private val permissionRequestCallbacks:
                MutableMap<MosPermissions, List<WeakReference<(Array<String>, IntArray) -> Unit>>> = mutableMapOf()
        private var permissionListeners: List<WeakReference<suspend () -> Boolean>> = emptyList()

        /**
         * Sent as the serverVersion query parameter on every url prepared with parameters.
         */
        private const val SERVER_VERSION = "2"

        /**
         * Written by a backend instance's init and read by both kinds of http client actor when
         * they build a client.
         */
        internal var trustManager: X509TrustManager? = null
        internal var mSslContext: SSLContext? = null
        /**
         * Remembers the LiveData last observed by setStatusBarColor so its observers can be
         * removed before the next one is attached.
         */
        internal var lastStatusBarColorLiveData: LiveData<Int>? = null

        init {
            // With settings null and system true the result is true; with settings false it stays
            // false whatever the system value.
            combinedDarkModeLiveData.addSource(systemDarkModeLiveData) { systemDarkMode ->
                // The explicit setting overrides the system value
                combinedDarkModeLiveData.value = settingsDarkModeLiveData.value ?: systemDarkMode
            }
            combinedDarkModeLiveData.addSource(settingsDarkModeLiveData) { settingsDarkMode ->
                combinedDarkModeLiveData.value = settingsDarkMode ?: systemDarkModeLiveData.value
            }
            // Defaults are the internal af scheme plus three fixed http or https host patterns;
            // setUpWhiteList replaces the whole list.
            whiteList = listOf(
                "af://.*",
                "https?://[^/]*\\.vendor-a\\.example.*",
                "https?://[^/]*\\.vendor-b\\.example.*",
                "https?://[^/]*\\.vendor-c\\.example.*"
            )
            permissionListeners = emptyList()
        }

        val androidVersion: String
            get() = Build.VERSION.RELEASE

        val deviceName: String
            get() {
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                // If the model already starts with the manufacturer only the model is shown; maker
                // acme with model X1 gives Acme X1.
                return if (model.startsWith(manufacturer)) {
                    capitalize(model)
                } else {
                    capitalize(manufacturer) + " " + model
                }
            }

        val buildNumber: String
            get() = Build.FINGERPRINT

        private fun capitalize(s: String?): String {
            // Upper-cases only the first character, and null or empty gives an empty string.
            if (s.isNullOrEmpty()) return ""
            val first = s[0]
            return if (Character.isUpperCase(first)) {
                s
            } else {
                Character.toUpperCase(first).toString() + s.substring(1)
            }
        }

        fun getString(ctx: Context, id: Int): String {
            return ctx.resources.getString(id)
        }

        /**
         * Without a context, light and dark objects are resolved from darkModeEnabled alone.
         */
        fun parseColor(color: String?, fallback: String): Int = parseColor(null, color, fallback)

        fun parseColor(ctx: Context?, color: String?, fallback: String): Int {
            // The fallback string is parsed first, with white as its own fallback, so an
            // unparsable fallback string yields white.
            return parseColor(ctx, color, parseColor(ctx, fallback, Color.WHITE))
        }

        /**
         * Accepts hex with or without # or 0x, web-order RRGGBBAA, or a JSON object with light and
         * dark entries; null, empty or unparsable input returns fallback.
         */
        fun parseColor(ctx: Context?, color: String?, fallback: Int): Int {
            var col = color
            if (col != null && col.startsWith("{") && col.endsWith("}")) {
                // Check for object struture {"light": "#fff000", "dark": "#ffee00"}
                if (col.contains("\"light\"") && col.contains("\"dark\"")) {
                    // The object is reduced to one of its two strings, chosen by isDarkModeEnabled
                    // with a context or darkModeEnabled without one, where null counts as light;
                    // on a JSON error the raw text remains, fails to parse below and yields
                    // fallback.
                    try {
                        val colorObj = JSONObject(col)
                        // Parse object
                        val lightColor = colorObj.getString("light")
                        val darkColor = colorObj.getString("dark")
                        // Determine Darkmode
                        val darkMode = ctx?.let { isDarkModeEnabled(it) } ?: darkModeEnabled
                        // Perform selection
                        if (darkMode == true) {
                            col = darkColor
                        } else {
                            col = lightColor
                        }
                    } catch (t: Throwable) {
                        Logger.e(t, "Error parsing color object")
                    }
                }
            }
            if (col != null && col.isNotEmpty()) {
                // Replace web hex with android hex
                col = col.replace("0x", "#")
                // Add prefix if missing
                if (!col.startsWith("#")) {
                    col = "#$col"
                }
                // Replace alpha channel from web to android position
                if (col.length == 9) {
                    // A 9-character value is read as web-order RRGGBBAA and moved to Android's
                    // AARRGGBB, so ff000080 becomes #80ff0000.
                    val alpha = col.substring(7, 9)
                    val rgb = col.substring(1, 7)
                    // Alpha before RGB
                    col = "#$alpha$rgb"
                }

                return try {
                    // Color.parseColor throws on formats it does not accept; that is logged as a
                    // warning and the fallback returned.
                    Color.parseColor(col.replace("0x", "#"))
                } catch (e: Exception) {
                    Logger.w("Invalid color: $col")
                    fallback
                }

            }

            return fallback
        }

        /**
         * Returns LiveData so a light and dark object can follow dark mode changes through
         * combinedDarkModeLiveData; any other input gives a LiveData holding one fixed value.
         */
        fun parseColorLiveData(ctx: Context?, color: String?, fallback: Int): LiveData<Int> {
            if (color != null && color.startsWith("{") && color.endsWith("}")) {
                // Check for object struture {"light": "#fff000", "dark": "#ffee00"}
                try {
                    val colorObj = JSONObject(color)
                    // Parse object into colors
                    val lightColor = parseColor(ctx, colorObj.getString("light"), 0)
                    // The mapped LiveData only emits once combinedDarkModeLiveData has a value,
                    // which needs darkModeEnabled or settingsDarkModeLiveData to have been set.
                    val darkColor = parseColor(ctx, colorObj.getString("dark"), 0)
                    // Check for parsing success
                    if (lightColor != 0 && darkColor != 0) {
                        // Return live data for mapped color depending on dark mode
                        return Transformations.map(combinedDarkModeLiveData) { isDarkMode ->
                            if (isDarkMode) darkColor else lightColor
                        }
                    } else if (lightColor != 0 || darkColor != 0) {
                        // Return static live data for the only available color
                        return if (lightColor == 0) MutableLiveData(darkColor) else MutableLiveData(lightColor)
                    }
                } catch (t: Throwable) {
                    Logger.e(t, "Error parsing color object")
                }

            }
            // Same hex normalisation as parseColor, but the result is wrapped in a constant
            // LiveData.
            if (color != null && color.isNotEmpty()) {
                // Replace web hex with android hex
                var col = color.replace("0x", "#")
                // Add prefix if missing
                if (!col.startsWith("#")) {
                    col = "#$col"
                }
                // Replace alpha channel from web to android position
                if (col.length == 9) {
                    val alpha = col.substring(7, 9)
                    val rgb = col.substring(1, 7)
                    // Alpha before RGB
                    col = "#$alpha$rgb"
                }

                try {
                    return MutableLiveData(Color.parseColor(col.replace("0x", "#")))
                } catch (e: Exception) {
                    Logger.w("Invalid color: $col")
                }

            }
            return MutableLiveData(fallback)
        }

        fun getOpenFacebookIntent(context: Context, profileId: String): Intent {
            // Prefers the fb page URI when an installed activity can handle it and otherwise
            // returns the web page intent; the thrown exception only routes to that fallback.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/$profileId"))
                if (intent.resolveActivity(context.packageManager) != null) {
                    return intent
                } else throw Exception()
            } catch (e: Exception) {
                return Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/$profileId"))
            }

        }

        /**
         * Every context-taking converter returns 0 for a null context instead of throwing.
         */
        private fun dpToPx(c: Context?, dp: Float): Float {
            return c?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    it.resources.displayMetrics
                )
            } ?: 0F
        }


        /**
         * Divides by density, so 30 px at density 3 gives 10; a non-positive density returns px
         * unchanged.
         */
        private fun pxToDp(c: Context?, px: Float): Float {
            return c?.let { 
                it.resources.displayMetrics.density.takeIf { density -> density > 0F }?.let { density ->
                    px / density
                } ?: px
            } ?: 0F
        }

        /**
         * The value is taken in typographic points and converted as pt * xdpi / 72, so 10 at an
         * xdpi of 144 gives 20 px.
         */
        fun ptToPx(c: Context?, dp: Float): Float {
            return c?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PT,
                    dp,
                    it.resources.displayMetrics
                )
            } ?: 0F
        }

        /**
         * Uses the scaled density, so the result follows the user's font size setting.
         */
        fun spToPx(c: Context?, dp: Float): Float {
            return c?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    dp,
                    it.resources.displayMetrics
                )
            } ?: 0F
        }

        fun dpToPx(c: Context, dp: Double): Float {
            return dpToPx(c, dp.toFloat())
        }

        /**
         * The Int overload truncates, so 3 dp at density 1.5 gives 4.5 and then 4.
         */
        fun dpToPx(c: Context, dp: Int): Int {
            return dpToPx(c, dp.toFloat()).toInt()
        }

        /**
         * Stores a string in the app preference file; from Android 13 the AF_SETTING_LANGUAGE key
         * on an Activity is turned into app locales instead.
         */
        fun putSharedPref(ctx: Context?, key: String, value: String?) {
            ctx ?: return

            if (value != null && key == "AF_SETTING_LANGUAGE" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // A value with an underscore such as de_DE becomes the tag list de_DE,de so the
                // bare language is offered too; entries whose parsed language is empty are
                // dropped.
                val cleanLocaleList = LocaleListCompat.forLanguageTags(
                    if (value.contains("_")) "$value,${value.split("_").first()}" else value
                )
                val validLocales = mutableListOf<Locale>()
                for (i in 0 until cleanLocaleList.size()) {
                    val locale = cleanLocaleList.get(i)
                    if (!locale?.language.isNullOrEmpty()) validLocales.add(locale!!)
                }
                // For a non-Activity context the value is only stored, never applied as app
                // locales.
                if(ctx is Activity) {
                    // With usable locales the stored key is removed and the locales applied, so
                    // getLanguage later finds them through AppCompatDelegate; with none the app
                    // locales are reset and the value is still stored below.
                    if (validLocales.isNotEmpty()) {
                        val finalLocales = LocaleListCompat.create(*validLocales.toTypedArray())
                        // Remove the stored language setting, the app locales are used instead
                        ctx.getSharedPreferences(ctx.resources.getString(R.string.pref_name), Context.MODE_PRIVATE)
                            .edit()
                            .remove(key)
                            .apply()
                        // Apply language settings
                        ctx.runOnUiThread {
                            AppCompatDelegate.setApplicationLocales(finalLocales)
                        }
                        return
                    } else {
                        // Reset language settings
                        ctx.runOnUiThread {
                            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
                        }
                    }
                }
            }

            ctx.apply {
                // apply writes to disk asynchronously, while later reads in the same process see
                // the new value at once.
                getSharedPreferences(resources.getString(R.string.pref_name), Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, value)
                    .apply()
            }
        }

        fun putSharedPrefFloat(ctx: Context?, key: String, value: Float) {
            ctx ?: return
            
            ctx.getSharedPreferences(ctx.resources.getString(R.string.pref_name), Context.MODE_PRIVATE)
                .edit()
                .putFloat(key, value)
                .apply()
        }

        fun putSharedPrefLong(ctx: Context?, key: String, value: Long) {
            ctx ?: return

            ctx.getSharedPreferences(ctx.resources.getString(R.string.pref_name), Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply()
        }

        /**
         * Header-like keys, compared case-insensitively, are computed live rather than read; all
         * other keys come from the preference file, and a null context returns defValue.
         */
        fun getSharedPrefString(ctx: Context?, key: String, defValue: String?): String? {
            var tmpValue = defValue
            when (key.lowercase(Locale.getDefault())) {
                "x-mos-device-os-version" -> {
                    return androidVersion
                }
                "x-mos-device-os" -> {
                    return  "android"
                }
                "x-mos-device-name" -> {
                    return  Build.MODEL
                }
                "x-mos-device-height" -> {
                    // Width and height need an Activity and report the window in its present
                    // orientation, unlike updateSize, which puts the shorter side first; any other
                    // context gives an empty string.
                    val c = if(ctx is Activity) ctx else null
                    val deviceHeightPx = c?.let {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            it.windowManager.currentWindowMetrics.bounds.height()
                        } else {
                            val wm  = it.windowManager?.defaultDisplay ?: return ""
                            val resources = it.resources ?: return ""
                            val displayMetrics = resources.displayMetrics ?: return ""
                            wm.getMetrics(displayMetrics)
                            displayMetrics.heightPixels
                        }
                    } ?: return ""
                    val deviceHeightPxFltr = deviceHeightPx.toFloat()
                    return String.format(Locale.ENGLISH, "%f", deviceHeightPxFltr)
                }
                "x-mos-device-width" -> {
                    val c = if(ctx is Activity) ctx else null
                    val deviceWidthPx = c?.let {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            it.windowManager.currentWindowMetrics.bounds.width()
                        } else {
                            val wm  = it.windowManager?.defaultDisplay ?: return ""
                            val resources = it.resources ?: return ""
                            val displayMetrics = resources.displayMetrics ?: return ""
                            wm.getMetrics(displayMetrics)
                            displayMetrics.widthPixels
                        }
                    } ?: return ""
                    val deviceWidthPxFltr = deviceWidthPx.toFloat()
                    return String.format(Locale.ENGLISH, "%f", deviceWidthPxFltr)
                }
                "x-mos-device-dpi" -> {
                    // Computed as density * 160 like the Activity constructor, so density 2 gives
                    // 320.000000.
                    val resources = ctx?.resources ?: return ""
                    val displayMetrics = resources.displayMetrics ?: return ""
                    val dpi = displayMetrics.density * 160.0
                    return String.format(Locale.ENGLISH, "%f", dpi)
                }
                "_push_enabled" -> {
                    // Returns null if the setting has not been stored yet
                    val sharedPreferences: SharedPreferences? = ctx?.getSharedPreferences(ctx.resources.getString(R.string.pref_name), Context.MODE_PRIVATE)
                    // Two reads with opposite defaults agree only when a value is stored; a stored
                    // false reads false both times and returns the string false.
                    val prefValue = sharedPreferences?.getBoolean(key, true) ?: true
                    val permissionValue = sharedPreferences?.getBoolean(key, false) ?: false
                    return if (prefValue == permissionValue) prefValue.toString() else null
                }
                else -> {}
            }
            // The default comes from getLanguage with fromSharedPref true, which skips reading
            // this same key, so the two methods do not keep calling each other.
            if (ctx != null && key == "AF_SETTING_LANGUAGE") {
                tmpValue = getLanguage(ctx, true, true)
            }
            return ctx?.let {
                val sharedPreferences =
                    ctx.getSharedPreferences(ctx.resources.getString(R.string.pref_name), Context.MODE_PRIVATE)
                // This return leaves the method directly with the stored value or tmpValue.
                return sharedPreferences.getString(key, tmpValue)
            } ?: defValue
        }

        fun getSharedPrefBoolean(ctx: Context, key: String): Boolean {
            // Only 1 or true in any letter case count as true; a missing key, and the null that
            // _push_enabled can return, read as false.
            return getSharedPrefString(ctx, key, "false").let { it == "1" || it.equals("true", true) }
        }

        fun getSharedPrefFloat(ctx: Context?, key: String, defValue: Float): Float {
            return ctx?.getSharedPreferences(ctx.resources.getString(R.string.pref_name), Context.MODE_PRIVATE)?.getFloat(key, defValue) ?: defValue
        }

        fun removeSharedPref(ctx: Context?, key: String) {
            ctx ?: return

            ctx.getSharedPreferences(ctx.resources.getString(R.string.pref_name), Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply()
        }


        /**
         * Splits the text after the first ? on & and each part on its first =; a part without =
         * gets an empty value, and a later duplicate of a plain key overwrites the earlier one.
         */
        fun parseUrl(urlStr: String?): MutableMap<String, String> {
            val values = HashMap<String, String>()


            urlStr?.takeIf { it.contains("?") }?.let { url ->

                val query = url.substring(url.indexOf("?") + 1)

                val vars = query.split("&").dropLastWhile { it.isEmpty() }.toTypedArray()


                for (i in vars.indices) {
                    val pair = vars[i].split("=", limit = 2).toMutableList()
                    try {
                        // If it is an array it will appear wit [] at the end of the first field

                        if (pair.isNotEmpty()) {
                            // Array keys get their position appended, so a[] at index 2 becomes
                            // a[]2 and repeated entries survive in the map; addParamsToUrl strips
                            // the index again.
                            if (pair[0].endsWith("[]")) {
                                pair[0] += i
                            }

                            val key = URLDecoder.decode(pair[0], "UTF-8")
                            var value = ""
                            if (pair.size == 2) {
                                value = URLDecoder.decode(pair[1], "UTF-8")
                            }
                            values[key] = value
                        }
                    } catch (ex: Exception) {
                        // URLDecoder throws on malformed escapes; that part is logged and skipped
                        // while the others are still returned.
                        Logger.e(ex, "Error during parse URL")
                    }

                }
            }
            return values
        }

        /**
         * Returns the package name and turns any lookup failure into a RuntimeException.
         */
        fun getAppIdentifier(ctx: Context): String {
            try {
                val pinfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ctx.packageManager.getPackageInfo(
                        ctx.packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                }
                return pinfo.packageName
            } catch (ex: Exception) {
                throw RuntimeException("Could not get package name: $ex")
            }

        }

        /**
         * Sources in order: stored AF_SETTING_LANGUAGE unless fromSharedPref is true, then the
         * AppCompat app locales, then the first configuration locale, then Locale.getDefault;
         * withRegion adds _COUNTRY, e.g. de_DE.
         */
        fun getLanguage(ctx: Context, withRegion: Boolean = false, fromSharedPref: Boolean = false): String {
            // Check in shared preferences
            var language = if (!fromSharedPref) getSharedPrefString(ctx, "AF_SETTING_LANGUAGE", null) else null
            // Return the shared resource if it is not null
            if (language != null) return language

            try {
                // Look for app locale
                val appLocales = AppCompatDelegate.getApplicationLocales()
                for (i in 0 until appLocales.size()) {
                    val locale = appLocales.get(i)
                    if (!locale?.language.isNullOrEmpty()) {
                        // App locales without a country return just the language even when
                        // withRegion is set.
                        return if (withRegion && !(locale!!.country.isEmpty())) {
                            "${locale.language}_${locale.country}"
                        } else {
                            locale!!.language
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e(e,"Error during getting application locales.")
            }

            // Otherwise get the first device locale or return default
            return ctx.resources.configuration?.locales?.let {
                if (it.size() > 0) {
                    it.get(0).language + if (withRegion) "_${it.get(0).country}" else ""
                } else null
            } ?: Locale.getDefault().language + if (withRegion) "_${Locale.getDefault().country}" else ""

        }

        /**
         * A stored true or false wins; otherwise darkModeEnabled is used, and when that is null
         * the darkModeEnabled boolean resource.
         */
        fun isDarkModeEnabled(ctx: Context): Boolean {
            val pref = getSharedPrefString(ctx, "AF_SETTING_DARK_MODE", null)
            val useDarkMode = when (pref) {
                "true" -> true
                "false" -> false
                else -> darkModeEnabled ?: ctx.resources.getBoolean(R.bool.darkModeEnabled)
            }
            return useDarkMode
        }

        /**
         * KeyguardManager.isDeviceSecure is true when a PIN, pattern or password is set or the SIM
         * card is locked.
         */
        fun hasDisplayLock(ctx: Context): Boolean {
             val km : KeyguardManager = ctx.getSystemService(
                 Context.KEYGUARD_SERVICE) as KeyguardManager
             return km.isDeviceSecure
        }

        /**
         * Only phone, tab7 and tab10 are accepted from preferences; any other or missing value
         * falls back to the type string resource.
         */
        fun getDeviceType(ctx: Context): String {
            // Check in shared preferences
            return when(getSharedPrefString(ctx, "X-MOS-DEVICE-TYPE", null)) {
                "phone" -> "phone"
                "tab7" -> "tab7"
                "tab10" -> "tab10"
                else -> ctx.resources.getString(R.string.type)
            }
        }

        /**
         * Removes /json/, replaces each character outside A-Z, a-z and 0-9 with an underscore and
         * returns the MD5 digest of that as hex text; without MD5 the cleaned text itself is
         * returned, and null gives an empty string.
         */
        fun getSafeUrl(urlStr: String?): String {
            return urlStr?.let {
                val newUrl = ((it.replace("/json/", ""))
                    .replace("""[^A-Za-z0-9]""".toRegex(), "_"))

                try {
                    val digest = MessageDigest.getInstance("MD5")
                    digest.reset()
                    digest.update(newUrl.toByteArray())

                    val messageDigest = digest.digest()
                    val hexString = StringBuilder()
                    for (aMessageDigest in messageDigest) {
                        hexString.append((aMessageDigest + 256).toString(16).substring(1))
                    }
                    hexString.toString()
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                    newUrl
                }
            } ?: ""
        }

        /**
         * The type subfolder is used only if it already exists as a directory; nothing is created,
         * and otherwise, or with a null type, the file sits directly in the cache directory.
         */
        fun getCacheFile(
            ctx: Context,
            filename: String,
            type: String?
        ): File {
            val cacheDir = ctx.cacheDir

            if (type != null) {
                var cacheFile = File(cacheDir, type)
                if (cacheFile.exists() && cacheFile.isDirectory) {
                    cacheFile = File(cacheFile, filename)
                } else {
                    cacheFile = File(cacheDir, filename)
                }

                return cacheFile
            }
            return File(cacheDir, filename)
        }

        /**
         * Deletes files and, depth first, emptied subfolders but keeps folder itself; delete
         * results are not checked, and a folder that cannot be listed returns null and is skipped.
         */
        fun deleteFolderContents(folder: File) {

            val files = folder.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isFile) {
                        file.delete()
                    } else if (file.isDirectory) {
                        deleteFolderContents(file)
                        file.delete()
                    }
                }
            }
        }

        /**
         * Produces a JavaScript array declaration: key items with the value a'b gives var items =
         * ['a\'b'];, empty strings are left out, and key is inserted as given.
         */
        fun toJavaScriptInjection(key: String, values: List<String>): String {

            val script = StringBuilder()
            script.append("var ").append(key).append(" = [")

            for (i in values.indices) {
                if (values[i].isNotEmpty()) {
                    if (i > 0) {
                        script.append(", ")
                    }

                    // Escape the value so it stays inside the string literal
                    val value = values[i].replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")
                    script.append("'").append(value).append("'")
                }
            }

            script.append("];")

            return script.toString()
        }
        
        /**
         * Counts entries named cpu followed by digits under the sysfs cpu directory and caches the
         * count; a null listing or any error gives 1.
         */
        fun getNumCores(): Int {
            // Accepts the cpu directories cpu0, cpu1, ...
            class CpuFilter : FileFilter {
                override fun accept(pathname: File): Boolean {
                    return Pattern.matches("cpu[0-9]+", pathname.name)
                }
            }

            if (numCores == 0) {
                numCores = try {
                    val cpuFiles = File("/sys/devices/system/cpu/").listFiles(CpuFilter())
                    cpuFiles?.size ?: 1
                } catch (e: Exception) {
                    1
                }
            }
            
            return numCores
        }

        // Helpers to SharedPreferences
        /**
         * Look for a device ID. If there is none, a new one is created an returned.
         *
         * @return Unique ID for this device
         */
        fun getDeviceID(ctx: Context): String {
            val id = getSharedPrefString(ctx, "AF_SETTING_USERUID", null)

            if (id != null) return id

            // We need to generate an ID for this device
            val generatedID = UUID.randomUUID().toString()

            // Storing the new id at once lets later calls and other instances get the same value.
            putSharedPref(ctx, "AF_SETTING_USERUID", generatedID)

            return generatedID
        }

        /**
         * This adds or replaces GET params of some url in best emort
         *
         * @param   url    URL the params should add to
         * @param   params GET params to add
         * @return String URL + GET params
         */
        private fun String?.addParamsToUrl(params: Map<String, String>): String {
            // Rebuilds the url from the part before ? and the merged parameters in sorted key
            // order with URL-encoded values, so p?z=2 with os=android and uid=u gives
            // p?os=android&uid=u&z=2.
            if (this == null) return ""
            val url = StringBuilder()
            val values = parseUrl(this)

            if (this.contains("?")) {
                val tmpURL = this.substring(0, this.indexOf("?"))
                url.append(tmpURL)
            } else {
                url.append(this)
            }

            // Add hardcoded GET params to values and overwrite if they already exist
            for ((key, value) in params) {
                // Values are stored decoded here, like those parsed from the existing query by
                // parseUrl, and all of them are URL-encoded when the query is written.
                values[key] = value
            }


            var first = true
            for (key in values.keys.sorted()) {
                try {
                    var aValue: String? = values[key]

                    // URLEncoder uses form encoding, so a space becomes + rather than %20.
                    aValue = aValue?.let { URLEncoder.encode(it, "UTF-8") }

                    var keyNew = key
                    // Strip the index appended to array keys
                    if (key.contains("[]")) {
                        // a[]2 is cut back to a[], so repeated array entries come out under the
                        // same key again.
                        keyNew = key.substring(0, key.indexOf("[]") + 2)
                    }


                    if (first) {
                        url.append("?").append(keyNew).append("=").append(aValue)
                        first = false
                    } else {
                        url.append("&").append(keyNew).append("=").append(aValue)
                    }

                } catch (ignored: UnsupportedEncodingException) {
                }

            }

            return url.toString()
        }

        /**
         * Get a valid request code (and: 65535) for PendingIntents
         *
         * @param url The URL
         * @param offset How to shift the regarding integer value
         * @return A valid request code
         */
        fun getRequestCode(url: String?, offset: Int): Int {
            // Masks the sum to 16 bits, giving 0 to 65535; a hash of -1 with offset 0 gives 65535,
            // and a null url gives offset and 0xFFFF.
            return ((url?.hashCode() ?: 0) + offset) and 0xFFFF;
        }

        fun isLightColor(color: Int): Boolean {
            // Luminance runs from 0 for black to 1 for white, so only colors above the midpoint
            // count as light.
            return ColorUtils.calculateLuminance(color) > .5
        }
        
        /**
         * Black and white come back unchanged; brighter colors lose 20 percent of their value,
         * e.g. 0.9 becomes 0.72, while darker ones gain, e.g. 0.4 becomes 0.5.
         */
        fun alterColor(color: Int): Int {
            var targetColor = color
            if (targetColor == Color.BLACK || targetColor == Color.WHITE) {
                return targetColor
            }
            val hsv = FloatArray(3)
            Color.colorToHSV(targetColor, hsv)
            if (hsv[2] > 0.5) {
                hsv[2] = hsv[2] * 0.8f
            } else {
                // A value of 0 would stay 0 when divided, so it is first raised to 0.1 and ends at
                // 0.125.
                if (hsv[2] == 0f) {
                    hsv[2] = hsv[2] + 0.1f
                }
                hsv[2] = hsv[2] / 0.8f
            }
            // HSVToColor builds an opaque color, so any alpha in the input is lost.
            targetColor = Color.HSVToColor(hsv)
            return targetColor
        }

        /**
         * Must run on the main thread since it touches a view and the window; it paints view
         * rather than the window's status bar, and light colors switch the status bar icons to
         * dark.
         */
        internal fun setStatusBarColorInner(ctx: Activity, view: View, color: Int) {
            ctx.let { activity ->
                val window = activity.window
                view.setBackgroundColor(color)
                // Adjust the status bar icon colors to the background
                val insetsController =
                    WindowCompat.getInsetsController(
                        window,
                        window.decorView
                    )
                insetsController.isAppearanceLightStatusBars = isLightColor(color)
            }
        }

        /**
         * Applies the current color at once, then follows the color's LiveData for as long as
         * ctx's lifecycle allows; only the latest call's LiveData stays observed for ctx.
         */
        suspend fun setStatusBarColor(ctx: AppCompatActivity, view: View, color: String?, alter: Boolean = false) {
        // Color in hex formats:
        // #fff
        // #ffffff
        // {"light": "#fff", "dark": "#fff"}
        // Live color value:
        val colorId = parseColorLiveData(ctx, color, Color.TRANSPARENT)
        // Static color value:
        val colorValue = parseColor(ctx, color, Color.TRANSPARENT)
        // LiveData observers can only be added on the main thread, hence the switch before
        // observing.
        withContext(Dispatchers.Main) {
            setStatusBarColorInner(ctx, view, if (alter) alterColor(colorValue) else colorValue)
            // Register for changes
            lastStatusBarColorLiveData?.removeObservers(ctx)
            lastStatusBarColorLiveData = colorId
            // A LiveData that already holds a value delivers it once the owner is started, so the
            // same color may be applied twice.
            colorId.observe(ctx) { value ->
                setStatusBarColorInner(ctx, view, if (alter) alterColor(value) else value)
            }
        }
    }

        /**
         * Suspends until the main thread has applied the color.
         */
        suspend fun setStatusBarColor(ctx: Activity, view: View, color: Int) {
        withContext(Dispatchers.Main) {
            setStatusBarColorInner(ctx, view, color)
        }
    }

        /**
         * Caller must already be on the main thread.
         */
        fun setStatusBarColorFromMain(ctx: Activity, view: View, color: Int) {
        setStatusBarColorInner(ctx, view, color)
    }
        
        /**
         * Java-serializes obj and encodes each byte as two letters from a to p, high half first,
         * so byte 0x3C gives dm; null gives an empty string and a serialization failure gives
         * null.
         */
        fun serializeToString(obj: Serializable?): String? {
            obj ?: return ""
            obj.let { objAccess ->
                try {
                    val byteOutputStream = ByteArrayOutputStream()
                    val outputStream = ObjectOutputStream(byteOutputStream)
                    outputStream.writeObject(objAccess)
                    outputStream.close()
                    return encodeBytes(byteOutputStream.toByteArray())
                } catch (e: Exception) { /* Consume error */ }
            }
            return null
        }
        
        /**
         * Reverses serializeToString; null, empty or malformed text and a failed readObject all
         * give null.
         */
        fun deserializeFromString(str: String?): Any? {
            try {
                str?.takeIf { it.isNotEmpty() }?.let { strAccess ->
                    val byteInputStream = ByteArrayInputStream(decodeBytes(strAccess))
                    val inputStream = ObjectInputStream(byteInputStream)
                    return inputStream.readObject()
                }
            } catch (e: Exception) { /* Consume error */ }
            return null
        }
        
        private fun encodeBytes(bytes: ByteArray): String {
            val strBuilder = StringBuilder()
            for (bInt in bytes) {
                // Each half byte from 0 to 15 is offset into the letters a to p; the shift and
                // mask also work for negative bytes, so -1 gives pp.
                strBuilder.append((((bInt.toInt() shr 4) and 0xF) + 97).toChar())
                strBuilder.append(((bInt.toInt() and 0xF) + 97).toChar())
            }
            return strBuilder.toString()
        }
        
        private fun decodeBytes(str: String): ByteArray {
            // An odd-length string reads past its end and throws, which deserializeFromString
            // catches.
            val bytes = ByteArray(str.length / 2) { 0 }
            for (i in 0 until str.length step 2) {
                // Rebuilds the high half first and then adds the low half, with the Byte
                // conversion wrapping: pp gives 15 shl 4 = 240, stored as -16, plus 15 gives -1.
                bytes[i / 2] = ((str[i].code.toByte() - 97) shl 4).toByte()
                bytes[i / 2] = (bytes[i / 2] + (str[i + 1].code.toByte()) - 97).toByte()
            }
            return bytes
        }

        fun setUpWhiteList(whiteList: String) {
            // Patterns are separated by ::, trailing empty entries are dropped, and the defaults
            // are discarded entirely.
            this.whiteList = whiteList.split("::").dropLastWhile { it.isEmpty() }
        }

        fun urlInWhiteList(url: String): Boolean {
            for(expression in whiteList) {
                if(Pattern.matches(expression, url)) {
                    return true
                }
            }
            return false
        }

        fun registerPermissionRequestCallback(permission: MosPermissions, callback: WeakReference<(Array<String>, IntArray) -> Unit>) {
            // Appends to a new list, so a callback registered twice is called twice.
            permissionRequestCallbacks[permission] = permissionRequestCallbacks[permission]?.let { it + callback } ?: listOf(callback)
        }

        /**
         * Prunes cleared references and adds the listener only if no equal one is present; only a
         * weak reference is kept, so a listener with no other strong reference can be collected
         * before it runs.
         */
        fun registerPermissionListener(listener: suspend () -> Boolean) {
            // First we iterate the current weak references
            // and drop the ones that are no longer available.
            val cleanedPermissionListeners = mutableListOf<WeakReference<suspend () -> Boolean>>()
            var hasListener = false
            permissionListeners.forEach {
                // Get the listener from the weak reference.
                // If it is non-null add it to the indermediate list
                // and compare it to the parameter.
                val listenerLookup = it.get()
                if(listenerLookup == null) { return@forEach }
                else if (listenerLookup == listener) { hasListener = true }
                cleanedPermissionListeners.add(it)
            }
            // If we found no listener after the clean up
            // we have to add it.
            if(!hasListener) { cleanedPermissionListeners.add(WeakReference(listener)) }
            // Now we apply the cleaned/manipulated listeners list
            permissionListeners = cleanedPermissionListeners
        }

        /**
         * Each permission group found in the map gets its callbacks called and its list emptied,
         * so a callback fires at most once; location callbacks always get coarse then fine, so a
         * map holding only fine as true reports denied then granted.
         */
        suspend fun permissionRequestResult(permissionResults: Map<String, Boolean>) {
            // We check for every permission and the apropriate request result callbacks
            // in a first step
            if (permissionResults.containsKey(Manifest.permission.ACCESS_COARSE_LOCATION) || permissionResults.containsKey(Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionRequestCallbacks[MosPermissions.LOCATION]?.forEach {
                    it.get()?.invoke(
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                        intArrayOf(
                            if (permissionResults[Manifest.permission.ACCESS_COARSE_LOCATION] == true) { PackageManager.PERMISSION_GRANTED } else { PackageManager.PERMISSION_DENIED },
                            if (permissionResults[Manifest.permission.ACCESS_FINE_LOCATION] == true) { PackageManager.PERMISSION_GRANTED } else { PackageManager.PERMISSION_DENIED }
                        )
                    )
                }
                // By the fact that we produce a replacing immutable list
                // all held weak references should get cleaned up by the gc
                permissionRequestCallbacks[MosPermissions.LOCATION] = emptyList()
            }
            // Like the other groups, camera callbacks run only when the camera key is in the map;
            // other groups keep their callbacks.
            if (permissionResults.containsKey(Manifest.permission.CAMERA)) {
                permissionRequestCallbacks[MosPermissions.CAMERA]?.forEach {
                    it.get()?.invoke(
                        arrayOf(Manifest.permission.CAMERA),
                        intArrayOf(
                            if (permissionResults[Manifest.permission.CAMERA] == true) { PackageManager.PERMISSION_GRANTED } else { PackageManager.PERMISSION_DENIED }
                        )
                    )
                }
                // By the fact that we produce a replacing immutable list
                // all held weak references should get cleaned up by the gc
                permissionRequestCallbacks[MosPermissions.CAMERA] = emptyList()
            }
            if (permissionResults.containsKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                permissionRequestCallbacks[MosPermissions.BACKGROUND_LOCATION]?.forEach {
                    it.get()?.invoke(
                        arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        intArrayOf(
                            if (permissionResults[Manifest.permission.ACCESS_BACKGROUND_LOCATION] == true) { PackageManager.PERMISSION_GRANTED } else { PackageManager.PERMISSION_DENIED }
                        )
                    )
                }
                // By the fact that we produce a replacing immutable list
                // all held weak references should get cleaned up by the gc
                permissionRequestCallbacks[MosPermissions.BACKGROUND_LOCATION] = emptyList()
            }
            if (permissionResults.containsKey(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionRequestCallbacks[MosPermissions.WRITE_STORAGE]?.forEach {
                    it.get()?.invoke(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        intArrayOf(
                            if (permissionResults[Manifest.permission.WRITE_EXTERNAL_STORAGE] == true) { PackageManager.PERMISSION_GRANTED } else { PackageManager.PERMISSION_DENIED }
                        )
                    )
                }
                // By the fact that we produce a replacing immutable list
                // all held weak references should get cleaned up by the gc
                permissionRequestCallbacks[MosPermissions.WRITE_STORAGE] = emptyList()
            }
            if (permissionResults.containsKey(Manifest.permission.RECORD_AUDIO)) {
                permissionRequestCallbacks[MosPermissions.RECORD_AUDIO]?.forEach {
                    it.get()?.invoke(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        intArrayOf(
                            if (permissionResults[Manifest.permission.RECORD_AUDIO] == true) { PackageManager.PERMISSION_GRANTED } else { PackageManager.PERMISSION_DENIED }
                        )
                    )
                }
                // By the fact that we produce a replacing immutable list
                // all held weak references should get cleaned up by the gc
                permissionRequestCallbacks[MosPermissions.RECORD_AUDIO] = emptyList()
            }
            if (permissionResults.containsKey(Manifest.permission.POST_NOTIFICATIONS)) {
                permissionRequestCallbacks[MosPermissions.PUSH]?.forEach {
                    it.get()?.invoke(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        intArrayOf(
                            if (permissionResults[Manifest.permission.POST_NOTIFICATIONS] == true) { PackageManager.PERMISSION_GRANTED } else { PackageManager.PERMISSION_DENIED }
                        )
                    )
                }
                // By the fact that we produce a replacing immutable list
                // all held weak references should get cleaned up by the gc
                permissionRequestCallbacks[MosPermissions.PUSH] = emptyList()
            }
            // After all we apply all permission result
            // permission listerner (remaining) and clean up
            // all permission callbacks and listeners with freed references
            val cleanedPermissionListeners = mutableListOf<WeakReference<suspend () -> Boolean>>()
            // Listeners run in list order and stay registered only while they return true; cleared
            // references are dropped.
            permissionListeners.forEach {
                // Get the listener from the weak reference.
                // If it is non-null invoke it and keep it
                // in the intermediate list if it returns true.
                val listenerLookup = it.get()
                if(listenerLookup == null) { return@forEach }
                if(listenerLookup.invoke()) { cleanedPermissionListeners.add(it) }
            }
            // Apply the cleaned permission listeners
            permissionListeners = cleanedPermissionListeners
        }
        
        fun getOnlineState(ctx: Context): Boolean { // checks whether the active network has validated internet access
            val cm = (ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager) ?: return false
            // With no active network the capabilities are null and the result is false.
            return cm.getNetworkCapabilities(cm.activeNetwork)?.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
        }

        /**
         * Transports are checked in the order wifi, ethernet, cellular, so a network with several
         * reports the first match; no network or any other transport gives unknown.
         */
        fun getNetworkType(context: Context): String {
            val connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager) ?: return "unknown"
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return "unknown"
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                return "wifi"
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                return "ethernet"
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                return "cellular"
            return "unknown"
        }

        /**
         * A mode-specific value wins only for its own mode, so landscape mode with landscape null
         * returns default even when portrait is set.
         */
        fun <T> bestMatch(default: T, portrait: T?, landscape: T?, landscapeMode: Boolean): T {
            return if(landscapeMode && landscape != null) { landscape }
            else if(!landscapeMode && portrait != null) { portrait }
            else default
        }
    }
}
