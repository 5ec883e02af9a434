/*
 * Hosts one navigable screen: it takes a view description from the launching intent's container,
 * places a MosFragment in the content area, and surrounds it with a navbar, a tab bar, two side
 * menus, a loading overlay and a full-screen YouTube player. UI state travels through
 * MosViewModel: suspend methods post values on the main thread, and the observers registered in
 * onCreate apply them to views or launch coroutines that rebuild the navbar, tab bar and tabs.
 * Back navigation first closes an open menu or lets the fragment go back, then passes a remaining
 * depth between stacked activities through result code 29457 and request code 30524. The class
 * also routes deep links, runs an inactivity timer, keeps per-event callbacks and dialogs, and
 * forwards form queries to the current view instance.
 */
package de.syreren

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import coil.ImageLoader
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import de.syreren.enums.TargetView
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.fragments.MosFragment
import de.syreren.net.FileWrapper
import de.syreren.utils.EnumConverter
import de.syreren.utils.GeoHelper
import de.syreren.utils.IntentProcessor
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.ShowNodeContext
import de.syreren.views.AFTabbar
import de.syreren.views.IMosViewInstance
import de.syreren.views.MenuView
import de.syreren.views.MosViewLayeredInstance
import de.syreren.views.MosViewTabInstance
import de.syreren.views.Navbar
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.form.FormLayerView
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Listens to its own drawer so that opening or closing a menu drawer recomputes whether the back
 * callback is enabled.
 */
class MosActivity : BaseActivity(), DrawerLayout.DrawerListener {
	// <editor-fold desc="Attributes">
	internal val viewModel: MosViewModel by viewModels()

	/**
	 * Starts disabled; updateCanGoBack enables it while a menu is open or the fragment can go
	 * back. Each press closes at most one thing: the left menu first, then the right menu,
	 * otherwise the fragment's own back handling.
	 */
	private val mosOnBackPressedCallback = object : OnBackPressedCallback(false) {
		override fun handleOnBackPressed() {
			if (menuLeft?.isOpen() == true) {
				coroutineScope.launch {
					menuLeft?.hide(true)
				}
			} else if (menuRight?.isOpen() == true) {
				coroutineScope.launch {
					menuRight?.hide(true)
				}
			} else {
				// If the content area holds no MosFragment, the press is swallowed without effect.
				val currentFragment = supportFragmentManager.findFragmentById(R.id.mos_content)

				(currentFragment as? MosFragment)?.onBackPressed()
			}
		}
	}

	/**
	 * Assigned only in readIntent, from the container named in the intent extras; stays null when
	 * there are no extras or no container.
	 */
	var mosView: MosView? = null
		private set
	/**
	 * True between onResume and onPause; restartInactivityTimer schedules a new timer only while
	 * this is true.
	 */
	var resumed = false
		private set

	/**
	 * Replaced with a new list on every change; every entry still registered is dismissed in
	 * onDestroy.
	 */
	private var dialogs = emptyList<Dialog>()
	private var statusBarBackground: View? = null
	private var navbar: Navbar? = null
	val navbarLayoutRoot: ContainerView?
		get() = navbar?.containerView
	private var bottomBarBackground: View? = null
	/**
	 * System bottom inset without the tab bar, stored by applyInsets and added to tabBarHeight in
	 * updateTabBar.
	 */
	var mosInsetBottom = 0
		private set
	private var tabbar: AFTabbar? = null

	/**
	 * Tabs that arrive before updateTabBar has run are parked in tabs and replayed once the tab
	 * bar is set up.
	 */
	private var tabBarReady = false
	private var tabs: List<MosView>? = null
	/**
	 * Pixel height computed in updateTabBar; 0 until then, so applyInsets reports only the system
	 * inset before the tab bar exists.
	 */
	private var tabBarHeight = 0
	val tabbarLayoutRoot: ContainerView?
		get() = tabbar?.containerView
	/**
	 * Mirrors the index of viewModel.currentActiveTab; read on the main thread by getTabField.
	 */
	private var activeTab: Int? = null
	/**
	 * Held weakly, so a listener with no other strong reference may be collected and is then
	 * dropped on the next registration.
	 */
	private var tabListeners: List<WeakReference<suspend () -> Boolean>> = emptyList()

	var drawerLayout: DrawerLayout? = null
		private set
	internal var menuLeft: MenuView? = null
	internal var menuRight: MenuView? = null

	private var disabledOverlay: View? = null
	internal var progress: View? = null

	// Retry:
	private var retryText: TextView? = null

	/**
	 * One-shot: onActivityResult invokes it and clears it for every result not consumed by the
	 * back-depth chain.
	 */
	var activityResultListener: WeakReference<((resultCode: Int, data: Intent?) -> Unit)>? = null

	// Inactivity:
	private var inactivityTimer: Timer? = null
	/**
	 * Seconds; the timer is scheduled only when both this and inactivityEvent are set, which
	 * checkForInactivity does.
	 */
	private var inactivityTime: Int? = null
	private var inactivityEvent: String? = null

