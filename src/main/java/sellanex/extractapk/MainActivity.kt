/*
 * Lists every launcher activity on the device in a searchable, filterable, sortable list with
 * native ad rows mixed in, and lets the user extract, share, launch, inspect or uninstall each
 * app. MainActivity holds the UI state and actions; its inner ApkListAdapter holds the full and
 * filtered lists, the selection and the ads, and ApkFilter rebuilds the filtered list from the
 * search text plus the activity's filterMode and sortMode. Extraction needs a stored output
 * folder: without one a folder picker opens with a request code, and onActivityResult stores the
 * choice and then resumes the matching action. Exports run through executeAsyncTask and report to
 * one shared snack progress bar, which showProcessingBar must create before any step touches it.
 */
package sellanex.extractapk

import android.app.Activity
import android.app.Dialog
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.format.DateUtils
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SearchView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.tingyik90.snackprogressbar.SnackProgressBar
import com.tingyik90.snackprogressbar.SnackProgressBarLayout
import com.tingyik90.snackprogressbar.SnackProgressBarManager

import app.lanvibex.ApkExporter
import app.lanvibex.AppSorter
import app.lanvibex.FolderStore
import app.lanvibex.executeAsyncTask

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.log10
import kotlin.math.pow

import kotlinx.coroutines.GlobalScope

import utilities.advancedviews.AButton
import utilities.advancedviews.ATextView

class MainActivity : AppCompatActivity() {

    /**
     * Lateinit, set in onCreate; every extraction path reads it to learn whether an output folder
     * is stored and which tree URI it is.
     */
    lateinit var preferenceManager: FolderStore
    var recyclerView: RecyclerView? = null
    var totalAppsText: ATextView? = null
    var searchQuery : String = ""
    /**
     * The app chosen for single extraction; extractApk reads it with !!, so it must be set before
     * extractApk runs, including when it resumes from request code 1212.
     */
    var selectedInfo : ResolveInfo? = null
    private var sortButton: AButton? = null
    private var filterButton : AButton? = null
    var selectAllButton: AButton? = null
    var selectedCountButton: AButton? = null
    var openExtractButton: AButton? = null
    private var layoutManager: LinearLayoutManager? = null
    var adapter: ApkListAdapter? = null
    /**
     * Built near the end of onCreate, before refreshAdRunnable is first posted, so the lateinit is
     * set before any load.
     */
    lateinit var adLoader: AdLoader
    private val refreshAdRunnable = object : Runnable {
        override fun run() {
            adLoader.loadAds(AdRequest.Builder().addTestDevice("45C85AF756DD3C095F967895F53EB2FF").build(), 5)
            // Reloads 5 ads every hour (3,600,000 ms) on the main looper. Each load appends to
            // adItems, which keeps the newest 5.
            handler.postDelayed(this, DateUtils.HOUR_IN_MILLIS)
        }
    }
    /**
     * Bound to the main looper, so refreshAdRunnable runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Number of app rows between ad rows: one ad plus eight apps make a cycle of nine positions,
     * which getItemCount, getItemViewType and onBindViewHolder all rely on.
     */
    private val columnsPerAd = 8

    /**
     * Read by ApkFilter on every filter pass: sortMode picks the order handed to
     * AppSorter.sortApps, and filterMode limits the list to system or third-party apps or keeps
     * all of them.
     */
    var sortMode = AppSorter.getNone()
    var filterMode = AppSorter.getDefault()
    /**
     * Only snackProgressBar is created lazily, in showProcessingBar, so each extraction calls that
     * before configuring the bar.
     */
    private lateinit var snackProgressBarManager: SnackProgressBarManager
    lateinit var snackProgressBar: SnackProgressBar

