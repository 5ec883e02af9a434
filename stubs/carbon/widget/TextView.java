// Stands in for carbon.widget.TextView (Carbon library): a plain android.widget.TextView for the carbon layouts.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
