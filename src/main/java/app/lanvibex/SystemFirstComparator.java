/*
 * Puts apps whose APK path contains "system" ahead of the rest by giving them key "s" and the
 * others "t". For example, /system/app/A.apk against /data/app/B.apk compares "s" with "t" and
 * returns a negative value.
 */
package app.lanvibex;

import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class SystemFirstComparator<T> implements Comparator<T>
{
    @Override
    public final int compare(T a, T b) {
        String firstDir = ((ResolveInfo)a).activityInfo.applicationInfo.sourceDir;
        final boolean firstIsSystem = firstDir.contains("system");
        String secondKey = "s";
        String firstKey;
        if (firstIsSystem) {
            firstKey = "s";
        }
        else {
            firstKey = "t";
        }
        String secondDir = ((ResolveInfo)b).activityInfo.applicationInfo.sourceDir;
        if (!secondDir.contains("system")) {
            secondKey = "t";
        }
        return firstKey.compareTo(secondKey);
    }
}
