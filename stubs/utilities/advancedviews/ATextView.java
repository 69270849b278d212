// Stand-in for the advancedviews library's ATextView, which no registry serves: a plain TextView.
package utilities.advancedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ATextView extends TextView {
    public ATextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
