// Stands in for carbon.drawable.ColorStateListFactory (Carbon library, a Kotlin object): text and icon colours from the theme.
package carbon.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public final class ColorStateListFactory {
    public static final ColorStateListFactory INSTANCE = new ColorStateListFactory();

    private ColorStateListFactory() {
    }

    public ColorStateList makePrimaryText(Context context) {
        return themeColor(context, android.R.attr.textColorPrimary);
    }

    public ColorStateList makeIconSecondary(Context context) {
        return themeColor(context, android.R.attr.textColorSecondary);
    }

    private static ColorStateList themeColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }
}
