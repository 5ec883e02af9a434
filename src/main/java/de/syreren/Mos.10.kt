package de.syreren

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.multidex.MultiDexApplication
import de.syreren.events.actions.ShareAction
import de.syreren.net.FileWrapper
import de.syreren.utils.LocationActionManager
import de.syreren.views.layer.form.FormLayerView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("DEPRECATION", "UNUSED")
class Mos : MultiDexApplication(), LocationActionManager, LowMemoryApplication {

    companion object {
        private var isTv: Boolean = false

        fun isTv(): Boolean {
            return isTv
        }
    }

    private val eventsScope = CoroutineScope(Dispatchers.Main)

    private lateinit var networkTypeListeners: List<WeakReference<suspend () -> Boolean>>
    private lateinit var updateAvailableListeners: List<WeakReference<suspend () -> Boolean>>
    private lateinit var locationListeners: List<WeakReference<suspend () -> Boolean>>

    lateinit var logListeners: List<(List<String>) -> Unit>
    lateinit var logs: List<String>

    private lateinit var formsFiles: Map<String, Set<WeakReference<FormLayerView>>>

    fun addNetworkTypeListener(listener: suspend () -> Boolean) {
        val alive = networkTypeListeners.mapNotNull { it.get() }
        // Listeners are held only weakly, so a lambda nobody else references can be collected and
        // silently dropped. Dead entries are pruned on each add, and a listener equal to one
        // already held is not added twice.
        networkTypeListeners = (if (!alive.contains(listener)) alive.plus(listener) else alive).map {
            WeakReference(it)
        }
    }

    fun addUpdateAvailableListener(listener: suspend () -> Boolean) {
        val alive = updateAvailableListeners.mapNotNull { it.get() }
        updateAvailableListeners = (if (!alive.contains(listener)) alive.plus(listener) else alive).map {
            WeakReference(it)
        }
    }

    fun addLocationListener(listener: suspend () -> Boolean) {
        val alive = locationListeners.mapNotNull { it.get() }
        locationListeners = (if (!alive.contains(listener)) alive.plus(listener) else alive).map {
            WeakReference(it)
        }
    }

    fun informLocationListeners() {
        if (locationListeners.isNotEmpty()) {
            eventsScope.launch {
                // keeps only the listeners that are still alive and ask to stay registered
                val alive = locationListeners.filter {
                    val listener = it.get()
                    if (listener != null) {
                        listener.invoke()
                    } else {
                        false
                    }
                }
                locationListeners = alive
            }
        }
    }

    fun addFormFiles(form: String, formView: FormLayerView) {
        val formFiles = formsFiles[form] ?: setOf()
        // The identity check uses the referent, so the same view registered twice under one form
        // is stored once.
        if (!formFiles.any { it.get() == formView }) {
            formsFiles = formsFiles.plus(Pair(form, (formFiles.plus(WeakReference(formView))).toSet()))
        }
    }

    fun resetForm(form: String) {
        val formFiles = formsFiles[form]
        if (formFiles != null) {
            formFiles.filter { it.get() != null }.forEach {
                it.get()?.reset()
            }
        }
    }

    suspend fun getFormFiles(form: String): Map<String, List<Pair<String, FileWrapper>>>? {
        val formFiles = formsFiles[form]
        if (formFiles != null) {
            val remaining = formFiles.filter {
                it.get() != null
            }.toSet()
            // Map entries are rebuilt without collected views, so a form whose views are all gone
            // keeps an empty set rather than disappearing.
            formsFiles = formsFiles.plus(Pair(form, remaining))
            // Returns null only when the form was never registered. A registered form with no live
            // views still goes through the combine step.
            return FormLayerView.combineFormLayerFiles(
                remaining.mapNotNull { ele ->
                    ele.get()
                }
            )
        } else {
            return null
        }
    }