    /**
     * Starts the exact activity named by the ResolveInfo, by package and class name; any
     * exception, not only a missing activity, ends in a snackbar.
     */
    fun launchApp(appInfo: ResolveInfo) {
        try {
            val launchIntent = Intent(Intent.ACTION_MAIN)
            launchIntent.setClassName(appInfo.activityInfo.packageName, appInfo.activityInfo.name)
            startActivity(launchIntent)
        } catch (e: Exception) {
            ApkExporter.showSnackbar(recyclerView, "Unable to start")
        }
    }
    /**
     * Builds a send intent aimed at the single target package from info. Targets whose package
     * name contains any of the listed substrings get a plain-text message with the app label and
     * its store link; every other target gets the APK file itself.
     */
    private fun shareApk(selectedInfo: ResolveInfo, info: ResolveInfo) {
        val packageName = info.activityInfo.packageName
        val intent: Intent
        if (packageName.contains("facebook") || packageName.contains("chaton") || packageName.contains("wechat") || packageName.contains(
                "whatsapp") || packageName.contains("twitter") || packageName.contains("linkedin") || packageName.contains(
                "sgiggle.production") || packageName.contains("hike") || packageName.contains("line") || packageName.contains(
                "apps.docs") || packageName.contains("android.talk") || packageName.contains("clipboard") || packageName.contains(
                "memo") || packageName.contains("mms") || packageName.contains("apps.plus")
        ) {
            intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "Download App\"" + selectedInfo.activityInfo.loadLabel(packageManager) + "\" - http://play.google.com/store/apps/details?id=" + selectedInfo.activityInfo.applicationInfo.packageName
            )
            intent.type = "text/plain"
        } else {
            intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                selectedInfo.activityInfo.loadLabel(packageManager)
            )
            intent.type = "*/*"
            // The APK at sourceDir is exposed through this app's FileProvider, whose authority is
            // the package name plus ".fileprovider"; the read grant on the next step lets the
            // receiving app open that content URI.
            intent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, "${this@MainActivity.packageName}.fileprovider", File(selectedInfo.activityInfo.applicationInfo.sourceDir))
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Restricts delivery to the chosen target, so no system chooser appears.
        intent.setPackage(packageName)
        this@MainActivity.startActivity(intent)
    }
    /**
     * Exports the selectedInfo app on a background task. The four lambdas are, in order, a UI step
     * before the work, the work itself with a progress callback, the result step and the progress
     * step. The bar is one step long: progress 0 when shown, 1 once the export returns.
     */
    fun extractApk() {
        // Captured once so the task keeps working on this app even if selectedInfo changes while
        // it runs.
        val appInfo = selectedInfo!!
        GlobalScope.executeAsyncTask(
            {
                // Must come first: it creates the lateinit snackProgressBar that the next lines
                // configure.
                showProcessingBar()
                snackProgressBar.setProgressMax(1)
                snackProgressBar.setMessage("Extracting APK ")
                snackProgressBarManager.setProgress(0)
                showSnackBar(101)
            },
            {
                // Returns whether the export succeeded; the flag is false here and true in the
                // batch path.
                val exported = ApkExporter.exportApk(this@MainActivity, false, appInfo)
                it(1)
                exported
            },{
                snackProgressBarManager.dismiss()
                if (!it) {
                    ApkExporter.showSnackbar(recyclerView, "Unable to extract " + appInfo.loadLabel(packageManager) + " APK")
                    return@executeAsyncTask
                }
                // The stored folder is a document tree URI, and its display name goes into the
                // message; the !! assumes the stored path still resolves to a tree.
                val folderName = DocumentFile.fromTreeUri( this@MainActivity, Uri.parse( preferenceManager.getFolderPath()) )!!.name
                ApkExporter.showSnackbar(
                    recyclerView,
                    appInfo.loadLabel(packageManager)
                        .toString() + " APK Extracted in " + folderName + "/Any APK Extract"
                )
            },
            {
                snackProgressBar.setMessage("APK Extracted ")
                snackProgressBarManager.setProgress(1)
                snackProgressBarManager.updateTo(snackProgressBar)
            }
        )
    }

    /**
     * Exports each app in turn, counting failures instead of stopping, and reports progress after
     * each one. For three apps where one fails, progress goes 0, 1, 2, 3, 3 and the result is 1,
     * which yields "Unable to extract 1 of 3 APKs".
     */
    private fun extractMultipleApk(appInfos: List<ResolveInfo>) {
        GlobalScope.executeAsyncTask(
            {
                showProcessingBar()
                showSnackBar(100)
            },
            {
                // The maximum becomes the batch size, replacing the 100 set when the bar was
                // created.
                snackProgressBar.setProgressMax(appInfos.size)
                it(0)
                var failed = 0
                for ((index, appInfo) in appInfos.withIndex()) {
                    if (!ApkExporter.exportApk(
                        this@MainActivity,
                        true,
                        appInfo
                    )) failed++
                    it(index + 1)
                }
                it(appInfos.size)
                failed
            }, {
                snackProgressBarManager.dismiss()
                // Any failure shows the failure count and skips the success message.
                if (it > 0) {
                    ApkExporter.showSnackbar(recyclerView, "Unable to extract $it of ${appInfos.size} APKs")
                    return@executeAsyncTask
                }
                val folderName = DocumentFile.fromTreeUri( this@MainActivity, Uri.parse( preferenceManager.getFolderPath()) )!!.name
                ApkExporter.showSnackbar(
                    recyclerView,
                    "All selected APKs Extracted in $folderName/Any APK Extract/Backup"
                )
            }, {
                // it is the number of finished exports, shown as "n of total".
                snackProgressBar.setMessage("Extracted APKs $it of ${appInfos.size}")
                snackProgressBarManager.setProgress(it)
                snackProgressBarManager.updateTo(snackProgressBar)
            }
        )
    }
    /**
     * Each launcher activity is one entry, so a package with more than one launcher activity
     * appears more than once in the list.
     */
    private fun queryLaunchableApps(): List<ResolveInfo> {
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        return packageManager.queryIntentActivities(mainIntent, 0)
    }
    /**
     * Shows a full-screen translucent dialog listing every activity that accepts ACTION_SEND of
     * text/plain; tapping one dismisses the dialog and passes that target, along with info as the
     * app to share, to shareApk.
     */
    fun showShareChooser(info: ResolveInfo) {

        val shareDialog = Dialog(this@MainActivity, android.R.style.Theme_Translucent_NoTitleBar)

        // The adapter position equals the index in this list, so the click handler looks the
        // target up by position.
        val pkgAppsList = packageManager.queryIntentActivities(
            Intent(Intent.ACTION_SEND).setType("text/plain"),
            0
        )

        val recyclerView = RecyclerView(this@MainActivity)
        recyclerView.setBackgroundColor(
            Color.parseColor("#99000000")
        )
        recyclerView.setPadding(0, 45, 0, 45)

        recyclerView.layoutManager = LinearLayoutManager(this@MainActivity)
        val shareTargetAdapter = AppSpinnerAdapter(this@MainActivity, object : ItemClickHandler {
            override fun onItemClick(position: Int) {
                shareDialog.dismiss()
                shareApk(info, pkgAppsList[position])
            }
        }, pkgAppsList)
        recyclerView.adapter = shareTargetAdapter
        shareDialog.setContentView(recyclerView)
        shareDialog.show()
    }
    /**
     * Opens the system details page for the package; if no activity handles that, falls back to
     * the general app list in Settings.
     */
    fun openAppDetailsSettings(info: ResolveInfo) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:" + info.activityInfo.packageName)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
            startActivity(intent)
        }
    }
    /**
     * Indefinite length keeps the bar on screen until the result step dismisses it; the id is 101
     * for the single export and 100 for the batch.
     */
    private fun showSnackBar(id : Int) {
        snackProgressBarManager.show(snackProgressBar, SnackProgressBarManager.LENGTH_INDEFINITE, id)
    }
    /**
     * Sends ACTION_DELETE with a package: URI built from the activity's package name.
     */
    fun uninstallApp(appInfo: ResolveInfo) {
        val uri = Uri.fromParts("package", appInfo.activityInfo.packageName, null)
        val intent = Intent(Intent.ACTION_DELETE)
        intent.data = uri
        startActivity(intent)
    }
    /**
     * Only RESULT_OK is handled, so a cancelled picker stores nothing and resumes nothing. Each
     * request code first stores the picked folder; then 1211 resumes batch extraction, 1212
     * resumes single extraction and 1213 only stores the folder.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1211 -> {
                    preferenceManager.onFolderPicked(
                        this@MainActivity,
                        resultData!!
                    )
                    adapter!!.extractSelected()
                }
                1212 -> {
                    preferenceManager.onFolderPicked(
                        this@MainActivity,
                        resultData!!
                    )
                    extractApk()
                }
                1213 -> preferenceManager.onFolderPicked(
                    this@MainActivity,
                    resultData!!
                )
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData)
    }

    /**
     * Order matters: totalAppsText and the selection buttons are looked up before ApkListAdapter
     * is built, because its init block and selection methods write to them through !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(sellanex.extractapk.R.layout.activity_main)
        // Needs the layout set just before, since it looks up mainLayout.
        snackProgressBarManager = SnackProgressBarManager(
            findViewById(sellanex.extractapk.R.id.mainLayout), // view to find a parent from
            this
        )
        setupSnackBarManager()
        preferenceManager = FolderStore( this)
        setSupportActionBar(findViewById<Toolbar>(sellanex.extractapk.R.id.my_toolbar))
        ApkExporter.canWriteExternal(this)
        totalAppsText = findViewById<View>(sellanex.extractapk.R.id.total_app) as ATextView
        selectAllButton = findViewById<View>(sellanex.extractapk.R.id.btn_select_all) as AButton
        selectedCountButton = findViewById<View>(sellanex.extractapk.R.id.btn_selcted_count) as AButton
        openExtractButton = findViewById<View>(sellanex.extractapk.R.id.btn_open_extract) as AButton
        sortButton = findViewById<View>(sellanex.extractapk.R.id.btn_sort) as AButton
        filterButton = findViewById<View>(sellanex.extractapk.R.id.btn_filter) as AButton

        // Tapping when every listed app is already selected clears the selection instead.
        selectAllButton!!.setOnClickListener { adapter!!.selectAll() }
        openExtractButton!!.setOnClickListener {
            // Without a stored folder, the user picks one first. Request code 1211 makes
            // onActivityResult continue with extractSelected.
            if (preferenceManager.getFolderPath() != null) {
                adapter!!.extractSelected()
            } else {
                ApkExporter.showDirectoryDialog(this@MainActivity, 1211)
            }
        }

        // Each of the three option rows in the filter dialog gets its own listener, built with
        // this activity and the dialog.
        filterButton!!.setOnClickListener {
            val filterDialog = Dialog(this@MainActivity, android.R.style.Theme_Translucent_NoTitleBar)
            filterDialog.setContentView(sellanex.extractapk.R.layout.dialog_filter)
            filterDialog.show()
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text)
                .setOnClickListener(FilterSystemAppsListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text1)
                .setOnClickListener(FilterThirdPartyListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text2)
                .setOnClickListener(FilterAllAppsListener(this@MainActivity, filterDialog))
        }

        // Eleven option rows, spinner_text through spinner_text10, each get their own listener
        // built with this activity and the dialog.
        sortButton!!.setOnClickListener {
            val filterDialog = Dialog(this@MainActivity, android.R.style.Theme_Translucent_NoTitleBar)
            filterDialog.setContentView(sellanex.extractapk.R.layout.dialog_sort)
            filterDialog.show()
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text)
                .setOnClickListener(SortNoneListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text1)
                .setOnClickListener(SortLabelListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text2)
                .setOnClickListener(SortLabelReverseListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text3)
                .setOnClickListener(SortSystemFirstListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text4)
                .setOnClickListener(SortSystemLastListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text5)
                .setOnClickListener(SortInstallTimeReverseListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text6)
                .setOnClickListener(SortUpdateTimeListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text7)
                .setOnClickListener(SortUpdateTimeReverseListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text8)
                .setOnClickListener(SortSizeListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text9)
                .setOnClickListener(SortSizeReverseListener(this@MainActivity, filterDialog))
            filterDialog.findViewById<View>(sellanex.extractapk.R.id.spinner_text10)
                .setOnClickListener(SortLabelAltReverseListener(this@MainActivity, filterDialog))
        }

        recyclerView = findViewById<View>(sellanex.extractapk.R.id.main_recycler_view) as RecyclerView
        layoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = layoutManager
        adapter = ApkListAdapter()
        recyclerView!!.adapter = adapter
        recyclerView!!.setHasFixedSize(true)
        // The empty query matches every app, so this first pass applies only filterMode and
        // sortMode and fills the list through publishResults.
        adapter!!.getFilter().filter("")
        val builder = AdLoader.Builder(
            this,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        )
        // Each loaded ad is appended; beyond five, the oldest is removed and destroyed, so at most
        // five ads are held and rotated through the ad rows.
        builder.forUnifiedNativeAd { nativeAd ->
            if (isDestroyed) {
                // Ensure ad resources are released
                nativeAd.destroy()
                return@forUnifiedNativeAd
            }

            // Add the ad to the adapter
            nativeAd?.let {
                adapter!!.adItems.add(it)
                if (adapter!!.adItems.size > 5) adapter!!.adItems.removeAt(0).destroy()
                adapter!!.notifyDataSetChanged()
            }
        }
        adLoader = builder.build()
        // Runs the first load straight away; the runnable then reschedules itself.
        handler.post(refreshAdRunnable)
    }

    /**
     * Styles the shared bar manager. The listener acts only in onShown, and only when stayTime is
     * 5000 and the bar carries a bundle, in which case it toasts that bundle's "queue" number.
     */
    private fun setupSnackBarManager() {
        snackProgressBarManager
            .setProgressBarColor(sellanex.extractapk.R.color.colorAccent)
            .setBackgroundColor(SnackProgressBarManager.BACKGROUND_COLOR_DEFAULT)
            .setTextSize(14f)
            .setMessageMaxLines(2)
            .setOnDisplayListener(object : SnackProgressBarManager.OnDisplayListener {
                override fun onDismissed(
                    snackProgressBar: SnackProgressBar,
                    stayTime: Int
                ) {
                }
                override fun onLayoutInflated(
                    snackProgressBarLayout: SnackProgressBarLayout,
                    overlayLayout: FrameLayout,
                    snackProgressBar: SnackProgressBar,
                    viewType: Int
                ) {
                }
                override fun onShown(
                    snackProgressBar: SnackProgressBar,
                    stayTime: Int
                ) {
                    if(stayTime == 5000) {
                        val bundle = snackProgressBar.bundle
                        if (bundle != null) {
                            Toast.makeText(
                                applicationContext,
                                "Showing queue ${bundle.getInt("queue")}!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
    }

    /**
     * Creates the bar once on first use, as a determinate horizontal bar with maximum 100 and a
     * percentage; later calls reuse it and only reset the message, and callers set their own
     * maximum afterwards.
     */
    private fun showProcessingBar() {
        if (!::snackProgressBar.isInitialized) {
            snackProgressBar = SnackProgressBar(
                SnackProgressBar.TYPE_HORIZONTAL,
                "TYPE_HORIZONTAL - Loading..."
            )
                .setIsIndeterminate(false)
                .setProgressMax(100)
                .setShowProgressPercentage( true)
        }
        snackProgressBar.setMessage("Processing...")
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(sellanex.extractapk.R.menu.menu, menu)
        // Connects the action-bar SearchView to this activity's searchable info; typed text goes
        // to SearchQueryListener, which gets the view, the activity and the search manager.
        val searchManager = (getSystemService(Context.SEARCH_SERVICE) as SearchManager)
        val searchViewItem: MenuItem = menu.findItem(sellanex.extractapk.R.id.search)
        val searchView: SearchView = searchViewItem.actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(SearchQueryListener(searchView, this, searchManager))
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the hourly ad refresh.
        handler.removeCallbacks(refreshAdRunnable)
        // Destroys the ads still held, so their resources are released with the activity.
        adapter?.adItems?.forEach { nativeAd -> nativeAd.destroy() }
    }
    /**
     * "Other apps" opens a developer page restricted to the com.android.vending package; "change
     * folder" opens the folder picker with request code 1213, which only stores the new folder.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            sellanex.extractapk.R.id.action_other_apps -> {
                Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDeveloper")).run {
                    setPackage("com.android.vending")
                    startActivity(this)
                    true
                }
            }
            sellanex.extractapk.R.id.action_change_folder -> {
                ApkExporter.showDirectoryDialog(this@MainActivity, 1213)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Holds the app lists, the selection, the ads and the single expanded row. Positions come in
     * cycles of nine: 0, 9, 18 and so on are ad rows, and the rest map to filteredList indices.
     * The selection is keyed by those indices, so it is cleared whenever the filtered list is
     * replaced.
     */
    inner class ApkListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
        /**
         * Both lists start from the same query; allApps is what ApkFilter searches, filteredList
         * is what is shown.
         */
        var filteredList: List<ResolveInfo> = queryLaunchableApps()
        var allApps: List<ResolveInfo> = ArrayList(queryLaunchableApps())
        val adItems: MutableList<UnifiedNativeAd> = mutableListOf()
        /**
         * filteredList index of the expanded row, or -1 for none; expandedView and arrowView are
         * that row's views, kept so publishResults can collapse the row when the list changes.
         */
        var expandedPosition = -1
        var arrowView: View? = null
        var expandedView: View? = null
        private val selectedItems = SparseBooleanArray()
        private val apkFilter =  ApkFilter()
        /**
         * One optional decimal place with thousands grouping, e.g. "1.5" or "1,023.9".
         */
        private val sizeFormat = DecimalFormat("#,##0.#")

        /**
         * Runs at construction, which is why totalAppsText must already be found.
         */
        init {totalAppsText!!.text = "Total Apps: " + allApps.size + "    Total listing: " + filteredList.size }

        /**
         * Picks the unit from the base-1024 logarithm of the size. For 1,536 bytes,
         * log10(1536)/log10(1024) is about 1.06, giving index 1, so 1536/1024 = 1.5 and the result
         * is "1.5 KB"; for 500 bytes the index is 0 and the result is "500 B". Sizes of zero or
         * less return "0" with no unit.
         */
        private  fun formatSize(size: Long): String {
            if (size <= 0) return "0"
            val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
            return "${sizeFormat.format(size / 1024.0.pow(digitGroups.toDouble()))} ${
                arrayOf("B", "KB", "MB", "GB", "TB")[digitGroups]}"
        }

        val selectedCount: Int
            get() = selectedItems.size()

        /**
         * If every filtered app is already selected, clears the selection; otherwise marks every
         * filteredList index, then rebinds all rows so their colours follow.
         */
        fun selectAll() {
            if (selectedItems.size() == filteredList.size) {
                clearSelection()
                notifyItemRangeChanged(0, itemCount)
            }
            else {
                for( i in filteredList.indices ) {
                    selectItem(i)
                    notifyItemRangeChanged(0, itemCount)
                }
            }
        }

        /**
         * Marks one index selected without ever unselecting it, then refreshes the selected count,
         * the opacity of the count and extract buttons (full with any selection, 0.7 with none)
         * and the select-all label.
         */
        fun selectItem(position: Int) {
            if (!selectedItems[position]) selectedItems.put(position, true)
            selectedCountButton!!.text = "Selected($selectedCount)"
            if (selectedCount > 0) {
                selectedCountButton!!.alpha = 1.0f
                openExtractButton!!.alpha = 1.0f
            }
            else {
                selectedCountButton!!.alpha = 0.7f
                openExtractButton!!.alpha = 0.7f
            }
            selectAllButton!!.text =
                if (selectedItems.size() == filteredList.size) "Deselect All" else "Select All"
        }

        /**
         * Flips one index and recolours the tapped row's background directly, so it changes
         * without a rebind; the button updates match selectItem.
         */
        fun toggleSelection(position: Int, view: View) {
            if (selectedItems[position, false]) {
                selectedItems.delete(position)
                (view.background as GradientDrawable).setColor(resources.getColor(android.R.color.white))
            } else {
                selectedItems.put(position, true)
                (view.background as GradientDrawable).setColor(resources.getColor(sellanex.extractapk.R.color.color1))
            }
            selectedCountButton!!.text = "Selected($selectedCount)"
            if (selectedCount > 0) {
                selectedCountButton!!.alpha = 1.0f
                openExtractButton!!.alpha = 1.0f
            }
            else {
                selectedCountButton!!.alpha = 0.7f
                openExtractButton!!.alpha = 0.7f
            }
            selectAllButton!!.text =
                if (selectedItems.size() == filteredList.size) "Deselect All" else "Select All"
        }

        /**
         * Empties the selection and resets the buttons to their no-selection state; rows are not
         * rebound here.
         */
        fun clearSelection() {
            selectedItems.clear()
            selectedCountButton!!.text = "Selected($selectedCount)"
            if (selectedCount > 0) {
                selectedCountButton!!.alpha = 1.0f
                openExtractButton!!.alpha = 1.0f
            }
            else {
                selectedCountButton!!.alpha = 0.7f
                openExtractButton!!.alpha = 0.7f
            }
            selectAllButton!!.text =
                if (selectedItems.size() == filteredList.size) "Deselect All" else "Select All"
        }

        /**
         * Collects the selected apps in filteredList order and hands them to extractMultipleApk;
         * with none selected it only shows a snackbar.
         */
        fun extractSelected() {
            if (selectedCount == 0) {
                ApkExporter.showSnackbar(recyclerView, "Please select at least one APP.")
            } else {
                val selectedItem = ArrayList<ResolveInfo>()
                for (i in filteredList.indices) {
                    if (selectedItems[i, false]) selectedItem.add(filteredList[i])
                }
                extractMultipleApk(selectedItem)
            }
        }

        /**
         * n apps, plus one ad per eight apps, plus two: the leading ad at position 0 and a
         * trailing row that onBindViewHolder hides. For 16 apps that is 16 + 2 + 2 = 20: ads at 0,
         * 9 and 18, apps at 1–8 and 10–17, and position 19 hidden. With n = 8k + r, the last
         * position is 9k + r + 1, where r + 1 runs from 1 to 8, so it is never an ad position.
         */
        override fun getItemCount(): Int {
            return filteredList.size + (filteredList.size / columnsPerAd) + 2
        }

        /**
         * Type 0 is an ad row and type 1 an app row; every ninth position, starting at 0, is an
         * ad.
         */
        override fun getItemViewType(position: Int): Int {
            return if ( position % (columnsPerAd + 1) == 0) 0
            else 1
        }

        override fun getFilter(): Filter {
            return apkFilter
        }

        override fun onBindViewHolder( holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == 1) {
                val viewHolder = holder as ApkViewHolder
                // The last position is always an app-type row with no app behind it, so it is
                // hidden and nothing else is bound.
                if (position == itemCount - 1) {
                    viewHolder.mainView.visibility = View.GONE
                    return
                }
                // Subtracts the ad rows before this position and the leading ad: position 10 gives
                // 10 - 1 - 1 = 8, the first app after the second ad, and position 1 gives 0.
                val newPosition = position - (position / (columnsPerAd + 1)) - 1
                viewHolder.mainView.visibility = View.VISIBLE
                if (selectedItems[newPosition])
                    (viewHolder.mainView.background as GradientDrawable).setColor(resources.getColor(sellanex.extractapk.R.color.color1))
                else
                    (viewHolder.mainView.background as GradientDrawable).setColor(resources.getColor(android.R.color.white))
                val appInfo = filteredList[newPosition]
                val appName = appInfo.loadLabel(packageManager)
                val sourceDir = appInfo.activityInfo.applicationInfo.sourceDir
                Glide.with(this@MainActivity)
                    .load(appInfo.loadIcon(packageManager))
                    .into(viewHolder.iconView)
                viewHolder.nameText.text = appName
                // An app counts as a system app when its APK path contains "system"; ApkFilter
                // uses the same test for the system and third-party filters.
                if (sourceDir.contains("system")) {
                    viewHolder.typeText.text = "System App"
                    viewHolder.uninstallButton.alpha = 0.4f
                } else {
                    viewHolder.typeText.text = "Third Party App"
                    viewHolder.uninstallButton.alpha = 1.0f
                }
                // The size shown is the length of the APK file at sourceDir.
                viewHolder.sizeText.text = "Size: " + formatSize(File(sourceDir).length())
                viewHolder.packageNameText.text = appInfo.activityInfo.applicationInfo.packageName
                // Any failure while looking up the package clears all three fields, so a recycled
                // row shows no values left over from another app.
                try {
                    viewHolder.installDateText.text = "Install Date: " + formatDate(packageManager.getPackageInfo(appInfo.activityInfo.applicationInfo.packageName,
                        0).firstInstallTime)
                    viewHolder.updatedDateText.text = "Update Date: " + formatDate(packageManager.getPackageInfo(appInfo.activityInfo.applicationInfo.packageName,
                        0).lastUpdateTime)
                    viewHolder.versionText.text = "Version: " + packageManager.getPackageInfo(appInfo.activityInfo.applicationInfo.packageName, 0).versionName
                } catch (e: Exception) {
                    viewHolder.installDateText.text = ""
                    viewHolder.updatedDateText.text = ""
                    viewHolder.versionText.text = ""
                }

                viewHolder.parentView.tag = newPosition
                val childView = viewHolder.childView
                // Only the expanded index shows its child panel, with the arrow turned to 180
                // degrees; every other row, recycled ones included, is collapsed with the arrow at
                // 0. The isShown check avoids rotating the arrow again when the panel is already
                // visible.
                if (newPosition != expandedPosition) {
                    childView.visibility = View.GONE
                    ApkExporter.rotateView(viewHolder.arrowView, 0f)
                } else if (!childView.isShown) {
                    childView.visibility = View.VISIBLE
                    ApkExporter.rotateView(viewHolder.arrowView, 180f)
                }
                // Listeners are rebuilt on every bind, so they carry this row's current index and
                // app rather than those of the row the holder last showed.
                viewHolder.parentView.setOnClickListener (ExpandRowClickListener(this, newPosition, viewHolder))
                viewHolder.shareButton.setOnClickListener (ShareClickListener(this, appInfo))
                viewHolder.extractButton.setOnClickListener ( ExtractClickListener(this, appInfo) )
                viewHolder.openInStoreButton.setOnClickListener (OpenInStoreClickListener(this, appInfo) )
                viewHolder.runButton.setOnClickListener(RunClickListener(this, appInfo) )
                viewHolder.uninstallButton.setOnClickListener(UninstallClickListener(this, sourceDir, appInfo) )
                viewHolder.infoButton.setOnClickListener ( AppInfoClickListener(this, appInfo) )
                viewHolder.parentView.setOnLongClickListener (SelectRowLongClickListener(this, newPosition, viewHolder))
            } else {
                val viewHolder = holder as AdViewHolder
                // Until the first ad arrives, ad rows stay unbound. With several ads, the ad-row
                // number picks one by modulo: position 18 is ad row 2, which with five ads shows
                // adItems[2].
                if (adItems.isNotEmpty()) {
                    viewHolder.templateView.setNativeAd(
                        if (adItems.size == 1)
                            adItems[0]
                        else
                        adItems[(position / (columnsPerAd + 1)) % adItems.size])
                }
            }
        }

        override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                val view = LayoutInflater.from(parent.context).inflate(sellanex.extractapk.R.layout.apk_list_item, parent, false)
                ApkViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(sellanex.extractapk.R.layout.adview, parent, false)
                AdViewHolder(view)
            }
        }

        inner class ApkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val parentView: View = itemView.findViewById(sellanex.extractapk.R.id.parent_view)
            val mainView: View = itemView.findViewById(sellanex.extractapk.R.id.main_view)
            val arrowView: View = itemView.findViewById(sellanex.extractapk.R.id.arrow)
            val childView: View = itemView.findViewById(sellanex.extractapk.R.id.child_view)
            val extractButton: AButton = itemView.findViewById(sellanex.extractapk.R.id.btn_extract_apk)
            val runButton: AButton = itemView.findViewById(sellanex.extractapk.R.id.btn_run_app)
            val infoButton: AButton = itemView.findViewById(sellanex.extractapk.R.id.btn_app_info)
            val shareButton: AButton = itemView.findViewById(sellanex.extractapk.R.id.btn_share_apk)
            val openInStoreButton: AButton = itemView.findViewById(sellanex.extractapk.R.id.btn_open_in_store)
            val uninstallButton: AButton = itemView.findViewById(sellanex.extractapk.R.id.btn_uninstall)


            val nameText: ATextView = itemView.findViewById(sellanex.extractapk.R.id.app_name)
            val packageNameText: ATextView = itemView.findViewById(sellanex.extractapk.R.id.app_package_name)
            val sizeText: ATextView = itemView.findViewById(sellanex.extractapk.R.id.apk_size)
            val versionText: ATextView = itemView.findViewById(sellanex.extractapk.R.id.apk_version)
            val installDateText: ATextView = itemView.findViewById(sellanex.extractapk.R.id.apk_install_date)
            val updatedDateText: ATextView = itemView.findViewById(sellanex.extractapk.R.id.apk_updated_date)
            val typeText: ATextView = itemView.findViewById(sellanex.extractapk.R.id.app_type)
            val iconView: ImageView = itemView.findViewById(sellanex.extractapk.R.id.iv_appicon)
        }

        inner class ApkFilter : Filter() {
            /**
             * Keeps apps whose label or package name contains the constraint, compared in lower
             * case; an empty constraint keeps every app. filterMode then narrows the matches:
             * getLabelAlt keeps only apps whose path contains "system", getLabelAltReverse only
             * the others, and getDefault keeps all of them. The kept apps are then ordered with
             * sortMode.
             */
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                val filterResults = Filter.FilterResults()
                val tempList = mutableListOf<ResolveInfo>()
                for( app in allApps) {
                    val label: String = app.activityInfo.loadLabel(packageManager).toString()
                    if (label.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault())) || app.activityInfo.packageName.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()))) {
                        val sourceDir = app.activityInfo.applicationInfo.sourceDir
                        if (filterMode != AppSorter.getDefault()) {
                            if (sourceDir.contains("system") && filterMode == AppSorter.getLabelAlt())
                                tempList.add(app)
                            else if (!sourceDir.contains("system") && filterMode == AppSorter.getLabelAltReverse())
                                tempList.add( app )
                        } else tempList.add( app )
                    }
                }

                // count is taken before sorting; values holds the sorted list that publishResults
                // reads.
                filterResults.count = tempList.size
                filterResults.values = AppSorter.sortApps(this@MainActivity, sortMode, tempList)
                Log.e("VALUES", filterResults.values.toString())
                return filterResults
            }

            /**
             * Clears the selection first, because its indices refer to the old list, and collapses
             * any expanded row before swapping in the new list and rebinding everything.
             */
            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                clearSelection()
                if (expandedView != null) {
                    expandedView!!.visibility = View.GONE
                    ApkExporter.toggleRotation(arrowView)
                    arrowView = null
                    // With both references cleared and
                    // expandedPosition reset to -1, no row renders as expanded after the refresh.
                    expandedView = null
                    expandedPosition = -1
                }
                filteredList = results.values as List<ResolveInfo>
                totalAppsText!!.text = "Total APPs: " + allApps.size + "    Total Listing: " + filteredList.size
                notifyDataSetChanged()
            }
        }

        inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val parentView: View = view.findViewById(sellanex.extractapk.R.id.parent_view)
            val templateView: TemplateView = view.findViewById(sellanex.extractapk.R.id.my_template)
        }
    }

    companion object {
        /**
         * Formats epoch milliseconds as day, abbreviated month name and year in the default locale
         * and time zone, with a new formatter made on each call.
         */
        fun formatDate( date: Long ): String {
            val dateFormat = SimpleDateFormat("dd MMM yyy")
            val calender = Calendar.getInstance()
            calender.timeInMillis = date
            return dateFormat.format(calender.time)
        }
    }
}
