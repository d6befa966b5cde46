/*
 * Exercises the home screen on Robolectric's device against three installed apps, checking the
 * sorted list with icons, the clock, search, taps, long presses, reloads on resume and the
 * settings button. Every test starts the activity through startHome, which waits until the adapter
 * announces the expected row count. Later list changes go through shownRows, so the assertions see
 * rows laid out after the loading off the main thread has ended. The @Before installs run before
 * each test and the @After closes the controller, so each test begins from the same three apps.
 */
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
    /**
     * JUnit builds a new test instance for each test, so each test gets its own controller that
     * has not been started.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    @Before
    fun installApps() {
        installApp("com.example.zebra", "zebra")
        installApp("com.example.alpha", "Alpha")
        installApp("com.example.mango", "mango")
    }

    @After
    fun close() = controller.close()

    @Test
    fun homeListShowsLaunchableAppsSortedByLabelWithIcons() {
        val rows = startHome(controller, 3)
        val activity = controller.get()

        // The labels mix capital and small first letters, and the rows must come out in label
        // order.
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
        startHome(controller, 3)
        val time = controller.get().findViewById<TextView>(R.id.time)
        idleUntil { time.text.isNotEmpty() }
        val now = System.currentTimeMillis()
        val format = DateFormat.getTimeInstance()
        // Accepts the time formatted now or one second earlier, because the second may have
        // changed between setting the clock and reading it.
        assertTrue(time.text.toString() in listOf(format.format(Date(now)), format.format(Date(now - 1000))))
    }

    @Test
    fun searchKeepsMatchingRowsIgnoringCase() {
        startHome(controller, 3)
        val activity = controller.get()
        val search = activity.findViewById<SearchView>(R.id.search)

        // Only "mango" contains "an" in any case; "Alpha" has an "a" but no "an".
        assertEquals(listOf("mango"), labels(shownRows(activity, 1) { search.setQuery("AN", false) }))
        // A query of a single space must bring back all three rows.
        assertEquals(listOf("Alpha", "mango", "zebra"), labels(shownRows(activity, 3) { search.setQuery(" ", false) }))

        search.isIconified = false
        search.requestFocus()
        // Submitting the query, the true argument, must take the focus off the search view.
        search.setQuery("a", true)
        assertFalse(search.hasFocus())
    }

    @Test
    fun tapOpensTheAppAndClearsTheSearch() {
        startHome(controller, 3)
        val activity = controller.get()
        val search = activity.findViewById<SearchView>(R.id.search)
        // With the list filtered to one row, row 0 is the zebra row.
        val zebra = shownRows(activity, 1) { search.setQuery("zeb", false) }[0]
        // The click must also clear the search, so the list goes back to three rows.
        val rows = shownRows(activity, 3) { zebra.performClick() }

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.zebra", started.component!!.packageName)
        assertEquals(Intent.ACTION_MAIN, started.action)
        assertEquals("", search.query.toString())
        assertEquals(3, rows.size)
    }

    @Test
    fun tapOnAnUninstalledAppStartsNothingAndReloads() {
        // In label order, row 1 is the mango row.
        val mango = startHome(controller, 3)[1]
        val activity = controller.get()
        val rows = shownRows(activity, 2) {
            // The package is removed after its row was shown, so the tap finds an app that is no
            // longer installed.
            shadowOf(activity.packageManager).deletePackage("com.example.mango")
            mango.performClick()
        }

        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(listOf("Alpha", "zebra"), labels(rows))
    }

    @Test
    fun longPressOpensAppInfo() {
        startHome(controller, 3)[0].performLongClick()

        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.action)
        assertEquals(Uri.parse("package:com.example.alpha"), started.data)
    }

    @Test
    fun resumeReloadsAppsAndAppliesIconSetting() {
        startHome(controller, 3)
        val activity = controller.get()
        // Three apps less zebra plus two new ones gives the four expected rows.
        val rows = shownRows(activity, 4) {
            installApp("com.example.banana", "Banana")
            installApp("com.example.kiwi", "Kiwi")
            shadowOf(activity.packageManager).deletePackage("com.example.zebra")
            activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit()
                .putBoolean("shouldDisplayImage", false).apply()
            controller.pause().resume()
            // the reload reads the apps off the main thread, but the rows change only when the main thread takes them
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
            // Still three: the main looper is not run during the sleep, so the new list has not
            // reached the adapter yet.
            assertEquals(3, activity.applicationAdapter.appDataList.size)
        }

        assertEquals(listOf("Alpha", "Banana", "Kiwi", "mango"), labels(rows))
        // With shouldDisplayImage saved as false before the resume, every icon is hidden.
        rows.forEach { assertEquals(View.GONE, it.findViewById<ImageView>(R.id.imageView).visibility) }
    }

    @Test
    fun settingsButtonOpensSettings() {
        startHome(controller, 3)
        val activity = controller.get()
        activity.findViewById<View>(R.id.settingsButton).performClick()

        // The settings button must start SettingsActivity, checked by the class name of the
        // started component.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
