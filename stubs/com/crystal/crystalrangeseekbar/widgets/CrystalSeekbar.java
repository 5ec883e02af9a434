// Stands in for com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar (CrystalRangeSeekbar): the media progress bar of a map list entry.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing and takes no touch, unlike the library's seekbar, which draws a bar and thumb.
 */
public class CrystalSeekbar extends View {
    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
