/*
 * Dismisses the one snackbar it was built with when its action is tapped, which is why
 * showSnackbar creates a new listener for each snackbar.
 */
package app.lanvibex;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

final class SnackbarDismissListener implements View.OnClickListener
{
    final Snackbar snackbar;
    
    SnackbarDismissListener(Snackbar snackbar) {
        this.snackbar = snackbar;
    }
    
    @Override
    public final void onClick(View v) {
        this.snackbar.dismiss();
    }
}
