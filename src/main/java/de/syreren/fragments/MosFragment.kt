/*
 * Hosts one screen built from a JSON view config passed in the fragment arguments under "mosView".
 * update() resolves that config on a background dispatcher (template content, a database row,
 * includes, dynamic params and string replacement), builds a tab, layered or error view instance,
 * waits for it to be ready and attaches it on the main thread. Insets, navbar and keyboard heights
 * from the activity-scoped MosViewModel are forwarded to the instance and to an optional
 * background view. Resume, pause and destroy send view events, and the tables those events touch
 * are reported to database listeners.
 */
package de.syreren.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.MosViewModel
import de.syreren.TemplateManager
import de.syreren.database.ViewStore
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluateContext
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.SystemHelper
import de.syreren.views.IMosViewInstance
import de.syreren.views.MosViewErrorInstance
import de.syreren.views.MosViewLayeredInstance
import de.syreren.views.MosViewTabInstance
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MosFragment : Fragment() {

    /**
     * Background dispatcher for config building and event dispatch: a single-thread pool if the
     * application reports low memory, otherwise a work-stealing pool.
     */
    private val coroutineScope = CoroutineScope(
        if ((context?.applicationContext as? Mos)?.lowMemory == true) {
            Executors.newFixedThreadPool(1).asCoroutineDispatcher()
        } else {
            Executors.newWorkStealingPool().asCoroutineDispatcher()
        }
    )

    /**
     * Root FrameLayout from onCreateView, set in onViewCreated; weakly held so the fragment does
     * not keep a detached view alive.
     */
    internal var frame: WeakReference<View>? = null
    var mosViewInstance: IMosViewInstance? = null
        internal set
    internal var currentMosView: MosView? = null

    private var viewConfig: MosView? = null
    private var rawConfig: JSON? = null
    internal var inMenu: Boolean = false
    internal var tracked = false
    private var background: WeakReference<View>? = null
    /**
     * True until the first resume dispatch with a current view; it marks that dispatch as possibly
     * an app start.
     */
    private var first = true
    internal var resumed = false
    /**
     * Set when resume events are requested before currentMosView exists, so the dispatch can be
     * retried once the view is ready.
     */
    internal var needsResume = false

    internal val viewModel : MosViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing "mosView" argument falls back to "{}", which yields an empty MosView config.
        requireArguments().let {
            inMenu = it.getBoolean("inMenu", false)
            rawConfig = JSON(it.getString("mosView", "{}"))
        }
        // Starts the asynchronous build, so mosViewInstance stays null for a while; the observers
        // below use safe calls for that reason.
        update()

        viewModel.insetTop.observe(this) {
            mosViewInstance?.setInsetTop(it)
            updateBackgroundInset(it)
        }
        viewModel.insetBottomWithoutTab.observe(this) {
            updateBackgroundInset(bottom = it)
        }
        // Menu fragments ignore navbar and keyboard heights and take their bottom inset without
        // the tab bar; the same LiveData is then observed twice, once for the background and once
        // for the instance.
        if (!inMenu) {
            viewModel.navbarHeight.observe(this) {
                mosViewInstance?.setNavbarHeight(it)
            }
            viewModel.insetBottom.observe(this) {
                mosViewInstance?.setInsetBottom(it)
            }
            viewModel.keyboardHeight.observe(this) {
                mosViewInstance?.setKeyboardHeight(it)
            }
        } else {
            viewModel.insetBottomWithoutTab.observe(this) {
                mosViewInstance?.setInsetBottom(it)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A plain FrameLayout is the only host; it is null when the fragment is not attached to a
        // context.
        return context?.let {
            FrameLayout(it)
        }
    }

    override fun onDestroy() {
        // The current view is passed explicitly because the fields below are cleared immediately,
        // before the launched event coroutine runs.
        fireDestroyEvents(currentMosView)
        viewConfig = null
        rawConfig = null
        frame = null
        mosViewInstance = null
        currentMosView = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        if (inMenu) {
            viewModel.menuReady()
        } else {
            // viewConfig is null until update() finishes, in which case navbar and events are not
            // refreshed here.
            viewConfig?.let {
                coroutineScope.launch {
                    updateNavbar(it)
                    updateEvents(it)
                }
            }
        }
        viewModel.setShowLoadingOverlay(false)

        // Checks needsResume internally, so it is safe to call before the view is built.
        fireResumeEvents()
        coroutineScope.launch {
            mosViewInstance?.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        firePauseEvents()
        coroutineScope.launch {
            mosViewInstance?.onPause()
        }
    }

    fun onBackPressed() {
        mosViewInstance?.onBackPressed()
        viewModel.updateGoBack()
    }

    fun canGoBack() : Boolean {
        return mosViewInstance?.canGoBack() ?: false
    }

    fun getLayoutRoot(): LayerView? = mosViewInstance?.layoutRoot

    fun getMosView(): MosView? {
        return viewConfig
    }

    fun setPopUp(container: ContainerView) {
        mosViewInstance?.setPopUp(container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        frame = WeakReference(view)
        val instance = mosViewInstance
        if (instance == null) {
            // The instance is not built yet, so the enter transition is held back instead of
            // showing an empty frame.
            postponeEnterTransition()
        } else {
            (view as? ViewGroup)?.addView(instance.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        updateBackgroundColor()
    }

    internal fun fireResumeEvents() {
        // Not attached: no events are fired and needsResume is left unchanged.
        val context = context ?: return
        val view = currentMosView

        if (view == null) {
            needsResume = true
            return
        }
        needsResume = false
        // The flag is read and cleared together, so only the first successful dispatch can count
        // as an app start.
        val first = this.first
        this.first = false
        val appStart = (first && context.applicationContext is Mos && (context.applicationContext as Mos).isAppStart())
        val app = context.applicationContext as? Mos
        coroutineScope.launch {
            // If the application is not a Mos, the coroutine exits without dispatching anything.
            dispatchResumeEvents(first, appStart, context, app ?: return@launch)
        }
    }


    internal fun updateBackgroundColor() {
        var back = background?.get()
        // A missing or unparsable color becomes 0. Example: backgroundColor null and no background
        // view yet means nothing is created.
        val currentColor = SystemHelper.parseColor(context, currentMosView?.backgroundColor, 0)

        if (currentColor == 0 && back == null) {
            return
        }
        if (back == null) {
            back = createBackgroundView()
        }
        // When a background view already exists, a 0 color is still applied, which clears an
        // earlier color.
        back?.setBackgroundColor(currentColor)
    }



    private fun registerPendingListeners(mosViewInstance: IMosViewInstance) {
        // Only a MosActivity supplies pending listeners; any other context ends here.
        val pendingFormListeners = (context as? MosActivity)?.getPendingFormListeners() ?: return
        if (pendingFormListeners.isNotEmpty()) {
            if (mosViewInstance is MosViewLayeredInstance) {
                pendingFormListeners.forEach {
                    mosViewInstance.registerFormListener(it)
                }
            }
            if (mosViewInstance is MosViewTabInstance) {
                pendingFormListeners.forEach {
                    // Tab instances take an extra first argument, passed as null here.
                    mosViewInstance.registerFormListener(null, it)
                }
            }
            coroutineScope.launch {
                // the listeners are registered now, so they are no longer pending
                withContext(Dispatchers.Main) {
                    (pendingFormListeners as? MutableList<*>)?.clear()
                }
            }
        }

    }



    private fun createBackgroundView(): View? {
        val context = context ?: return null
        val frame = (frame?.get() as? ViewGroup) ?: return null
        val result = View(context)
        background = WeakReference(result)
        // Index 0 puts the background behind the instance view; the margins keep it inside the
        // current top and bottom insets, with 0 when no inset is known yet.
        frame.addView(result, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            topMargin = viewModel.insetTop.value ?: 0
            bottomMargin = viewModel.insetBottomWithoutTab.value ?: 0
        })
        return result
    }

    private fun updateBackgroundInset(top : Int? = null, bottom : Int? = null) {
        background?.get()?.apply {
            (this.layoutParams as? FrameLayout.LayoutParams)?.let {
                // Only the sides given as non-null arguments change, so the two inset observers
                // can update top and bottom separately.
                top?.let { set -> it.topMargin = set }
                bottom?.let { set -> it.bottomMargin = set }
                // Reassigning the params makes the view apply the new margins.
                layoutParams = it
            }
        }
    }

    private fun firePauseEvents() {
        val context = context ?: return
        val app = context.applicationContext as? Mos
        coroutineScope.launch {
            val waitingDispatches = ArrayList<AFEventManager.EventResult>()
            waitingDispatches.add(fireEvent("viewPaused", context))
            // The affected tables are flattened and deduplicated so each listener is informed once
            // per table.
            AFEventHandling.informDatabaseListeners(app, waitingDispatches.map { it.affectedTables }.flatten().distinct())
        }
    }

    private fun fireDestroyEvents(mosView: MosView?) {
        val context = context ?: return
        val app = context.applicationContext as? Mos
        coroutineScope.launch {
            val waitingDispatches = ArrayList<AFEventManager.EventResult>()
            waitingDispatches.add(fireEvent("viewDestroyed", context, mosView))
            AFEventHandling.informDatabaseListeners(app, waitingDispatches.map { it.affectedTables }.flatten().distinct())
        }
    }

    internal suspend fun fireEvent(event: String, context: Context, mosView: MosView? = null) : AFEventManager.EventResult {
        // Without an explicit view, the current one at call time is used.
        return AFEventManager.fireEvent(event, context, this, mosView ?: currentMosView, null, mosViewInstance)
    }

    private fun getView(mosView: MosView, context: Context, lifecycleOwner: LifecycleOwner) : IMosViewInstance =
        when(mosView.type) {
            MosView.Type.Tab -> getTabView(mosView, context)
            MosView.Type.Layered -> getLayeredView(mosView, context, lifecycleOwner)
            else -> MosViewErrorInstance(context)
        }

    private fun getLayeredView(mosView: MosView, context: Context, lifecycleOwner: LifecycleOwner) : IMosViewInstance =
        MosViewLayeredInstance(mosView, context, lifecycleOwner)


    private fun getTabView(mosView: MosView, context: Context) : IMosViewInstance =
        MosViewTabInstance(mosView, context, this, viewModel)

    private fun update() {
        val context = context ?: return
        coroutineScope.launch {
            val viewConfig = getCompleteMosView()
            val instance = getView(viewConfig, context, this@MosFragment)
            // viewConfig is stored only after the instance is ready, so onResume never sees a
            // config without a built instance behind it.
            instance.waitForReady()
            this@MosFragment.viewConfig = viewConfig

            withContext(Dispatchers.Main) {
                updateViewInstance(instance, viewConfig)
            }
            // Runs after attachment on the background dispatcher; the clearing of the pending list
            // is sent back to the main thread.
            registerPendingListeners(instance)
        }
    }

    internal suspend fun updateNavbar(mosView: MosView) {
        if (inMenu) {
            // Menu fragments leave the navbar to their host.
            return
        }
        withContext(Dispatchers.Main) {
            setCurrentNavbarFor(mosView)
        }
    }
    internal suspend fun updateEvents(mosView: MosView) {
        if (mosView.type == MosView.Type.Tab) {
            withContext(Dispatchers.Main) {
                // Null events become an empty list, which replaces any events set by a previous
                // view.
                viewModel.setTabViewEvents(mosView.events ?: listOf())
            }
        } else {
            withContext(Dispatchers.Main) {
                viewModel.setViewEvents(mosView.events ?: listOf())
            }
        }
    }

    private suspend fun getCompleteMosView(): MosView {
        // Without arguments parsed, an empty config is returned.
        val raw = rawConfig ?: return MosView()

        val rawWithContent = getJsonWithContent(raw)
        val dataItem = getDataJson(raw)
        // The first database row fills the template; without one, the raw "fallbackQueryResult"
        // object is used instead.
        val withData = applyDataToJson(rawWithContent, dataItem ?: raw.getJSON("fallbackQueryResult"))
        val mosView = MosView(withData)

        val resolved = applyIncludes(mosView)
        val resolvedDynamic = applyDynamicParams(resolved)

        // Without a context, the string replacement step is skipped and the resolved view is
        // returned as is.
        val context = getContext() ?: return resolvedDynamic
        return MosView(JSON(ReplaceHelper.replaceInString(context, resolvedDynamic.toTransferJSON(), false, true)))
    }

    private suspend fun getJsonWithContent(raw: JSON) : JSON {
        // If "contentBase" names a stored template, a new JSON holds it under "content" and the
        // raw config is merged into it; any missing link leaves raw unchanged.
        return (raw.getString("contentBase")?.let { contentBase ->
            (context?.applicationContext as? Mos)?.backendService?.templateStore?.getTemplate(contentBase)?.let { JSON(mapOf("content" to it)).apply { merge(raw) } } ?: raw
        } ?: raw)
    }

    private suspend fun getDataJson(raw: JSON): JSON? {
        // Both "table" and "query" are required; "queryParams" is optional. Only the first result
        // row is used.
        val table: String = raw.getString("table") ?: return null
        val query: String = raw.getString("query") ?: return null
        val queryParams: List<String>? = raw.getListString("queryParams")

        return (((context as? Activity)?.applicationContext as? Mos)?.backendService?.database)?.query(table, query, queryParams?.toTypedArray(), context as? Activity)?.firstOrNull()
    }

    private fun applyDataToJson(json: JSON, data: JSON?): JSON {
        // A null template result leaves the input unchanged.
        return TemplateManager.applyTemplateJson(json, data) ?: json
    }

    private suspend fun applyIncludes(base: MosView) : MosView {
        // Without a view store, base is returned itself, not a merged copy.
        val raw = (context?.applicationContext as? Mos)?.backendService?.viewStore ?: return base
        val result = MosView()

        val includes = base.includes
        if (includes == null) {
            result.merge(base)
            return result
        }

        // Includes are merged in list order, and base is merged last into the same result.
        includes.forEach {
            result.merge(getInclude(raw, it))
        }
        result.merge(base)
        return result
    }

    private suspend fun applyDynamicParams(base: MosView) : MosView {
        val buffers = JSON()

        // All three delimiter and params fields plus a context are required; any missing one
        // returns base unchanged.
        val dynamicParams = base.dynamicParams?.toMapJSON() ?: return base
        val dynamicParamsBegin = base.dynamicParamsLeadingDelimiter ?: return base
        val dynamicParamsEnd = base.dynamicParamsTrailingDelimiter ?: return base
        val evaluateContext = getContext()?.let { EvaluateContext(it) } ?: return base


        dynamicParams.forEach { entry ->
            Evaluable(entry.value).evaluate(evaluateContext)?.let { buffers.put(it, entry.key) }
        }

        if (dynamicParams.isEmpty()) {
            return base
        }

        // The evaluated values are substituted between the leading and trailing delimiters; a null
        // template result keeps base.
        return TemplateManager.applyTemplateJson(JSON(base.toTransferJSON()), buffers, listOf(Pair(dynamicParamsBegin, dynamicParamsEnd)))?.let {
            MosView(it)
        } ?: base
    }

    private suspend fun getInclude(viewStore: ViewStore, view: String) : MosView? {
        // An include may carry a condition in parentheses. Example: "header(dark)" splits into
        // view "header" and condition name "dark", looked up in the layer style store.
        view.split("(").let {
            if (it.size > 1) {
                val context = getContext() ?: return null
                val evaluateContext = EvaluateContext(context)
                val layerStyle = (context.applicationContext as? Mos)?.backendService?.layerStyleStore?.getLayerStyleCondition(it[1].replace(")", "")) ?: return null
                // The include is used only when the condition evaluates to exactly "true"; a
                // missing context or condition also drops it.
                if( Evaluable(layerStyle).evaluate(evaluateContext) != "true") {
                    return null
                }
            }

            val found = viewStore.getView(it.first())
            val list = found?.includes
            if (found == null || list.isNullOrEmpty()) {
                return found
            }
            // Nested includes are merged into a copy, so the stored view itself is not changed.
            return MosView(JSON(found.toTransferJSON())).apply {
                list.forEach { item ->
                    merge(getInclude(viewStore, item))
                }
            }
        }
    }



    companion object {
        /**
         * Entering slides in from the left while the old screen fades out; popping fades in and
         * slides out to the right.
         */
        fun setFragmentTransactionAnimation(transaction: FragmentTransaction) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right)
        }

        fun setFragmentTransactionAnimationStack(transaction: FragmentTransaction) {
            // Fades in both directions, for screens stacked on top of each other.
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }


}
