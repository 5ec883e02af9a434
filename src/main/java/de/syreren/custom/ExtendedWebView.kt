package de.syreren.custom

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger

import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.net.NetworkOptions
import de.syreren.utils.GeoHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.WebLayerView

import java.io.UnsupportedEncodingException
import java.net.URISyntaxException
import java.nio.charset.Charset
import java.util.Stack

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Web view with a stack and helper methods to load HTML contents
 * Stores the last visited URLs
 */
class ExtendedWebView : WebView {
    /**
     * URLs that are allowed in this web view
     */
    private var allowedUrls: List<String>? = null
    /**
     * URLs that are blocked in this web view
     */
    private var blockedUrls: List<String>? = null
    /**
     * Pages with these URLs may use app specific links and calls
     */
    private var trustedUrls: List<String>? = null
    /**
     * Additional parameter to add to the URL
     */
    private var urlParameter: String? = null
    /**
     * Additional suffix to add to the URL
     */
    private var urlSuffix: String? = null
    // Hosting activity, if the context is a MosActivity
    private var activity: MosActivity? = null
    // Current visible MOS view
    internal var mosView: MosView? = null
    // Navigation type
    // 0 - Do nothing if the user clicks on a link
    // 1 - load allowed URLs in this view
    // 2 - open browser
    private var navigationType = 0
    // Layer view information
    internal var layerView: WebLayerView? = null
    // Stack of visited pages
    private val pageInfoStack = Stack<PageInfo>()
    // Information about the current page, if not yet added to the stack
    private var currentPageInfo: PageInfo? = null

    /**
     * Called with the new stack size after a page is pushed in onPageFinished and after goBack
     * pops entries.
     */
    interface StackListener {
        fun onStack(onstack: Int)
    }
    private var stackListener: StackListener? = null

