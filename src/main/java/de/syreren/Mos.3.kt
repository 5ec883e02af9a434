package de.syreren

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Parcel
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.CsvFormatStrategy
import com.orhanobut.logger.DiskLogAdapter
import com.orhanobut.logger.DiskLogStrategy
import com.orhanobut.logger.LogAdapter
import com.orhanobut.logger.Logger
import de.syreren.enums.Orientation
import de.syreren.events.actions.AddCalendarAction
import de.syreren.events.actions.AddContactAction
import de.syreren.events.actions.AddDataSourceAction
import de.syreren.events.actions.AddGeofencesAction
import de.syreren.events.actions.AlertAction
import de.syreren.events.actions.AskUserAction
import de.syreren.events.actions.BackInHistoryAction
import de.syreren.events.actions.BackToRootAction
import de.syreren.events.actions.BeginNFCReading
import de.syreren.events.actions.CalibrateAccelerometer
import de.syreren.events.actions.CallAction
import de.syreren.events.actions.CancelTimeoutAction
import de.syreren.events.actions.CheckBiometryAction
import de.syreren.events.actions.CheckForInactivityAction
import de.syreren.events.actions.CleanGeofencesAction
import de.syreren.events.actions.ClearCacheAction
import de.syreren.events.actions.ClearCustomRootUrlAction
import de.syreren.events.actions.ClearDatabaseAction
import de.syreren.events.actions.ClearFormValueAction
import de.syreren.events.actions.ClearVariableAction
import de.syreren.events.actions.ClosePopUpAction
import de.syreren.events.actions.CloseViewAction
import de.syreren.events.actions.CloseWebSocketAction
import de.syreren.events.actions.CopyToClipboardAction
import de.syreren.events.actions.DecodeJWTAction
import de.syreren.events.actions.DecrementUserSetting
import de.syreren.events.actions.DecryptSettingsWithBiometryAction
import de.syreren.events.actions.DeleteAllLocalImagesAction
import de.syreren.events.actions.DeleteLocalImageAction
import de.syreren.events.actions.DeleteUserSettingAction
import de.syreren.events.actions.DisableCrashlyticsAction
import de.syreren.events.actions.DisableTrackingAction
import de.syreren.events.actions.DownloadFileAction
import de.syreren.events.actions.DownloadImageToGalleryAction
import de.syreren.events.actions.EnableCrashlyticsAction
import de.syreren.events.actions.EnableTrackingAction
import de.syreren.events.actions.EncryptSettingsWithBiometryAction
import de.syreren.events.actions.ExecutePushPayloadAction
import de.syreren.events.actions.ExecuteQuerySQLAction
import de.syreren.events.actions.ExecuteSQLAction
import de.syreren.events.actions.FacebookAction
import de.syreren.events.actions.FavoriteActions
import de.syreren.events.actions.FireEventAction
import de.syreren.events.actions.ForEachAction
import de.syreren.events.actions.GetLocationAction
import de.syreren.events.actions.HideLoadingOverlayAction
import de.syreren.events.actions.IfAction
import de.syreren.events.actions.IncrementUserSettingAction
import de.syreren.events.actions.InsertFromParams
import de.syreren.events.actions.InsertFromRequest
import de.syreren.events.actions.InvalidateCacheAction
import de.syreren.events.actions.LayerAction
import de.syreren.events.actions.LogAction
import de.syreren.events.actions.MailToAction
import de.syreren.events.actions.OpenAppSettingsAction
import de.syreren.events.actions.OpenBrowserAction
import de.syreren.events.actions.OpenWebSocketAction
import de.syreren.events.actions.OpenWifiSettingsAction
import de.syreren.events.actions.PauseAudioAction
import de.syreren.events.actions.PlayAudioAction
import de.syreren.events.actions.PlayNotificationSoundAction
import de.syreren.events.actions.PreLoadAction
import de.syreren.events.actions.RatingAction
import de.syreren.events.actions.ReadActions
import de.syreren.events.actions.RegisterPushAction
import de.syreren.events.actions.ReloadDatabaseTableAction
import de.syreren.events.actions.RemoveDataSourceAction
import de.syreren.events.actions.RemoveGeofencesAction
import de.syreren.events.actions.RemoveLocalReminderAction
import de.syreren.events.actions.ReplaceGeofencesAction
import de.syreren.events.actions.RequestAction
import de.syreren.events.actions.RequestPermission
import de.syreren.events.actions.ResetApp
import de.syreren.events.actions.ResetFormAction
import de.syreren.events.actions.RestartAction
import de.syreren.events.actions.ResumeAudioAction
import de.syreren.events.actions.ReturnAction
import de.syreren.events.actions.RevokePushAction
import de.syreren.events.actions.RouteAction
import de.syreren.events.actions.SaveImageLocallyAction
import de.syreren.events.actions.SendFormMailAction
import de.syreren.events.actions.SetCustomRootUrlAction
import de.syreren.events.actions.SetCustomStartAction
import de.syreren.events.actions.SetDataFromResultAction
import de.syreren.events.actions.SetDelimitersAction
import de.syreren.events.actions.SetFormValueAction
import de.syreren.events.actions.SetLocalReminderAction
import de.syreren.events.actions.SetParamsAction
import de.syreren.events.actions.SetTablePollingStateAction
import de.syreren.events.actions.SetTimeoutAction
import de.syreren.events.actions.SetValueToUserSettingAction
import de.syreren.events.actions.SetVariableAction
import de.syreren.events.actions.ShareAction
import de.syreren.events.actions.ShowBarcodeScannerAction
import de.syreren.events.actions.ShowDebugView
import de.syreren.events.actions.ShowLayoutAction
import de.syreren.events.actions.ShowLoadingOverlayAction
import de.syreren.events.actions.ShowMessageAction
import de.syreren.events.actions.ShowOCRScannerAction
import de.syreren.events.actions.StartBeaconScanning
import de.syreren.events.actions.StartLocationTrackingAction
import de.syreren.events.actions.StopAudioAction
import de.syreren.events.actions.StopLocationTrackingAction
import de.syreren.events.actions.StopNFCReading
import de.syreren.events.actions.SubmitFormAction
import de.syreren.events.actions.SwitchAction
import de.syreren.events.actions.SwitchStateAction
import de.syreren.events.actions.SwitchTabAction
import de.syreren.events.actions.TrackEventAction
import de.syreren.events.actions.ValidateFormAction
import de.syreren.utils.GeofenceManager
import de.syreren.utils.LocationActionManager
import de.syreren.utils.MosDiskLogStrategy
import de.syreren.utils.SystemHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.WeakReference

