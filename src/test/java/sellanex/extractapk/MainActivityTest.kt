/*
 * Checks the opening state of MainActivity once Host has installed the sample apps: the count
 * line, the default order of labels and the details a row shows. Maps shows as a system app, with
 * its size, version and dates written as day, short month and year, and its uninstall button is
 * dimmed to 0.4 alpha, while the third-party Notes keeps full alpha.
 */
package sellanex.extractapk

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class MainActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun opensListingInstalledAppsWithTheirDetailsAndCounts() {
        Host.installSamples(folder.root)
        val activity = Host.start()
        assertEquals("Total APPs: 6    Total Listing: 6", activity.totalAppsText!!.text.toString())
        assertEquals(listOf("Notes", "Maps", "chess", "Camera", "Weather"), Host.labels(activity))
        val maps = Host.rowOf(activity, "Maps")
        assertEquals(listOf("Maps", "android.maps", "System App", "Size: 8.8 KB", "Version: 10.4",
            "Install Date: 02 Jan 2025", "Update Date: 20 Feb 2025"),
            listOf(maps.nameText, maps.packageNameText, maps.typeText, maps.sizeText, maps.versionText,
                maps.installDateText, maps.updatedDateText).map { it.text.toString() })
        assertEquals(0.4f, maps.uninstallButton.alpha)
        val notes = Host.rowOf(activity, "Notes")
        assertEquals("Third Party App", notes.typeText.text.toString())
        assertEquals("Size: 2.9 KB", notes.sizeText.text.toString())
        assertEquals(1.0f, notes.uninstallButton.alpha)
    }
}
