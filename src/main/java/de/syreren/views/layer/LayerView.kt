package de.syreren.views.layer

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.AtomicDouble
import com.google.common.util.concurrent.ThreadFactoryBuilder
import com.orhanobut.logger.Logger
import de.syreren.BackendService
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosView
import de.syreren.R
import de.syreren.databinding.OverlayViewBinding
import de.syreren.evaluable.Evaluable
import de.syreren.layers.Action
import de.syreren.layers.Layer
import de.syreren.layers.LayerCondition
import de.syreren.layers.LayerState
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerViewBaseModel
import de.syreren.views.layer.views.OverlayView
import de.syreren.views.layer.views.OverlayViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import kotlin.jvm.Volatile
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class LayerView(context: LayerContext, layer: Layer) {

    val activity = WeakReference(context.activity)
    var tabIndex: Int? = context.tabIndex
    var layoutEngine: MosLayoutEngine? = null
        protected set
    var mosView = MosView()

    private var dynamicValue: Evaluable? = null
    private var dynamicValueJson: JSON? = null

    private var conditions: List<LayerCondition>? = null
    private var states: Map<String, LayerState>? = null

    private var currentTranslation = AtomicInteger(0)

    val lifecycleOwner = WeakReference(context.lifecycleOwner)
    protected var isActive: Boolean = false

    private var currentState: String? = null
    private var state: String? = null
    private var opacity: Float = 0f

    private var hidden: Boolean = false

    private var lastBorderColor: LiveData<Int>? = null

    /**
     * For example, path "root", type "text" and name "title" give "root_text-title".
     */
    val path: String = "${context.path}_${layer.type}-${layer.name}"
    val backendService: BackendService = context.backendService
    private var isStateChecked: Boolean = false
    var translationListener: (suspend () -> Boolean)? = null
    private val currentOpacity = AtomicDouble(1.0)
    private val currentlyHidden = AtomicBoolean(false)
    private var evaluatedValue: String? = null

    var layer: Layer? = null
        internal set
    var name: String? = null

    open var trackingKey : String? = null

    private var feedbackEnabled = true

    private var description: String? = null

    var actions: List<Action> = emptyList()

    protected var centerVertical: Boolean = false

    var grid : GridLayerView? = null

    open var initJob: Deferred<Unit>? = null
        protected set

    private var newBind = false
    internal var autoPlayGallery: AutoPlayGalleryLayerView? = null
    internal var gallery: GalleryLayerView? = null
    internal var alwaysClicked: View? = null

    private var animationDuration: Long = 0L
    private var stateListeners = listOf<LayerView>()
    private var stateEventListeners = listOf<WeakReference<suspend () -> Boolean>>()
    private var animating = false

    @Volatile
    open var data: JSON = JSON(emptyMap())

    private var viewHash = -1

    val overlayViewModel = OverlayViewModel()
    private val evaluables: MutableMap<String, Evaluable> = mutableMapOf()
    var container: ContainerView? = null
    private val fallBackModel = LayerViewBaseModel()

    open val childModel: LayerViewBaseModel
        get() = fallBackModel

    private val clickCallback = {
        processActions()
    }

    /**
     * Yields true only while the activity exists and is not destroyed. checkState is launched, not
     * awaited, so true does not mean the state has been re-checked.
     */
    private val stateChangeListener: (suspend () -> Boolean) = {
        var result = false
        if (activity.get()?.isDestroyed == false) {
            result = true
            activity.get()?.coroutineScope?.launch {
                checkState()
            }
        }
        result
    }

    protected open val innerView: View
        get() {
            Logger.w("Dummy view used. Layer type may be invalid.")
            return View(this.activity.get())
        }

    /**
     * A missing border config counts as zero. Any action, positive border width or corner radius,
     * shadow, or enabled layer warnings forces the overlay wrapper.
     */
    open val overlayViewNeeded: Boolean
        get() = actions.isNotEmpty() ||
                (overlayViewModel.borderConfig.get()?.borderWidth
                    ?: 0f) > 0 ||
                (overlayViewModel.borderConfig.get()?.topLeftRadius
                    ?: 0f) > 0 ||
                (overlayViewModel.borderConfig.get()?.topRightRadius
                    ?: 0f) > 0 ||
                (overlayViewModel.borderConfig.get()?.bottomLeftRadius
                    ?: 0f) > 0 ||
                (overlayViewModel.borderConfig.get()?.bottomRightRadius
                    ?: 0f) > 0 ||
                ((overlayViewModel.shadowElevation.get().toFloat()) > 0) ||
                ((activity.get()?.application as? Mos)?.displayLayerWarnings
                    ?: false)

    /**
     * Inflates and binds views, so call it on the main thread; getView does the switch.
     */
    fun getViewSync(): View {
        // A failing subclass view is logged and replaced by an empty view, so one broken layer
        // does not abort the rest.
        val innerView = try {
            innerView
        } catch (e: Exception) {
            Logger.e(e, "Error getting inner view")
            View(activity.get())
        }
        // Without a live activity the bare inner view is returned, and no hash or content
        // description is recorded.
        val activity = this.activity.get() ?: return innerView
        val outerView: View = if (overlayViewNeeded) {
            val binding: OverlayViewBinding = DataBindingUtil.inflate(
                activity.layoutInflater,
                R.layout.overlay_view,
                activity.drawerLayout,
                false
            )
            binding.data = overlayViewModel
            binding.lifecycleOwner = activity
            (binding.root as? OverlayView)?.addView(innerView, centerVertical)
            binding.root
        } else {
            innerView.clipToOutline = true
            innerView
        }
        viewHash = outerView.hashCode()

        (description ?: (if (outerView is OverlayView) name else evaluatedValue ?: name))?.let {
            outerView.contentDescription = it
        }
        return outerView
    }

    suspend fun getView(): View = withContext(Dispatchers.Main) {
        getViewSync()
    }

    suspend fun isHidden(): Boolean {
        // The state is checked lazily on the first query only.
        if (!isStateChecked) {
            checkState()
        }
        return currentlyHidden()
    }

    private var visibilityRepeat: Boolean = false

    open fun currentlyHidden(): Boolean {
        return currentlyHidden.get()
    }

    var isVisibleInGallery = true

    /**
     * Property initializers run in declaration order, so every field above is set when this
     * starts. It stays null when the activity or its coroutine scope is already gone.
     */
    val baseInitJob: Deferred<Unit>? = activity.get()?.coroutineScope?.async {
        init(context, layer)
    }

    init {
        // The overlay holds the click callback only weakly
        val reference = WeakReference(clickCallback)
        overlayViewModel.clickCallback.set { reference.get()?.invoke() }
    }

    companion object {
        /**
         * A single thread runs every coroutine sent to this dispatcher one at a time, across all
         * layer views.
         */
        private val lockContext = Executors.newSingleThreadExecutor(
            ThreadFactoryBuilder().setNameFormat("LayerLockContext").build()
        ).asCoroutineDispatcher()

        /**
         * Used with matches(), this captures the text inside the trailing parentheses, e.g.
         * "visible(x)" gives "x".
         */
        private val conditionPattern =
            Pattern.compile(".*\\((.*)\\)")
    }
}
