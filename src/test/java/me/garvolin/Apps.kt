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

// Installs a launchable app on Robolectric's device; getApplicationLabel reads the label from ApplicationInfo.name
fun installApp(packageName: String, label: String) {
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    packageManager.installPackage(PackageInfo().also {
        it.packageName = packageName
        it.applicationInfo = ApplicationInfo().apply { this.packageName = packageName; name = label }
    })
    val component = ComponentName(packageName, "$packageName.Main")
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(component,
        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

// Lets the list load off the main thread, then lays the rows out and returns them
fun shownRows(activity: MainActivity, expectedCount: Int): List<android.view.View> {
    val recyclerView = activity.findViewById<RecyclerView>(R.id.applicationRecyclerView)
    for (i in 0 until 300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (recyclerView.adapter!!.itemCount == expectedCount && activity.appDataList.all { it.label != null }) break
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    recyclerView.measure(0, 0)
    recyclerView.layout(0, 0, 1000, 3000)
    return (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
}

fun labels(rows: List<android.view.View>) = rows.map { it.findViewById<TextView>(R.id.label).text.toString() }
