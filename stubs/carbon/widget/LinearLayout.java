// Stands in for carbon.widget.LinearLayout (Carbon library): a plain android.widget.LinearLayout for the carbon layouts.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {
    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
