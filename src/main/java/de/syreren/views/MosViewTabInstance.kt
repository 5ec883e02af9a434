/*
 * Hosts a row of tabs in a ViewPager2, where each page is a ViewStackFragment whose first fragment
 * is a MosFragment built from one entry of the "tabs" list in the given MosView's content. The
 * constructor starts a coroutine on the activity's scope that resolves the tabs, fills pages, and
 * then, on the main thread, attaches the adapter and registers the view-model observers. The
 * MosViewModel is the channel for tab changes: currentActiveTab drives page switching, and page
 * changes write back into it. Its showView value pushes views onto a chosen tab's stack. Until
 * waitForReady returns, pages may still be empty and every per-tab call does nothing.
 */
package de.syreren.views

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.MosViewModel
import de.syreren.enums.ActionType
import de.syreren.enums.TargetView
import de.syreren.events.actions.ShowLayoutAction
import de.syreren.fragments.MosFragment
import de.syreren.fragments.ViewStackFragment
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.form.FormLayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
class MosViewTabInstance(
    mosView: MosView,
    context: Context,
    fragment: MosFragment,
    private val model: MosViewModel
) : IMosViewInstance
{
    companion object {
        /**
         * Returns null when the MosView has no content or no "tabs" list. Otherwise it resolves
         * each entry through ShowLayoutAction.getLayoutNode with a no-action EventContext and
         * drops entries with no node or view, so the result can be shorter than the list and later
         * tab indices shift down.
         */
        suspend fun checkContent(
            mosView: MosView,
            activity: Activity,
            lifecycleOwner: LifecycleOwner
        ) : List<MosView>? {
            val content = (mosView.content ?: return null)
            val tabs = (content.getListJSON("tabs") ?: return null)
            return tabs.mapNotNull { ShowLayoutAction.getLayoutNode(
                EventContext(
                    ActionType.noAction, "", null, null, null,
                    activity, lifecycleOwner, mosView, null, null
                ),
                it
        )?.view }
        }
    }

    // Swiping is disabled, so pages change only from code. When a page is selected, the callback
    // copies the position into currentTab and the model with navigateToRoot false. The observer
    // below then sees the same index as currentTab, leaves the pager and the stack alone, and only
    // calls updateGoBack.
    private val pager = ViewPager2(context).apply {
        isFocusable = false
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        isUserInputEnabled = false
        offscreenPageLimit = 5
        registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentTab = position
                    model.setCurrentActiveTab(MosViewModel.ActiveTab(position, false))
                }
            }
        )
    }
    // Last values given to the inset setters; each setter stores its value and then calls
    // updateContainerInsets.
    private var keyboardHeight: Int = 0
    private var insetTop: Int = 0
    private var insetBottom: Int = 0
    private var navbarHeight: Int = 0
    // This is null when the context is not a MosActivity or has no coroutine scope; waitForReady
    // then returns at once and pages stays empty.
    private val initJob: Job?

    override fun getView(): View = pager
    override suspend fun waitForReady() {
        initJob?.join()
    }

    override fun setNavbarHeight(navbarHeight: Int) {
        this.navbarHeight = navbarHeight
        updateContainerInsets()
    }

    override fun setInsetTop(insetTop: Int) {
        this.insetTop = insetTop
        updateContainerInsets()
    }

    override fun setInsetBottom(insetBottom: Int) {
        this.insetBottom = insetBottom
        updateContainerInsets()
    }

    override fun setKeyboardHeight(keyboardHeight: Int) {
        this.keyboardHeight = keyboardHeight
        updateContainerInsets()
    }

    // Pops one level from the current tab's stack; nothing happens while pages is empty or the
    // index is out of range.
    override fun onBackPressed() {
        pages.getOrNull(pager.currentItem)?.goBack(1)
    }

    override suspend fun onResume() { }

    override suspend fun onPause() { }

    override fun canGoBack(): Boolean {
        return pages.getOrNull(pager.currentItem)?.canGoBack() ?: false
    }

    override val layoutRoot: LayerView?
        get() = pages.getOrNull(pager.currentItem)?.getLayoutRoot()

    override fun setPopUp(container: ContainerView) {
        pages.getOrNull(pager.currentItem)?.setPopUp(container)
    }

    private fun updateContainerInsets() {
    }

    // The init coroutine replaces this list once; until then, every getOrNull lookup returns null.
    var pages: List<ViewStackFragment> = listOf()
    // Starts at -1, so the first ActiveTab the observer sees always differs from it.
    var currentTab: Int = -1

    fun showFragmentInStack(
        model: MosViewModel,
        stack: ViewStackFragment?,
        viewParameter: Bundle,
        replace: Boolean
    ) {
        // A missing tab (index past the end of pages) is ignored before the loading overlay is
        // raised; otherwise the overlay goes up and the push follows, with replace passed through.
        if (stack == null) return
        model.setShowLoadingOverlay(true)
        stack.push(
            viewParameter,
            replace,
            null
        )
    }


    init {
        // The adapter reads pages live and returns the stored fragment instance for each position,
        // which is why it is attached only after pages has been filled.
        val adapter = object : FragmentStateAdapter(
            fragment
        ) {
            override fun getItemCount(): Int {
                return pages.size
            }

            override fun createFragment(position: Int): Fragment {
                return pages[position]
            }
        }
        initJob = (context as? MosActivity)?.coroutineScope?.launch {
            val mosViews = checkContent(
                mosView,
                context as Activity,
                fragment
            )
            val fragments = mosViews?.map { mosView ->
                MosFragment().apply {
                    arguments = Bundle().also {
                        it.putString("mosView", mosView.toTransferJSON())
                    }
                }
            }
            // A null result from checkContent gives no pages at all.
            pages = fragments?.map { fragment ->
                ViewStackFragment().also { it.firstFragment = fragment }
            } ?: listOf()
            // The model updates, the adapter attachment and the observers run on the main thread.
            withContext(Dispatchers.Main) {
                model.setCurrentTabBar(mosView)
                model.setCurrentTabs(mosViews ?: listOf())
                pager.adapter = adapter
                // Example with three pages and currentTab 0: switchTab(2, true) moves the pager to
                // 2 and then calls goBack(Int.MAX_VALUE), which unwinds that tab to its root. An
                // index of 3 fails the range check, but updateGoBack still runs.
                model.currentActiveTab.observe(fragment) {
                    if (it.index in 0 until pages.size) {
                        if (it.index != currentTab) pager.currentItem = it.index
                        if (it.navigateToRoot) pages[it.index].goBack(Int.MAX_VALUE)
                    }
                    model.updateGoBack()
                }
                // tab0 to tab4 map to fixed page indices and tabActive maps to the current page;
                // the replace variants pass true. Any other target is ignored. Afterwards showView
                // is reset to null, which the null check then skips.
                model.showView.observe(fragment) { view ->
                    if (view != null) {
                        val vp = bundleOf(
                            "mosView" to view.toTransferJSON()
                        )
                        when (view.target) {
                            TargetView.tab0 -> showFragmentInStack(model, pages.getOrNull(0), vp, false)
                            TargetView.tab1 -> showFragmentInStack(model, pages.getOrNull(1), vp, false)
                            TargetView.tab2 -> showFragmentInStack(model, pages.getOrNull(2), vp, false)
                            TargetView.tab3 -> showFragmentInStack(model, pages.getOrNull(3), vp, false)
                            TargetView.tab4 -> showFragmentInStack(model, pages.getOrNull(4), vp, false)
                            TargetView.tabActive -> showFragmentInStack(model, pages.getOrNull(pager.currentItem), vp, false)
                            TargetView.replaceTab0 -> showFragmentInStack(model, pages.getOrNull(0), vp, true)
                            TargetView.replaceTab1 -> showFragmentInStack(model, pages.getOrNull(1), vp, true)
                            TargetView.replaceTab2 -> showFragmentInStack(model, pages.getOrNull(2), vp, true)
                            TargetView.replaceTab3 -> showFragmentInStack(model, pages.getOrNull(3), vp, true)
                            TargetView.replaceTab4 -> showFragmentInStack(model, pages.getOrNull(4), vp, true)
                            TargetView.replaceTabActive -> showFragmentInStack(model, pages.getOrNull(pager.currentItem), vp, true)
                            else -> {}
                        }
                        model.setShowView(null)
                        model.updateGoBack()
                    }
                }
                // Opens on the MosView's activeTab, or on the first tab when none is set.
                pager.currentItem = mosView.activeTab ?: 0
            }
        }
    }

    fun getTabLayoutRoot(tab: Int): LayerView? {
        return pages.getOrNull(tab)?.getLayoutRoot()
    }

    fun getFormData(tab: Int?): JSON {
        // A null tab falls back to the current page; a missing page gives an empty JSON.
        return pages.getOrNull(tab ?: pager.currentItem)?.getFormData() ?: JSON()
    }

    fun getFormLayers(tab: Int?): List<FormLayerView> {
        // toSet removes duplicate layers and keeps the order in which they were first seen.
        return pages.getOrNull(tab ?: pager.currentItem)?.getFormLayers()?.toSet()?.toList() ?: listOf()
    }

    fun registerFormListener(tab: Int?, listener: suspend () -> Boolean) {
        pages.getOrNull(tab ?: pager.currentItem)?.registerFormListener(listener)
    }

    fun closeViewByName(name: String) {
        // Only the first page whose getMosView name matches is used, and it is popped one level
        // only when it can go back.
        val fragment = pages.firstOrNull { it.getMosView()?.name == name }
        if (fragment?.canGoBack() == true) fragment.goBack(1)
    }

    fun switchTab(index: Int, navigateToRoot: Boolean) {
        // Goes through the model instead of the pager so that the currentActiveTab observer
        // applies both the switch and the optional return to the root.
        model.setCurrentActiveTab(MosViewModel.ActiveTab(index, navigateToRoot))
    }
}
