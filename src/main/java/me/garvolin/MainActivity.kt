/*
 * Shows a list of launchable installed apps with a search box, a settings button and a repeating
 * TimeUpdateTask. The adapter's list is what is shown and may be filtered, while appDataList keeps
 * the full list that search filters from. Refreshes reuse entries from appDataList, so labels and
 * icons that are already loaded carry over. onCreate wires the views and starts the first load.
 * onResume applies the image setting and refreshes, and a launch of a package that has gone also
 * triggers a refresh.
 */
package me.garvolin

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity() {
    /**
     * Equality and hashing use only packageInfo, and image and label are filled in place later.
     */
    data class AppData(val packageInfo: PackageInfo) {
        var image: Drawable? = null
        var label: String? = null
    }
    internal lateinit var applicationAdapter: ApplicationAdapter
    internal var appDataList = listOf<AppData>()

    /**
     * Coroutines launched from here start on the main dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setupRecyclerViewAndAdapter()
        setupTime()
        setupSearchView()
        setupSettings()
    }

    internal fun getInstalledApplications(): List<AppData> {
        val packageList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
            .filter {
                packageManager.getLaunchIntentForPackage(it.packageName) != null
                        && it.packageName != packageName
            }
        return packageList.map {
            // Reuses the existing AppData for a known package. A new package gets a blank entry
            // whose null label sorts first.
            appDataList.firstOrNull { ad -> ad.packageInfo.packageName == it.packageName } ?: AppData(it)
        }.sortedWith(LabelComparator())
    }

    internal suspend fun fetchApplications() {
        // ApplicationListSync is the coroutine block here, so this suspends until it finishes on
        // the main dispatcher.
        withContext(Dispatchers.Main, ApplicationListSync(this))
    }

    private fun setupSettings() {
        findViewById<ImageButton>(R.id.settingsButton).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

    private fun setupSearchView() {
        findViewById<SearchView>(R.id.search).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                findViewById<SearchView>(R.id.search).clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A non-blank query keeps entries whose label contains the current query, ignoring
                // case, and drops entries that have no label yet. For example, "ma" matches both
                // "Maps" and "Gmail". Blank text shows the whole list.
                val appList =
                    if (newText?.isNotBlank()!!)
                        appDataList.filter {
                            it.label?.contains(findViewById<SearchView>(R.id.search).query,
                                true) ?: false
                        }
                    else
                        appDataList
                // The contents are swapped rather than the list itself, so the adapter keeps the
                // same list object.
                applicationAdapter.appDataList.clear()
                applicationAdapter.appDataList.addAll(appList)
                applicationAdapter.notifyDataSetChanged()
                return true
            }
        })
    }

    private fun setupRecyclerViewAndAdapter() {
        // Starts empty. One callback opens the app, the trailing one opens its system details
        // page, and the image flag is read from shared preferences with true as the default.
        applicationAdapter = ApplicationAdapter(
            mutableListOf(),
            { openApp(it) },
            packageManager,
            getSharedPreferences(packageName, Context.MODE_PRIVATE).getBoolean("shouldDisplayImage", true)
        ) {
            openAppInfo(it)
        }

        findViewById<RecyclerView>(R.id.applicationRecyclerView).adapter = applicationAdapter
        findViewById<RecyclerView>(R.id.applicationRecyclerView).layoutManager = LinearLayoutManager(applicationContext)

        findViewById<RecyclerView>(R.id.applicationRecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The search box shows only while the list is at the very top, and any scroll down
                // hides it.
                if (!findViewById<RecyclerView>(R.id.applicationRecyclerView).canScrollVertically(-1))
                    findViewById<SearchView>(R.id.search).visibility = View.VISIBLE
                else if (findViewById<SearchView>(R.id.search).visibility == View.VISIBLE)
                    findViewById<SearchView>(R.id.search).visibility = View.GONE
            }
        })

        // Launched after the adapter and views are set up, since it receives this activity.
        scope.launch(block = InitialApplicationsLoad(this))
    }

    private fun setupTime() {
        // Runs at once and then every 1000 ms on the Timer's own background thread.
        Timer().scheduleAtFixedRate(TimeUpdateTask(this), 0 , 1000)
    }

    /**
     * Returns false and starts a list refresh when the package is no longer installed. Otherwise
     * it clears the search so the full list shows on return.
     */
    private fun prepareForActivityLaunch(packageName: String): Boolean {
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            scope.launch {
                fetchApplications()
            }
            return false
        }
        // Setting an empty query fires onQueryTextChange, which restores the full list.
        findViewById<SearchView>(R.id.search).setQuery("", true)
        findViewById<SearchView>(R.id.search).clearFocus()
        return true
    }

    private fun openApp(packageName: String) {
        if (prepareForActivityLaunch(packageName))
            startActivity(packageManager.getLaunchIntentForPackage(packageName))
    }

    private fun openAppInfo(packageName: String) {
        if (prepareForActivityLaunch(packageName)) {
            // Opens the system details screen for the package through its package: URI.
            startActivity(
                Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:$packageName")
                )
            )
        }
    }

    /**
     * Back presses are ignored, so back does not close this screen.
     */
    override fun onBackPressed() {}

    override fun onResume() {
        super.onResume()

        val shouldDisplayImage =
            getSharedPreferences(packageName, Context.MODE_PRIVATE).getBoolean("shouldDisplayImage", true)
        // Redraws only when the stored setting differs from the adapter's, as after a change made
        // in settings.
        val shouldUpdate =
            if (::applicationAdapter.isInitialized)
                applicationAdapter.shouldDisplayImage != shouldDisplayImage
            else
                false
        if (shouldUpdate) {
            applicationAdapter.shouldDisplayImage = shouldDisplayImage
            applicationAdapter.notifyDataSetChanged()
        }

        // An empty adapter list, as before the first load fills it or while a search matches
        // nothing, skips this refresh.
        if (applicationAdapter.appDataList.isNotEmpty()) {
            scope.launch {
                fetchApplications()
            }
        }
    }
}
