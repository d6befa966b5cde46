package me.garvolin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import java.text.DateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    @Before
    fun installApps() {
        installApp("com.example.zebra", "zebra")
        installApp("com.example.alpha", "Alpha")
        installApp("com.example.mango", "mango")
    }

    @After
    fun close() = controller.close()

    // Starts the home screen and lets its list load, as every job begins
    private fun start(): MainActivity = controller.setup().get().also { shownRows(it, 3) }

    @Test
    fun homeListShowsLaunchableAppsSortedByLabelWithIcons() {
        val activity = start()
        val rows = shownRows(activity, 3)

        assertEquals(listOf("Alpha", "mango", "zebra"), labels(rows))
        rows.forEach {
            val icon = it.findViewById<ImageView>(R.id.imageView)
            assertEquals(View.VISIBLE, icon.visibility)
            assertNotNull(icon.drawable)
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun clockShowsTheCurrentTime() {
        val activity = start()
        val time = activity.findViewById<TextView>(R.id.time)
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (time.text.isNotEmpty()) break
            Thread.sleep(10)
        }
        val now = System.currentTimeMillis()
        val format = DateFormat.getTimeInstance()
        assertTrue(time.text.toString() in listOf(format.format(Date(now)), format.format(Date(now - 1000))))
    }

    @Test
    fun searchKeepsMatchingRowsIgnoringCase() {
        val activity = start()
        val search = activity.findViewById<SearchView>(R.id.search)

        search.setQuery("AN", false)
        assertEquals(listOf("mango"), labels(shownRows(activity, 1)))
        search.setQuery(" ", false)
        assertEquals(listOf("Alpha", "mango", "zebra"), labels(shownRows(activity, 3)))

        search.isIconified = false
        search.requestFocus()
        search.setQuery("a", true)
        assertFalse(search.hasFocus())
    }

    @Test
    fun tapOpensTheAppAndClearsTheSearch() {
        val activity = start()
        val search = activity.findViewById<SearchView>(R.id.search)
        search.setQuery("zeb", false)
        shownRows(activity, 1)[0].performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.zebra", started.component!!.packageName)
        assertEquals(Intent.ACTION_MAIN, started.action)
        assertEquals("", search.query.toString())
        assertEquals(3, shownRows(activity, 3).size)
    }

    @Test
    fun tapOnAnUninstalledAppStartsNothingAndReloads() {
        val activity = start()
        val rows = shownRows(activity, 3)
        shadowOf(activity.packageManager).deletePackage("com.example.mango")
        rows[1].performClick()

        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(listOf("Alpha", "zebra"), labels(shownRows(activity, 2)))
    }

    @Test
    fun longPressOpensAppInfo() {
        val activity = start()
        shownRows(activity, 3)[0].performLongClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.action)
        assertEquals(Uri.parse("package:com.example.alpha"), started.data)
    }

    @Test
    fun resumeReloadsAppsAndAppliesIconSetting() {
        val activity = start()
        installApp("com.example.banana", "Banana")
        installApp("com.example.kiwi", "Kiwi")
        shadowOf(activity.packageManager).deletePackage("com.example.zebra")
        activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit()
            .putBoolean("shouldDisplayImage", false).apply()
        controller.pause().resume()

        val rows = shownRows(activity, 4)
        assertEquals(listOf("Alpha", "Banana", "Kiwi", "mango"), labels(rows))
        rows.forEach { assertEquals(View.GONE, it.findViewById<ImageView>(R.id.imageView).visibility) }
    }

    @Test
    fun settingsButtonOpensSettings() {
        val activity = start()
        activity.findViewById<View>(R.id.settingsButton).performClick()

        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
