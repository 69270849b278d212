/*
 * Orders ResolveInfo entries by ascending last-update time, looked up from the package manager for
 * both packages on every comparison, so the least recently updated app comes first. A package
 * missing at lookup time throws a checked exception, which escapes compare unwrapped and ends the
 * sort.
 */
package app.lanvibex;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class UpdateTimeComparator<T> implements Comparator<T> {
   private final PackageManager packageManager;

   public UpdateTimeComparator(PackageManager packageManager) {
      this.packageManager = packageManager;
   }

   public final int compare(T a, T b) {
      try {
         Long first = this.packageManager.getPackageInfo(((ResolveInfo)a).activityInfo.applicationInfo.packageName, 0).lastUpdateTime;
         Long second = this.packageManager.getPackageInfo(((ResolveInfo)b).activityInfo.applicationInfo.packageName, 0).lastUpdateTime;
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
