/*
 * Shows a MosView in one of the activity's side drawers by putting a MosFragment into the drawer's
 * NavigationView and then opening that drawer. setView runs one of three paths: the same view only
 * reopens the drawer, a secondTime call only opens it, and otherwise it replaces the fragment,
 * raises waitingForMenu and sets the drawer's width. menuReady is meant to follow the fragment
 * being shown; it clears the flag and opens the drawer with animation. isOpen and hide find the
 * DrawerLayout through the NavigationView's parent.
 */
package de.syreren.views

import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import de.syreren.AFNode
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.fragments.MosFragment
import de.syreren.utils.MergeContainer
import de.syreren.utils.UnitSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The left flag picks which drawer container this instance drives; a null activity turns every
 * method into a no-op or false.
 */
class MenuView(private val activity: MosActivity?, left: Boolean) {
    internal var waitingForMenu = false
    internal val id = if (left) R.id.menu_left else R.id.menu_right
    private var menu: NavigationView? = activity?.findViewById(id)
    private var lastView: MosView? = null
    init {
        menu?.fitsSystemWindows = true
        menu?.elevation = 100F
    }
    val name
        get() = lastView?.name

    suspend fun setView(mView: MosView?, secondTime: Boolean = false) {
        val mosActivity = activity ?: return
        val mosView = mView ?: return
        // The drawer layout is read on the main thread; if it is null, the method returns before
        // lastView changes.
        val drawer = withContext(Dispatchers.Main) {mosActivity.drawerLayout} ?: return
        // A view equal to the last one shown keeps its fragment and only reopens the drawer.
        if(mosView == lastView) {
            menu?.let { withContext(Dispatchers.Main) { drawer.openDrawer(it) } }
            return
        }
        lastView = mosView
        val menu = menu ?: return
        // lastView has already been updated, so a secondTime call opens the drawer without
        // replacing its content.
        if(secondTime) {
            if(!drawer.isDrawerOpen(menu)) withContext(Dispatchers.Main) {drawer.openDrawer(menu)}
            return
        }
        val mosFragment = MosFragment::class.java
        val supportFragmentManager = mosActivity.supportFragmentManager

        val mosViewJSON = mosView.toTransferJSON()
        val args = bundleOf("mosView" to mosViewJSON, "inMenu" to true)
        withContext(Dispatchers.Main) {
            // The flag is set on the main thread before the commit, so menuReady after the
            // fragment appears will open the drawer.
            waitingForMenu = true
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(id, mosFragment, args)
            fragmentTransaction.commit()
        }
        // A width from the view is resolved by UnitSize against the screen width, or 1080.0
        // without a systemHelper; otherwise the helper's menuWidth is used, or 864 without one.
        val menuWidth = if(mosView.menuWidth != null) UnitSize(mosView.menuWidth ?: "80%", mosActivity.systemHelper).getSize(mosActivity.systemHelper?.let{it.widthPx} ?: 1080.0).toInt() else mosActivity.systemHelper?.menuWidth ?: 864

        val lp = menu.layoutParams
        // Layout params are reassigned only when the width changes, which avoids an extra layout
        // pass.
        if (lp != null && lp.width != menuWidth) {
            lp.width = menuWidth
            withContext(Dispatchers.Main) {menu.layoutParams = lp}
        }
    }

    /**
     * The node-based form, called by NodeActivity. Its views make this menu with
     * `mActivity as? MosActivity`, which is null for a NodeActivity, and this menu shows MosViews
     * only (setView), so a node is never shown here.
     */
    suspend fun setNode(node: AFNode?, parentNode: AFNode?, container: MergeContainer?) {
    }

    fun isOpen(): Boolean {
        val menu = menu
        return if(activity == null || menu == null) false else{
            val drawer = menu.parent as? DrawerLayout
            // isDrawerVisible is true even for a partly open drawer.
            drawer != null && drawer.isDrawerVisible(menu)
        }
    }

    fun menuReady() {
        // Calls with no pending fragment replacement are ignored.
        if(!waitingForMenu) return
        waitingForMenu = false
        val menu = menu ?: return
        val drawer = activity?.drawerLayout ?: return
        drawer.openDrawer(menu, true)
    }

    /**
     * Hides the activity's loading overlay, which the menu's MosFragment also clears once shown.
     */
    suspend fun hideLoading() {
        val mosActivity = activity ?: return
        withContext(Dispatchers.Main) { mosActivity.viewModel.setShowLoadingOverlay(false) }
    }

    suspend fun hide(animation: Boolean): Boolean {
        if(activity == null) return false
        val menu = menu ?: return false
        val drawer = menu.parent as? DrawerLayout
        // Returns true only when a visible drawer was asked to close.
        return if(drawer != null && drawer.isDrawerVisible(menu)) {
            withContext(Dispatchers.Main) {drawer.closeDrawer(menu, animation)}
            true
        }else{
            false
        }
    }
}
