/*
 * Exercises the settings screen's icons and full-screen checkboxes and its theme radio buttons.
 * The checks cover that each choice is written to the shared preferences named "me.garvolin" and
 * that the screens show or apply it. The theme test then moves to MainActivity. There it checks
 * that a screen stopped during a theme change is recreated when it returns, and that a screen
 * following the system's night mode is recreated when that mode changes. After each theme change
 * the main looper is idled before the test checks which activity instance the controller holds.
 */
package me.garvolin

import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * Read through the application, so the test sees values written by the activity under test.
     */
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("me.garvolin", Context.MODE_PRIVATE)
    private val controller = Robolectric.buildActivity(SettingsActivity::class.java)

    // AppCompat recreates every live activity when the night mode changes: leave none behind
    @After
    fun close() = controller.close()

    @Test
    fun iconsCheckboxShowsAndSavesTheSetting() {
        // Checked at first, because nothing is stored yet and the setting counts as on by default.
        val box = controller.setup().get().findViewById<CheckBox>(R.id.shouldDisplayImage)
        assertTrue(box.isChecked)
        box.performClick()
        assertFalse(preferences.getBoolean("shouldDisplayImage", true))

        // Closing first and then building a new activity checks that the box is set from the saved
        // value when the screen is created.
        controller.close()
        Robolectric.buildActivity(SettingsActivity::class.java).setup().use {
            assertFalse(it.get().findViewById<CheckBox>(R.id.shouldDisplayImage).isChecked)
        }
    }

    @Test
    fun fullScreenCheckboxSavesTheSettingAndARestartAppliesIt() {
        val activity = controller.setup().get()
        // Nothing is stored yet, so the screen starts without full screen.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, activity.window.decorView.systemUiVisibility)
        activity.findViewById<CheckBox>(R.id.shouldGoFullScreen).performClick()
        assertTrue(preferences.getBoolean("shouldGoFullScreen", false))

        // The saved setting shows only once the activity starts again, so the test takes it
        // through stop and restart.
        controller.pause().stop().restart().start().resume()
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
            activity.window.decorView.systemUiVisibility)
    }

    @Test
    fun themeChoiceIsSavedAppliedAndRecreates() {
        val dark = controller.setup().get()
        // With no night mode stored, the dark button is checked and the default night mode is yes.
        assertTrue(dark.findViewById<RadioButton>(R.id.dark).isChecked)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        dark.findViewById<RadioButton>(R.id.light).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, preferences.getInt("nightMode", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        val light = controller.get()
        // Choosing a theme recreates the activity, so the controller now holds a new instance.
        assertNotSame(dark, light)
        assertTrue(light.findViewById<RadioButton>(R.id.light).isChecked)

        // BaseActivity: a screen stopped while the theme changed is recreated in the new theme when it comes back
        controller.close()
        Robolectric.buildActivity(MainActivity::class.java).setup().use { home ->
            val before = home.get()
            home.pause().stop()
            // Written straight to the preferences while the screen is stopped, so only the restart
            // can pick up the change.
            preferences.edit().putInt("nightMode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM).commit()
            home.restart().start().resume()
            shadowOf(Looper.getMainLooper()).idle()
            assertNotSame(before, home.get())
            assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())

            // following the system, a change of the system's night mode recreates the screen
            val following = home.get()
            // Sets the night bit of the configuration's ui mode, as the system does when it
            // switches to dark.
            home.configurationChange(Configuration(following.resources.configuration).apply {
                uiMode = Configuration.UI_MODE_TYPE_NORMAL or Configuration.UI_MODE_NIGHT_YES
            })
            shadowOf(Looper.getMainLooper()).idle()
            assertNotSame(following, home.get())
        }
    }
}
