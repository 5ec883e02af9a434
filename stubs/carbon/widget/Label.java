// Stands in for carbon.widget.Label (Carbon library): a text view for the carbon layouts.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Label extends TextView {
    public Label(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
