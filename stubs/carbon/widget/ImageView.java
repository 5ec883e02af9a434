// Stands in for carbon.widget.ImageView (Carbon library): a plain android.widget.ImageView for the carbon layouts.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ImageView extends android.widget.ImageView {
    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
