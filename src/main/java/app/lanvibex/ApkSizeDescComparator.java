/*
 * Orders ResolveInfo entries by descending APK size by swapping the arguments before comparing, so
 * a 5 MB APK sorts before a 2 MB one.
 */
package app.lanvibex;

import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.Comparator;

public final class ApkSizeDescComparator<T> implements Comparator<T> {
   public final int compare(T a, T b) {
      Long lhsSize = (new File(((ResolveInfo)b).activityInfo.applicationInfo.sourceDir)).length();
      Long rhsSize = (new File(((ResolveInfo)a).activityInfo.applicationInfo.sourceDir)).length();
      return lhsSize.compareTo(rhsSize);
   }
}
