package sellanex.extractapk

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import app.lanvibex.ApkExporter

/** A tap on a row opens its actions and turns its arrow; the row open before closes. */
class ExpandRowClickListener(
    private val adapter: MainActivity.ApkListAdapter,
    private val position: Int,
    private val viewHolder: MainActivity.ApkListAdapter.ApkViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (adapter.expandedPosition == position) {
            viewHolder.childView.visibility = View.GONE
            ApkExporter.toggleRotation(viewHolder.arrowView)
            adapter.expandedPosition = -1
            adapter.expandedView = null
            adapter.arrowView = null
            return
        }
        if (adapter.expandedView != null) {
            adapter.expandedView!!.visibility = View.GONE
            ApkExporter.toggleRotation(adapter.arrowView)
        }
        viewHolder.childView.visibility = View.VISIBLE
        ApkExporter.toggleRotation(viewHolder.arrowView)
        adapter.expandedPosition = position
        adapter.expandedView = viewHolder.childView
        adapter.arrowView = viewHolder.arrowView
    }
}

/** A long press selects the row, or clears it when it was selected. */
class SelectRowLongClickListener(
    private val adapter: MainActivity.ApkListAdapter,
    private val position: Int,
    private val viewHolder: MainActivity.ApkListAdapter.ApkViewHolder
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        adapter.toggleSelection(position, viewHolder.mainView)
        return true
    }
}

// The row buttons below reach the activity through the view's context, as the rows are inflated
// from the activity's RecyclerView.

class ShareClickListener(adapter: MainActivity.ApkListAdapter, private val appInfo: ResolveInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        (v.context as MainActivity).showShareChooser(appInfo)
    }
}

/** Extracts the row's APK, or first asks for a folder (request 1212) when none is stored. */
class ExtractClickListener(adapter: MainActivity.ApkListAdapter, private val appInfo: ResolveInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = v.context as MainActivity
        activity.selectedInfo = appInfo
        if (activity.preferenceManager.getFolderPath() != null) {
            activity.extractApk()
        } else {
            ApkExporter.showDirectoryDialog(activity, 1212)
        }
    }
}

class OpenInStoreClickListener(adapter: MainActivity.ApkListAdapter, private val appInfo: ResolveInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appInfo.activityInfo.applicationInfo.packageName)).run {
            setPackage("com.android.vending")
            v.context.startActivity(this)
        }
    }
}

class RunClickListener(adapter: MainActivity.ApkListAdapter, private val appInfo: ResolveInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        (v.context as MainActivity).launchApp(appInfo)
    }
}

/** A system app, one whose APK path holds "system", can't be uninstalled: its dimmed button does nothing. */
class UninstallClickListener(
    adapter: MainActivity.ApkListAdapter,
    private val sourceDir: String,
    private val appInfo: ResolveInfo
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!sourceDir.contains("system")) (v.context as MainActivity).uninstallApp(appInfo)
    }
}

class AppInfoClickListener(adapter: MainActivity.ApkListAdapter, private val appInfo: ResolveInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        (v.context as MainActivity).openAppDetailsSettings(appInfo)
    }
}
