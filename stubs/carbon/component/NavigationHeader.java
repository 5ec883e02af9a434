// Stands in for carbon.component.NavigationHeader (Carbon library): only the holder of its Item, which the carbon binding shows.
package carbon.component;

import android.graphics.drawable.Drawable;

public class NavigationHeader {
    public static class Item {
        private final Drawable icon;
        private final String text;
        private final String subtext;

        public Item(Drawable icon, String text, String subtext) {
            this.icon = icon;
            this.text = text;
            this.subtext = subtext;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public String getSubtext() {
            return subtext;
        }
    }
}
