/*
 * Robolectric tests of a row's action buttons and the menu. Each test installs the sample apps in
 * a temporary folder, presses a button on MainActivity and reads the next Intent the activity
 * started from its shadow. handles() makes a fake package answer an intent, which steers the share
 * chooser's targets and the settings fallback.
 */
package sellanex.extractapk

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The tall screen keeps many rows laid out, since findViewHolderForAdapterPosition finds only
 * laid-out rows and Host.rowOf relies on it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ActionsTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Lazy, so the activity starts on first use, after setUp has installed the samples it lists.
     */
    private val activity by lazy { Host.start() }
    /**
     * A getter, so each use finds the row again in the current list instead of keeping a holder
     * that may be recycled.
     */
    private val notes get() = Host.rowOf(activity, "Notes")
    private val packageManager get() = RuntimeEnvironment.getApplication().packageManager

    @Before
    fun setUp() = Host.installSamples(folder.root)

    /**
     * Takes the next recorded start off the shadow, or null when no start is left, so each call
     * sees a new one.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    /**
     * The added ResolveInfo labels the app with its package name, so a chooser row shows pkg as
     * its text.
     */
    private fun handles(intent: Intent, pkg: String) = shadowOf(packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
        activityInfo = ActivityInfo().apply {
            packageName = pkg; name = "$pkg.Main"
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg }
        }
    })

    @Test
    fun sharesTheStoreLinkToMessagingTargetsAndTheApkToOthers() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        handles(send, "com.whatsapp")
        handles(send, "com.example.mail")
        // Each share opens a new dialog, so the chooser is found again under its content view;
        // position 0 must be the messaging package and 1 the mail one, as the asserts below
        // expect.
        fun shareTo(target: Int): Intent {
            notes.shareButton.performClick()
            // Idling runs the posted work that shows the dialog.
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            val chooser = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
            val row = chooser.findViewHolderForAdapterPosition(target) as AppSpinnerAdapter.SpinnerItemHolder
            row.rootView.performClick()
            assertFalse(dialog.isShowing)
            return started()
        }
        val text = shareTo(0)
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "com.whatsapp"), listOf(text.action, text.type, text.`package`))
        assertEquals("Download App\"Notes\" - http://play.google.com/store/apps/details?id=com.example.notes",
            text.getStringExtra(Intent.EXTRA_TEXT))
        val apk = shareTo(1)
        assertEquals(listOf(Intent.ACTION_SEND, "*/*", "com.example.mail"), listOf(apk.action, apk.type, apk.`package`))
        assertEquals("Notes", apk.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString())
        // The APK goes as a content Uri that the target may read, as a file Uri can't leave the app.
        val stream = apk.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        // Masking with "and" checks the grant bit alone, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, apk.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Reading back through the content resolver proves the Uri serves the same bytes as the
        // installed APK.
        assertArrayEquals(File(folder.root, "data/app/com.example.notes/base.apk").readBytes(),
            activity.contentResolver.openInputStream(stream)!!.readBytes())
    }

    @Test
    fun runsTheAppOrSaysItCannot() {
        notes.runButton.performClick()
        val run = started()
        assertEquals(Intent.ACTION_MAIN, run.action)
        assertEquals(ComponentName("com.example.notes", "com.example.notes.Main"), run.component)
        // From here a start that no activity resolves throws ActivityNotFoundException, so the
        // second press fails and the activity reports it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        notes.runButton.performClick()
        // The Snackbar appears after posted work, so the main looper is run until it shows.
        Host.waitFor { Host.snackbarText(activity) != null }
        assertEquals("Unable to start", Host.snackbarText(activity))
    }

    @Test
    fun uninstallsThirdPartyAppsButNotSystemApps() {
        notes.uninstallButton.performClick()
        val delete = started()
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals(Uri.parse("package:com.example.notes"), delete.data)
        // Maps is installed as a system app, so its APK path holds "system" and the uninstall
        // button starts nothing.
        Host.rowOf(activity, "Maps").uninstallButton.performClick()
        assertNull(started())
    }

    @Test
    fun opensTheAppInTheStore() {
        notes.openInStoreButton.performClick()
        val store = started()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.example.notes"), store.data)
        assertEquals("com.android.vending", store.`package`)
    }

    @Test
    fun showsAppInfoElseTheAppManagementScreen() {
        notes.infoButton.performClick()
        val details = started()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals(Uri.parse("package:com.example.notes"), details.data)
        // With checks on, the details screen can't resolve; once a settings package answers the
        // management action, the button falls back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        handles(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), "com.android.settings")
        notes.infoButton.performClick()
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, started().action)
    }

    @Test
    fun menuOpensTheDevelopersOtherApps() {
        shadowOf(activity).clickMenuItem(R.id.action_other_apps)
        val store = started()
        assertEquals(Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDeveloper"), store.data)
        assertEquals("com.android.vending", store.`package`)
    }

    @Test
    fun everyNinthRowIsAnEmptyAdRowAndEachAppShowsOnce() {
        for (i in 10..21) Host.install(folder.root, "com.example.app$i", "App $i", "1", false, Host.day(i), Host.day(i), 100 + i)
        val adapter = activity.adapter!!
        val list = activity.recyclerView!!
        // The listing holds 18 apps: the 17 installed here and this app, which the launcher lists
        // too.
        assertEquals(18 + 2 + 2, adapter.itemCount)
        val shown = mutableListOf<String>()
        // Binding each position by hand checks rows off screen too; ad rows sit at 0, 9 and 18,
        // and only visible app rows are collected, which must match filteredList in order with
        // each app once.
        for (position in 0 until adapter.itemCount) {
            val type = adapter.getItemViewType(position)
            assertEquals(if (position % 9 == 0) 0 else 1, type)
            val holder = adapter.onCreateViewHolder(list, type)
            adapter.onBindViewHolder(holder, position)
            // Under test no ad is loaded, so an ad row's template stays empty and adItems stays at
            // zero.
            if (holder is MainActivity.ApkListAdapter.AdViewHolder) assertEquals(0, holder.templateView.childCount)
            else if ((holder as MainActivity.ApkListAdapter.ApkViewHolder).mainView.visibility == View.VISIBLE) shown.add(holder.nameText.text.toString())
        }
        assertEquals(adapter.filteredList.map { it.loadLabel(packageManager).toString() }, shown)
        assertEquals(0, adapter.adItems.size)
    }

    @Test
    fun leavingTheAppStopsTheHourlyAdRefresh() {
        // A controller of its own, unlike the lazy activity, so it can be driven through pause,
        // stop and destroy.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Host.waitFor { controller.get().totalAppsText!!.text.startsWith("Total APPs") }
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // A next scheduled time of zero means the main looper holds no delayed task, so no refresh
        // stays queued after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }
}