/*
 * This file shows part of the class Mos. This part deals with the
 * startup work in onCreate: logging, crash reporting, restoring saved actions and beacons,
 * the dark mode listener, optional module setup and the network callbacks.
 * Members used here and declared in other parts of the class:
 *   private fun getLifecycleListener(): MosLifecycleObserver
 *   fun getLowMemory(): Boolean
 *   fun getEventsScope(): CoroutineScope
 *   private fun fireNetworkTypeChanged()
 *   private fun fireOnlineStatusChanged()
 *   class BeaconIdentifier : Parcelable
 */
class Mos: MultiDexApplication(), LocationActionManager, LowMemoryApplication {
    //region Properties
    private var invalidSignatureReaction: Int = 0
    private var pushHistoryEnabled: Boolean = false
    private var pushHistorySavePayload: Boolean = false
    private var pushHistoryMaxAge: Int = 0
    private var displayLog: Boolean = false
    private var displayLayerWarnings: Boolean = false
    private val eventsScope: CoroutineScope
    private var innerLowMemory: Boolean = false
    private var handler: Handler? = null
    private var uiHandler: Handler? = null
    private var geofenceManager: GeofenceManager? = null
    private var baseUrl: String = ""
    private var orientation: Orientation? = null
    private var trackerDisabled: Boolean? = null
    private var maxDegreeOfParallelism: Int = 0
    private var instantiateKioskMode = false
    private var onlineStateListeners: List<WeakReference<suspend () -> Boolean>>
    private var networkTypeListeners: List<WeakReference<suspend () -> Boolean>>
    private var darkmodeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private val showBarcodeScannerAction: ShowBarcodeScannerAction
    private val showOCRScannerAction: ShowOCRScannerAction
    private var beaconEvents: Map<BeaconIdentifier, List<AFEvent>>
    //endregion

    private var systemHelper: SystemHelper? = null

    private val backendService: BackendService
    var logs: List<String>
    var logListeners: List<(List<String>) -> Unit>

    //region Location Properties
    var locationActions: List<Action>? = null
    //endregion

    companion object {
        private var isTv = false

        fun isTv(): Boolean {
            return isTv
        }
    }

