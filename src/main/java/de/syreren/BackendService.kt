/*
 * Owns the app's backend services and stores and builds them all asynchronously on backendScope.
 * create keeps a weak Context, shrinks the thread pool if lowMemory is set, and then starts
 * initJob. initJob fills the fields in dependency order: disk cache, system helper, network
 * manager, the fully initialised database, the stores, the list manager linked back into the
 * network manager, and then the remaining managers. Each field stays null until its step runs, so
 * callers should await initJob before relying on them. freeMemory and isAppInForeground work on
 * whatever has been built so far.
 */
package de.syreren

import android.app.ActivityManager
import android.content.Context
import android.os.HandlerThread
import de.syreren.database.BeaconStore
import de.syreren.database.ConfigStore
import de.syreren.database.Database
import de.syreren.database.EventStore
import de.syreren.database.LayerStyleStore
import de.syreren.database.ListManager
import de.syreren.database.StartConfigStore
import de.syreren.database.StyleStore
import de.syreren.database.TemplateStore
import de.syreren.database.TranslationStore
import de.syreren.database.Uploader
import de.syreren.database.ViewStore
import de.syreren.layers.LayoutStore
import de.syreren.net.DiskCache
import de.syreren.net.MediaManager
import de.syreren.net.NetworkManager
import de.syreren.net.NodeManager
import de.syreren.net.WebManager
import de.syreren.net.WebSocketManager
import de.syreren.utils.ActivityMap
import de.syreren.utils.SystemHelper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class BackendService {

    /**
     * Held weakly so this service does not keep the Context alive; isAppInForeground returns false
     * once it has been collected.
     */
    private var context: WeakReference<Context>? = null

    var systemHelper: SystemHelper? = null
        private set

    var networkManager: NetworkManager? = null
        private set

    var listManager: ListManager? = null
        private set

    var initJob: Deferred<Unit>? = null
        private set
    var database: Database? = null
        private set
    var layoutStore: LayoutStore? = null
        private set
    internal var templateStore: TemplateStore? = null
        private set
    var layerStyleStore: LayerStyleStore? = null
        private set
    var translationStore: TranslationStore? = null
        private set
    var startConfigStore: StartConfigStore? = null
        private set
    var configStore: ConfigStore? = null
        private set
    var styleStore: StyleStore? = null
        private set

    internal var diskCache: DiskCache? = null
        private set

    var webManager: WebManager? = null
        private set

    var mediaManager: MediaManager? = null
        private set

    internal var eventStore: EventStore? = null
        private set

    var beaconStore: BeaconStore? = null
        private set

    var typefaceManager: TypefaceManager? = null
        private set

    var uploader: Uploader? = null
        private set

    var viewStore: ViewStore? = null
        private set

    var webSocketManager: WebSocketManager? = null
        private set

    /**
     * Read only by the older node generation (NodeActivity, SplashView, AFView, NodeTask); create
     * builds neither, so that generation finds no node manager and no activity map here.
     */
    var nodeManager: NodeManager? = null

    var activityMap: ActivityMap? = null

    /**
     * Uses three worker threads by default; create swaps in a single-thread scope when lowMemory
     * is set, before any init work is launched on it.
     */
    var backendScope: CoroutineScope =
        CoroutineScope(
            Executors.newFixedThreadPool(3).asCoroutineDispatcher()
        )

    fun create(context: Context, lowMemory: Boolean) {
        this.context = WeakReference(context)
        val handlerThread = HandlerThread("mosBackendHandler")
        handlerThread.start()
        if (lowMemory) {
            backendScope =
                CoroutineScope(
                    Executors.newFixedThreadPool(1).asCoroutineDispatcher()
                )
        }
        // async lets create return at once; an exception in any step is held in the Deferred and
        // surfaces only when initJob is awaited, and the fields after that step stay null.
        initJob = backendScope.async {
            diskCache = DiskCache(context)
            systemHelper = SystemHelper(context)
            networkManager = NetworkManager(context, systemHelper!!, backendScope)
            // the database is published only once its initialisation has finished
            val database = Database(context, this@BackendService, networkManager!!, backendScope)
            database.initJob.await()
            this@BackendService.database = database
            // Every store below receives the database only after its initJob has completed.
            layoutStore = LayoutStore(database, context, this@BackendService, lowMemory)
            templateStore = TemplateStore(database, lowMemory)
            layerStyleStore = LayerStyleStore(database, context, lowMemory)
            translationStore = TranslationStore(database, context, lowMemory)
            beaconStore = BeaconStore(database)
            eventStore = EventStore(database)
            startConfigStore = StartConfigStore(database, lowMemory)
            viewStore = ViewStore(database, lowMemory)
            configStore = ConfigStore(database, lowMemory)
            // Follows the same pattern as the database: init runs before the store is published in
            // the field.
            val styleStore = StyleStore(database, lowMemory)
            styleStore.init()
            this@BackendService.styleStore = styleStore
            // Built after every store it takes, then handed back to networkManager, which had to
            // exist first because ListManager needs it.
            listManager = ListManager(
                networkManager!!, database, layoutStore!!, templateStore!!,
                layerStyleStore!!, translationStore!!, beaconStore!!,
                eventStore!!, startConfigStore!!, viewStore!!, configStore!!, styleStore,
                backendScope, WeakReference(context)
            )
            networkManager!!.setListManager(listManager!!)
            webManager = WebManager(context, networkManager!!, diskCache!!)
            mediaManager = MediaManager(context, systemHelper!!, networkManager!!, diskCache!!)
            typefaceManager = TypefaceManager(context, this@BackendService, backendScope)
            uploader = Uploader(database, networkManager!!, backendScope)
            webSocketManager = WebSocketManager()
            // Done last because the Uploader itself is built from the database.
            database.setUploader(uploader!!)
        }
    }

    fun setBaseUrl(baseUrl: String) {
        // Does nothing if called before init has created systemHelper.
        systemHelper?.baseUrl = baseUrl
    }

    fun freeMemory() {
        // Safe calls skip stores not yet built; beaconStore, eventStore and viewStore are not
        // cleared here.
        layoutStore?.clearCache()
        layerStyleStore?.clearCache()
        templateStore?.clearCache()
        translationStore?.clearCache()
        startConfigStore?.clearCache()
        styleStore?.clearCache()
        configStore?.clearCache()
    }

    fun isAppInForeground(): Boolean {
        val am = context?.get()?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Checks only the first entry of runningAppProcesses; a missing context, service or list
        // gives null, which never equals IMPORTANCE_FOREGROUND, so the result is false.
        return am?.runningAppProcesses?.getOrNull(0)?.importance ==
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND

    }

}
