package me.garvolin

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// Installs a launchable app on Robolectric's device; getApplicationLabel reads the label from ApplicationInfo.name
fun installApp(packageName: String, label: String) {
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    packageManager.installPackage(PackageInfo().also {
        it.packageName = packageName
        it.applicationInfo = ApplicationInfo().apply { this.packageName = packageName; name = label }
    })
    val component = ComponentName(packageName, "$packageName.Main")
    // The MAIN and LAUNCHER filter makes the package a launchable app, the kind the home list
    // shows.
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(component,
        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

// Runs what other threads post to the main looper until done, for three seconds at most
fun idleUntil(done: () -> Boolean) {
    // 300 rounds of 10 ms give three seconds; on timeout it returns without failing and the
    // caller's assertions report it.
    for (i in 0 until 300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) break
        Thread.sleep(10)
    }
}

// Does what changes the list, lets the loading off the main thread end with the adapter announcing
// expectedCount rows, then lays the rows out and returns them
fun shownRows(activity: MainActivity, expectedCount: Int, change: () -> Unit): List<android.view.View> {
    val recyclerView = activity.findViewById<RecyclerView>(R.id.applicationRecyclerView)
    // -1 means nothing announced yet and never equals a row count.
    var announced = -1
    val observer = object : RecyclerView.AdapterDataObserver() {
        // Keeps the count of the latest announcement, so earlier ones with other counts are passed
        // over.
        override fun onChanged() { announced = activity.applicationAdapter.itemCount }
    }
    // Registered before the change so an announcement made during it is not missed.
    activity.applicationAdapter.registerAdapterDataObserver(observer)
    change()
    idleUntil { announced == expectedCount }
    activity.applicationAdapter.unregisterAdapterDataObserver(observer)
    // The 1000 by 3000 box must hold every row, or childCount counts only those that fit.
    recyclerView.measure(0, 0)
    recyclerView.layout(0, 0, 1000, 3000)
    return (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
}

// Starts the home screen as Android does and returns its rows once the first list is shown
fun startHome(controller: ActivityController<MainActivity>, expectedCount: Int): List<android.view.View> =
    shownRows(controller.create().get(), expectedCount) { controller.start().postCreate(null).resume().visible() }

fun labels(rows: List<android.view.View>) = rows.map { it.findViewById<TextView>(R.id.label).text.toString() }