    //region Methods
    override fun onCreate() {
        super.onCreate()
        try {
            // Loads the AsyncTask class up front on the thread running onCreate; a missing class
            // is only printed, and startup goes on.
            Class.forName("android.os.AsyncTask")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        // FEATURE_LEANBACK marks a TV device; the result is kept in the companion so isTv() can be
        // read without an instance.
        isTv = this.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        this.geofenceManager = GeofenceManager(this)
        // Unknown or empty resource values map to 0, the same as no reaction.
        this.invalidSignatureReaction = when (this.resources.getString(R.string.invalidSignatureReaction)) {
            "watermark" -> 1
            "errorPage" -> 2
            else -> 0
        }
        this.instantiateKioskMode = this.resources.getBoolean(R.bool.include_kioskMode)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // With no stored value, disk logging defaults to on when kiosk mode is included and off
        // otherwise.
        val preserveLog = preferences.getBoolean("preserve_log",this.instantiateKioskMode)
        displayLog = preferences.getBoolean("display_log", false)
        displayLayerWarnings = preferences.getBoolean("display_layer_warnings", false)
        val directory: String = this.filesDir.absolutePath + File.separatorChar + "logger"
        Logger.addLogAdapter(object: AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                // Console output is produced in debug builds, or in any build where the log is
                // preserved.
                return BuildConfig.DEBUG || preserveLog
            }
        })
        var filePath = directory
        var file = File(filePath)
        if(!file.exists()) {
            file.mkdirs()
        }
        // When the log is preserved, entries are written as CSV on a dedicated background thread
        // into the logger directory; 512000 is passed to the write handler as a limit.
        if (preserveLog) {
            try {
                var directory = filePath
                val ht = HandlerThread("AndroidFileLogger.$directory")
                ht.start()
                val csvFormatStrategy = CsvFormatStrategy.newBuilder()
                    .logStrategy(DiskLogStrategy(MosDiskLogStrategy.WriteHandler(ht.looper, filePath, 512000))).build()
                val adapter = DiskLogAdapter(csvFormatStrategy)
                Logger.addLogAdapter(adapter)
            } catch (e: Exception) {
                Logger.e("Could not create Disk Logger")
            }
        }
        else {
            // When the log is not preserved, files left in the logger directory by earlier runs
            // are deleted.
            try {
                val files = file.listFiles()
                // listFiles() returns null if the directory could not be read or created, so the
                // loop is skipped then.
                if(files != null) {
                    for(file1 in files) {
                        file1.delete()
                    }
                }
            } catch (e: Exception) {
                Logger.e(e, "Could not delete log files")
            }
        }
        if(this.displayLog) {
            Logger.addLogAdapter(object: LogAdapter {
                override fun log(priority: Int, tag: String?, message: String) {
                    // Only warnings and errors reach this adapter, so anything that is not an
                    // error is tagged "W".
                    val level = if(priority == Log.ERROR) "E" else "W"
                    // The in-app log keeps only the 20 oldest entries; take(20) keeps the head of
                    // the list, so once 20 entries are stored later messages are dropped.
                    logs = (logs + "$level : $message").take(20)
                    if(logListeners.isNotEmpty()) {
                        // Listeners are called on the events scope, not on the thread that logged,
                        // and each receives the current snapshot of the list.
                        getEventsScope().launch {
                            logListeners.forEach {
                                it.invoke(logs)
                            }
                        }
                    }
                }

                override fun isLoggable(priority: Int, tag: String?): Boolean {
                    return priority == Log.WARN || priority == Log.ERROR
                }

            })
        }
        val crashlytics = this.resources.getBoolean(R.bool.crashlytics)
        // Collection is turned off when the user disabled it in preferences or the build resource
        // turns crash reporting off.
        if(preferences.getBoolean("disable_crashlytics", false) || !crashlytics) {
            try {
                FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = false
            }
            catch(e: Exception) {
                Logger.e("Error while disable crashlytics: ${e.message}")
            }
        }

