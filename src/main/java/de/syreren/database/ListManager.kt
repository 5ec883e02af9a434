package de.syreren.database

import android.content.Context
import de.syreren.layers.LayoutStore
import de.syreren.net.NetworkManager
import io.jsonwebtoken.security.PublicJwk
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ListManager(
    private val networkManager: NetworkManager,
    private val database: Database,
    private val layoutStore: LayoutStore,
    private val templateStore: TemplateStore,
    private val layerStyleStore: LayerStyleStore,
    private val translationStore: TranslationStore,
    private val beaconStore: BeaconStore,
    private val eventStore: EventStore,
    private val startConfigStore: StartConfigStore,
    private val viewStore: ViewStore,
    private val configStore: ConfigStore,
    private val styleStore: StyleStore,
    val scope: CoroutineScope,
    private val ctx: WeakReference<Context>
) {
    var updateUrl: String? = null
        private set
    var baseUrl: String? = null
        private set
    var updateErrorBehavior: String? = null
    var invalidSignatureCallback: (() -> Unit)? = null
    var stopOnInvalidSignature: Boolean = false

    /**
     * This is in milliseconds, so the default of 60 * 1000 is one minute.
     */
    private var updateInterval = 60 * 1000L
    private val updating = AtomicBoolean(false)
    /**
     * This is a context backed by a single-thread pool, so work run under it executes one piece at
     * a time. Its thread is never shut down here.
     */
    private val lock =
        CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher()).coroutineContext
    private var startCheckingRan = false
    var firstNode: Boolean = true

    var shouldAppendLayout = false
    var shouldAppendTemplate = false
    var shouldAppendBeacon = false
    var shouldAppendLayerStyles = false
    var shouldAppendLayerStyleConditions = false
    var shouldAppendTranslations = false
    var shouldAppendEvents = false
    var shouldAppendStartConfigs = false
    var shouldAppendViews = false
    var shouldAppendContext = false
    var shouldAppendStyles = false

    /**
     * Listeners are held weakly, so a listener kept by nothing else can be collected and then gets
     * no call.
     */
    private var updateAvailableListeners = listOf<WeakReference<suspend () -> Unit>>()

    private var job: Job? = null
    private var cachedJwks: PublicJwk<*>? = null

    private var lastActive: Long = 0
    private var liveUpdates = false

    fun setUpdateUrl(url: String?) {
        updateUrl = url
    }

    fun setBaseUrl(url: String?) {
        baseUrl = url
    }

    fun setUpdateInterval(interval: Int) {
        // The interval is given in seconds and stored in milliseconds, so 30 becomes 30000. The
        // multiplication is done in Int before toLong, so inputs above about 2147483 seconds
        // overflow.
        this.updateInterval = (interval * 1000).toLong()
    }

    private var reset: Boolean = false
    private var usedDelta = false

    /**
     * This always sets firstNode back to true, and it overwrites reset, which defaults to false.
     */
    fun resetFirstNode(reset: Boolean = false) {
        firstNode = true
        this.reset = reset
    }

    // With first set, the update runs synchronously and its result is returned;
    // otherwise a background check is started once the initial check has run.
    fun startCheckingForUpdates(
        first: Boolean,
        isFirstStart: Boolean = false,
        callBack: ((Int?, Int?, Int?) -> Unit)? = null,
        didPreload: Boolean = false,
        preloadDatabaseUpdateFiles: List<UpdateFile>? = null
    ): UpdateError {
        // Any background check started by an earlier call is cancelled before a new one starts, so
        // at most one periodic job is held in job.
        job?.cancel()
        job = null

        if (updateUrl != null) {
            if (first) {
                // runBlocking holds the calling thread until the whole first update finishes, so
                // this branch must not run on a thread that the update itself needs.
                val result = runBlocking {
                    updateRunnable(
                        checkForLicense = true,
                        isFirstStart = isFirstStart,
                        callBack = callBack,
                        useDelta = true,
                        checkDelta = true,
                        didPreload = didPreload,
                        preloadDatabaseUpdateFiles = preloadDatabaseUpdateFiles
                    )() as UpdateError
                }
                // The background branch below launches only after this flag is set, so a call with
                // first false before any call with first true starts nothing.
                startCheckingRan = true
                return result
            }
            if (startCheckingRan) {
                // Later checks skip the license check and the delta options that the first check
                // uses.
                job = scope.launch {
                    updateRunnable(
                        checkForLicense = false,
                        isFirstStart = isFirstStart,
                        callBack = callBack
                    )()
                }
            }
        }

        // This value is returned both when updateUrl is null and after a background job is
        // launched; callers cannot tell those cases apart by the result.
        return UpdateError(2, "", 0)
    }

    class UpdateFile(
        val node: String,
        val templates: Boolean,
        val layouts: Boolean,
        val startConfig: Boolean,
        val events: Boolean,
        val configs: Boolean,
        val translations: Boolean,
        val beacon: Boolean,
        val layerStyle: Boolean,
        val layout: Boolean,
        val styles: Boolean,
        val compare: String,
        val file: String,
        val content: MutableList<Map<String, Any?>>? = null,
        val error: UpdateError? = null
    )

    data class SyncStatus(
        val type: String,
        val synced: Int,
        val total: Int
    )

    companion object {
        private val LICENSE_SERVER_JWKS_URL = "https://license.api.vendor.example/api/signature/jwks"

        const val PROGRESS_TYPE_STRUCTURE = 0
        const val PROGRESS_TYPE_MEDIA = 1
        const val PROGRESS_TYPE_DATA = 2
    }

}
