/*
 * Orders ResolveInfo entries by ascending size of the APK at their source path, so a 2 MB APK
 * sorts before a 5 MB one.
 */
package app.lanvibex;

import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.Comparator;

public final class ApkSizeComparator<T> implements Comparator<T> {
   public final int compare(T a, T b) {
      Long lhsSize = (new File(((ResolveInfo)a).activityInfo.applicationInfo.sourceDir)).length();
      Long rhsSize = (new File(((ResolveInfo)b).activityInfo.applicationInfo.sourceDir)).length();
      return lhsSize.compareTo(rhsSize);
   }
}
