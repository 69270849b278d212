package sellanex.extractapk

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import host.FolderDocumentsProvider
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The host's state under Robolectric, as the device would hold it: installed apps, each with an APK
 * file of its own, the documents provider over a local folder, and the tree picker's answer.
 */
object Host {
    private val packageManager get() = RuntimeEnvironment.getApplication().packageManager

    /** Installs a launchable app; a system app's APK lies under a "system" folder, as on a device. */
    fun install(root: File, pkg: String, label: String, version: String, system: Boolean, installed: Long, updated: Long, size: Int): ResolveInfo {
        val apk = File(root, (if (system) "system/app/" else "data/app/") + "$pkg/base.apk")
        apk.parentFile!!.mkdirs()
        apk.writeBytes(ByteArray(size) { (it * 31 + label.length).toByte() })
        val app = ApplicationInfo().apply {
            packageName = pkg; sourceDir = apk.path; publicSourceDir = apk.path; nonLocalizedLabel = label
            if (system) flags = ApplicationInfo.FLAG_SYSTEM
        }
        shadowOf(packageManager).installPackage(PackageInfo().apply {
            packageName = pkg; versionName = version; firstInstallTime = installed; lastUpdateTime = updated; applicationInfo = app
        })
        val resolveInfo = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = app; exported = true }
        }
        shadowOf(packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo)
        return resolveInfo
    }

    /** Five apps, two of them system apps, with sizes and times that differ (days since noon on 1 Jan 2025). */
    fun installSamples(root: File) {
        install(root, "com.example.notes", "Notes", "2.1", false, day(3), day(90), 3000)
        install(root, "android.maps", "Maps", "10.4", true, day(1), day(50), 9000)
        install(root, "org.chess.board", "chess", "1.0", false, day(5), day(60), 1500)
        install(root, "android.camera", "Camera", "7", true, day(2), day(80), 6000)
        install(root, "net.weather.now", "Weather", "3.3", false, day(4), day(70), 4500)
    }

    fun day(n: Int) = 1735732800000L + n * 86400000L

    /** Registers the documents provider as the system would; returns the tree Uri of the folder. */
    fun registerDocuments(folder: File): android.net.Uri {
        folder.mkdirs()
        Robolectric.buildContentProvider(FolderDocumentsProvider::class.java).create(ProviderInfo().apply {
            authority = FolderDocumentsProvider.AUTHORITY; exported = true; grantUriPermissions = true
            readPermission = android.Manifest.permission.MANAGE_DOCUMENTS; writePermission = android.Manifest.permission.MANAGE_DOCUMENTS
        })
        return DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, folder.path)
    }

    /** Answers the tree picker that the activity started with the tree; returns its request code. */
    fun answerPicker(activity: Activity, tree: android.net.Uri): Int {
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(tree))
        return started.requestCode
    }

    /** Runs the main looper, its clock going on, until the condition holds while background work goes on. */
    fun waitFor(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(5)
        }
        fail("condition not met")
    }

    /** The labels listed, in order, leaving out this app, which the launcher lists too. */
    fun labels(activity: MainActivity) =
        activity.adapter!!.filteredList.map { it.loadLabel(activity.packageManager).toString() }.filter { it != "Any APK Extract" }

    /** The row of the app at index i of the listing; an ad row sits at every ninth position. */
    fun row(activity: MainActivity, i: Int) =
        activity.recyclerView!!.findViewHolderForAdapterPosition(i + i / 8 + 1) as MainActivity.ApkListAdapter.ApkViewHolder

    fun rowOf(activity: MainActivity, label: String) = row(activity, activity.adapter!!.filteredList.indexOfFirst {
        it.loadLabel(activity.packageManager).toString() == label })

    /** The text of the newest Snackbar that shows one. */
    fun snackbarText(activity: Activity): String? {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view is TextView && view.id == com.google.android.material.R.id.snackbar_text) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts.lastOrNull()
    }

    /** Runs the action and waits for the list that it starts to be published. */
    fun relist(activity: MainActivity, action: () -> Unit) {
        val before = activity.adapter!!.filteredList
        action()
        waitFor { activity.adapter!!.filteredList !== before }
    }

    fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.totalAppsText!!.text.startsWith("Total APPs") }
        return activity
    }
}
