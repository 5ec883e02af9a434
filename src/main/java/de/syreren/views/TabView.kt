/*
 * Builds a tabbed container from a node. Each child node, or each entry of a "tabs" list in the
 * node content, becomes a page: the child view is wrapped in its own ViewStack and fed through a
 * PageAdapter into a ViewPager. A tabbar fills it, placed at the top or bottom depending on the
 * style. Taps on the tabbar and pager page changes both lead to switchTab, which pauses the other
 * pages, may pop the chosen stack to its root, moves the pager, refreshes the navbar title and
 * resumes the top view. The shared index currentItem is what most methods use to pick a page, so
 * they check it against pages first. Lifecycle, orientation, form and activity-result calls are
 * passed on to the pages. After an update, pending intent actions and node-shown events are
 * dispatched on the app's events scope.
 */
package de.syreren.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.orhanobut.logger.Logger
import de.syreren.AFNode
import de.syreren.AFStyle
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.adapter.PageAdapter
import de.syreren.custom.ExtendedViewPager
import de.syreren.MosView
import de.syreren.enums.ActionType
import de.syreren.enums.TabbarLocation
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.events.actions.ShowLayoutAction
import de.syreren.utils.ImageHelper
import de.syreren.utils.StyleHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.AppContext
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.ShowNodeContext
import de.syreren.views.layer.form.FormLayerView
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class TabView : AFView {
    /**
     * Set from the style on each update, defaulting to Top, and decides which of the two tabbars
     * is visible.
     */
    private var tabbarLocation: TabbarLocation? = null
    internal var tabbarBottom: AFTabbar? = null
    internal var tabbarTop: AFTabbar? = null
    /**
     * Points at either tabbarTop or tabbarBottom; it starts as the top bar and is reassigned on
     * every update.
     */
    internal var activeTabbar: AFTabbar? = null
    internal var viewPager: ExtendedViewPager? = null
    internal var pagerAdapter: PageAdapter? = null
    /**
     * Every entry is built as a ViewStack holding one child view, and its index is shared by the
     * pager position and the tab index.
     */
    var pages : List<AFView> = emptyList()
        private set
    /**
     * True between onResume and onPause; while it is false, switchTab only updates state and does
     * not move the pager or resume views.
     */
    internal var active: Boolean = false
    /**
     * The default tab from the node's extras.activeTab, reset to 0 when out of range; back press
     * returns here.
     */
    internal var activeTab: Int = 0
    /**
     * Index last selected through switchTab; a request for the same index makes switchTab pop that
     * tab's stack to its root.
     */
    internal var currentItem: Int = 0
    /**
     * Height in pixels; starts at 70dp and is replaced by the style value in the AppContext
     * constructor.
     */
    internal var tabbarheight: Int = SystemHelper.dpToPx(mActivity, 70)
    /**
     * Listeners are held weakly and invoked after each page selection; an entry whose lambda has
     * been collected yields null and is skipped.
     */
    internal var indexListeners : List<WeakReference<suspend () -> Boolean>> = emptyList()

    /**
     * Read from resources; when true the navbar shows the current child's title and hideNavbar is
     * ignored.
     */
    private var titleFromChild: Boolean = false

    constructor(ctx: Context) : super(ctx) {
    }

    constructor(ctx: Context, set: AttributeSet) : super(ctx, set) {

    }

    constructor(ctx: Context, set: AttributeSet, i: Int) : super(ctx, set, i) {
    }

    /**
     * Only this constructor inflates the layout and wires the tabbars, navbar and pager; the other
     * constructors leave those fields null.
     */
    constructor(context: AppContext) : super(context) {
        val inflate = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        inflate?.inflate(R.layout.view_tabview, this, true)

        // Setup für viewpager mit tabbar
        titleFromChild = mActivity.resources.getBoolean(R.bool.tabViewTitleFromChild)
        tabbarBottom = findViewById(R.id.tabbar)
        tabbarTop = findViewById(R.id.toptabbar)
        navbar = findViewById<View>(R.id.navbar) as Navbar
        activeTabbar = tabbarTop

        val app = mActivity.application as Mos
        val isLandscape = app.isLandscape()

        setBackgroundColor(SystemHelper.parseColor(style.getContentBackgroundColor(isLandscape), "#FFFFFF"))

        val bgImage = style.getContentBackgroundImage((mActivity.application as Mos).isLandscape())
        val systemHelper = mActivity.systemHelper
        // Everything below runs only when the activity has a systemHelper; without one, viewPager
        // stays null and tabbarheight keeps its 70dp default.
        systemHelper?.let { systemHelper ->
            if (bgImage != null && bgImage.isNotEmpty()) {
                val imgView = findViewById<View>(R.id.backgroundImage) as ImageView
                imgView.visibility = View.VISIBLE
                ImageHelper.setImage(imgView, bgImage, mActivity, systemHelper, null, null)
            }

            val tabbarHeight = StyleHelper.getContentTabbarHeight(mActivity, style, isLandscape)
            // Falls back to "70dp" when the style gives no tabbar height.
            var tHeight = tabbarHeight ?: "70dp"
            tabbarheight = UnitSize(tHeight, systemHelper).getSize(1).roundToInt()
            viewPager = findViewById(R.id.pager)

            viewPager?.let { viewPager ->
                val mos = mActivity.application as? Mos
                // Keeps 1 page on each side alive when the app reports low memory, 4 otherwise.
                viewPager.offscreenPageLimit = if (mos?.lowMemory == true) 1 else 4
            }

            // The adapter starts empty because pages is still empty here; onUpdateComplete
            // replaces it once children are built.
            pagerAdapter = PageAdapter(pages)
            viewPager?.adapter = pagerAdapter
            viewPager?.setBackgroundColor(SystemHelper.parseColor(style.getContentBackgroundColor(isLandscape), "#000000"))
            viewPager?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Runs on swipes and on setCurrentItem changes: it syncs the tabbar highlight,
                // runs switchTab for that position, then invokes every still-live index listener
                // in order.
                override fun onPageSelected(position: Int) {
                    mActivity.coroutineScope.launch {
                        activeTabbar?.setActiveTab(position)
                        switchTab(position)
                        for (ref in indexListeners) {
                            ref.get()?.invoke()
                        }
                    }
                }
            })
            // Swiping stays enabled only when allowSwipeBetweenTabs is exactly true; null counts
            // as disabled.
            if (node.extras.allowSwipeBetweenTabs != true) {
                viewPager?.disableSwipe()
            }
        }
    }

    /**
     * The top view of the ViewStack at currentItem, or null when currentItem is outside pages.
     */
    val currentView: AFView?
        get() {
            if (currentItem >= 0 && currentItem < pages.size) {
                val item = pages[this.currentItem]
                return( item as ViewStack).get()
            }
            return null
        }

    /**
     * When children supply the title, the navbar must stay visible, so the call is swallowed.
     */
    override fun hideNavbar() {
        if (!titleFromChild) {
            super.hideNavbar()
        }
    }

    /**
     * Rebuilds only when an update was in progress or the new node differs from the current one,
     * as judged by equalsWithIncompleteChildren; otherwise it returns early and fires no events.
     */
    override suspend fun onUpdateComplete(node: AFNode?, actionType: ActionType?) {
        hideLoading()

        if (isUpdateInProgress || node?.equalsWithIncompleteChildren(this.node) != true){
            node?.let { n ->
                this.isUpdateInProgress = false
                this.node = n

                // The intent action is taken and cleared before the rebuild so that it is
                // dispatched exactly once, after the pages exist.
                val ev = intentAction
                intentAction = null

                // Tabs come from the child nodes unless the content holds a "tabs" list, in which
                // case checkContent's nodes replace them.
                var list = n.nodes
                if (n.content != null) {
                    val content = checkContent()
                    if (content != null) {
                        list = content
                    }
                }

                val tBLocation = style.getContentTabbarLocation((mActivity.application as Mos).isLandscape()) ?: TabbarLocation.Top
                tabbarLocation = tBLocation
                activeTabbar = if (tBLocation == TabbarLocation.Bottom) tabbarBottom else tabbarTop

                // Each child gets its own AppContext with the merged style and its dataContent
                // (empty JSON if absent), flagged inTabView. The view is created on Main, and a
                // child whose view comes back null gets no page.
                val pages = list.map { child ->
                    val data = child.extras.dataContent ?: JSON(emptyMap())
                    val sty = mergeStyles(style, child.style) ?: AFStyle()
                    val ctx = AppContext(mActivity, child, n, sty, data).apply {
                        this.inTabView = true
                    }

                    val childView = withContext(Dispatchers.Main) {
                        AFView.getView(ctx)
                    }
                    childView?.let { view ->
                        view.hideNavbar()
                        // Each tab gets its own stack parented to this TabView, and the view's
                        // parent becomes the stack, so later pushes stay inside that tab.
                        val stack = ViewStack(mActivity)
                        stack.afParent = this@TabView
                        view.afParent = stack
                        stack.push(view)
                        stack
                    }
                }.mapNotNull { it }

                this.pages = pages
                // Visibility is launched without waiting; exactly one tabbar ends up visible,
                // matching tabbarLocation.
                mActivity.coroutineScope.launch {
                    tabbarTop?.visibility = if (tabbarLocation == TabbarLocation.Top) View.VISIBLE else View.GONE
                    tabbarBottom?.visibility = if (tabbarLocation == TabbarLocation.Bottom) View.VISIBLE else View.GONE
                }
                pagerAdapter = PageAdapter(this.pages)

                // The adapter swap and tabbar sizing touch views, so they run on Main; the list
                // overload also recomputes activeTab.
                withContext(Dispatchers.Main) {
                    viewPager?.adapter = pagerAdapter
                    activeTabbar?.layoutParams?.height = tabbarheight
                    onUpdateComplete(list, n)
                }

                // The default tab is selected without animation once activeTab has been
                // recomputed.
                activeTabbar?.setActiveTab(activeTab)
                switchTab(activeTab, false)

                super.onUpdateComplete(node, actionType)
                Logger.d("Pager has ${pagerAdapter?.count} pages")

                // Dispatched on the events scope with this view as callback, so it runs after the
                // new pages are in place.
                ev?.let {
                    val app = mActivity.application as? Mos
                    app?.eventsScope?.launch {
                        ev.callback = this@TabView
                        ev.ctx = mActivity
                        this@TabView.onUpdateComplete(ev)
                    }
                }
            }
        } else {
            return
        }

        // shouldFireNodeShown is consumed once; shouldFireAppStart decides whether didStart fires
        // before the other events.
        if (shouldFireNodeShown) {
            shouldFireNodeShown = false
            val fire = shouldFireAppStart
            shouldFireAppStart = false
            val mos = mActivity.application as? Mos
            mos?.eventsScope?.launch {
                this@TabView.onUpdateComplete(fire)
            }
        }

        // Handles an intent action still pending here, for example when node was null and the
        // branch above did not take it.
        intentAction?.let { ev ->
            ev.callback = this
            ev.ctx = mActivity
            intentAction = null
            val mos = mActivity.application as? Mos
            mos?.eventsScope?.launch {
                this@TabView.onUpdateComplete(ev)
            }
        }
    }

    /**
     * Returns null when the content has no "tabs" list, so the caller keeps the child nodes. A
     * "node" tab becomes an AFNode from its url, with its title translated for the device language
     * and falling back to the raw title. Any other tab is resolved by ShowLayoutAction with a
     * no-action EventContext. Entries that yield no AFNode are dropped, and each kept node
     * receives the tab's preview.
     */
    private suspend fun checkContent(): List<AFNode>? {
        val json = JSON(node.content)
        val tabs = json.getListJSON("tabs") ?: return null
        val lang = SystemHelper.getLanguage(mActivity, true)
        val mos = mActivity.applicationContext as? Mos
        val translationStore = mos?.backendService?.translationStore
        val nodes = tabs.map { tab ->
            val isNode = tab.getString("type") == "node"
            var node = if (isNode) {
                val url = tab.getString("url") ?: ""
                var title = tab.getString("title") ?: ""
                AFNode(url).also {node ->
                    node.title = translationStore?.replaceInString(title, lang) ?: title
                }
            } else {
                ShowLayoutAction.getLayoutNode(EventContext(ActionType.noAction, "", null, null, null, this.context, mActivity, MosView(), null, null), tab) as? AFNode
            }
            val preview = tab.getString("preview")
            node?.preview = preview
            node
        }.mapNotNull { it }
        return nodes
    }

    /**
     * First lets the current tab's stack handle the back press (and refreshes the title).
     * Otherwise it returns to activeTab. Example: activeTab 0 with the pager on tab 2 at its root
     * switches to tab 0 and consumes the press; only on activeTab itself does super handle it.
     */
    override suspend fun onBackPressed(): Boolean {
        val currentItem = viewPager?.currentItem ?: -1

        // Wurde backPressed in der ViewStack behandelt?
        if (currentItem >= 0 && currentItem < pages.size) {
            val stack = pages[currentItem]

            if (stack.onBackPressed()) {
                mActivity.coroutineScope.launch {
                    setTitle(currentItem)
                }
                return true
            }
        }

        // ViewPager nicht auf dem aktiven Tab
        if (currentItem != activeTab && pages.size > activeTab) {
            mActivity.coroutineScope.launch {
                activeTabbar?.setActiveTab(activeTab)
                switchTab(activeTab)
            }
            return true
        }
        return super.onBackPressed()
    }

    /**
     * Acts only when titleFromChild is set and a navbar exists; it sets up the navbar from the
     * stack's node, style and data, passing the top view when it is a LayeredView.
     */
    suspend fun setTitle(item: Int) {
        val navbar = navbar

        if (navbar != null && titleFromChild) {
            if (item >= 0 && item < pages.size) {
                val stack = pages[item]
                val currentView = (stack as ViewStack).get()
                navbar.setup(mActivity, stack.node, stack.style, stack.mData, stack, currentView as? LayeredView)
            }
        }
    }

    /**
     * Hides the keyboard and shows the tabbar before changing state. Indexes outside pages are
     * ignored.
     */
    private suspend fun switchTab(item: Int, animated: Boolean) {
        if (item < 0 || item >= pages.size)
            return

        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputManager?.hideSoftInputFromWindow(this.windowToken, 0)
        withContext(Dispatchers.Main) {
            activeTabbar?.visibility = View.VISIBLE
        }

        // Example: with currentItem 1, selecting tab 1 again pops it to its root; selecting tab 2
        // pops only when rootOnTabChange is true.
        val gotoRoot = currentItem == item

        currentItem = item

        // Every page other than the target is paused before the target is shown.
        for (i in 0..(pages.size - 1)) {
            if (i != item) {
                val s = pages[i]
                s.onPause()
            }
        }

        if (gotoRoot || node.extras.rootOnTabChange == true) {
            val stack = pages[currentItem] as ViewStack
            stack.popToRoot()
        }

        // When inactive, only currentItem changes; onResume later restores the pager to it without
        // animation.
        if (active) {
            val view = withContext(Dispatchers.Main) {
                viewPager?.setCurrentItem(item, animated)
                currentView
            }
            setTitle(item)

            // The top view refreshes its node before it is resumed.
            view?.updateNode()
            view?.onResume()
        }
    }

    /**
     * The public variant animates and also hides the menus after switching.
     */
    suspend fun switchTab(item: Int) {
        switchTab(item, true)
        hideMenus(false)
    }

    /**
     * Resumes only the page at currentItem and pauses all others, then restores the pager position
     * on Main without animation.
     */
    override suspend fun onResume() {
        active = true
        super.onResume()

        for (index in 0..(pages.size - 1)) {
            val s = pages[index]
            if (index != currentItem) {
                s.onPause()
            } else {
                s.onResume()
            }
        }
        mActivity.coroutineScope.launch(Dispatchers.Main) {
            viewPager?.setCurrentItem(currentItem, false)
        }
        val currentItem = currentItem
        setTitle(currentItem)
        navbar?.containerView?.onResume()
    }

    /**
     * Pauses every page and the navbar container, and clears active so that switchTab stops
     * driving the pager.
     */
    override suspend fun onPause() {
        active = false
        super.onPause()
        for (s in pages) {
            s.onPause()
        }
        navbar?.containerView?.onPause()
    }

    /**
     * Zeigt einen Node im Stack des aktuellen Tabs an
     * @return Erfolg
     * */
    suspend fun showNode(context: ShowNodeContext, replace: Boolean, explicitOnTab: Boolean): Boolean {
        // Pushes the node onto the current tab's stack. It needs a node, a ViewStack page, and
        // either explicitOnTab or stack.canPush(). It returns false when there is no container,
        // and true even when no view could be created.
        val mNode = context.node
        val currentItem = currentItem
        val stack = if (currentItem >= 0 && currentItem < pages.size) {
            pages[this.currentItem]
        } else { null }
        val canPush = stack is ViewStack && (explicitOnTab || stack.canPush())

        return if (mNode != null && canPush) {
            val parentNode = context.parentNode
            val container = context.container

            return if (container != null) {
                val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputManager?.hideSoftInputFromWindow(this.windowToken, 0)
                withContext(Dispatchers.Main) {
                    // The new view takes the container's style and data, or empty defaults when
                    // they are null.
                    val ctx = AppContext(this@TabView.mActivity, mNode, parentNode, container.style ?: AFStyle(), container.data ?: JSON())
                    val view = AFView.getView(ctx)

                    view?.let { view ->
                        view.afParent = this@TabView
                        view.hideNavbar()
                        view.updateNode()
                        // The target stack is chosen by the pager's current position, not by
                        // currentItem; replace is passed on to push.
                        val item = viewPager?.currentItem ?: -1
                        if (item >= 0 && item < pages.size) {
                            val stack = pages[item] as ViewStack
                            view.afParent = stack
                            stack.push(view, replace)
                        }

                        view.onResume()

                        innerMenuLeft?.hide(true)
                        innerMenuRight?.hide(true)
                        mActivity.coroutineScope.launch {
                            setTitle(item)
                        }
                    }
                }
                hideMenus(false)
                true
            } else false
        } else false
    }

    /**
     * Returns null for any index outside pages.
     */
    fun getViewStack(index: Int): ViewStack? {
        return if (index >= 0 && index < pages.size) {
            pages[index] as ViewStack
        } else {
            null
        }
    }

    suspend fun goToRoot() {
        if (currentItem >= 0 && currentItem < pages.size) {
            val stack = pages[this.currentItem] as ViewStack
            stack.goToRoot()
        }
    }

    /**
     * "currentTab" gives currentItem as a string; "isActive" compares tabIndex with currentItem,
     * so a null tabIndex gives "false". Example: with currentItem 2, getField("isActive", 2)
     * returns "true". Any other field returns null.
     */
    fun getField(field: String, tabIndex: Int?): String? {
        return when {
            field == "currentTab" -> {
                currentItem.toString()
            }
            field == "isActive" -> {
                val isActive = tabIndex == currentItem
                if (isActive) "true" else "false"
            }
            else -> {
                null
            }
        }
    }

    /**
     * Rebuilds the list from live referents, dropping collected ones, and appends the listener
     * unless an equal one is present. Only weak references are kept, so the caller must hold the
     * lambda strongly or it may vanish.
     */
    fun registerIndexListener(listener: suspend () -> Boolean) {
        val listeners = indexListeners.mapNotNull { ref ->
            ref.get()
        }
        if (!listeners.contains(listener)) {
            indexListeners = (listeners + listener).map { listener -> WeakReference(listener) }
        }
    }

    /**
     * Uses the super variant that skips the layout update, reapplies the background on Main and
     * forwards the change to every page.
     */
    override suspend fun orientationChanged(isLandscape: Boolean) {
        super.orientationChangedWhithoutUpdateLayout(isLandscape)
        withContext(Dispatchers.Main) {
            setBackgroundColor(SystemHelper.parseColor(style.getContentBackgroundColor(isLandscape), "#FFFFFF"))
        }
        for (p in pages) {
            p.orientationChanged(isLandscape)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (p in pages) {
            p.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The title is refreshed from the pager's position, since a child update may change it.
     */
    override fun childUpdateComplete(child: AFView) {
        super.childUpdateComplete(child)
        mActivity.coroutineScope.launch {
            viewPager?.let { pager ->
                setTitle(pager.currentItem)
            }
        }
    }

    override suspend fun hideDisableOverlay() {
        super.hideDisableOverlay()
        // Returns early when currentItem is out of range, so only the visible page's overlay is
        // touched.
        if (currentItem < 0 || currentItem >= pages.size) { return }
        val view = pages[this.currentItem]
        view.hideDisableOverlay()
    }

    suspend fun updateTitle() {
        val index = viewPager?.currentItem ?: -1
        setTitle(index)
    }

    /**
     * Forwards only to the page at the pager's position; does nothing when that position is
     * outside pages.
     */
    override suspend fun submitForm(params: String) {
        val i = viewPager?.currentItem ?: -1
        if (i >= 0 && i < pages.size) {
            val p = pages[i]
            p.submitForm(params)
        }
    }

    /**
     * Updates the visible page and also every form layer found in the navbar's container.
     */
    override suspend fun dataUpdated() {
        val i = viewPager?.currentItem ?: -1
        if (i >= 0 && i < pages.size) {
            val p = pages[i]
            p.dataUpdated()
        }

        val layers = mutableListOf<FormLayerView>()
        navbar?.containerView?.getFormLayers(layers)
        for (v in layers) {
            v.dataUpdated()
        }
    }

    /**
     * A caller other than the visible page is ignored; example: the tab at index 3 asking while
     * currentItem is 0 shows nothing.
     */
    override suspend fun showLoading(caller: AFView?) {
        if (caller != null && caller != pages.getOrNull(currentItem)) { return }
        super.showLoading(null)
    }

    override suspend fun hideLoading(caller: AFView?) {
        if (caller != null && caller != pages.getOrNull(currentItem)) { return }
        super.hideLoading(null)
    }

    /**
     * Sets up the active tabbar, clears both tabbars and reattaches the adapter, then adds one tab
     * per node whose click switches to that node's index.
     */
    internal suspend fun onUpdateComplete(childNodeMap: List<AFNode>, nodeMap: AFNode){

        activeTabbar?.let{
            it.setup(mActivity, style, tabbarheight)
        }
        tabbarTop?.let{
            it.clearTabs()
        }
        tabbarBottom?.let{
            it.clearTabs()
        }

        if (viewPager != null)
        {
            viewPager?.setAdapter(pagerAdapter)
        }

        if (childNodeMap.size > 0) {
            for (i:Int in childNodeMap.indices) {
                val node = childNodeMap[i]
                val tab = activeTabbar?.addTab(node, this,  nodeMap, style, mData, i)

                var overlay:View? = null;
                // A TabItem is itself the click target; a TabLayoutItem uses its clickView
                // instead.
                if (tab is TabItem) {

                    overlay = tab
                }
                // fall back to the layout item's click view when there is no overlay
                if (overlay == null && tab is TabLayoutItem) {
                    val t = tab as TabLayoutItem
                    overlay = t.clickView
                }
                var j = i
                overlay?.let{

                    it.setOnClickListener {
                        mActivity.coroutineScope.launch {
                            switchTab(j)
                        }
                    }

                }

                // Only TabItem tabs receive the style's highlight color.
                if (tab is TabItem) {
                    val highlightColor = style.getContentTabbarHighlightColor((mActivity.getApplication() as Mos).isLandscape())
                    tab.setHighlightColor(highlightColor)
                }

            }
        }

        // Example: with 3 tabs, an activeTab of 5 or -1 falls back to 0; with no tabs, any value
        // falls back to 0.
        activeTab = nodeMap.extras.activeTab ?: 0

        if (activeTab > childNodeMap.size - 1 || activeTab < 0) {
            activeTab = 0
        }

    }

    internal suspend fun onUpdateComplete(ctxChangeNode: EventContext){

        // Makes this view the callback and the activity the context before the action is handled.
        ctxChangeNode.callback = this
        ctxChangeNode.ctx = mActivity
        AFEventHandling.handleAction(ctxChangeNode)
    }

    /**
     * Fires didStart only when asked, then nodeShown, onFocus and didEnterForeground in that
     * order, all with the node's events.
     */
    internal suspend fun onUpdateComplete(isDidStart: Boolean){

        if (isDidStart) {
            AFEventManager.fireEvent("didStart", mActivity, mActivity, null, node.events, null)
        }
        AFEventManager.fireEvent("nodeShown", mActivity, mActivity, null, node.events, null)
        AFEventManager.fireEvent("onFocus", mActivity, mActivity, null, node.events, null)
        AFEventManager.fireEvent("didEnterForeground", mActivity, mActivity, null, node.events, null)
    }

    internal suspend fun onUpdateCompleteWithCopy(it:EventContext){
        // Hands the context on as given, without setting callback or ctx.
        AFEventHandling.handleAction(it)
    }

    internal suspend fun showNode(withTab:Int){

        setTitle(withTab)
    }

    /**
     * Moves the tabbar and pager directly, bypassing switchTab; the returned view reflects
     * currentItem, which this method does not change itself.
     */
    internal suspend fun switchTabCurrentView(withTab:Int, animated: Boolean): AFView? {

        activeTabbar?.let {
            it.setActiveTab(withTab)
        }
        viewPager?.let {
            it.setCurrentItem(withTab, animated)
        }

        return currentView
    }

}