        // Runs before the low-memory check further down, so getLowMemory() reports what was known
        // before this startup measured the device memory.
        this.backendService.create(this, this.getLowMemory())
        ProcessLifecycleOwner.get().lifecycle.addObserver(getLifecycleListener())
        // The parallelism limit is four per CPU core; for example, 8 cores give 32.
        this.maxDegreeOfParallelism = SystemHelper.numCores * 4
        Logger.d("App running on ${SystemHelper.numCores} CPU cores.")
        val orientationString = this.getString(R.string.orientation)
        // Orientation.all is the default, kept when the resource string does not name an
        // Orientation value.
        this.orientation = Orientation.all
        try {
            this.orientation = Orientation.valueOf(orientationString)
        }
        catch(e: Exception) {
            Logger.e("Error during get orientation")
        }
        val filesDir = this.filesDir
        val inputFile = File(filesDir, "actions")
        if(inputFile.exists()) {
            val inputStream = inputFile.inputStream()
            // A Parcel from obtain() must be returned with recycle(); the finally block does that
            // and closes the stream even when reading fails.
            val parcel = Parcel.obtain()
            try {
                val bytes  = inputStream.readBytes()
                // The file holds raw parcel bytes, and unmarshall leaves the read position at the
                // end, so it is reset to 0 before reading the list back.
                parcel.unmarshall(bytes, 0, bytes.size)
                parcel.setDataPosition(0)
                val actions = mutableListOf<Action>()
                // From API 33 readList takes the expected element class; older releases only have
                // the deprecated overload without it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    parcel.readList(actions, Action::class.java.classLoader, Action::class.java)
                }
                else {
                    @Suppress("DEPRECATION")
                    parcel.readList(actions, Action::class.java.classLoader)
                }
                // On any read error locationActions keeps its previous value, because it is only
                // assigned after the whole list has been read.
                this.locationActions = actions.toList()
            }
            catch(e: Exception) {
                Logger.e(e, "Error reading actions")
            }
            finally {
                inputStream.close()
                parcel.recycle()
            }
        }
        val beaconFile = File(filesDir, "beacons")
        if(beaconFile.exists()) {
            val inputStream = beaconFile.inputStream()
            val parcel = Parcel.obtain()
            try {
                val bytes  = inputStream.readBytes()
                parcel.unmarshall(bytes, 0, bytes.size)
                parcel.setDataPosition(0)
                val map = mutableMapOf<BeaconIdentifier, List<AFEvent>>()
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The typed readMap needs a map whose value type matches List::class, so the
                    // map is cast to a list-of-wildcard view of the same object.
                    @Suppress("UNCHECKED_CAST")
                    parcel.readMap(map as MutableMap<BeaconIdentifier, List<*>>, Action::class.java.classLoader,
                        BeaconIdentifier::class.java, List::class.java)
                }
                else {
                    @Suppress("DEPRECATION")
                    parcel.readMap(map, Action::class.java.classLoader)
                }
                // As with the actions, beaconEvents is replaced only when the whole map was read
                // without error.
                this.beaconEvents = map.toMap()
            }
            catch(e: Exception) {
                Logger.e(e, "Error reading beacons")
            }
            finally {
                inputStream.close()
                parcel.recycle()
            }
        }
        val sharedPreferences = getSharedPreferences(this.resources
            .getString(de.syreren.utils.R.string.pref_name), Context.MODE_PRIVATE)
        this.darkmodeListener = SharedPreferences.OnSharedPreferenceChangeListener {
                preferences, key ->
            if (key == null || key != "AF_SETTING_DARK_MODE") {
                return@OnSharedPreferenceChangeListener
            }

            // Only the exact strings "true" and "false" force a mode; a missing, empty or any
            // other value falls back to following the system setting.
            when (preferences.getString("AF_SETTING_DARK_MODE", "")) {
                "true" -> {
                    SystemHelper.settingsDarkModeLiveData.value = true
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
                "false" -> {
                    SystemHelper.settingsDarkModeLiveData.value = false
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
                else -> {
                    SystemHelper.settingsDarkModeLiveData.value = null
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
        }
        // Invoked once by hand before registering, so the stored dark mode setting is applied at
        // startup and not only after its next change.
        darkmodeListener!!.onSharedPreferenceChanged(sharedPreferences, "AF_SETTING_DARK_MODE")
        // SharedPreferences holds change listeners weakly, so the listener is kept in a field;
        // without that reference it could be collected and later changes would be missed.
        sharedPreferences.registerOnSharedPreferenceChangeListener(darkmodeListener)

        //region Init Core-Actions

        de.syreren.events.actions.FacebookAction.init()
        BackInHistoryAction.init()
        DeleteUserSettingAction.init()
        LogAction.init()
        SetValueToUserSettingAction.init()
        MailToAction.init()
        RouteAction.init()
        CallAction.init()
        ClosePopUpAction.init()
        ClearCacheAction.init()
        OpenBrowserAction.init()
        SendFormMailAction.init()
        FireEventAction.init()
        SubmitFormAction.init()
        ShowMessageAction.init()
        SetLocalReminderAction.init()
        SetParamsAction.init()
        SwitchAction.init()
        RemoveLocalReminderAction.init()
        AddCalendarAction.init()
        TrackEventAction.init()
        PlayNotificationSoundAction.init()
        SetCustomRootUrlAction.init()
        ClearCustomRootUrlAction.init()
        RegisterPushAction.init()
        ShareAction.init()
        EnableTrackingAction.init()
        DisableTrackingAction.init()
        RatingAction.init()
        AskUserAction.init()
        SetDelimitersAction.init()
        SetFormValueAction.init()
        ClearFormValueAction.init()
        IncrementUserSettingAction.init()
        InsertFromParams.init()
        InsertFromRequest.init()
        DecrementUserSetting.init()
        FavoriteActions.init()
        ReadActions.init()
        ReloadDatabaseTableAction.init()
        ResetApp.init()
        RequestAction.init()
        RestartAction.init()
        ReturnAction.init()
        InvalidateCacheAction.init()
        StartLocationTrackingAction.init()
        StopLocationTrackingAction.init()
        SwitchTabAction.init()
        ValidateFormAction.init()
        PlayAudioAction.init()
        PauseAudioAction.init()
        ResumeAudioAction.init()
        StopAudioAction.init()
        SetTablePollingStateAction.init()
        SwitchStateAction.init()
        ResetFormAction.init()
        LayerAction.init()
        ShowLayoutAction.init()
        AddDataSourceAction.init()
        RemoveDataSourceAction.init()
        CalibrateAccelerometer.init()
        CheckForInactivityAction.init()
        ClearDatabaseAction.init()
        ShowLoadingOverlayAction.init()
        HideLoadingOverlayAction.init()
        ForEachAction.init()
        IfAction.init()
        DownloadImageToGalleryAction.init()
        DownloadFileAction.init()
        ExecuteSQLAction.init()
        ExecuteQuerySQLAction.init()
        ShowDebugView.init()
        SaveImageLocallyAction.init()
        AddContactAction.init()
        SetTimeoutAction.init()
        CancelTimeoutAction.init()
        SetDataFromResultAction.init()
        BeginNFCReading.init()
        StopNFCReading.init()
        StartBeaconScanning.init()
        RequestPermission.init()
        PreLoadAction.init()
        OpenWebSocketAction.init()
        CloseWebSocketAction.init()
        DeleteLocalImageAction.init()
        DeleteAllLocalImagesAction.init()
        GetLocationAction.init()
        // These two actions are registered with instances held by this application rather than
        // created inside init().
        ShowBarcodeScannerAction.init(showBarcodeScannerAction)
        ShowOCRScannerAction.init(showOCRScannerAction)
        AlertAction.init()
        ExecutePushPayloadAction.init()
        CopyToClipboardAction.init()
        DisableCrashlyticsAction.init()
        EnableCrashlyticsAction.init()
        AddGeofencesAction.init()
        ReplaceGeofencesAction.init()
        RemoveGeofencesAction.init()
        CleanGeofencesAction.init()
        CheckBiometryAction.init()
        EncryptSettingsWithBiometryAction.init()
        DecryptSettingsWithBiometryAction.init()
        OpenAppSettingsAction.init()
        OpenWifiSettingsAction.init()
        BackToRootAction.init()
        DecodeJWTAction.init()
        SetVariableAction.init()
        ClearVariableAction.init()
        SetCustomStartAction.init()
        CloseViewAction.init()
        RevokePushAction.init()
        // Executors receives the application context and is set up after all actions are
        // registered.
        de.syreren.utils.Executors.init(this)
        //endregion

        //region Init LowMemory
        (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.let { activityManager ->
            try {
                val info = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(info)
                val totalMemory = info.totalMem
                // 2 GiB is 1024 * 1024 * 1024 * 2 = 2147483648 bytes; the first factor is a Long
                // so the product does not overflow Int. Devices with less total memory are flagged
                // as low-memory.
                if (totalMemory < (1024L * 1024 * 1024 * 2)) {
                    // systemHelper may still be null here, in which case only innerLowMemory
                    // records the flag.
                    this.systemHelper?.lowMemory = true
                    this.innerLowMemory = true
                }
            }
            catch(ignore: Exception) { }
        }
        //endregion

        //region Init Network Connection Events
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .build()

        // Every callback notifies listeners of both kinds through the events scope; listeners that
        // were already collected are skipped through the null-safe get().
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                super.onLost(network)
                onlineStateListeners.forEach {
                    getEventsScope().launch { it.get()?.invoke() }
                }
                networkTypeListeners.forEach {
                    getEventsScope().launch { it.get()?.invoke() }
                }
                fireOnlineStatusChanged()
                fireNetworkTypeChanged()
            }

            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                onlineStateListeners.forEach {
                    getEventsScope().launch { it.get()?.invoke() }
                }
                networkTypeListeners.forEach {
                    getEventsScope().launch { it.get()?.invoke() }
                }
                fireOnlineStatusChanged()
                fireNetworkTypeChanged()
            }

            // A change in capabilities affects only the online state, so network-type listeners
            // are not notified here.
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                onlineStateListeners.forEach {
                    getEventsScope().launch { it.get()?.invoke() }
                }
                fireOnlineStatusChanged()
            }
        }

        (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.requestNetwork(
            request,
            callback
        )
        //endregion

        this.trackerDisabled = SystemHelper.getSharedPrefString(this, "googleTrackingDisabled", null)?.let { it == "true" }

        //region Init modular content
        if(this.resources.getBoolean(R.bool.include_routing)) {
            // Optional modules are loaded by class name only when their resource flag is set. The
            // first constructor is called with no arguments and the member named "init" is called
            // with the instance and, for some modules, this application. A module that is missing
            // or fails to start is skipped without stopping startup.
            try {
                val clazz = Class.forName("de.mobilitysuite.routing.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance, this)
            }
            catch(ignore: Exception) {}
        }
        if(this.resources.getBoolean(R.bool.include_handwriting)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.handwriting.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance, this)
            }
            catch(ignore: Exception) {}
        }
        if(this.resources.getBoolean(R.bool.include_braintree)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.braintree.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance, this)
            }
            catch(ignore: Exception) { }
        }
        if(this.resources.getBoolean(R.bool.include_mainz)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.mainz.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance, this)
            }
            catch(ignore: Exception) { }
        }
        if(this.resources.getBoolean(R.bool.include_videoChat)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.videoChat.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                // This module's init is called with the instance alone, without the application.
                initFun?.call(instance)
            }
            catch(ignore: Exception) { }
        }
        if(this.resources.getBoolean(R.bool.include_xingsys)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.xignsys.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance, this)
            }
            catch(e: Throwable) { Logger.e(e, "Error initializing XignSys") }
        }
        if(this.resources.getBoolean(R.bool.include_epson_print)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.epsonprint.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance)
            }
            catch(ignore: Exception) { }
        }
        if(this.resources.getBoolean(R.bool.include_migrateApo)) {
            try {
                val clazz = Class.forName("de.mobilitysuite.migrateApo.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance)
            }
            catch(ignore: Exception) { }
        }
        if(this.resources.getBoolean(R.bool.include_scan_giro_card)) {
            try {
                val clazz = Class.forName("de.fabrik19.girocard.Init")
                val kotlinClass = clazz.kotlin
                val constructor = kotlinClass.constructors.firstOrNull()
                val instance = constructor?.call()
                val initFun = kotlinClass.members.firstOrNull { it.name == "init" }
                initFun?.call(instance)
            }
            catch(ignore: Exception) { }
        }
        //endregion

        //region Init Other Properties
        val statePrefs = getSharedPreferences("STATE", Context.MODE_PRIVATE)
        this.pushHistoryEnabled = statePrefs.getBoolean("PUSH_HISTORY_ENABLED", true)
        // -1 is the default when no maximum age was stored.
        this.pushHistoryMaxAge = statePrefs.getInt("PUSH_HISTORY_MAX_AGE", -1)
        this.pushHistorySavePayload = statePrefs.getBoolean("PUSH_HISTORY_SAVE_PAYLOAD", false)
        // getString may return null, so an empty string is used instead.
        this.baseUrl = statePrefs.getString("BASE_URL", "") ?: ""
        // This handler runs on its own started background thread, which is separate from the
        // main-thread uiHandler.
        this.handler = Handler(HandlerThread("mosHandler").also { it.start() }.looper)
        this.uiHandler = Handler(Looper.getMainLooper())
        //endregion
    }

}
//endregion