	// YouTube:
	private var youTubePlayerCallback: (position: Float, running: Boolean) -> Unit = { _, _ -> }
	/**
	 * Set while the full-screen player is shown and reset by youTubeExitFullScreen.
	 */
	private var youTubePlayerFullScreen = false
	/**
	 * Orientation requested before entering full screen, restored on exit.
	 */
	private var youTubeOrientationBefore = ActivityInfo.SCREEN_ORIENTATION_USER
	private var youTubeView: YouTubePlayerView? = null
	private var youTubeViewContainer: FrameLayout? = null
	internal var youTubePlayer: YouTubePlayer? = null
	/**
	 * Set once the player view has been created and initialization requested, so the view is built
	 * only once per activity.
	 */
	private var youTubeReady = false
	/**
	 * Last known playback position and state, handed to the callback on exit.
	 */
	internal var youTubePosition = 0f
	internal var youTubeRunning = false

	/**
	 * Event name to callbacks; each list is replaced, not mutated, on change.
	 */
	private val eventCallbacks = mutableMapOf<String, List<Runnable>>()
	/**
	 * Single-threaded dispatcher that serializes registerEventCallback and
	 * unregisterEventCallback.
	 */
	private val eventCallbacksLock = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

	/**
	 * Mirrors of the view model's event lists, updated by observers in registerObservers.
	 */
	var viewEvents = emptyList<AFEvent>()
		private set

	var tabViewEvents = emptyList<AFEvent>()
		private set

	var imageLoader: ImageLoader? = null
	/**
	 * Form listeners registered while no view instance exists; handed out and cleared by
	 * getPendingFormListeners.
	 */
	private var waitingFormListeners: List<suspend () -> Boolean> = emptyList()
	private var waitingForm: List<() -> Unit> = emptyList()
	// </editor-fold>

	override fun onCreate(savedInstanceState: Bundle?) {
		// The layout must be set before getViews, because every findViewById there resolves
		// against it.
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_mos)

		getViews()
		// Registered after getViews so the callback sees the menu and drawer fields once they are
		// assigned.
		onBackPressedDispatcher.addCallback(mosOnBackPressedCallback)

		// readIntent may set mosView and commit the fragment; observers and insets are wired
		// afterwards, and the drawer listener needs drawerLayout from getViews.
		readIntent()
		registerObservers()
		checkForInsets()
		SystemHelper.darkModeEnabled = resources.getBoolean(R.bool.darkModeEnabled)

