package app.lanvibex;

import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class SystemLastComparator<T> implements Comparator<T>
{
    @Override
    public final int compare(T a, T b) {
        String firstDir = ((ResolveInfo)a).activityInfo.applicationInfo.sourceDir;
        f.a0.d.i_2.d(firstDir, "it.activityInfo.applicationInfo.sourceDir");
        final boolean firstIsSystem = f.e0.c_2.i(firstDir, "system", false, 2, null);
        // Keys are swapped relative to SystemFirstComparator: failing the "system" check gives "s"
        // and passing gives "t". This reverses the two groups, and within a group nothing else
        // orders the apps.
        final String userKey = "s";
        String firstKey;
        if (firstIsSystem) {
            firstKey = "t";
        }
        else {
            firstKey = "s";
        }
        final String secondDir = ((ResolveInfo)b).activityInfo.applicationInfo.sourceDir;
        f.a0.d.i_2.d(secondDir, "it.activityInfo.applicationInfo.sourceDir");
        String secondKey;
        if (f.e0.c_2.i(secondDir, "system", false, 2, null)) {
            secondKey = "t";
        }
        else {
            secondKey = userKey;
        }
        return f.w.a.a(firstKey, secondKey);
    }
}
