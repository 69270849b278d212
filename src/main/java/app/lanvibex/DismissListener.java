/*
 * Provides one shared, stateless listener that only dismisses the dialog; it is used here for the
 * Go Back button.
 */
package app.lanvibex;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
    public static final DismissListener INSTANCE;
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    
    static {
        INSTANCE = new DismissListener();
    }
}
