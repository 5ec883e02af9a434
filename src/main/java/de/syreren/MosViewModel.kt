/*
 * Holds UI state shared between the activity and its views as LiveData: navbar height, insets,
 * keyboard height, the current navbar, tab bar, tabs and active tab, the view to show, the loading
 * overlay and view events. Each value is exposed read-only while a private MutableLiveData holds
 * it, and most setters assign only when the new value differs, so observers are not notified again
 * for a repeated value. The updateGoBack and menuReady counters instead increment on every call,
 * so each call notifies. Setters assign value directly, so they must be called on the main thread.
 */
package de.syreren

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MosViewModel: ViewModel() {
    /**
     * Pairs a tab index with a flag for returning to that tab's root; as a data class, equal pairs
     * compare equal, which setCurrentActiveTab relies on.
     */
    data class ActiveTab(val index: Int, val navigateToRoot: Boolean)

    val navbarHeight: LiveData<Int>
        get() = _navbarHeight
    private val _navbarHeight = MutableLiveData<Int>()

    fun setNavbarHeight(navbarHeight: Int) {
        val oldValue = _navbarHeight.value
        // The holder starts empty, so the first call always publishes; later calls publish only a
        // changed height, e.g. 56 then 56 notifies once.
        if (oldValue == null || oldValue != navbarHeight) {
            _navbarHeight.value = navbarHeight
        }
    }

    val insetTop: LiveData<Int>
        get() = _insetTop
    private val _insetTop = MutableLiveData<Int>()

    fun setInsetTop(insetTop: Int) {
        val oldValue = _insetTop.value
        if (oldValue == null || oldValue != insetTop) {
            _insetTop.value = insetTop
        }
    }

    val insetBottom: LiveData<Int>
        get() = _insetBottom
    private val _insetBottom = MutableLiveData<Int>()

    fun setInsetBottom(insetBottom: Int) {
        val oldValue = _insetBottom.value
        if (oldValue == null || oldValue != insetBottom) {
            _insetBottom.value = insetBottom
        }
    }

    val insetBottomWithoutTab: LiveData<Int>
        get() = _insetBottomWithoutTab
    private val _insetBottomWithoutTab = MutableLiveData<Int>()

    /**
     * Kept apart from insetBottom so both values can be observed independently, with the same
     * change-only rule.
     */
    fun setInsetBottomWithoutTab(insetBottom: Int) {
        val oldValue = _insetBottomWithoutTab.value
        if (oldValue == null || oldValue != insetBottom) {
            _insetBottomWithoutTab.value = insetBottom
        }
    }

    // ##
    // ## KeyboardHeight
    // ##

    val keyboardHeight: LiveData<Int>
        get() = _keyboardHeight
    private val _keyboardHeight = MutableLiveData<Int>()

    fun setKeyboardHeight(keyboardHeight: Int) {
        val oldValue = _keyboardHeight.value
        if (oldValue == null || oldValue != keyboardHeight) {
            _keyboardHeight.value = keyboardHeight
        }
    }

    // ##
    // ## CurrentNavbar
    // ##

    val currentNavbar: LiveData<MosView>
        get() = _currentNavbar
    private val _currentNavbar = MutableLiveData<MosView>()

    fun setCurrentNavbar(view: MosView) {
        val old = _currentNavbar.value
        // Compares with equals, so passing the same view again sends no update.
        if (old != view) {
            _currentNavbar.value = view
        }
    }

    // ##
    // ## CurrentTabBar
    // ##

    val currentTabBar: LiveData<MosView>
        get() = _currentTabBar
    private val _currentTabBar = MutableLiveData<MosView>()

    fun setCurrentTabBar(view: MosView) {
        val old = _currentTabBar.value
        if (old != view) {
            _currentTabBar.value = view
        }
    }

    // ##
    // ## CurrentTabs
    // ##

    val currentTabs: LiveData<List<MosView>>
        get() = _currentTabs
    private val _currentTabs = MutableLiveData<List<MosView>>()

    fun setCurrentTabs(tabs: List<MosView>) {
        val old = currentTabs.value
        // List equality compares elements, so a new list holding the same views in the same order
        // is not published.
        if (old != tabs) {
            _currentTabs.value = tabs
        }
    }

    // ##
    // ## ActiveTabIndex
    // ##

    val currentActiveTab: LiveData<ActiveTab>
        get() = _currentActiveTab
    private val _currentActiveTab = MutableLiveData<ActiveTab>()

    /**
     * Data-class equality means selecting the same index with the same navigateToRoot flag sends
     * nothing, while changing only the flag still notifies.
     */
    fun setCurrentActiveTab(index: ActiveTab) {
        if (currentActiveTab.value != index) {
            _currentActiveTab.value = index
        }
    }

    // ##
    // ## ShowView
    // ##
    val showView: LiveData<MosView>
        get() = _showView
    private val _showView = MutableLiveData<MosView>()

    /**
     * Accepts null to clear the shown view; null is published only when a view was set before,
     * since an empty holder already reads null.
     */
    fun setShowView(view: MosView?) {
        val old = _showView.value
        if (old != view) {
            _showView.value = view
        }
    }

    // ##
    // ## updateGoBack
    // ##
    val updateGoBack: LiveData<Int>
        get() = _updateGoBack
    private val _updateGoBack = MutableLiveData<Int>()

    fun updateGoBack() {
        val number = _updateGoBack.value
        // Works as an event counter going 1, 2, 3 on successive calls, so every call changes the
        // value and notifies observers.
        _updateGoBack.value = if (number == null) 1 else number + 1
    }

    // ##
    // ## ShowLoadingOverlay
    // ##

    val showLoadingOverlay: LiveData<Boolean>
        get() = _showLoadingOverlay
    private val _showLoadingOverlay = MutableLiveData<Boolean>()

    fun setShowLoadingOverlay(show: Boolean) {
        val old = _showLoadingOverlay.value
        // The stored value starts null, so even a first call with false publishes; afterwards only
        // a real change notifies.
        if (old != show) {
            _showLoadingOverlay.value = show
        }
    }

    // ##
    // ## MenuReady
    // ##

    val menuReady: LiveData<Int>
        get() = _menuReady
    private val _menuReady = MutableLiveData<Int>()

    /**
     * Same counter scheme as updateGoBack, so each call reaches observers even when repeated.
     */
    fun menuReady() {
        val number = _menuReady.value
        _menuReady.value = if (number == null) 1 else number + 1
    }

    // ##
    // ## ViewEvents
    // ##

    val viewEvents: LiveData<List<AFEvent>>
        get() = _viewEvents
    private val _viewEvents = MutableLiveData<List<AFEvent>>()

    fun setViewEvents(events: List<AFEvent>) {
        val old = _viewEvents.value
        // Event lists are compared by content, so an equal list leaves observers untouched.
        if (old != events) {
            _viewEvents.value = events
        }
    }

    // ##
    // ## TabViewEvents
    // ##

    val tabViewEvents: LiveData<List<AFEvent>>
        get() = _tabViewEvents
    private val _tabViewEvents = MutableLiveData<List<AFEvent>>()

    fun setTabViewEvents(events: List<AFEvent>) {
        val old = _tabViewEvents.value
        if (old != events) {
            _tabViewEvents.value = events
        }
    }
}
