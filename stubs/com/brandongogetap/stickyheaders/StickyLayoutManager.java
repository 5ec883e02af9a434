// Stands in for com.brandongogetap.stickyheaders.StickyLayoutManager (StickyHeaders): a vertical list whose header rows scroll with the others (no pinned copy), raised when asked.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler headerHandler;
    private float headerElevation;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    /** Raises header rows above the others (5dp, the library's default elevation). */
    public void elevateHeaders(boolean elevateHeaders) {
        headerElevation = elevateHeaders ? 5 * android.content.res.Resources.getSystem().getDisplayMetrics().density : 0;
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        List<?> data = headerHandler.getAdapterData();
        int position = getPosition(child);
        if (position >= 0 && position < data.size() && data.get(position) instanceof StickyHeader) {
            child.setElevation(headerElevation);
        }
    }
}
