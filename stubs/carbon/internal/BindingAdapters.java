// Stands in for carbon.internal.BindingAdapters (Carbon library): the icon and tint adapters of the carbon bindings.
package carbon.internal;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BindingAdapters {
    public static void setDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    public static void setTint(ImageView view, ColorStateList tint) {
        view.setImageTintList(tint);
    }
}
