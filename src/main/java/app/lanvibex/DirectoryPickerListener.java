/*
 * Handles the Proceed button of the directory dialog. It closes the dialog and starts the system
 * document-tree picker with the request code given at construction, so the result comes back to
 * that activity's onActivityResult.
 */
package app.lanvibex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

final class DirectoryPickerListener implements DialogInterface.OnClickListener
{
    final int requestCode;
    final Activity activity;
    
    DirectoryPickerListener(int requestCode, Activity activity) {
        this.requestCode = requestCode;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Requests read, write, persistable and prefix URI grants on the picked tree.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            // Only request code 1213 on API 26 or later, where EXTRA_INITIAL_URI exists, opens the
            // picker at the stored folder. When no folder is stored, the picker keeps its default
            // start.
            if (this.requestCode == 1213 && Build.VERSION.SDK_INT >= 26) {
                FolderStore folderStore = new FolderStore(this.activity);
                String folder = folderStore.getFolderPath();
                if (null != folder) {
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(folder));
                }
            }
            this.activity.startActivityForResult(intent, this.requestCode);

    }
}
