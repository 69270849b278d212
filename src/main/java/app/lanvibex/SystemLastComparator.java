/*
 * Puts apps whose APK path contains "system" after the rest by swapping the keys: system paths get
 * "t" and the others get "s". So /data/app/B.apk against /system/app/A.apk compares "s" with "t"
 * and sorts first. Two apps of the same kind compare equal.
 */
package app.lanvibex;

import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class SystemLastComparator<T> implements Comparator<T>
{
    @Override
    public final int compare(T a, T b) {
        String firstDir = ((ResolveInfo)a).activityInfo.applicationInfo.sourceDir;
        final boolean firstIsSystem = firstDir.contains("system");
        final String userKey = "s";
        String firstKey;
        if (firstIsSystem) {
            firstKey = "t";
        }
        else {
            firstKey = "s";
        }
        final String secondDir = ((ResolveInfo)b).activityInfo.applicationInfo.sourceDir;
        String secondKey;
        if (secondDir.contains("system")) {
            secondKey = "t";
        }
        else {
            secondKey = userKey;
        }
        return firstKey.compareTo(secondKey);
    }
}
