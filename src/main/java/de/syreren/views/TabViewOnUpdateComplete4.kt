package de.syreren.views

import android.view.View
import de.syreren.AFNode
import de.syreren.Mos
import kotlinx.coroutines.launch

/**
 * Rebuilds the tab bar from childNodeMap, wires a click handler per tab, then picks a valid active
 * tab index.
 */
internal suspend fun TabView.onUpdateComplete(childNodeMap: List<AFNode>, nodeMap: AFNode){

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
            if (tab is TabItem) {

                overlay = tab
            }
            // fall back to the layout item's click view when there is no overlay
            if (overlay == null && tab is TabLayoutItem) {
                val t = tab as TabLayoutItem
                overlay = t.clickView
            }
            // Copies the loop index so each click listener reports its own tab position.
            var j = i
            overlay?.let{

                it.setOnClickListener {
                    mActivity.coroutineScope.launch {
                        switchTab(j)
                    }
                }

            }

            if (tab is TabItem) {
                val highlightColor = style.getContentTabbarHighlightColor((mActivity.getApplication() as Mos).isLandscape())
                tab.setHighlightColor(highlightColor)
            }

        }
    }

    activeTab = nodeMap.extras.activeTab ?: 0

    // Out-of-range indexes, and any index when childNodeMap is empty, fall back to tab 0.
    if (activeTab > childNodeMap.size - 1 || activeTab < 0) {
        activeTab = 0
    }

}
