/*
 * Shows a video layer by binding a LayerVideoViewModel to an inflated layout and passing player
 * events back into the layer system. The layer's settings are copied into the model when the view
 * is built and again on update. Commands such as play, pause, stop and restart are sent by setting
 * a model field to the next value of a shared counter. The init block sets model callbacks that
 * store the latest state, duration, progress and time, then re-check listening LayerViews and run
 * registered suspend callbacks on the activity's coroutine scope. getField returns those stored
 * values and registers the caller, so later player updates reach it.
 */
package de.syreren.views.layer

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.databinding.LayerVideoBinding
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.layers.Layer
import de.syreren.layers.enums.ReplayMode
import de.syreren.layers.subLayer.VideoLayer
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerVideoViewModel
import de.syreren.views.layer.views.OverlayView
import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class VideoLayerView(context: LayerContext, layer: VideoLayer): LayerView(context, layer) {

    private var isLoaded = false

    private val model = LayerVideoViewModel()
    override val childModel: LayerVideoViewModel get() {
        return model
    }
    /**
     * Event name taken from the layer. When it is non-null, each player state change fires it with
     * a JSON payload of the form {"videoState": state}.
     */
    private var onStateChanged: String? = null

    /**
     * Counter shared by all commands and incremented on each one, so two stop commands in a row
     * still set different values, for example 4 and then 5.
     */
    private var iteration: Int = 0

    /**
     * Values cached from the model callbacks and returned by getField. running is true only while
     * the reported state string equals "RESUMED".
     */
    private var running: Boolean = false
    private var progress: Double = 0.0
    private var duration: Int = 0
    private var timeStamp: Int = 0

    /**
     * LayerViews that read a field through getField. They are held weakly, and dead entries are
     * dropped only when a new layer is registered.
     */
    var runningListeners: List<WeakReference<LayerView>> = emptyList()
    var durationListeners: List<WeakReference<LayerView>> = emptyList()
    var progressListeners: List<WeakReference<LayerView>> = emptyList()
    var timeStampListeners: List<WeakReference<LayerView>> = emptyList()

    /**
     * Suspend callbacks from registerStateListener. After each matching update, a callback is kept
     * only while its reference is alive and it returns true.
     */
    var runningCallbacks: List<WeakReference<suspend () -> Boolean>> = emptyList()
    var durationCallbacks: List<WeakReference<suspend () -> Boolean>> = emptyList()
    var progressCallbacks: List<WeakReference<suspend () -> Boolean>> = emptyList()
    var timeStampCallbacks: List<WeakReference<suspend () -> Boolean>> = emptyList()

    init {
        // The content size is forwarded only when the layout engine reports that content is
        // relevant to layout.
        model.sizeCallback.set { w, h ->
            this.activity.get()?.coroutineScope?.launch {
                this@VideoLayerView.layoutEngine?.let {
                    if (it.isContentRelevant()) {
                        this@VideoLayerView.layoutEngine?.setContentSize(w, h)
                    }
                }
            }
        }
        model.stateCallback.set { state ->
            running = state == "RESUMED"
            // running is updated even when the activity is gone. The event, listeners and
            // callbacks are handled only while it is alive.
            val act = this.activity.get() ?: return@set
            // fire event
            onStateChanged?.let { onS ->
                act.coroutineScope.launch {
                    // The affected tables in the event result are passed on to database listeners
                    // once the event has run.
                    val res = AFEventManager.fireEvent(onS, act.applicationContext, this@VideoLayerView.lifecycleOwner.get(), this@VideoLayerView.mosView, null, act.getMosViewInstance(), JSON(mapOf("videoState" to state)))
                    AFEventHandling.informDatabaseListeners(act.application as? Mos, res.affectedTables)
                }
            }
            // trigger state callbacks
            act.coroutineScope.launch {
                runningListeners.mapNotNull { it.get() }.forEach { ll ->
                    ll.checkState()
                }
                // Example: given callbacks A, B and C, where A returns true, B returns false and C
                // has been collected, the list becomes just A.
                runningCallbacks = runningCallbacks.filter {
                    it.get()?.let {
                        return@filter it.invoke()
                    }
                    return@filter false
                }
            }
        }
        model.durationCallback.set { dur ->
            duration = dur
            this.activity.get()?.coroutineScope?.launch {
                durationListeners.mapNotNull { it.get() }.forEach { ll ->
                    ll.checkState()
                }
                durationCallbacks = durationCallbacks.filter {
                    it.get()?.let {
                        return@filter it.invoke()
                    }
                    return@filter false
                }
            }
        }
        model.progressCallback.set { prog, ts ->
            progress = prog
            timeStamp = ts
            // Progress and time listeners are merged into a set, so a view registered for both
            // fields is checked once per update.
            this.activity.get()?.coroutineScope?.launch {
                (progressListeners.mapNotNull { it.get() } + timeStampListeners.mapNotNull { it.get() }).toSet().forEach { ll ->
                    ll.checkState()
                }
                progressCallbacks = progressCallbacks.filter {
                    it.get()?.let {
                        return@filter it.invoke()
                    }
                    return@filter false
                }
                timeStampCallbacks = timeStampCallbacks.filter {
                    it.get()?.let {
                        return@filter it.invoke()
                    }
                    return@filter false
                }
            }
        }
    }

    /**
     * Declared after the init block, so the model callbacks are already set when init(layer)
     * starts. This job is null if the activity is gone at construction.
     */
    private val internalInitJob = this.activity.get()?.coroutineScope?.async {
        init(layer)
    }

    override val initJob: Deferred<Unit>? get() {
        return internalInitJob
    }

    /**
     * Each access inflates a new binding bound to the same model. If the activity is gone, an
     * empty View is returned.
     */
    override val innerView: View get() {
        val a = activity.get() ?: return View(appContext)
        val valData: LayerVideoBinding = DataBindingUtil.inflate(a.layoutInflater, R.layout.layer_video, a.drawerLayout, false)
        valData.setData(model)

        // Specify the current activity as the lifecycle owner of the binding. This is used so that
        // the binding can observe LiveData updates
        valData.lifecycleOwner = a as LifecycleOwner

        return valData.root
    }

    /**
     * Settings the layer leaves null get defaults: autoplay false, replay mode none, playback
     * controls shown, not a live stream, no cache required and subtitle type -1.
     */
    private suspend fun init(layer: VideoLayer) {
        model.autoPlay.set(layer.autoplay ?: false)
        model.replayMode.set(layer.replayMode ?: ReplayMode.none)
        model.hasPlaybackControls.set(layer.hasPlaybackControls ?: true)
        model.isLiveStream.set(layer.isLiveStream ?: false)
        model.requireCache.set(layer.requireCache ?: false)
        onStateChanged = layer.onStateChanged

        // The URL is resolved through getDynamicValue, unlike setValue, which stores its value as
        // given.
        model.url.set(getDynamicValue(layer.value))

        model.subTitle.set(layer.subTitle)
        model.subTitleType.set(layer.subTitleType ?: -1)
    }

    override suspend fun update(context: LayerContext, layer: Layer) {
        // The old layer is captured before super.update replaces it, so an identical layer skips
        // re-initialising the model.
        val old = this.layer
        super.update(context, layer)
        if (layer != null && layer == old) {
            // not needed
            return
        }
        // A layer of another type is still passed to super.update but leaves the model unchanged.
        if (layer !is VideoLayer) {
            return
        }
        init(layer)
    }

    override suspend fun onResume() {
        super.onResume()

        isLoaded = true
    }

    /**
     * Pausing the view also stops playback and clears isVisibleInGallery.
     */
    override suspend fun onPause() {
        super.onPause()
        isLoaded = false
        isVisibleInGallery = false
        model.stop.set(iteration++)
    }

    override suspend fun onDestroy() {
        super.onDestroy()
        model.destroy.set(iteration++)
    }

    /**
     * Playback is stopped only when the unloaded view is an OverlayView. Other views are handled
     * only by super.
     */
    override suspend fun unload(view: View) {
        super.unload(view)

        if (view !is OverlayView) {
            return
        }

        model.stop.set(iteration++)
    }

    override suspend fun setValue(value: String?) {
        super.setValue(value)

        model.url.set(value)
    }

    /**
     * Example: getField("playing", X) adds X to runningListeners and returns "true" or "false".
     * With a null caller, the value is returned without registering anyone. Other field names go
     * to super.
     */
    override suspend fun getField(field: String, caller: LayerView?): String? {
        when (field) {
            "duration" -> {
                registerDurationListenerLayer(caller)
                return duration.toString()
            }
            "progress" -> {
                registerProgressListenerLayer(caller)
                return progress.toString()
            }
            "playing" -> {
                registerPlayingListenerLayer(caller)
                return if (running) "true" else "false"
            }
            "time" -> {
                registerTimeStampListenerLayer(caller)
                return timeStamp.toString()
            }
        }
        return super.getField(field, caller)
    }

    /**
     * The parameter is read as a list of entries. Each entry takes its action from "type", or from
     * "action" if "type" is missing, and unknown actions are ignored. super.layerAction runs after
     * all entries.
     */
    override suspend fun layerAction(parameter: JSON) {
        parameter.toListJSON().forEach { json ->
            val type = json.getString("type") ?: json.getString("action")
            type?.let {
                when(type) {
                    "play" -> {
                        model.resume.set(iteration++)
                    }
                    "pause" -> {
                        model.pause.set(iteration++)
                    }
                    "stop" -> {
                        stopVideo()
                    }
                }
            }
        }
        super.layerAction(parameter)
    }

    /**
     * The field names match those handled in getField. Any other field is registered only through
     * super.
     */
    override suspend fun registerStateListener(
        field: String,
        listener: suspend () -> Boolean
    ) {
        super.registerStateListener(field, listener)

        when (field) {
            "duration" -> {
                durationCallbacks = durationCallbacks + WeakReference(listener)
            }
            "progress" -> {
                progressCallbacks = progressCallbacks + WeakReference(listener)
            }
            "playing" -> {
                runningCallbacks = runningCallbacks + WeakReference(listener)
            }
            "time" -> {
                timeStampCallbacks = timeStampCallbacks + WeakReference(listener)
            }
        }
    }

    fun restartVideo() {
        model.restart.set(iteration++)
    }

    fun stopVideo() {
        model.stop.set(iteration++)
    }

    override fun setInFrame(inFrame: Boolean) {
        super.setInFrame(inFrame)
        model.inFrame.set(inFrame)
    }

    /**
     * The list is rebuilt from live entries only, so a layer already present is not added twice.
     * The four register functions share this logic and differ only in which list they update.
     */
    private fun registerPlayingListenerLayer(targetLayer: LayerView?) {
        targetLayer ?: return
        val liveLayers = runningListeners.mapNotNull { it.get() }
        if (!liveLayers.contains(targetLayer)) {
            runningListeners = (liveLayers + targetLayer).map { WeakReference(it) }
        }
    }

    private fun registerDurationListenerLayer(targetLayer: LayerView?) {
        targetLayer ?: return
        val liveLayers = durationListeners.mapNotNull { it.get() }
        if (!liveLayers.contains(targetLayer)) {
            durationListeners = (liveLayers + targetLayer).map { WeakReference(it) }
        }
    }

    private fun registerProgressListenerLayer(targetLayer: LayerView?) {
        targetLayer ?: return
        val liveLayers = progressListeners.mapNotNull { it.get() }
        if (!liveLayers.contains(targetLayer)) {
            progressListeners = (liveLayers + targetLayer).map { WeakReference(it) }
        }
    }

    private fun registerTimeStampListenerLayer(targetLayer: LayerView?) {
        targetLayer ?: return
        val liveLayers = timeStampListeners.mapNotNull { it.get() }
        if (!liveLayers.contains(targetLayer)) {
            timeStampListeners = (liveLayers + targetLayer).map { WeakReference(it) }
        }
    }
}
