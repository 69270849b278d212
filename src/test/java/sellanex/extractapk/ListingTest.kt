/*
 * Robolectric tests of the app listing in MainActivity on a 400 by 3000 dp screen, each starting
 * from sample apps that Host installs into a temporary folder before the activity starts. choose
 * and search run a dialog tap or a toolbar query inside Host.relist, labels reads the shown names
 * afresh on each access, and settle lets queued main-looper work such as row animations finish
 * before state is read.
 */
package sellanex.extractapk

import android.content.pm.ResolveInfo
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.lanvibex.AppSorter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ListingTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var activity: MainActivity
    private val labels get() = Host.labels(activity)

    @Before
    fun setUp() {
        // Samples go in before the activity starts; the select-all test installs more apps later
        // and then starts a fresh activity.
        Host.installSamples(folder.root)
        activity = Host.start()
    }

    /** Taps a choice of the dialog that the button opens. */
    private fun choose(button: Int, choice: Int) = Host.relist(activity) {
        activity.findViewById<View>(button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
    }

    private fun search(text: String) = Host.relist(activity) {
        val item = activity.findViewById<Toolbar>(R.id.my_toolbar).menu.findItem(R.id.search)
        (item.actionView as SearchView).setQuery(text, false)
    }

    /**
     * Runs the main-looper tasks due in the next second of paused time, which is enough here for
     * the row animations to end.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun searchesLabelsAndPackagesWithoutCaseKeepingFilterAndSort() {
        // CAMERA finds Camera whatever the case, and weather.now finds Weather through its package
        // name, which its label lacks.
        search("CAMERA")
        assertEquals(listOf("Camera"), labels)
        search("weather.now")
        assertEquals(listOf("Weather"), labels)
        assertEquals("Total APPs: 6    Total Listing: 1", activity.totalAppsText!!.text.toString())
        // The query weather.now stays in force, so with the system filter (Maps, Camera) and A to
        // Z order no row matches.
        choose(R.id.btn_filter, R.id.spinner_text)
        choose(R.id.btn_sort, R.id.spinner_text1)
        assertEquals(listOf<String>(), labels)
        // Under the same filter and sort, a matches Camera and Maps, in name order, while the
        // total stays at six.
        search("a")
        assertEquals(listOf("Camera", "Maps"), labels)
        assertEquals("Total APPs: 6    Total Listing: 2", activity.totalAppsText!!.text.toString())
    }

    @Test
    fun filtersSystemThirdPartyOrAllApps() {
        // spinner_text keeps system apps such as Maps, spinner_text1 the third-party ones, and
        // spinner_text2 all of them in the opening order.
        choose(R.id.btn_filter, R.id.spinner_text)
        assertEquals(listOf("Maps", "Camera"), labels)
        choose(R.id.btn_filter, R.id.spinner_text1)
        assertEquals(listOf("Notes", "chess", "Weather"), labels)
        choose(R.id.btn_filter, R.id.spinner_text2)
        assertEquals(listOf("Notes", "Maps", "chess", "Camera", "Weather"), labels)
    }

    @Test
    fun sortsInEachOrderOfTheDialog() {
        // Each choice is paired with the whole order it must give: spinner_text1 is A to Z
        // ignoring case, so chess follows Camera; spinner_text2 and spinner_text10 are its
        // reverse; and spinner_text brings back the opening order.
        val orders = listOf(
            R.id.spinner_text1 to listOf("Camera", "chess", "Maps", "Notes", "Weather"),
            R.id.spinner_text2 to listOf("Weather", "Notes", "Maps", "chess", "Camera"),
            R.id.spinner_text3 to listOf("Maps", "Camera", "Notes", "chess", "Weather"),
            R.id.spinner_text4 to listOf("Notes", "chess", "Weather", "Maps", "Camera"),
            R.id.spinner_text5 to listOf("chess", "Weather", "Notes", "Camera", "Maps"),
            R.id.spinner_text6 to listOf("Maps", "chess", "Weather", "Camera", "Notes"),
            R.id.spinner_text7 to listOf("Notes", "Camera", "Weather", "chess", "Maps"),
            R.id.spinner_text8 to listOf("chess", "Notes", "Weather", "Camera", "Maps"),
            R.id.spinner_text9 to listOf("Maps", "Camera", "Weather", "Notes", "chess"),
            R.id.spinner_text10 to listOf("Weather", "Notes", "Maps", "chess", "Camera"),
            R.id.spinner_text to listOf("Notes", "Maps", "chess", "Camera", "Weather"))
        for ((choice, order) in orders) {
            choose(R.id.btn_sort, choice)
            // The entry name is the failure message, so a wrong order names the choice that gave
            // it.
            assertEquals(activity.resources.getResourceEntryName(choice), order, labels)
        }
    }

    @Test
    fun sortCodesPickTheirComparators() {
        val apps = activity.adapter!!.allApps.filter { it.activityInfo.packageName != activity.packageName }
        fun names(list: List<ResolveInfo>) = list.map { it.loadLabel(activity.packageManager).toString() }
        assertEquals(listOf("Maps", "Camera", "Notes", "Weather", "chess"), names(AppSorter.sortApps(activity, AppSorter.getInstallTime(), apps)))
        // assertSame, not assertEquals: the none code and an unknown code such as 11 return the
        // very list passed in, not a sorted copy.
        assertSame(apps, AppSorter.sortApps(activity, AppSorter.getNone(), apps))
        assertSame(apps, AppSorter.sortApps(activity, 11, apps))
    }

    @Test
    fun tapOpensARowTurningItsArrowAndClosesTheOneOpenBefore() {
        val notes = Host.row(activity, 0)
        val maps = Host.row(activity, 1)
        notes.parentView.performClick()
        settle()
        assertEquals(View.VISIBLE, notes.childView.visibility)
        assertEquals(180f, notes.arrowView.rotation)
        maps.parentView.performClick()
        settle()
        assertEquals(View.GONE, notes.childView.visibility)
        // The remainder by 360 accepts a closed arrow that turned on to 360 as well as one that
        // turned back to 0.
        assertEquals(0f, notes.arrowView.rotation % 360)
        assertEquals(View.VISIBLE, maps.childView.visibility)
        assertEquals(180f, maps.arrowView.rotation)
        maps.parentView.performClick()
        settle()
        assertEquals(View.GONE, maps.childView.visibility)
        assertEquals(0f, maps.arrowView.rotation % 360)

        // A row bound again, here by Select All, stays open with its arrow turned.
        maps.parentView.performClick()
        activity.selectAllButton!!.performClick()
        settle()
        assertEquals(View.VISIBLE, Host.row(activity, 1).childView.visibility)
        assertEquals(180f, Host.row(activity, 1).arrowView.rotation)
        // An empty query relists the rows and forgets the open one, so expandedPosition falls to
        // -1 and Maps closes.
        search("")
        settle()
        assertEquals(-1, activity.adapter!!.expandedPosition)
        assertEquals(View.GONE, Host.row(activity, 1).childView.visibility)
        assertEquals(0f, Host.row(activity, 1).arrowView.rotation % 360)
    }

    @Test
    fun longPressAndSelectAllSelectRows() {
        val row = Host.row(activity, 2)
        // A long press toggles selection: the count goes to 1, the extract button rises from 0.7
        // to full alpha, and the row background takes color1; a second press undoes the count and
        // the alpha.
        row.parentView.performLongClick()
        assertEquals("Selected(1)", activity.selectedCountButton!!.text.toString())
        assertEquals(1.0f, activity.openExtractButton!!.alpha)
        assertEquals(activity.getColor(R.color.color1), (row.mainView.background as GradientDrawable).color!!.defaultColor)
        row.parentView.performLongClick()
        assertEquals("Selected(0)", activity.selectedCountButton!!.text.toString())
        assertEquals(0.7f, activity.openExtractButton!!.alpha)

        activity.selectAllButton!!.performClick()
        // Select All marks all six listed apps and turns its text to Deselect All; a second tap
        // clears them.
        assertEquals("Selected(6)", activity.selectedCountButton!!.text.toString())
        assertEquals("Deselect All", activity.selectAllButton!!.text.toString())
        activity.selectAllButton!!.performClick()
        assertEquals("Selected(0)", activity.selectedCountButton!!.text.toString())
        assertEquals("Select All", activity.selectAllButton!!.text.toString())

        // With more apps than one block of rows, the rows after an ad row are marked too.
        for (i in 10..13) Host.install(folder.root, "com.example.app$i", "App $i", "1", false, Host.day(i), Host.day(i), 100)
        // A fresh activity is started so that its list holds the four added apps, ten in all.
        activity = Host.start()
        activity.selectAllButton!!.performClick()
        settle()
        for (i in activity.adapter!!.filteredList.indices)
            // The shadow's lastSetColor gives the color last set on each row's background, for
            // every index of the filtered list.
            assertEquals(activity.getColor(R.color.color1), shadowOf(Host.row(activity, i).mainView.background as GradientDrawable).lastSetColor)
    }
}
