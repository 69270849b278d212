/*
 * Orders ResolveInfo entries by label for a sort, holding only the PackageManager and loading both
 * labels afresh on every compare.
 */
package app.lanvibex;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;
import java.util.Locale;

public final class NameComparator<T> implements Comparator<T> {
   private final PackageManager packageManager;

   public NameComparator(PackageManager packageManager) {
      this.packageManager = packageManager;
   }

   public final int compare(T a, T b) {
      // Labels are loaded through the package manager and compared without case, A to Z.
      String first = ((ResolveInfo)a).loadLabel(this.packageManager).toString().toLowerCase(Locale.getDefault());
      String second = ((ResolveInfo)b).loadLabel(this.packageManager).toString().toLowerCase(Locale.getDefault());
      // compareTo orders by UTF-16 code units, so "chess" precedes "notes" but an accented "é"
      // sorts after "z".
      return first.compareTo(second);
   }
}
