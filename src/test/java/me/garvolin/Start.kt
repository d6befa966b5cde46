package me.garvolin

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// Starts garvolin's home screen on Robolectric's device with a few installed apps and prints what it shows:
// mvn -B -q test -Dtest=Start
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        installApp("org.mozilla.firefox", "Firefox")
        installApp("com.android.calculator", "calculator")
        installApp("org.fdroid.fdroid", "F-Droid")
        installApp("com.android.camera", "Camera")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = labels(shownRows(activity, 4))
        println("garvolin  ${activity.findViewById<TextView>(R.id.time).text}")
        rows.forEach { println("  $it") }
    }
}
