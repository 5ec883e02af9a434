// Stands in for carbon.widget.FrameLayout (Carbon library): a plain android.widget.FrameLayout for the carbon layouts.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FrameLayout extends android.widget.FrameLayout {
    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
