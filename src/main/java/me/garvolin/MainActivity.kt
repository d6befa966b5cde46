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
    data class AppData(val packageInfo: PackageInfo) {
        var image: Drawable? = null
        var label: String? = null
    }
    internal lateinit var applicationAdapter: ApplicationAdapter
    internal var appDataList = listOf<AppData>()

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
            appDataList.firstOrNull { ad -> ad.packageInfo.packageName == it.packageName } ?: AppData(it)
        }.sortedWith(LabelComparator())
    }

    internal suspend fun fetchApplications() {
        withContext(Dispatchers.Main, ApplicationListSync(this))
    }

    private fun setupSettings() {
        (findViewById(R.id.settingsButton) as ImageButton).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

    private fun setupSearchView() {
        (findViewById(R.id.search) as SearchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                (findViewById(R.id.search) as SearchView).clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                val appList =
                    if (newText?.isNotBlank()!!)
                        appDataList.filter {
                            it.label?.contains((findViewById(R.id.search) as SearchView).query,
                                true) ?: false
                        }
                    else
                        appDataList
                applicationAdapter.appDataList.clear()
                applicationAdapter.appDataList.addAll(appList)
                applicationAdapter.notifyDataSetChanged()
                return true
            }
        })
    }

    private fun setupRecyclerViewAndAdapter() {
        applicationAdapter = ApplicationAdapter(
            mutableListOf(),
            { openApp(it) },
            packageManager,
            getSharedPreferences(packageName, Context.MODE_PRIVATE).getBoolean("shouldDisplayImage", true)
        ) {
            openAppInfo(it)
        }

        (findViewById(R.id.applicationRecyclerView) as RecyclerView).adapter = applicationAdapter
        (findViewById(R.id.applicationRecyclerView) as RecyclerView).layoutManager = LinearLayoutManager(applicationContext)

        (findViewById(R.id.applicationRecyclerView) as RecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (!(findViewById(R.id.applicationRecyclerView) as RecyclerView).canScrollVertically(-1))
                    (findViewById(R.id.search) as SearchView).visibility = View.VISIBLE
                else if ((findViewById(R.id.search) as SearchView).visibility == View.VISIBLE)
                    (findViewById(R.id.search) as SearchView).visibility = View.GONE
            }
        })

        scope.launch(block = InitialApplicationsLoad(this))
    }

    private fun setupTime() {
        Timer().scheduleAtFixedRate(TimeUpdateTask(this), 0 , 1000)
    }

    private fun prepareForActivityLaunch(packageName: String): Boolean {
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            scope.launch {
                fetchApplications()
            }
            return false
        }
        (findViewById(R.id.search) as SearchView).setQuery("", true)
        (findViewById(R.id.search) as SearchView).clearFocus()
        return true
    }

    private fun openApp(packageName: String) {
        if (prepareForActivityLaunch(packageName))
            startActivity(packageManager.getLaunchIntentForPackage(packageName))
    }

    private fun openAppInfo(packageName: String) {
        if (prepareForActivityLaunch(packageName)) {
            startActivity(
                Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:$packageName")
                )
            )
        }
    }

    override fun onBackPressed() {}

    override fun onResume() {
        super.onResume()

        val shouldFetchImage =
            getSharedPreferences(packageName, Context.MODE_PRIVATE).getBoolean("shouldDisplayImage", true)
        val shouldUpdate =
            if (::applicationAdapter.isInitialized)
                applicationAdapter.shouldDisplayImage != shouldFetchImage
            else
                false
        if (shouldUpdate) {
            applicationAdapter.shouldDisplayImage = shouldFetchImage
            applicationAdapter.notifyDataSetChanged()
        }

        if (applicationAdapter.appDataList.isNotEmpty()) {
            scope.launch {
                fetchApplications()
            }
        }
    }
}
