/*
 * Persists the picked document-tree URI in the private preferences file "AnyExtractApk" under the
 * key "folder_path". It also builds the "Any APK Extract" folder, with its "Backup" child, inside
 * that tree. onFolderPicked must run with the picker result before getFolderPath can return
 * anything, and both methods create the folders when they are missing.
 */
package app.lanvibex;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import java.util.Objects;
import androidx.documentfile.provider.DocumentFile;

public final class FolderStore {
   private final Context context;
   private final android.content.SharedPreferences prefs;
   private final android.content.SharedPreferences.Editor editor;

   public FolderStore(Context context) {
      super();
      this.context = context;
      SharedPreferences pref = this.context.getSharedPreferences("AnyExtractApk", Context.MODE_PRIVATE);
      this.prefs = pref;
      // One editor is made per instance and reused by onFolderPicked, whose commit writes
      // synchronously.
      SharedPreferences.Editor prefEditor = this.prefs.edit();
      this.editor = prefEditor;
   }

   // Returns the stored tree URI, making sure the app folder and its Backup subfolder exist.
   public final String getFolderPath() {
      String folder = prefs.getString("folder_path", null);
      // Any exception while reaching or creating the folders is swallowed and reported as null,
      // the same result as when nothing was stored.
      if (null != folder) {
         try {
            Uri folderUri = Uri.parse(folder);
            DocumentFile folderDoc = DocumentFile.fromTreeUri(context, folderUri);
            DocumentFile appFolder = folderDoc.findFile("Any APK Extract");
            if (appFolder == null) {
               appFolder = folderDoc.createDirectory("Any APK Extract");
            }
            if (appFolder.findFile("Backup") == null) {
               appFolder.createDirectory("Backup");
            }
            return folderUri.toString();
         } catch (Exception e) {
         }
      }
      return null;
   }

   public final void onFolderPicked(Context context, Intent data) {
      Uri treeUri = data.getData();
      ContentResolver resolver = context.getContentResolver();
      // A result with no data URI throws NullPointerException here, before any permission is taken
      // or anything is stored.
      Objects.requireNonNull(treeUri);
      // The read and write grants are taken persistably, so access to the tree is kept across
      // restarts.
      resolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      DocumentFile folderDoc = DocumentFile.fromTreeUri(context, treeUri);
      DocumentFile appFolder = folderDoc.findFile("Any APK Extract");
      if (appFolder == null) {
         appFolder = folderDoc.createDirectory("Any APK Extract");
      }
      if (appFolder.findFile("Backup") == null) {
         appFolder.createDirectory("Backup");
      }
      // The URI is saved only after the folders exist, so an exception above leaves the previously
      // stored folder in place.
      editor.putString("folder_path", treeUri.toString());
      editor.commit();
   }
}