    suspend fun getAttachments(activity: MosActivity, form: String): List<Uri> {
        val formFiles = formsFiles[form]
        if (formFiles != null) {
            val remaining = formFiles.filter {
                it.get() != null
            }.toSet()
            formsFiles = formsFiles.plus(Pair(form, remaining))
            val attachments = mutableListOf<Uri>()
            remaining.forEach {
                val formView = it.get() ?: return@forEach
                formView.getFiles()?.forEach { fileWrappers ->
                    fileWrappers.value.forEach { file ->
                        val wrapperFile = file.file ?: return@forEach
                        val extension = ShareAction.getExtension(file.name ?: "")
                        // The name comes from the hash of the current millisecond timestamp. Two
                        // files copied within the same millisecond get the same name, and the
                        // later copy overwrites the earlier one.
                        val dest = File(activity.filesDir, "${Date().time.hashCode()}$extension").apply {
                            // deleteOnExit only runs on a normal JVM shutdown, which an Android
                            // process rarely reaches, so these copies can remain in filesDir.
                            deleteOnExit()
                        }
                        val source = FileInputStream(wrapperFile)
                        val destination = FileOutputStream(dest)
                        // A single transferTo call may copy fewer bytes than requested, and the
                        // streams are not closed if it throws.
                        source.channel.transferTo(0 , source.channel.size(), destination.channel)
                        source.close()
                        destination.close()
                        // The authority must match the FileProvider declared in the manifest as
                        // "<package>.fileprovider", or getUriForFile throws.
                        val uri = FileProvider.getUriForFile(activity, "${applicationContext.packageName}.fileprovider", dest)
                        attachments.add(uri)
                    }
                }
            }
            return attachments
        } else {
            return listOf()
        }
    }

    fun initKioskMode() {
        val sharedPreferences = getSharedPreferences("STATE", Context.MODE_PRIVATE)
        val url = sharedPreferences.getString("KIOSK_MODE_URL", null)
        val interval = sharedPreferences.getInt("KIOSK_MODE_INTERVAL", 600)
        val logsInterval = sharedPreferences.getInt("KIOSK_MODE_LOGS_INTERVAL", 60)
        val motionEvent = sharedPreferences.getString("KIOSK_MODE_MOTION_EVENT", null)
        val motionDebounce = sharedPreferences.getInt("KIOSK_MODE_MOTION_DEBOUNCE", 10)
        val captureScreen = sharedPreferences.getBoolean("KIOSK_MODE_CAPTURE_SCREEN", true)
        val captureCamera = sharedPreferences.getBoolean("KIOSK_MODE_CAPTURE_CAMERA", true)
        val logLevel = sharedPreferences.getString("KIOSK_MODE_LOG_LEVEL", "error")

        try {
            val kioskMode = Class.forName("de.mobilitysuite.kioskMode.Init")
            // The first constructor is called without arguments, so it must take no parameters. If
            // the class is absent, any failure is swallowed and kiosk mode simply stays off.
            val constructor = kioskMode.kotlin.constructors.firstOrNull()?.call()
            // The arguments must match the order and types of the reflected "init" method exactly.
            // The defaults are 600 and 60 for the intervals and 10 for the debounce.
            kioskMode.kotlin.members.firstOrNull { it.name == "init" }?.call(constructor, this, url, interval, logsInterval, motionEvent, motionDebounce, captureScreen, captureCamera, logLevel)
        } catch (ex: Exception) {
            /* ignore */
        }
    }

    fun registerLogListener(listener: (List<String>) -> Unit) {
        eventsScope.launch(Dispatchers.Main) {
            if (!logListeners.contains(listener)) {
                logListeners = logListeners.plus(listener)
            }
        }
        // The listener gets the current logs immediately, before its registration coroutine has
        // run.
        listener(logs)
    }

    fun unregisterLogListener(listener: (List<String>) -> Unit) {
        eventsScope.launch(Dispatchers.Main) {
            if (logListeners.contains(listener)) {
                logListeners = logListeners.minus(listener)
            }
        }
    }
}