    /**
     * Every constructor ends in init(), so the settings and client are the same however the view
     * is inflated.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * activity stays null unless the context is a MosActivity. In that case
     * shouldOverrideUrlLoading swallows every link, open() never starts a load, and the error
     * callbacks fall back to the default handling.
     */
    private fun init(ctx: Context) {
        if (ctx is MosActivity) {
            activity = ctx
        }
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // This is a static WebView switch, so it enables debugging for every WebView in the
        // process, not only this one.
        setWebContentsDebuggingEnabled(true)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.defaultTextEncodingName = ENCODING
        isHorizontalScrollBarEnabled = false
        settings.builtInZoomControls = true
        settings.setSupportZoom(true)
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.pluginState = WebSettings.PluginState.ON
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.databaseEnabled = true
        setBackgroundColor(Color.TRANSPARENT)
        // File and content access stay on, but pages loaded from file URLs may not read other
        // files or other origins.
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
        settings.mediaPlaybackRequiresUserGesture = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Each navigation and resource request of this view passes through this client, which ties
        // it to the page stack and the filters.
        webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String) : Boolean {
                // Returning true stops the WebView from loading the URL itself; every branch below
                // returns true, so loads only happen through open() or by starting other apps.
                val a = activity
                if (a == null) return true
                // Only a trusted current page may have a link handled by AFEventHandling. If it is
                // handled, loading stops and no other handling follows.
                if (checkIfTrusted()) {
                    // Check if we'll have to navigate
                    var intercepted = false
                    a as BaseActivity
                    val owner = layerView?.lifecycleOwner?.get()
                    if (AFEventHandling.handleLink(a, owner, mosView, url))
                        intercepted = true
                    if (intercepted) {
                        view.stopLoading()
                        return true
                    }
                }
                if (url.startsWith("intent://")) {
                    val intent = try { Intent.parseUri(url, Intent.URI_INTENT_SCHEME) } catch (_: URISyntaxException) { null }
                    if (intent != null) {
                        // Links from web content may only start browsable activities
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        // With no component or selector, the parsed intent cannot name a specific
                        // target and resolves only by its action, data and categories.
                        intent.component = null
                        intent.selector = null
                        val packageManager = a.packageManager
                        val info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        // The package named in the intent URI is used for a store page only when
                        // no installed activity matches.
                        val fallbackPackage = intent.getPackage()
                        if (info != null) {
                            a.startActivity(intent)
                            view.stopLoading()
                        } else if (fallbackPackage != null){
                            // No app installed with given Android Scheme, so redirect to Google Play
                            a.startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + fallbackPackage))
                            )
                        } else {
                            // No app installed with given Android Scheme, use a fallback URL
                            val fall = intent.getStringExtra("browser_fallback_url")
                            // The fallback URL goes through open(), so the navigation type and URL
                            // filters still apply to it.
                            if (fall != null) open(fall, null)
                        }
                    }
                    return true
                }
                // Web URLs, including scheme-relative "//" ones, go through open(). Other schemes
                // such as "tel:123" start an external app only when some activity handles
                // ACTION_VIEW for them; otherwise nothing happens.
                if (url.startsWith("http://", true) || url.startsWith("https://", true) || url.startsWith("//", true)) {
                    open(url, null)
                } else {
                    val packageManager = a.packageManager
                    val list = packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0)
                    if (list.isNotEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            a.startActivity(intent)
                        } catch (_: NullPointerException) {

                        }
                    }
                    view.stopLoading()
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (layerView != null) {
                    layerView?.webViewFinished(view)
                }
                val pdi = currentPageInfo
                if (pdi != null && prepareUrl(pdi.url) == url) {
                    pageInfoStack.push(pdi)
                    if (stackListener != null) stackListener?.onStack(pageInfoStack.size)
                    currentPageInfo = null
                }
                // The WebView cache is shared by the whole application, so clearing it here, disk
                // files included, also affects other WebViews.
                view.clearCache(true)
            }

            // This callback runs off the main thread, and runBlocking keeps that thread waiting
            // until interceptRequest has finished, network fetch included; a null result lets the
            // WebView load the request itself.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val executeInBackground = runBlocking { interceptRequest(request.method, request.url.toString()) }
                return executeInBackground ?: super.shouldInterceptRequest(view, request)
            }

            // Only a request whose URL string equals the newest stack entry's stored URL stops
            // loading. Errors on other resources, or while the stack is empty, are ignored.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                // Stop loading if the current page itself failed
                if (activity != null && pageInfoStack.size > 0) {
                    val currentUrl = pageInfoStack.peek().url
                    val url = request?.url
                    if (url != null && url.toString() == currentUrl && view != null) {
                        view.stopLoading()
                    }
                }
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // A cache miss is not treated as a failure. For any other error on the current
                // page, the app's error page is shown, the URL is logged and the stack-based
                // goBack() reopens the previous page.
                if (activity != null && pageInfoStack.size > 0) {
                    val currentUrl = pageInfoStack.peek().url
                    val url = request.url
                    if (error.description != "net::ERR_CACHE_MISS" && url != null && url.toString() == currentUrl) {
                        view.stopLoading()
                        (activity?.application as Mos).showErrorPage(activity?.getString(R.string.errorLoadingContent) ?: "", true, null, 3, activity)
                        try {
                            FirebaseCrashlytics.getInstance().log("Web view error for URL: $url")
                        } catch (_: Exception) {
                        }
                        // Navigate back one page if possible
                        if (canGoBack()) {
                            goBack()
                        }
                        return
                    }
                }
                super.onReceivedError(view, request, error)
            }

            // Legacy form of the handler above, for versions without WebResourceError: the same
            // steps, matched on failingUrl and with no cache-miss exception.
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String?) {
                if (activity != null && pageInfoStack.size > 0) {
                    val currentUrl = pageInfoStack.peek().url
                    if (failingUrl != null && failingUrl == currentUrl) {
                        view.stopLoading()
                        (activity?.application as Mos).showErrorPage(activity?.getString(R.string.errorLoadingContent) ?: "", true, null, 3, activity)
                        try {
                            FirebaseCrashlytics.getInstance().log("Web view error for URL: $failingUrl")
                        } catch (_: Exception) {
                        }
                        // Navigate back one page if possible
                        if (canGoBack()) {
                            goBack()
                        }
                        return
                    }
                }
                super.onReceivedError(view, errorCode, description, failingUrl)
            }


            // Client certificate requests are handed to the activity's SystemHelper; without an
            // activity they are cancelled, so the handshake goes on without a certificate.
            override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
                if (activity != null) {
                    activity?.systemHelper?.handleWebViewSslHandshake(request)
                } else {
                    request.cancel()
                }
            }
        }
        // Lets pages in this view set and send cookies for other domains.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
    }

    /**
     * Add a listener that gets informed when the stack size is different
     * @param listener callback that will be called if the stack size is different
     */
    fun setStackListener(listener: StackListener) {
        stackListener = listener
    }

    /**
     * Appended unchanged by prepareUrl before the parameter, on every load and on the finished-URL
     * comparison.
     */
    fun setUrlSuffix(urlSuffix: String) {
        this.urlSuffix = urlSuffix
    }

    /**
     * Added by prepareUrl with "?" or "&", depending on whether the URL already has a query.
     */
    fun setUrlParameter(urlParameter: String) {
        this.urlParameter = urlParameter
    }

    /**
     * Each entry is a regex that must match the whole URL; a null or empty list allows every URL.
     */
    fun setAllowedUrls(allowedUrls: List<String>) {
        this.allowedUrls = allowedUrls
    }

    /**
     * A URL that fully matches any of these regexes is refused, even if it also matches an allowed
     * pattern.
     */
    fun setBlockedUrls(blockedUrls: List<String>) {
        this.blockedUrls = blockedUrls
    }

    /**
     * Regexes matched in full against the raw URL of the newest page to decide whether
     * app-specific links and requests are served.
     */
    fun setTrustedUrls(trustedUrls: List<String>) {
        this.trustedUrls = trustedUrls
    }

    /**
     * Save information about the current layer view and the layer information that was used to create the view
     * @param parent Current web layer view
     * @param view MosView that was used
     */
    fun setParentInformation(parent: WebLayerView, view: MosView) {
        this.layerView = parent
        this.mosView = view
    }

    /**
     * Open a given URL in this web view
     * @param url page to load
     * @param content page source to show, or null to load the URL
     */
    fun open(url: String?, content: String?) {
        var escapedUrl = url
        // When only a URL is given, the layer view may take it over; if it does, nothing is loaded
        // or recorded.
        if (content.isNullOrEmpty()) {
            val layer = layerView
            if (layer != null && layer.handleUrl(escapedUrl)) return
        }
        // Filters apply only once a page is on the stack, so the first page always loads, whatever
        // the navigation type and the lists.
        if (activity != null && pageInfoStack.size > 0) {
            // Check if the user clicked on a link
            val app = activity?.application as Mos
            if ((app.youtubeDisabled() || escapedUrl == null || !escapedUrl.startsWith("http://www.youtube.com/embed/") && !escapedUrl.startsWith("https://www.youtube.com/embed/"))
                && (navigationType == 0 || !urlAllowed(escapedUrl))) {
                // Navigation is disabled or the URL is filtered
                return
            }
            // Type 2 hands the URL to an openBrowser action in the activity's coroutine scope; the
            // stack and this view stay unchanged.
            if (navigationType == 2) {
                // Open browser
                val mosActivity = activity
                if (!escapedUrl.isNullOrEmpty() && mosActivity != null) {
                    mosActivity.coroutineScope.launch {
                        val owner = layerView?.lifecycleOwner?.get()
                        val afView = mosView ?: MosView()
                        val context = EventContext(ActionType.openBrowser, escapedUrl, null, null, null, mosActivity, owner, afView, null, mosActivity.getMosViewInstance())
                        AFEventHandling.handleAction(context)
                        AFEventHandling.informDatabaseListeners(context)
                    }
                }
                return
            }
        }
        if (escapedUrl == null) escapedUrl = ""
        val pageSource = content ?: ""
        // The raw URL and content are recorded before prepareUrl. The stack thus keeps plain URLs,
        // and goBack() adds the suffix and parameter again. A URL load stores an empty content
        // string.
        currentPageInfo = PageInfo(escapedUrl, pageSource)
        escapedUrl = prepareUrl(escapedUrl)
        val finalUrl = escapedUrl
        val a = activity

        // Loading is posted to the main dispatcher. Raw HTML without a URL gets FALLBACK_BASE_URL
        // as its base so relative links still resolve; without an activity nothing loads, yet
        // currentPageInfo is already set.
        if (a != null) a.coroutineScope?.launch(Dispatchers.Main) {
            if (pageSource.isNotEmpty()) {
                if (finalUrl.isEmpty()) {
                    loadDataWithBaseURL(FALLBACK_BASE_URL, pageSource, MIME, ENCODING, null)
                } else {
                    loadDataWithBaseURL(finalUrl, pageSource, MIME, ENCODING, null)
                }
            } else {
                loadUrl(finalUrl)
            }
        }
    }

    /**
     * Negative values become 1. Any value other than 0 or 2 also acts like 1 in open(), loading
     * allowed URLs here.
     */
    fun setNavigationType(type: Int) {
        navigationType = if (type < 0) 1 else type
    }

    /**
     * Only pushed pages count, and the top one is the current page, so two entries are needed.
     */
    override fun canGoBack(): Boolean {
        return pageInfoStack.size > 1
    }

    /**
     * Both the current and the previous entry are removed, and the previous one is pushed again
     * when it finishes loading. For [A, B, C] the listener first sees 1, then the stack becomes
     * [A, B].
     */
    override fun goBack() {
        pageInfoStack.pop()
        val pdi = pageInfoStack.pop()
        open(pdi.url, pdi.content)
        if (stackListener != null) stackListener?.onStack(pageInfoStack.size)
    }

    private fun urlAllowed(url: String?): Boolean {
        if (url == null) return true
        var allowed = false
        if (allowedUrls.isNullOrEmpty() || allowedUrls!!.any { Regex(it).matches(url) }) {
            allowed = true
        }
        val blocked = blockedUrls
        if (blocked != null && blocked.isNotEmpty()) {
            for (filter in blocked) {
                if (Regex(filter).matches(url)) {
                    allowed = false
                    break
                }
            }
        }
        return allowed
    }

    private fun prepareUrl(url: String): String {
        var finalUrl = url
        // Add additional URL information, if needed
        val suffix = urlSuffix
        if (suffix != null) finalUrl += suffix
        val parameter = urlParameter
        if (parameter != null && parameter.isNotEmpty()) {
            val hasParams = finalUrl.contains("?")
            finalUrl += (if (hasParams) "&" else "?") + parameter
        }
        return finalUrl
    }

    /**
     * Returns a response to serve in place of the network load, or null to let the WebView fetch
     * the URL itself.
     */
    internal suspend fun interceptRequest(method: String?, url: String?): WebResourceResponse? {
        // URLs containing "isPost" and methods other than GET are never intercepted; a null method
        // passes on like GET.
        if (url == null || url.isEmpty() || url.contains("isPost")) return null
        if (method != null && "GET" != method) return null
        // MOS specific calls
        if (url.startsWith("af://") || url.startsWith("https://mos/")) {
            if (!checkIfTrusted()) return null
            val urlParts = url.substring(if (url.startsWith("af://")) 5 else 12).split("/", limit = 2)
            when (urlParts[0]) {
                "userSettings" -> {
                    var key = urlParts[1]
                    if (key.matches(Regex(".*_=[0-9]+")))
                        key = key.substring(0, key.lastIndexOf("_") - 1)
                    // The stored preference is read as a serialized ArrayList of strings, else
                    // split at ", ". A missing value gives an empty list, and the result is
                    // returned as script defining that key.
                    val content = SystemHelper.getSharedPrefString(activity, key, null)
                    var stringList: List<String> = mutableListOf()
                    if (content != null) {
                        stringList = with(mutableListOf<String>()) {
                            val mapping = SystemHelper.deserializeFromString(content)
                            if (mapping is ArrayList<*>) {
                                mapping.forEach { if (it is String) add(it) }
                                this
                            } else
                                content.split(", ").dropLastWhile { it.isEmpty() }
                        }
                    }
                    val js = SystemHelper.toJavaScriptInjection(key, stringList)
                    try {
                        return WebResourceResponse("text/javascript", ENCODING, js.toByteArray(Charset.forName(ENCODING)).inputStream())
                    } catch (_: UnsupportedEncodingException) {
                    }
                }
                "geolocation" -> {
                    // The first path segment after "geolocation" is passed to GeoHelper, or ""
                    // when there is none. The script defines a global geolocation object with 0/0
                    // coordinates when no location is known.
                    val paramList = if (urlParts.size > 1) {
                        val params = urlParts[1].split("/")
                        with(params.dropLastWhile { it.isEmpty() }) {
                            toTypedArray()
                        }
                    } else {
                        arrayOf("")
                    }
                    activity?.let {
                        val locationInformation = GeoHelper.getLocation(it, paramList[0])
                        val location = locationInformation.location
                        val jsInjection = if (location != null) {
                            "var geolocation = { \"status\": \"" + locationInformation.result + "\", \"latitude\": " + location.latitude + ", \"longitude\": " + location.longitude + "};"
                        } else {
                            "var geolocation = { \"status\": \"" + locationInformation.result + "\", \"latitude\": 0, \"longitude\": 0 };"
                        }
                        try {
                            return WebResourceResponse("text/javascript", ENCODING, jsInjection.toByteArray(Charset.forName(ENCODING)).inputStream())
                        } catch (_: UnsupportedEncodingException) {
                        }
                    }
                }
            }
            // Commands that returned no response here are offered to handleLink. If it handles
            // them, the WebView loads the URL itself; otherwise the general checks below follow.
            val mosActivity = activity as BaseActivity?
            val owner = layerView?.lifecycleOwner?.get()
            if (AFEventHandling.handleLink(mosActivity, owner, mosView, url))
                return null
        }
        // The parsed parameters are used only in the non-GET branch further down, which runs only
        // for a null method, since other non-GET methods returned earlier.
        val parameter = SystemHelper.parseUrl(url)
        val app = activity?.application as Mos
        if (!app.youtubeDisabled() && (url.startsWith("http://www.youtube.com/embed/") || url.startsWith("https://www.youtube.com/embed/"))) {
            var videoID = url.substring(29)
            if (url.startsWith("https")) {
                videoID = videoID.substring(1)
            }
            if (videoID.contains("?")) {
                videoID = videoID.substring(0, videoID.indexOf("?"))
            }
            val custom = "<a target=\"_top\" href=\"" + url + "\"><img width=\"100%\" height=\"100%\" src=\"http://img.youtube.com/vi/" + videoID + "/hqdefault.jpg\"/>" +
                "<div style=\"position:absolute; left:0; top:37.5%; width:100%; height:25%; text-align: center;\"><img style=\"height: 100%; width: auto; margin: auto;\" src=\"http://static.example/images/youtube.png\"></div></a>"
            try {
                val inputStream = custom.toByteArray(Charset.forName(ENCODING)).inputStream()
                return WebResourceResponse(MIME, ENCODING, inputStream)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        // Only URLs that pass SystemHelper's list are fetched through the app's web manager; all
        // others load normally.
        if (!SystemHelper.urlInWhiteList(url)) return null
        if ("GET" != method) {
            if (parameter.containsKey("isPost")) return null
            // Don't modify some WordPress requests, otherwise the response is wrong
            if (url.contains("/wordpress-social-login/hybridauth") || url.contains("/wp-login.php") ||
                url.endsWith("/favicon.ico") || url.endsWith("/favicon.ico")) {
                return null
            }
        }
        val options = NetworkOptions(url)
        // Without a web manager the WebView loads the request itself; otherwise the manager's
        // result, which may be null, is returned as it is.
        val webManager = (activity?.application as Mos).backendService.webManager ?: return null
        return webManager.getData(options)
    }

    /**
     * Trust is judged by the newest pushed page, or by the pending one while the stack is empty.
     * After open() but before the new page finishes, the previous page still decides.
     */
    private fun checkIfTrusted(): Boolean {
        val pdi = try {
            if (pageInfoStack.isNotEmpty()) pageInfoStack.peek() else currentPageInfo
        } catch (e: Exception) {
            Logger.e(e, "Error checking web view stack")
            null
        }
        if (pdi == null) return false
        // Injected page content is trusted
        if (pdi.content != null && pdi.content!!.isNotEmpty()) return true
        // URLs matching a trusted pattern are trusted
        val trusted = trustedUrls
        if (trusted != null) {
            for (filter in trusted) {
                if (Regex(filter).matches(pdi.url)) return true
            }
        }
        return false
    }

    /**
     * Holds the URL before prepareUrl and the injected HTML, an empty string for pages loaded by
     * URL, so goBack() can reload either kind.
     */
    private class PageInfo(var url: String, var content: String?)

    /**
     * ENCODING is shared by the default text encoding, HTML loads and every generated response;
     * MIME labels the HTML ones.
     */
    companion object {
        private const val ENCODING = "UTF-8"
        private const val MIME = "text/html"
        private const val FALLBACK_BASE_URL = "https://base.example"
    }
}
