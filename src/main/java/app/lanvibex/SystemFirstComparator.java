package app.lanvibex;

import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class SystemFirstComparator<T> implements Comparator<T>
{
    @Override
    public final int compare(T a, T b) {
        // Only ResolveInfo elements work here; the cast fails for any other type.
        String firstDir = ((ResolveInfo)a).activityInfo.applicationInfo.sourceDir;
        f.a0.d.i_2.d(firstDir, "it.activityInfo.applicationInfo.sourceDir");
        // Passing the "system" check gives key "s" and failing gives "t". Only the keys are
        // compared, so nothing else orders apps within a group.
        final boolean firstIsSystem = f.e0.c_2.i(firstDir, "system", false, 2, null);
        String secondKey = "s";
        String firstKey;
        if (firstIsSystem) {
            firstKey = "s";
        }
        else {
            firstKey = "t";
        }
        String secondDir = ((ResolveInfo)b).activityInfo.applicationInfo.sourceDir;
        f.a0.d.i_2.d(secondDir, "it.activityInfo.applicationInfo.sourceDir");
        if (!f.e0.c_2.i(secondDir, "system", false, 2, null)) {
            secondKey = "t";
        }
        return f.w.a.a(firstKey, secondKey);
    }
}
