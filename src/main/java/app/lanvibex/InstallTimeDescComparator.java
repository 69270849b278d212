/*
 * Orders ResolveInfo entries by descending first-install time by looking up b before a, so the
 * newest install comes first. Each comparison queries the package manager twice. A missing
 * package's checked exception escapes compare unwrapped and ends the sort.
 */
package app.lanvibex;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class InstallTimeDescComparator<T> implements Comparator<T> {
   private final PackageManager packageManager;

   public InstallTimeDescComparator(PackageManager packageManager) {
      this.packageManager = packageManager;
   }

   public final int compare(T a, T b) {
      try {
         Long first = this.packageManager.getPackageInfo(((ResolveInfo)b).activityInfo.applicationInfo.packageName, 0).firstInstallTime;
         Long second = this.packageManager.getPackageInfo(((ResolveInfo)a).activityInfo.applicationInfo.packageName, 0).firstInstallTime;
         return first.compareTo(second);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions unchanged, as compare() cannot declare them.
   private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      throw (E) thrown;
   }
}
