package de.syreren.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import de.syreren.views.AFView

/**
 * pager adapter
 *
 * @param pages list of afviews to use in the pages
 * @constructor create a PageAdapter holding the given pages
 */
class PageAdapter(pages: List<AFView>) : PagerAdapter() {
    /**
     * List of pages
     */
    private var mPages: List<AFView>?

    /**
     * number of pages in pagerAdapter
     */
    override fun getCount(): Int {
        return mPages?.size ?: 0
    }

    /**
     * determine if the view comes from object for pager
     * if they are equal the view is from the object
     * @param view to check
     * @param obj object to check
     * @return true if both objects represent the same
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * instantiate a new view for pager
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With no pages, getCount reports zero, so the pager never asks for a position here.
        val page = mPages?.get(position)
        (container as ViewPager).addView(page, 0)
        // The page view itself is the key object, which is why isViewFromObject compares by
        // equality.
        return page as Any
    }

    /**
     * destroy an existing view for pager
     */
    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // The container is cast to ViewPager, so any other container type throws
        // ClassCastException here.
        container as ViewPager
        container.removeView(view as View?)
    }

    /**
     * create a new page adapter with the given pages
     */
    init {
        mPages = pages
    }
}
