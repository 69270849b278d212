package app.lanvibex;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class FolderStore {
   private final Context context;
   private final android.content.SharedPreferences prefs;
   private final android.content.SharedPreferences.Editor editor;

   public FolderStore(Context context) {
      super();
      f.a0.d.i_2.e(context, "context");
      this.context = context;
      // Preferences file "AnyExtractApk" keeps the chosen folder under key "folder_path". Renaming
      // either name loses folders already saved on devices.
      SharedPreferences pref = this.context.getSharedPreferences("AnyExtractApk", Context.MODE_PRIVATE);
      f.a0.d.i_2.d(pref, "context.getSharedPrefere\u2026k\", Context.MODE_PRIVATE)");
      this.prefs = pref;
      // One editor is created here and reused for every later write.
      SharedPreferences.Editor prefEditor = this.prefs.edit();
      f.a0.d.i_2.d(prefEditor, "pref.edit()");
      this.editor = prefEditor;
   }

   // Returns the stored tree URI, making sure the app folder and its Backup subfolder exist.
   public final String getFolderPath() {
      // Returns null when nothing is stored or when any step below throws. Callers must treat null
      // as "no usable folder".
      String folder = prefs.getString("folder_path", null);
      if (null != folder) {
         try {
            Uri folderUri = Uri.parse(folder);
            b.j.a.a folderDoc = b.j.a.a.d(context, folderUri);
            f.a0.d.i_2.c(folderDoc);
            b.j.a.a AppFolder = folderDoc.c("Any APK Extract");
            if (AppFolder == null) {
               AppFolder = folderDoc.a("Any APK Extract");
            }
            f.a0.d.i_2.c(AppFolder);
            if (AppFolder.c("Backup") == null) {
               AppFolder.a("Backup");
            }
            return folderUri.toString();
         } catch (Exception e) {
         }
      }
      return null;
   }

   public final void onFolderPicked(Context context, Intent data) {
      f.a0.d.i_2.e(context, "context");
      f.a0.d.i_2.e(data, "data");
      Uri treeUri = data.getData();
      ContentResolver resolver = context.getContentResolver();
      f.a0.d.i_2.c(treeUri);
      // Flag value 3 combines the read and write grants, so access to the tree is kept across
      // restarts.
      resolver.takePersistableUriPermission(treeUri, 3);
      b.j.a.a folderDoc = b.j.a.a.d(context, treeUri);
      f.a0.d.i_2.c(folderDoc);
      b.j.a.a AppFolder = folderDoc.c("Any APK Extract");
      if (AppFolder == null) {
         AppFolder = folderDoc.a("Any APK Extract");
      }
      f.a0.d.i_2.c(AppFolder);
      if (AppFolder.c("Backup") == null) {
         AppFolder.a("Backup");
      }
      // The URI is saved only after the folders are in place. If an earlier step throws, the
      // previous value stays.
      editor.putString("folder_path", treeUri.toString());
      editor.commit();
   }
}