		(application as? Mos)?.also { mos ->
			coroutineScope.launch {
				// The launching intent is inspected asynchronously and only when the application
				// is a Mos.
				IntentProcessor.checkIntent(intent, mos, this@MosActivity)
			}
		}
	}

	/**
	 * Only the new intent is inspected; readIntent is not run again, so the displayed view stays
	 * the same.
	 */
	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)

		(application as? Mos)?.also { mos ->
			if (intent != null) {
				coroutineScope.launch {
					IntentProcessor.checkIntent(intent, mos, this@MosActivity)
				}
			}
		}
	}

	/**
	 * Without an active tab the base behaviour is used. Otherwise tab indexes 0 to 4 map to their
	 * own target and any other index to the active tab; replace picks the replacing variant.
	 * Example: tab 2 with replace true gives replaceTab2, tab 7 with replace false gives
	 * tabActive. The tab path always returns false.
	 */
	override suspend fun showNotOnTab(tab: Int, context: ShowNodeContext, replace: Boolean): Boolean {
		return if (viewModel.currentActiveTab.value == null) {
			super.showNotOnTab(tab, context, replace)
		} else {
			context.mosView?.target = if (replace) {
				when (tab) {
					0 -> TargetView.replaceTab0
					1 -> TargetView.replaceTab1
					2 -> TargetView.replaceTab2
					3 -> TargetView.replaceTab3
					4 -> TargetView.replaceTab4
					else -> TargetView.replaceTabActive
				}
			} else {
				when (tab) {
					0 -> TargetView.tab0
					1 -> TargetView.tab1
					2 -> TargetView.tab2
					3 -> TargetView.tab3
					4 -> TargetView.tab4
					else -> TargetView.tabActive
				}
			}

			// The view is shown on the main thread after the target has been set on the context's
			// view.
			withContext(Dispatchers.Main) {
				showNotOnTabView(context)
			}

			false
		}
	}

	@Deprecated("Deprecated in Java", ReplaceWith(""))
	override fun onBackPressed() {
		// Let the back callback handle one step per remaining back depth
		while (backDepth >= 0 && mosOnBackPressedCallback.isEnabled) {
			// Decremented before each handled step, so the loop ends once the depth goes negative
			// or the callback is disabled.
			backDepth--
			mosOnBackPressedCallback.handleOnBackPressed()
		}

		// Stays on this activity when the remaining depth does not reach it; for example backDepth
		// -1 with depth 0 gives -1 and returns here.
		if (backDepth < 0 && backDepth + depth < 0) {
			return
		}

		if (backDepth != 0) {
			val intent = Intent()
			// A positive depth is reduced by one for the previous activity, which reads it in
			// onActivityResult under request code 30524; a negative depth is passed on unchanged.
			intent.putExtra("remainingDepth", if (backDepth > 0) backDepth - 1 else backDepth)
			intent.putExtra("animation", backTransition)
			setResult(29457, intent)
		}

		// Activities above the root finish directly; the root uses the default back handling.
		if (depth > 0) {
			finish()
		} else {
			super.onBackPressed()
		}

		if (!backTransition) {
			// Skips the closing animation when the chain asked for no transition.
			overridePendingTransition(0, 0)
		}
	}

	@SuppressLint("SwitchIntDef")
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)

		// Only the explicit night and day values change dark mode; an undefined night mode leaves
		// it untouched, but the size update below still runs.
		when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
			Configuration.UI_MODE_NIGHT_NO -> {
				// Night mode is not active, we're using the light theme
				SystemHelper.darkModeEnabled = false
				// Each listener is notified in its own coroutine, and the change is also fired as
				// an app event.
				for (listener in (application as Mos).darkModeListeners) {
					coroutineScope.launch {
						notifyDarkModeListener(listener)
					}
				}
				fireDarkModeEnabledChanged(false)
			}

			Configuration.UI_MODE_NIGHT_YES -> {
				// Night mode is active, we're using dark theme
				SystemHelper.darkModeEnabled = true
				for (listener in (application as Mos).darkModeListeners) {
					coroutineScope.launch {
						notifyDarkModeListener(listener)
					}
				}
				fireDarkModeEnabledChanged(true)
			}
		}

		(application as? Mos)?.systemHelper?.updateSize(this)
	}

	override fun onResume() {
		super.onResume()

		val application = application as? Mos

		// While the application is closing, the task is removed and nothing else in onResume runs.
		if (application?.closing == true) {
			finishAndRemoveTask()
			return
		}

		resumed = true
		application?.currentActivity = this

		GeoHelper.resumeActivity(this)

		// The first-shown-node settings are checked only when a view is displayed.
		mosView?.also {
			val firstShownNode = SystemHelper.getSharedPrefString(this, "AF_SETTING_FIRSTSHOWNNODE", null)
			val firstShownNodeOrig = SystemHelper.getSharedPrefString(this, "AF_SETTING_FIRSTSHOWNNODE_ORIG", null)
			val firstShownNodeDeeplink = SystemHelper.getSharedPrefString(this, "AF_SETTING_FIRSTSHOWNNODE_IS_DEEPLINK", null) == "true"

			// The deep-link flag is removed even when no node is stored, so a stale flag cannot
			// apply to a later node.
			SystemHelper.removeSharedPref(this, "AF_SETTING_FIRSTSHOWNNODE_IS_DEEPLINK")

			if (firstShownNode != null) {
				// A stored node is routed as a deep link only when the flag was "true"; without a
				// separate original URL the node itself is used.
				if (firstShownNodeDeeplink) {
					coroutineScope.launch {
						handleDeeplink(firstShownNode, firstShownNodeOrig ?: firstShownNode)
					}
				}

				// All node keys are cleared, so the node is processed at most once.
				SystemHelper.removeSharedPref(this, "AF_SETTING_FIRSTSHOWNNODE_REPLACE")
				SystemHelper.removeSharedPref(this, "AF_SETTING_FIRSTSHOWNNODE")
				SystemHelper.removeSharedPref(this, "AF_SETTING_FIRSTSHOWNNODE_ORIG")
			}
		}
	}

	override fun onPause() {
		super.onPause()

		resumed = false

		GeoHelper.pauseActivity(this)
	}

	override fun onDestroy() {
		// Dismissing a dialog whose window is already gone may throw; errors are ignored so the
		// remaining dialogs are still dismissed.
		for (dialog in dialogs) {
			try {
				dialog.dismiss()
			} catch (ignore: Exception) {
				/* Do nothing. */
			}
		}
		dialogs = emptyList()

		GeoHelper.removeActivity(this)

		super.onDestroy()
	}

	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// This request and result pair is the back-depth chain from a child activity: the
		// remaining depth and animation flag are taken over, then this activity either finishes or
		// continues the chain through onBackPressed. Missing extras give depth 0 and animation on.
		if (requestCode == 30524 && resultCode == 29457) {
			backDepth = data?.getIntExtra("remainingDepth", 0) ?: 0
			backTransition = data?.getBooleanExtra("animation", true) ?: true

			if (depth > 0) {
				finish()
			} else {
				onBackPressed()
			}
			return
		}

		// The one-shot listener runs first, then every form layer of the current view and finally
		// the application receive the result.
		activityResultListener?.get()?.invoke(resultCode, data)
		activityResultListener = null

		coroutineScope.launch {
			val layers = getFormLayers(null)

			for (layer in layers) {
				layer.onActivityResult(requestCode, resultCode, data)
			}
		}

		(this.application as? Mos)?.onActivityResult(requestCode, resultCode, data)
	}

	suspend fun showLoading() {
		withContext(Dispatchers.Main) {
			// The showLoadingOverlay observer makes the disable overlay and the progress view
			// visible.
			viewModel.setShowLoadingOverlay(true)
		}
	}

	suspend fun hideLoading() {
		withContext(Dispatchers.Main) {
			viewModel.setShowLoadingOverlay(false)
			// Hiding the loading state also hides any retry count shown during the load.
			retryText?.visibility = View.GONE
		}
	}

	override suspend fun showNode(context: ShowNodeContext) {
		// Loading is shown before the node is built; it is hidden later, for example by
		// showOnMenu.
		showLoading()

		super.showNode(context)
	}

	/**
	 * Example: url "news/12/3?x=1" gives event "news", id "12/3" and idParts ["12", "3"]; a lone
	 * "news?x=1" gives id "" and no idParts. Query values come from orig, and _query snapshots
	 * them before _url, id and idParts are added. Returns false when neither the named event nor
	 * the default deep-link event exists.
	 */
	private suspend fun handleDeeplink(url: String, orig: String): Boolean {
		// The first path segment names the event, the remaining segments form the id
		val parts = url.split("/")
		val first = parts.firstOrNull() ?: return false
		val event = first.split("?").first()

		if (!AFEventManager.hasAppEvent(this, event) && !AFEventManager.hasAppEvent(this, DEFAULT_DEEPLINK_EVENT)) {
			return false
		}

		val size = parts.size
		val id = if (size > 1) {
			parts.subList(1, size).joinToString("/").split("?").first()
		} else {
			""
		}
		val idParts = if (size > 1) {
			parts.subList(1, size).map { it.split("?").first() }
		} else {
			emptyList()
		}

		val params = mutableMapOf<String, Any>()
		val uri = Uri.parse(orig)
		for (name in uri.queryParameterNames) {
			val value = uri.getQueryParameter(name)
			if (value != null) {
				params[name] = value
			}
		}
		params["_query"] = params.toMap()
		params["_url"] = uri.toString()
		params["id"] = id
		params["idParts"] = idParts
		val json = JSON(params)

		// An unknown event name falls back to the default deep-link event, which the check above
		// guarantees exists.
		val eventName = if (AFEventManager.hasAppEvent(this, event)) event else DEFAULT_DEEPLINK_EVENT
		val result = AFEventManager.fireEvent(
			eventName,
			this,
			this,
			mosView,
			null,
			getMosViewInstance(),
			json,
			null
		)
		// Tables changed by the event are reported so database listeners can refresh.
		AFEventHandling.informDatabaseListeners(application as? Mos, result.affectedTables)

		return true
	}

	suspend fun restartInactivityTimer() {
		// Runs in lockContext so concurrent restarts do not leave two timers running.
		withContext(lockContext) {
			// The old timer is cancelled on every call; in the background it is not replaced until
			// the next call after resume.
			inactivityTimer?.cancel()

			(application as? Mos)?.apply {
				// The application is told about activity on each restart, even when no timer is
				// scheduled.
				isActive()
			}

			if (resumed) { // Only if app is in foreground
				val time = inactivityTime
				val event = inactivityEvent

				if (event != null && time != null) {
					inactivityTimer = Timer().apply {
						// Converts seconds to milliseconds, for example 30 becomes 30000.
						schedule(InactivityTimerTask(this@MosActivity, event), (time * 1000).toLong())
					}
				}
			}
		}
	}

	private fun fireDarkModeEnabledChanged(isDark: Boolean) {
		// Uses the application's events scope rather than the activity's own coroutine scope.
		val coroutineScope = (application as Mos).eventsScope
		coroutineScope.launch {
			AFEventHandling.informDatabaseListeners(
                application as? Mos,
                AFEventManager.fireEvent(
                    "darkModeEnabledChanged",
                    this@MosActivity,
                    this@MosActivity,
                    mosView,
                    null,
                    getMosViewInstance(),
                    JSON(mapOf("darkModeEnabled" to isDark))
                ).affectedTables
            )
		}
	}

	/**
	 * Replaces any earlier event and timeout, then restarts the timer with the new values.
	 */
	fun checkForInactivity(event: String, timeout: Int) {
		inactivityEvent = event
		inactivityTime = timeout

		coroutineScope.launch {
			restartInactivityTimer()
		}
	}

	/**
	 * The menu container is shown on the main thread first; when the left menu is missing, the
	 * method returns without setting a view or hiding loading.
	 */
	override suspend fun showOnMenuLeft(mosView: MosView) {
		withContext(Dispatchers.Main) {
			showOnMenuLeftView()
		}
		showOnMenu(menuLeft ?: return, mosView)
	}

	/**
	 * Same as the left menu; a missing right menu ends the call after the container has been
	 * shown.
	 */
	override suspend fun showOnMenuRight(mosView: MosView) {
		withContext(Dispatchers.Main) {
			showOnMenuRightView()
		}
		showOnMenu(menuRight ?: return, mosView)
	}

	/**
	 * Hides the loading overlay that showNode displayed once the menu has its view.
	 */
	private suspend fun showOnMenu(menu: MenuView, mosView: MosView?) {
		menu.setView(mosView)
		hideLoading()
	}

	// <editor-fold desc="Views: Navbar, Menu, Tabbar etc.">
	override fun onDrawerOpened(drawerView: View) {
		updateCanGoBack()
	}

	override fun onDrawerClosed(drawerView: View) {
		updateCanGoBack()
	}

	override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
		// Do nothing.
	}

	override fun onDrawerStateChanged(newState: Int) {
		// Do nothing.
	}

	/**
	 * Null when the content area holds no MosFragment; most form and tab queries then fall back to
	 * empty results.
	 */
	fun getMosViewInstance(): IMosViewInstance? {
		val currentFragment = supportFragmentManager.findFragmentById(R.id.mos_content)
		return (currentFragment as? MosFragment)?.mosViewInstance
	}

	/**
	 * A dialog is stored at most once.
	 */
	fun registerDialog(dialog: Dialog) {
		if (!dialogs.contains(dialog)) {
			dialogs = dialogs + dialog
		}
	}

	fun unregisterDialog(dialog: Dialog) {
		dialogs = dialogs - dialog
	}

	/**
	 * Hands the queued form listeners to the caller and clears them, and runs and clears any
	 * waiting form callbacks; a second call returns an empty list.
	 */
	fun getPendingFormListeners(): List<suspend () -> Boolean> {
		val formListeners = waitingFormListeners
		waitingFormListeners = emptyList()

		for (call in waitingForm) {
			call()
		}
		waitingForm = emptyList()

		return formListeners
	}

	/**
	 * Goes through the view model, whose observer updates activeTab and informs the tab listeners.
	 */
	suspend fun switchTab(index: Int, navigateToRoot: Boolean) {
		withContext(Dispatchers.Main) {
			viewModel.setCurrentActiveTab(MosViewModel.ActiveTab(index, navigateToRoot))
		}
	}

	/**
	 * "currentTab" gives the active index as text, or "null" when no tab is active; "isActive"
	 * compares tabIndex with it, so two nulls give "true". Any other field gives null.
	 */
	suspend fun getTabField(field: String, tabIndex: Int?): String? {
		val currentIndex = withContext(Dispatchers.Main) {
			activeTab
		}

		return when (field) {
			"currentTab" -> currentIndex.toString()
			"isActive" -> {
				if (tabIndex == currentIndex) {
					"true"
				} else {
					"false"
				}
			}

			else -> null
		}
	}

	private fun updateCanGoBack() {
		val currentFragment = supportFragmentManager.findFragmentById(R.id.mos_content)
		// An open menu always enables the callback so back closes it first; otherwise the fragment
		// decides.
		mosOnBackPressedCallback.isEnabled = if (isMenuOpen()) {
			true
		} else {
			(currentFragment as? MosFragment)?.canGoBack() == true
		}
	}

	suspend fun registerTabListener(listener: suspend () -> Boolean) {
		withContext(Dispatchers.Main) {
			// Collected references are dropped, and the listener is added only when not already
			// present, before everything is wrapped again.
			val listeners = tabListeners.mapNotNull { it.get() }

			if (!listeners.contains(listener)) {
				tabListeners = (listeners + listener).map { WeakReference(it) }
			}
		}
	}
	// </editor-fold>

	// <editor-fold desc="Methods for forms">
	fun getFormData(tabIndex: Int?): JSON {
		// Layered instances have a single form; tab instances pick the form by tabIndex; with no
		// view instance an empty JSON is returned.
		return when (val mosViewInstance = getMosViewInstance()) {
			is MosViewLayeredInstance -> mosViewInstance.formData
			is MosViewTabInstance -> mosViewInstance.getFormData(tabIndex)
			else -> JSON()
		}
	}

	fun getFormLayers(tabIndex: Int?): List<FormLayerView> {
		return when (val mosViewInstance = getMosViewInstance()) {
			is MosViewLayeredInstance -> mosViewInstance.getFormLayers()
			is MosViewTabInstance -> mosViewInstance.getFormLayers(tabIndex)
			else -> emptyList()
		}
	}

	suspend fun getFormFiles(tabIndex: Int?): Map<String, List<Pair<String, FileWrapper>>> {
		// Files from all form layers of the chosen tab merged into one map.
		return FormLayerView.combineFormLayerFiles(getFormLayers(tabIndex))
	}

	fun registerFormListener(tabIndex: Int?, listener: suspend () -> Boolean) {
		when (val mosViewInstance = getMosViewInstance()) {
			// With no view instance the listener is queued, at most once, until
			// getPendingFormListeners collects it.
			null -> {
				if (!waitingFormListeners.contains(listener)) {
					waitingFormListeners = waitingFormListeners + listener
				}
			}

			else -> {
				when (mosViewInstance) {
					is MosViewLayeredInstance -> mosViewInstance.registerFormListener(listener)
				}

				when (mosViewInstance) {
					is MosViewTabInstance -> mosViewInstance.registerFormListener(tabIndex, listener)
				}
			}
		}
	}

	fun getFormValue(key: String, tabIndex: Int? = null): String? {
		val formData = getFormData(tabIndex)
		// A dotted key is a path into the form data, for example "address.city" reads
		// getString("address", "city").
		return formData.getString(*key.split(".").toTypedArray())
	}
	// </editor-fold>

	suspend fun closeViewByName(name: String) {
		// The displayed view wins over the menus; a menu matches only while it is open, and
		// anything else is passed to a tab instance. Closing the displayed view needs a Mos
		// application.
		if (mosView?.name == name) {
			(application as? Mos)?.also { application ->
				withContext(Dispatchers.Main) {
					CloseViewByNameBlock(application, this@MosActivity).run()
				}
			}
		} else if (menuRight?.name == name && menuRight?.isOpen() == true) {
			menuRight?.hide(true)
		} else if (menuLeft?.name == name && menuLeft?.isOpen() == true) {
			menuLeft?.hide(true)
		} else {
			(getMosViewInstance() as? MosViewTabInstance)?.closeViewByName(name)
		}
	}

	// <editor-fold desc="Retry">
	@SuppressLint("SetTextI18n")
	suspend fun setRetryCount(retryCount: Int, maxRetries: Int?) {
		val retryText = retryText
		if (retryText != null) {
			// A missing maximum is passed on as 0.
			val maxRetryCount = maxRetries ?: 0
			withContext(Dispatchers.Main) {
				showRetryCountText(
					retryText,
					retryCount,
					maxRetryCount
				)
			}
		}
	}
	// </editor-fold>

	// <editor-fold desc="YouTube Fullscreen">
	fun youTubeFullScreen(
		videoId: String,
		position: Float,
		running: Boolean,
		showControls: Boolean = true,
		showFullScreenButton: Boolean = true,
		callback: (position: Float, running: Boolean) -> Unit
	) {
		// Without the full-screen container the request is ignored entirely.
		val youTubeViewContainer = youTubeViewContainer ?: return

		// On the first call the player does not exist yet, so the ready listener gets the video,
		// position and running flag; later calls load or cue directly below.
		guaranteeYouTubeIsReady(
			youTubeViewContainer,
			videoId,
			position,
			running,
			showControls,
			showFullScreenButton
		)

		coroutineScope.launch(Dispatchers.Main) {
			youTubeViewContainer.visibility = View.VISIBLE
		}

		youTubePosition = position
		youTubeRunning = running
		youTubePlayerCallback = callback
		youTubePlayerFullScreen = true

		youTubePlayer?.let {
			if (running) {
				// A running video is loaded and played from the position; otherwise it is only
				// cued there.
				it.loadVideo(videoId, position)
				it.play()
			} else {
				it.cueVideo(videoId, position)
			}
		}

		// The current orientation is saved for youTubeExitFullScreen, and rotation is handed to
		// the user while full screen.
		youTubeOrientationBefore = requestedOrientation
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
	}

	private fun guaranteeYouTubeIsReady(
		youTubeViewContainer: FrameLayout,
		videoId: String,
		position: Float,
		running: Boolean,
		showControls: Boolean,
		showFullScreenButton: Boolean
	) {
		// Creates the player view only once; the flag is set right after initialization is
		// requested, not when the player is ready.
		if (!youTubeReady) {
			val youTubeView = YouTubePlayerView(this)

			// Automatic initialization is off because initialize is called explicitly with options
			// that hide the iframe controls.
			youTubeView.enableAutomaticInitialization = false
			youTubeViewContainer.addView(youTubeView)
			this.youTubeView = youTubeView

			// Registering the view as a lifecycle observer ties the player to this activity's
			// lifecycle.
			lifecycle.addObserver(youTubeView)

			youTubeView.initialize(
				YouTubeReadyListener(
					this,
					showControls,
					youTubeView,
					showFullScreenButton,
					videoId,
					position,
					running
				),
				IFramePlayerOptions.Builder()
					.controls(0)
					.build()
			)

			youTubeReady = true
		}
	}

	internal suspend fun youTubeExitFullScreen() {
		// Values are captured before the reset below so the callback gets the last position and
		// running state.
		val position = youTubePosition
		val running = youTubeRunning
		val callback = youTubePlayerCallback

		withContext(Dispatchers.Main) {
			youTubeViewContainer?.visibility = View.GONE
		}

		// The player is paused and rewound so the next full-screen session starts clean.
		youTubePlayer?.pause()
		youTubePlayer?.seekTo(0f)

		youTubePosition = 0f
		youTubeRunning = false
		youTubePlayerFullScreen = false
		youTubePlayerCallback = { _, _ -> }

		// The saved orientation is restored before the caller is informed.
		requestedOrientation = youTubeOrientationBefore
		callback(position, running)
	}
	// </editor-fold>

	suspend fun registerEventCallback(event: String, callback: Runnable) {
		// Runs on the single-thread dispatcher; a callback is stored at most once per event.
		withContext(eventCallbacksLock) {
			if (!eventCallbacks.containsKey(event)) {
				eventCallbacks[event] = emptyList()
			}

			val events = eventCallbacks[event]

			if (events != null && !events.contains(callback)) {
				eventCallbacks[event] = events + callback
			}
		}
	}

	suspend fun unregisterEventCallback(event: String, callback: Runnable) {
		withContext(eventCallbacksLock) {
			// Unknown events are ignored; a known event keeps its key even when its list becomes
			// empty.
			if (eventCallbacks.containsKey(event)) {
				eventCallbacks[event] = eventCallbacks[event].orEmpty() - callback
			}
		}
	}

	/**
	 * Runs the callbacks synchronously on the calling thread in registration order; an
	 * unregistered event does nothing.
	 */
	fun fireEvent(event: String) {
		eventCallbacks[event]?.forEach {
			it.run()
		}
	}

	fun isMenuOpen(): Boolean {
		return menuLeft?.isOpen() == true || menuRight?.isOpen() == true
	}

	/**
	 * Both menus are hidden with animation regardless of which is open.
	 */
	suspend fun closeMenu() {
		menuLeft?.hide(true)
		menuRight?.hide(true)
	}

	// <editor-fold desc="Private Methods for style, layout etc.">
	private fun getViews() {
		navbar = findViewById(R.id.navbar)
		statusBarBackground = findViewById(R.id.statusBarBackground)
		bottomBarBackground = findViewById(R.id.bottomBarBackground)
		tabbar = findViewById(R.id.tabbar)
		disabledOverlay = findViewById(R.id.disableOverlay)
		progress = findViewById(R.id.progress)
		drawerLayout = findViewById(R.id.drawer_layout)
		retryText = findViewById(R.id.retryText)
		youTubeViewContainer = findViewById(R.id.youtube_fullscreen)

		// Locked closed so gestures cannot open the drawer.
		drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
	}

	private fun readIntent() {
		val application = application as Mos

		intent?.extras?.also {
			// getInt yields 0 when the extra is absent.
			val containerId = it.getInt("containerId")

			application.getContainer(containerId).also { mosViewContainer ->
				application.clearContainer(containerId)

				if (mosViewContainer != null) {
					mosView = mosViewContainer.mosView
				}
			}

			// The view's orientation wins; the application-wide orientation is the fallback.
			val orientation = mosView?.orientation ?: application.orientation
			val screenOrientation = EnumConverter.getOrientation(orientation)
			requestedOrientation = screenOrientation

			application.currentOrientation = screenOrientation

			mosView?.also { mosView ->
				val fragmentManager = supportFragmentManager
				// The fragment receives the view serialized as transfer JSON in its arguments.
				val bundle = bundleOf(
					"mosView" to mosView.toTransferJSON()
				)
				val transaction = fragmentManager.beginTransaction()

				MosFragment.setFragmentTransactionAnimation(transaction)

				transaction.replace(R.id.mos_content, MosFragment::class.java, bundle)
				transaction.commit()
			}
		}
	}

	private fun registerObservers() {
		// Observers are bound to this activity's lifecycle; heavy updates run in coroutines rather
		// than inside the callback.
		viewModel.currentNavbar.observe(this) {
			coroutineScope.launch {
				updateViewProperties(it)
			}
		}
		viewModel.currentTabBar.observe(this) {
			coroutineScope.launch {
				updateTabBar(it)
			}
		}
		viewModel.currentTabs.observe(this) {
			coroutineScope.launch {
				updateTabs(it)
			}
		}
		viewModel.currentActiveTab.observe(this) {
			// activeTab is updated synchronously, then a snapshot of the listeners is informed in
			// a coroutine.
			activeTab = it.index
			val listeners = tabListeners
			if (listeners.isNotEmpty()) {
				coroutineScope.launch {
					informTabListeners(listeners)
				}
			}
		}
		viewModel.updateGoBack.observe(this) { updateCanGoBack() }
		viewModel.showLoadingOverlay.observe(this) { show ->
			val visibility = if (show) {
				View.VISIBLE
			} else {
				View.GONE
			}
			disabledOverlay?.visibility = visibility
			progress?.visibility = visibility
		}
		viewModel.menuReady.observe(this) {
			menuLeft?.menuReady()
			menuRight?.menuReady()
		}
		viewModel.viewEvents.observe(this) { viewEvents = it }
		viewModel.tabViewEvents.observe(this) { tabViewEvents = it }

		drawerLayout?.addDrawerListener(this)
	}

	@Suppress("DEPRECATION")
	private fun checkForInsets() {
		val windowInsetsCallback = OnApplyWindowInsetsListener { _, windowInsets ->
			val realSystemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
			// Before API 30 the keyboard is inferred: a system window bottom inset larger than the
			// system-bar inset counts as the keyboard. Example: bars 48 and window inset 900 give
			// 900; window inset 48 gives 0.
			val realKeyboardInsets = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				val systemInsets = windowInsets.toWindowInsets()
				if (systemInsets != null) {
					@Suppress("DEPRECATION")
					systemInsets.systemWindowInsetBottom.let { systemInsetBottom ->
						if (systemInsetBottom > realSystemInsets.bottom) {
							systemInsetBottom
						} else {
							0
						}
					}
				} else {
					0
				}
			} else {
				windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
			}

			keyboardHeight = realKeyboardInsets
			insetTop = realSystemInsets.top
			insetBottom = realSystemInsets.bottom

			// The stored insets are applied on the main thread through CheckForInsetsBlock.
			coroutineScope.launch(Dispatchers.Main) {
				CheckForInsetsBlock(this@MosActivity).run()
			}

			// Consuming the insets stops them from reaching child views, which are positioned from
			// the stored values instead.
			WindowInsetsCompat.CONSUMED
		}

		ViewCompat.setOnApplyWindowInsetsListener(window.decorView, windowInsetsCallback)
		// Drawing behind the system bars is what makes the manual inset handling above necessary.
		WindowCompat.setDecorFitsSystemWindows(window, false)
	}

	internal fun applyInsets(insetTop: Int, insetBottom: Int, keyboardHeight: Int) {
		mosInsetBottom = insetBottom

		statusBarBackground?.apply {
			// These casts require the status bar background, navbar and bottom bar background to
			// sit in a RelativeLayout.
			layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
				height = insetTop
			}
		}

		navbar?.apply {
			layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
				topMargin = insetTop
			}
		}

		bottomBarBackground?.apply {
			layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
				height = insetBottom
			}
		}

		viewModel.setInsetTop(insetTop)
		// Example: tabBarHeight 184 and insetBottom 48 publish 232 here and 48 as the inset
		// without the tab bar.
		viewModel.setInsetBottom(tabBarHeight + insetBottom)
		viewModel.setInsetBottomWithoutTab(insetBottom)
		viewModel.setKeyboardHeight(keyboardHeight)
	}

	internal suspend fun updateViewProperties(mosView: MosView) {
		updateBottomBarBackgroundColor(mosView)
		updateNavbar(mosView)
	}

	private suspend fun updateBottomBarBackgroundColor(mosView: MosView) {
		val bottomBarBackground = bottomBarBackground ?: return
		// Color.BLACK is the default handed to parseColor for the bottom bar color.
		val bottomBarColor = SystemHelper.parseColor(this, mosView.bottombarBackgroundColor, Color.BLACK)

		withContext(Dispatchers.Main) {
			bottomBarBackground.setBackgroundColor(bottomBarColor)
		}
	}

	private suspend fun updateNavbar(mosView: MosView) {
		val statusBarBackground = statusBarBackground ?: return
		val navbar = navbar ?: return

		// Set up outside the main thread context; only the height update below switches to it.
		navbar.setup(this, mosView, statusBarBackground)

		updateNavbarConnection()

		val navbarHeight = navbar.getNavbarHeight()

		withContext(Dispatchers.Main) {
			this@MosActivity.updateNavbar(navbarHeight, navbar)
		}
	}

	private suspend fun updateNavbarConnection() {
		val navbarLayoutRoot = navbarLayoutRoot
		val layoutRoot = getMosViewInstance()?.layoutRoot

		// The current view's layout root and the navbar root are linked in both directions;
		// navbarIsReady runs only when the layout root is a ContainerView.
		layoutRoot?.container = navbarLayoutRoot
		navbarLayoutRoot?.container = layoutRoot as? ContainerView

		(layoutRoot as? ContainerView)?.navbarIsReady()
	}

	internal suspend fun updateTabBar(mosView: MosView) {
		// An unset height defaults to "70dp", converted with factor 1 and rounded to pixels.
		tabBarHeight = UnitSize(mosView.tabbarHeight ?: "70dp", systemHelper).getSize(1).roundToInt()

		withContext(Dispatchers.Main) {
			viewModel.setInsetBottom(mosInsetBottom + tabBarHeight)

			tabbar?.setup(this@MosActivity, mosView, tabBarHeight)
			tabbar?.visibility = View.VISIBLE

			// Marks the tab bar ready and replays tabs that arrived early; the parked list is
			// cleared first so it is replayed once.
			tabBarReady = true
			tabs?.run {
				tabs = null
				updateTabs(this)
			}
		}
	}

	internal suspend fun updateTabs(tabs: List<MosView>) {
		withContext(Dispatchers.Main) {
			if (tabBarReady) {
				tabbar?.clearTabs()

				// Tabs are rebuilt from scratch; a tab for which addTab returns null is skipped.
				// Clicks use the activity's rootOnTabChange, false without a view.
				tabs.mapIndexedNotNull { index, mosView ->
					tabbar?.addTab(mosView, index)
				}.forEachIndexed { index, tab ->
					tab.setOnClickListener {
						viewModel.setCurrentActiveTab(
							MosViewModel.ActiveTab(
								index,
								mosView?.rootOnTabChange ?: false
							)
						)
					}
				}
			} else {
				// Tabs arriving before the tab bar is ready are stored and replayed by
				// updateTabBar.
				this@MosActivity.tabs = tabs
			}
		}
	}

	internal suspend fun informTabListeners(listeners: List<WeakReference<suspend () -> Boolean>>) {
		// Collected listeners are skipped, the others are called in order, and their results are
		// ignored.
		for (listener in listeners.mapNotNull { it.get() }) {
			listener()
		}
	}
	// </editor-fold>

	companion object {
		/**
		 * Event fired for deep links whose first path segment names no app event.
		 */
		private const val DEFAULT_DEEPLINK_EVENT = "_DefaultDeepLinkEvent"
	}
}
