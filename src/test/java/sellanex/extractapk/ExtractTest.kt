/*
 * Robolectric tests of extracting APKs into a folder picked through the document tree picker.
 * setUp installs the samples, registers the documents provider over a Download folder and starts
 * MainActivity; pickFolder confirms the directory dialog and answers the picker with that tree.
 * Its request code shows which path ran: 1211 for the selection, 1212 for one row, 1213 for the
 * menu's folder change. Results are checked on disk under the picked folder and through the
 * Snackbar text.
 */
package sellanex.extractapk

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.DocumentsContract
import app.lanvibex.FolderStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/**
 * The tall screen keeps every sample row laid out, so Host.rowOf finds its view holder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ExtractTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var picked: File
    private lateinit var tree: android.net.Uri
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.installSamples(folder.root)
        picked = File(folder.root, "Download")
        tree = Host.registerDocuments(picked)
        activity = Host.start()
    }

    /** Proceeds in the directory dialog and answers the tree picker; returns the picker's request code. */
    private fun pickFolder(answer: android.net.Uri = tree): Int {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return Host.answerPicker(activity, answer)
    }

    /**
     * The installed APK's bytes, read through the listed entry's sourceDir, which each copy must
     * match.
     */
    private fun apk(label: String) = File(activity.adapter!!.filteredList.first {
        it.loadLabel(activity.packageManager).toString() == label }.activityInfo.applicationInfo.sourceDir).readBytes()

    @Test
    fun extractsTheSelectedApksIntoBackupAfterPickingTheFolder() {
        // Long presses select two rows; the extract button then works over the selection.
        Host.rowOf(activity, "Maps").parentView.performLongClick()
        Host.rowOf(activity, "Weather").parentView.performLongClick()
        activity.openExtractButton!!.performClick()
        assertEquals(1211, pickFolder())
        Host.waitFor { Host.snackbarText(activity)?.startsWith("All selected") == true }
        assertEquals("All selected APKs Extracted in Download/Any APK Extract/Backup", Host.snackbarText(activity))
        val backup = File(picked, "Any APK Extract/Backup")
        // Each copy is named label_version.apk, so Maps at version 10.4 becomes Maps_10.4.apk.
        assertEquals(setOf("Maps_10.4.apk", "Weather_3.3.apk"), backup.list()!!.toSet())
        assertArrayEquals(apk("Maps"), File(backup, "Maps_10.4.apk").readBytes())
        assertArrayEquals(apk("Weather"), File(backup, "Weather_3.3.apk").readBytes())
        // The progress text counts copies made out of those selected, here 2 of 2.
        assertEquals("Extracted APKs 2 of 2", activity.snackProgressBar.message)
        // The stored folder is the tree Uri's string, not a file path.
        assertEquals(tree.toString(), FolderStore(activity).getFolderPath())

        // With the folder stored, no dialog is asked again.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The copy runs in the background, so the test waits until the file's length matches the
        // APK again; the same latest dialog proves none was shown.
        File(backup, "Maps_10.4.apk").delete()
        activity.openExtractButton!!.performClick()
        Host.waitFor { File(backup, "Maps_10.4.apk").length() == apk("Maps").size.toLong() }
        assertTrue(dialog === ShadowAlertDialog.getLatestAlertDialog())

        // An app removed since the listing can't be extracted, and the user is told.
        shadowOf(activity.packageManager).deletePackage("net.weather.now")
        // Weather is removed after the listing was built, so one of the two selected copies fails.
        activity.openExtractButton!!.performClick()
        Host.waitFor { Host.snackbarText(activity)?.startsWith("Unable") == true }
        assertEquals("Unable to extract 1 of 2 APKs", Host.snackbarText(activity))
    }

    @Test
    fun extractsNothingWithoutASelection() {
        activity.openExtractButton!!.performClick()
        assertEquals(1211, pickFolder())
        Host.waitFor { Host.snackbarText(activity) != null }
        assertEquals("Please select at least one APP.", Host.snackbarText(activity))
        // Even with nothing selected, the folder pick leaves an empty Backup folder in place.
        assertEquals(0, File(picked, "Any APK Extract/Backup").list()!!.size)
        assertEquals(listOf("Backup"), File(picked, "Any APK Extract").list()!!.toList())
    }

    @Test
    fun extractsOneApkFromItsRow() {
        // An older, larger copy under the same name is overwritten whole.
        val extracted = File(picked, "Any APK Extract/Notes_2.1.apk")
        extracted.parentFile!!.mkdirs()
        extracted.writeBytes(ByteArray(5000))
        Host.rowOf(activity, "Notes").extractButton.performClick()
        assertEquals(1212, pickFolder())
        Host.waitFor { Host.snackbarText(activity)?.contains("Extracted in") == true }
        assertEquals("Notes APK Extracted in Download/Any APK Extract", Host.snackbarText(activity))
        assertArrayEquals(apk("Notes"), extracted.readBytes())
        // The trailing space is part of the message as shown.
        assertEquals("APK Extracted ", activity.snackProgressBar.message)

        shadowOf(activity.packageManager).deletePackage("net.weather.now")
        // The folder is now stored, so no picker is asked and the removed app's row fails at once.
        Host.rowOf(activity, "Weather").extractButton.performClick()
        Host.waitFor { Host.snackbarText(activity)?.startsWith("Unable") == true }
        assertEquals("Unable to extract Weather APK", Host.snackbarText(activity))
    }

    @Test
    fun changesTheFolderFromTheMenuStartingAtTheStoredOne() {
        shadowOf(activity).clickMenuItem(R.id.action_change_folder)
        // The first change from the menu, with no folder stored yet, uses request 1213.
        assertEquals(1213, pickFolder())
        assertEquals(tree.toString(), FolderStore(activity).getFolderPath())

        val other = File(folder.root, "Documents")
        val otherTree = Host.registerDocuments(other)
        shadowOf(activity).clickMenuItem(R.id.action_change_folder)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // The second picker starts at the stored tree, passed as the initial Uri extra.
        assertEquals(tree, picker.intent.getParcelableExtra<android.net.Uri>(DocumentsContract.EXTRA_INITIAL_URI))
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK, Intent().setData(otherTree))
        assertEquals(otherTree.toString(), FolderStore(activity).getFolderPath())
        // Answering with the other tree stores it and creates its Backup folder.
        assertTrue(File(other, "Any APK Extract/Backup").isDirectory)
    }
}
