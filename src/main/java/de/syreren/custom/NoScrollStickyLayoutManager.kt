/*
 * Sticky-header layout manager whose list never scrolls vertically itself, because
 * canScrollVertically always returns false.
 */
package de.syreren.custom

import android.content.Context
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

class NoScrollStickyLayoutManager(context: Context, headerHandler: StickyHeaderHandler) :
    StickyLayoutManager(context, headerHandler) {
    override fun canScrollVertically(): Boolean = false
}
