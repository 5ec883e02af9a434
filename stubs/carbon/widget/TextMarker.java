// Stands in for carbon.widget.TextMarker (Carbon library): a plain view for the carbon layouts.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TextMarker extends View {
    public TextMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
