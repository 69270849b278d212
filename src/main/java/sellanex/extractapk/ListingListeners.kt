/*
 * Click and query listeners that relist the apps shown by MainActivity. Each dialog choice passes
 * a receiver lambda that sets filterMode or sortMode to an AppSorter value; the shared onClick
 * runs it, dismisses the dialog and refilters the adapter with the stored searchQuery. The search
 * listener stores every new text in searchQuery before refiltering, so a later mode change keeps
 * the typed search and a new search keeps the chosen modes.
 */
package sellanex.extractapk

import android.app.Dialog
import android.app.SearchManager
import android.view.View
import android.widget.SearchView
import app.lanvibex.AppSorter

/**
 * A choice of dialog_filter or dialog_sort: it sets its mode on the activity, closes the dialog and
 * lists the apps again with the current search.
 */
open class ListingModeListener(
    private val activity: MainActivity,
    private val dialog: Dialog,
    private val setMode: MainActivity.() -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The lambda runs with the activity as receiver, so the mode is in place before the filter
        // pass below starts.
        activity.setMode()
        dialog.dismiss()
        // The adapter is asserted non-null, so a choice made before the list adapter exists throws
        // NullPointerException.
        activity.adapter!!.filter.filter(activity.searchQuery)
    }
}

/**
 * The three filter choices below set filterMode; every later subclass sets sortMode, leaving the
 * filter as it was.
 */
class FilterSystemAppsListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { filterMode = AppSorter.getLabelAlt() })

class FilterThirdPartyListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { filterMode = AppSorter.getLabelAltReverse() })

class FilterAllAppsListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { filterMode = AppSorter.getDefault() })

class SortNoneListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getNone() })

class SortLabelListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getLabel() })

class SortLabelReverseListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getLabelReverse() })

class SortSystemFirstListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getSystemFirst() })

class SortSystemLastListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getSystemLast() })

class SortInstallTimeReverseListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getInstallTimeReverse() })

class SortUpdateTimeListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getUpdateTime() })

class SortUpdateTimeReverseListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getUpdateTimeReverse() })

class SortSizeListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getSize() })

class SortSizeReverseListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getSizeReverse() })

class SortLabelAltReverseListener(activity: MainActivity, dialog: Dialog) :
    ListingModeListener(activity, dialog, { sortMode = AppSorter.getLabelAltReverse() })

/** Lists the apps whose label or package name holds the typed text, keeping the filter and sort. */
class SearchQueryListener(
    private val searchView: SearchView,
    private val activity: MainActivity,
    searchManager: SearchManager
) : SearchView.OnQueryTextListener {
    // Submitting only drops focus, since the list was already filtered as the text changed;
    // returning true tells SearchView the query was handled, so it skips its default submit
    // action.
    override fun onQueryTextSubmit(query: String): Boolean {
        searchView.clearFocus()
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Stored first so that ListingModeListener refilters with this same text when a mode
        // changes later.
        activity.searchQuery = newText
        activity.adapter!!.filter.filter(newText)
        return true
    }
}
