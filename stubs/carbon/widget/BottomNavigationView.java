// Stands in for carbon.widget.BottomNavigationView (Carbon library): only the holder of its Item, which the carbon bindings show.
package carbon.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class BottomNavigationView {
    public static class Item {
        private final Drawable icon;
        private final ColorStateList iconTintList;
        private final CharSequence title;

        public Item(Drawable icon, ColorStateList iconTintList, CharSequence title) {
            this.icon = icon;
            this.iconTintList = iconTintList;
            this.title = title;
        }

        public Drawable getIcon() {
            return icon;
        }

        public ColorStateList getIconTintList() {
            return iconTintList;
        }

        public CharSequence getTitle() {
            return title;
        }
    }
}
