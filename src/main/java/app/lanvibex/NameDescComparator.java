package app.lanvibex;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;
import java.util.Locale;

public final class NameDescComparator<T> implements Comparator<T> {
   private final PackageManager packageManager;

   public NameDescComparator(PackageManager packageManager) {
      this.packageManager = packageManager;
   }

   public final int compare(T a, T b) {
      // b is read before a to reverse NameComparator, so labels run Z to A, compared without case.
      String first = ((ResolveInfo)b).loadLabel(this.packageManager).toString().toLowerCase(Locale.getDefault());
      String second = ((ResolveInfo)a).loadLabel(this.packageManager).toString().toLowerCase(Locale.getDefault());
      return first.compareTo(second);
   }
}
