/*
 * Maps an integer sort code to a comparator and returns the app list sorted with it. The getters
 * expose the codes to callers, while sortApps tests the same values as literals, so a constant and
 * its branch must change together. Sorting goes through Kotlin's sortedWith, which builds a new,
 * stable-sorted list and leaves the input untouched.
 */
package app.lanvibex;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public abstract class AppSorter {
   private static final int SORT_DEFAULT = 0;
   private static final int SORT_INSTALL_TIME_REVERSE = 6;
   private static final int SORT_INSTALL_TIME = 5;
   private static final int SORT_LABEL = 1;
   /**
    * The alternative label codes share the values of the plain ones, 1 and 2, so they select the
    * same name sorts.
    */
   private static final int SORT_LABEL_ALT = 1;
   private static final int SORT_LABEL_ALT_REVERSE = 2;
   private static final int SORT_LABEL_REVERSE = 2;
   /**
    * SORT_NONE and SORT_DEFAULT are both 0, which no branch handles, so either one returns the
    * list unsorted.
    */
   private static final int SORT_NONE = 0;
   private static final int SORT_SIZE = 9;
   private static final int SORT_SIZE_REVERSE = 10;
   private static final int SORT_SYSTEM_FIRST = 3;
   private static final int SORT_SYSTEM_LAST = 4;
   private static final int SORT_UPDATE_TIME = 7;
   private static final int SORT_UPDATE_TIME_REVERSE = 8;

   public static final int getLabelAlt() {
      return SORT_LABEL_ALT;
   }

   public static final int getLabelAltReverse() {
      return SORT_LABEL_ALT_REVERSE;
   }

   public static final int getDefault() {
      return SORT_DEFAULT;
   }

   public static final int getNone() {
      return SORT_NONE;
   }

   public static final int getInstallTime() {
      return SORT_INSTALL_TIME;
   }

   public static final int getInstallTimeReverse() {
      return SORT_INSTALL_TIME_REVERSE;
   }

   public static final int getLabel() {
      return SORT_LABEL;
   }

   public static final int getLabelReverse() {
      return SORT_LABEL_REVERSE;
   }

   public static final int getSize() {
      return SORT_SIZE;
   }

   public static final int getSizeReverse() {
      return SORT_SIZE_REVERSE;
   }

   public static final int getSystemFirst() {
      return SORT_SYSTEM_FIRST;
   }

   public static final int getSystemLast() {
      return SORT_SYSTEM_LAST;
   }

   public static final int getUpdateTime() {
      return SORT_UPDATE_TIME;
   }

   public static final int getUpdateTimeReverse() {
      return SORT_UPDATE_TIME_REVERSE;
   }

   /**
    * The activity's package manager is handed to the name and time comparators. The size and
    * system comparators read only each entry's source path.
    */
   public static final List<ResolveInfo> sortApps(Activity activity, int sortType, List<ResolveInfo> filteredApp) {
      Objects.requireNonNull(filteredApp, "filteredApp");
      PackageManager pm = activity.getPackageManager();
      List sortedApps;
      Comparator comparator;
      // Codes 1 and 2 use NameComparator and NameDescComparator. Codes 3 and 4 put system apps
      // first or last, codes 5 to 8 use install and update times, and codes 9 and 10 use APK size,
      // ascending or descending.
      if (sortType == 1) {
         comparator = new NameComparator(pm);
         sortedApps = CollectionsKt.sortedWith(filteredApp, comparator);
      } else if (sortType == 2) {
         comparator = new NameDescComparator(pm);
         sortedApps = CollectionsKt.sortedWith(filteredApp, comparator);
      } else if (sortType == 3) {
         comparator = new SystemFirstComparator();
         sortedApps = CollectionsKt.sortedWith(filteredApp, comparator);
      } else if (sortType == 4) {
         comparator = new SystemLastComparator();
         sortedApps = CollectionsKt.sortedWith(filteredApp, comparator);
      } else if (sortType == 9) {
         comparator = new ApkSizeComparator();
         sortedApps = CollectionsKt.sortedWith(filteredApp, comparator);
      } else if (sortType == 10) {
         comparator = new ApkSizeDescComparator();
         sortedApps = CollectionsKt.sortedWith(filteredApp, comparator);
      } else if (sortType == 5) {
         comparator = new InstallTimeComparator(pm);
         sortedApps = CollectionsKt.sortedWith(filteredApp, comparator);
      } else if (sortType == 6) {
         comparator = new InstallTimeDescComparator(pm);
         sortedApps = CollectionsKt.sortedWith(filteredApp, comparator);
      } else if (sortType == 7) {
         comparator = new UpdateTimeComparator(pm);
         sortedApps = CollectionsKt.sortedWith(filteredApp, comparator);
      } else if (sortType == 8) {
         comparator = new UpdateTimeDescComparator(pm);
         sortedApps = CollectionsKt.sortedWith(filteredApp, comparator);
      } else {
         // Code 0, or any code outside 1 to 10, returns the same list object that was passed in,
         // not a copy, so later changes to the result show up in the caller's list.
         sortedApps = filteredApp;
      }

      return sortedApps;
   }
}
