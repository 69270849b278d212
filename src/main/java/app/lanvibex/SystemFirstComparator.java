package app.lanvibex;

import android.content.pm.ResolveInfo;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SystemFirstComparator<T> implements Comparator<T>
{
    @Override
    public final int compare(T a, T b) {
        // Only ResolveInfo elements work here; the cast fails for any other type.
        String firstDir = ((ResolveInfo)a).activityInfo.applicationInfo.sourceDir;
        Intrinsics.checkNotNullExpressionValue(firstDir, "it.activityInfo.applicationInfo.sourceDir");
        // Passing the "system" check gives key "s" and failing gives "t". Only the keys are
        // compared, so nothing else orders apps within a group.
        final boolean firstIsSystem = StringsKt.contains(firstDir, "system", false);
        String secondKey = "s";
        String firstKey;
        if (firstIsSystem) {
            firstKey = "s";
        }
        else {
            firstKey = "t";
        }
        String secondDir = ((ResolveInfo)b).activityInfo.applicationInfo.sourceDir;
        Intrinsics.checkNotNullExpressionValue(secondDir, "it.activityInfo.applicationInfo.sourceDir");
        if (!StringsKt.contains(secondDir, "system", false)) {
            secondKey = "t";
        }
        return ComparisonsKt.compareValues(firstKey, secondKey);
    }
}
