package de.syreren.views.layer

import android.content.Intent
import android.view.View
import androidx.databinding.BindingAdapter
import de.syreren.BackendService
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.database.TranslationStore
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluableLiveDataString
import de.syreren.evaluable.EvaluateContext
import de.syreren.layers.Layer
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.OverlayViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class LayerView {
    companion object {

        /** Dispatcher that serializes state switches of all layer views **/
        private val lockContext: ExecutorCoroutineDispatcher =
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        fun getLockContext() = lockContext

        @JvmStatic
        @BindingAdapter("android:visibility")
        fun setVisibility(view: View, visible: Boolean) {
            // False maps to GONE, not INVISIBLE, so a hidden view takes no layout space.
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private var dynamicValue: Evaluable? = null
    private var dynamicValueJson: JSON? = null

    internal var currentState: String? = null
    internal var isStateChecked = false

    internal var stateListeners: List<LayerView> = emptyList()
    internal var stateEventListeners: List<WeakReference<suspend () -> Boolean>> = emptyList()

    /** Keeps track of the current translation that is being added by this view **/
    private lateinit var currentTranslation: AtomicInteger

    private var grid: GridLayerView? = null
    private var container: ContainerView? = null

    lateinit var backendService: BackendService
        private set
    private lateinit var activity: WeakReference<MosActivity>

    private lateinit var overlayViewModel: OverlayViewModel

    internal suspend fun switchState(state: String, delay: Long = 0, initialState: Boolean = false) {
        // The caller suspends until the switch has run on the shared thread.
        withContext(lockContext) {
            switchStateBlock(state, this@LayerView, delay, initialState)
        }
    }

    internal suspend fun informLayerStateListeners() {
        // Snapshot both lists, so a reassignment during notification does not change what is
        // iterated.
        val stateListeners = this.stateListeners
        val stateEventListeners = this.stateEventListeners
        val activity = activity.get() as? BaseActivity

        if (activity != null) {
            for (view in stateListeners) {
                activity.coroutineScope.launch { view.checkState() }
            }
        }

        // Drop listeners whose references were cleared, notify the others
        val remaining = mutableListOf<WeakReference<suspend () -> Boolean>>()
        stateEventListeners.forEach { reference ->
            val listener = reference.get() ?: return@forEach
            // Without an activity the listener is not run but its reference is still kept for the
            // next call.
            activity?.coroutineScope?.launch { listener() }
            remaining += reference
        }
        // Replace the list only if no one reassigned it while it was being walked, so listeners
        // added meanwhile are not lost.
        if (this.stateEventListeners == stateEventListeners) {
            this.stateEventListeners = remaining
        }
    }

    open suspend fun layerAction(parameter : JSON) {
        for (action in parameter.toListJSON()) {
            // "type" wins over "action"; unknown names are ignored.
            val actionName = action.getString("type") ?: action.getString("action")
            when (actionName) {
                "setLayerValue" -> {
                    var value = action.getString("params", "value")
                    val activity = activity.get()
                    // Translation runs only for values with a translation entry. Without an
                    // activity, the raw value, possibly null, is passed on.
                    if (activity != null && value != null
                        && TranslationStore.containsTranslation(value)
                    ) {
                        val lang = SystemHelper.getLanguage(activity)
                        val translationStore = (activity.applicationContext as? Mos)?.backendService?.translationStore
                        if (translationStore != null) {
                            value = translationStore.replaceInString(value, lang)
                        }
                    }
                    setValue(value)
                }
            }
        }
    }

    protected open suspend fun setValue(value: String?) {

    }

    /**
     * Gets activity result.
     *
     * @param resultCode  the result code of the following activity
     * @param data  the data of the following activity
     */
    open suspend fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){

    }


    /**
     * Checks if used actions are allowed.
     *
     * @param callers  the caller of the current view
     */
    open fun actionAllowed(callers: Set<LayerView>): Boolean {
        // The callers set stops cycles in the container or grid chain. The container is asked
        // before the grid, and a view with neither allows the action.
        if (!callers.contains(this)) {
            when {
                container != null -> {
                    if (!container!!.actionAllowed(callers union setOf(this))) return false
                }
                grid != null -> {
                    if (!grid!!.actionAllowed(callers union setOf(this))) return false
                }
                else -> return true
            }
        }
        return true
    }

    internal suspend fun getDynamicValue(dynamicValueJSON: JSON?): String? {
        if (dynamicValueJSON == null) {
            dynamicValueJson = null
            dynamicValue = null
            return null
        }
        // Reuse the cached evaluable only when the JSON equals the cached one; otherwise build a
        // new one.
        val dynamicValue = if (dynamicValueJson == dynamicValueJSON) {
            this@LayerView.dynamicValue ?: Evaluable(dynamicValueJSON)
        } else {
            Evaluable(dynamicValueJSON)
        }
        this@LayerView.dynamicValue = dynamicValue
        this@LayerView.dynamicValueJson = dynamicValueJSON
        val activity = activity.get() ?: return null
        val evaluateContext = EvaluateContext(activity, null, this@LayerView, data)
        // A null result gives null; a non-null result that is not a String throws
        // ClassCastException.
        val rawValue = dynamicValue.evaluate(evaluateContext) as String? ?: return null
        val translationStore = (activity.application as? Mos)?.backendService?.translationStore
            ?: return rawValue
        val language = SystemHelper.getLanguage(activity)
        // Fall back to the raw text when replacement yields null.
        return translationStore.replaceInString(rawValue, language) ?: rawValue
    }

    internal suspend fun bindDynamicValue(
        dynamicValueJSON: JSON?,
        liveData: EvaluableLiveDataString,
        keepObserver: Boolean = false
    ) {
        if (dynamicValueJSON == null) {
            dynamicValueJson = null
            dynamicValue = null
            return
        }
        val dynamicValue = if (dynamicValueJson == dynamicValueJSON) {
            this@LayerView.dynamicValue ?: Evaluable(dynamicValueJSON)
        } else {
            Evaluable(dynamicValueJSON)
        }
        this@LayerView.dynamicValue = dynamicValue
        this@LayerView.dynamicValueJson = dynamicValueJSON
        liveData.evaluable = dynamicValue
        liveData.layer = WeakReference(this@LayerView)
        liveData.reset()
        val evaluateContext = getEvaluateContext()
        if (evaluateContext != null) {
            dynamicValue.registerListener(evaluateContext, liveData.listener, keepObserver)
        }
        liveData.update()
        // Drop the cached evaluable once it is bound, so the next call with the same JSON builds a
        // fresh one instead of sharing this live data's evaluable.
        dynamicValueJson = null
        this.dynamicValue = null
    }

    internal suspend fun registerListener(
        dynamicValueJSON: JSON?,
        listener: suspend () -> Boolean,
        keepObserver: Boolean = false
    ) {
        if (dynamicValueJSON == null) return
        // Attach only to the evaluable cached for an equal JSON; any other JSON is ignored.
        if (dynamicValueJSON == dynamicValueJson) {
            val dynamicValue = dynamicValue
            val activity = activity.get() ?: return
            dynamicValue?.registerListener(
                EvaluateContext(
                    activity,
                    null,
                    this@LayerView,
                    data
                ), listener, keepObserver
            )
        }
    }

    fun getEvaluateContext(): EvaluateContext? {
        return activity.get()?.let { EvaluateContext(it, null, this, data) }
    }

    open suspend fun resetState() {
        // After this call the view counts as having no state and not yet checked.
        currentState = null
        isStateChecked = false
    }

    /**
     * Checks if view is in a scroll view.
     *
     * @param callers  the callers of the current view
     */
    open fun inScrollView(callers: List<LayerView> = emptyList()): Boolean {
        // A view already on the caller path ends the walk with false. A grid parent counts as a
        // scroll view; otherwise the question passes up through the container.
        if (callers.contains(this)) return false
        if (grid == null) {
            return if (container != null) container!!.inScrollView(
                callers + this
            )
            else false
        }
        return true
    }

    /** @return The current translation that is used **/
    fun getCurrentTranslation(): Int {
        return currentTranslation.get()
    }

    /** Add another translation counter and get the current value **/
    fun newTranslation(): Int {
        // Returns the new value, e.g. 3 after a counter at 2. Throws if the counter was never
        // initialised.
        return currentTranslation.incrementAndGet()
    }

    open fun focus() {
        // Incrementing, rather than setting a fixed value, changes the value on every call, so
        // repeated focus requests are each seen.
        overlayViewModel.focus.set(overlayViewModel.focus.get() + 1)
    }

    // functions that can/should be overridden:

    open fun canGoBack(): Boolean {
        return false
    }

    open suspend fun checkState(blocking: Boolean = false) {
        checkStateImpl(blocking)
    }

    open fun disableActions(): Boolean {
        return false
    }

    open suspend fun getField(field: String, caller: LayerView): String {
        return getFieldImpl(field, caller)
    }

    open fun invalidate() {

    }

    open suspend fun load(
        force: Boolean = false,
        view: View?
    ) {
        loadImpl(force, view)
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    open suspend fun onDestroy() {
        onDestroyImpl()
    }

    open suspend fun onPause() {
        onPauseImpl()
    }

    open suspend fun onResume() {
        onResumeImpl()
    }

    open suspend fun registerStateListener(
        field: String,
        function: suspend () -> Boolean
    ) {
        registerStateListenerImpl(field, function)
    }

    open fun setInFrame(inFrame: Boolean) {

    }

    open fun sizeChanged() {

    }

    open suspend fun unload(view: View) {
        unloadImpl(view)
    }

    open suspend fun update(
        context: LayerContext,
        layer: Layer
    ) {
        updateImpl(context, layer)
    }

    open suspend fun visibilityChanged(visibility: Boolean) {
        visibilityChangedImpl(visibility)
    }
}
