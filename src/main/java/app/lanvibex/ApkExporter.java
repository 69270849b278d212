/*
 * Copies an installed app's APK file into a document tree the user picked, and supplies small UI
 * helpers around that flow. showDirectoryDialog asks for confirmation before
 * DirectoryPickerListener launches the system folder picker. FolderStore keeps the picked tree
 * URI, and exportApk later reads it back. exportApk needs that stored URI, and needs getFolderPath
 * to have created the "Any APK Extract" folder and its "Backup" child before it looks them up. The
 * rotation and snackbar helpers act only on the views passed in.
 */
package app.lanvibex;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import androidx.documentfile.provider.DocumentFile;
import kotlin.io.CloseableKt;

public final class ApkExporter {
   private ApkExporter() {
      super();
   }

   public static final void showDirectoryDialog(Activity activity, int requestCode) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // setCancelable(false) means only Proceed or Go Back can close the dialog. Proceed passes
      // requestCode on to the tree picker.
      builder.setMessage("A file explorer will open. You have to select a directory from existing or create new. This will give the APP full read write access in that directory.").setTitle("Open directory selector").setCancelable(false).setPositiveButton("Proceed", new DirectoryPickerListener(requestCode, activity)).setNegativeButton("Go Back", DismissListener.INSTANCE);
      AlertDialog directoryDialog = builder.create();
      directoryDialog.setTitle("Open directory selector");
      directoryDialog.show();
   }


   /**
    * Reports true for any context; the argument is not read.
    */
   public static final boolean canWriteExternal(Context context) {
      return true;
   }

   // Copies the app's APK into the chosen folder, or into its Backup subfolder when toBackup is set.
   // Returns false when the APK could not be copied.
   public static final boolean exportApk(Context ctx, boolean toBackup, ResolveInfo info) {
      Objects.requireNonNull(ctx, "ctx");
      Objects.requireNonNull(info, "info");

      try {
         // getFolderPath also creates the "Any APK Extract" and "Backup" folders when they are
         // missing, so the findFile lookups just below can find them.
         String folder = new FolderStore(ctx).getFolderPath();
         DocumentFile folderDoc = DocumentFile.fromTreeUri(ctx, Uri.parse(folder));
         DocumentFile appFolder = folderDoc.findFile("Any APK Extract");
         DocumentFile backupFolder = appFolder.findFile("Backup");

         File file = new File(info.activityInfo.applicationInfo.sourceDir);
         // The file name joins the label and the version name, so an app labelled Notes at version
         // 2.1 becomes "Notes_2.1.apk". A package that cannot be found raises
         // NameNotFoundException, which the generic catch below turns into false.
         String fileName = info.loadLabel(ctx.getPackageManager()).toString() + "_" + ctx.getPackageManager().getPackageInfo(info.activityInfo.applicationInfo.packageName, 0).versionName + ".apk";
         DocumentFile targetFile;
         // An existing file with the same name is reused rather than duplicated, so exporting the
         // same version again replaces the earlier copy.
         if (toBackup) {
            targetFile = backupFolder.findFile(fileName);
            if (null == targetFile) {
               targetFile = backupFolder.createFile("application/vnd.android.package-archive", fileName);
            }
         } else {
            targetFile = appFolder.findFile(fileName);
            if (null == targetFile) {
               targetFile = appFolder.createFile("application/vnd.android.package-archive", fileName);
            }
         }
         ContentResolver contentResolver = ctx.getContentResolver();
         // Mode "wt" opens the file for writing and truncates it, so a reused file loses its old
         // bytes instead of keeping a longer tail.
         ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(targetFile.getUri(), "wt");
         if (null == pfd) {
            return false;
         }
         try {
            InputStream in = new FileInputStream(file);
            FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
            try {
               byte[] buffer = new byte[1024];
               // Copies 1024 bytes at a time until read returns -1 at the end of the stream.
               do {
                  int read = in.read(buffer);
                  if (read <= 0) break;
                  out.write(buffer, 0, read);
               } while (true);
               in.close();
               out.close();
               System.out.println("File copied.");
            } catch (Throwable throwable) {
               // CloseableKt.closeFinally closes the resource. When it is given the pending
               // throwable, it attaches any failure on close as suppressed, so the first error is
               // the one rethrown.
               try {
                  throw throwable;
               } finally {
                  CloseableKt.closeFinally(in, throwable);
                  CloseableKt.closeFinally(out, throwable);
               }
            }
            CloseableKt.closeFinally(out, null);
         } catch (Throwable throwable) {
            try {
               throw throwable;
            } finally {
               CloseableKt.closeFinally(pfd, throwable);
            }
         }
         CloseableKt.closeFinally(pfd, null);
         return true;
      } catch (FileNotFoundException ex) {
         String error = ex.getMessage() + " in the specified directory.";
         System.out.println(error);
      } catch (IOException ex) {
         String error = ex.getMessage();
         System.out.println(error);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * A zero duration sets the angle at once. The method is synchronized on the class, like
    * toggleRotation.
    */
   public static final synchronized void rotateView(View imageView, float rotationEnd) {
      ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, View.ROTATION, rotationEnd);
      objectAnimator.setDuration(0);
      objectAnimator.start();
   }

   /**
    * Turns the view half a turn in 500 ms: a rotation in (0, 180] runs from 180 to 360, and
    * anything else runs from 0 to 180. So 0 goes to 180, then 180 goes to 360, and 360 falls
    * outside the range and starts again at 0.
    */
   public static final synchronized void toggleRotation(View imageView) {
      float start = 0;
      if (imageView.getRotation() > start && imageView.getRotation() <= 180) {
         start = 180;
      }
      ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, View.ROTATION, start, start + 180);
      objectAnimator.setDuration(500);
      objectAnimator.start();
   }

   /**
    * Shows the text for a long duration with a Cancel action whose listener holds this snackbar
    * and dismisses it. A null view or null text throws NullPointerException before anything is
    * shown.
    */
   public static final void showSnackbar(View view, String text) {
      Snackbar snackbar = Snackbar.make(Objects.requireNonNull(view), Objects.requireNonNull(text), Snackbar.LENGTH_LONG);
      snackbar.setAction("Cancel", new SnackbarDismissListener(snackbar));

      snackbar.show();
   }
}
