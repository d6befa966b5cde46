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
        // Labels of mixed case; they print sorted by label.
        installApp("org.mozilla.firefox", "Firefox")
        installApp("com.android.calculator", "calculator")
        installApp("org.fdroid.fdroid", "F-Droid")
        installApp("com.android.camera", "Camera")
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // 4 is the number of apps installed above.
        val rows = labels(startHome(controller, 4))
        // The clock is not waited for, so the time may print empty.
        println("garvolin  ${controller.get().findViewById<TextView>(R.id.time).text}")
        rows.forEach { println("  $it") }
    }
}
