// Stand-in for the advancedviews library's AButton, which no registry serves: a plain Button.
package utilities.advancedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AButton extends Button {
    public AButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
