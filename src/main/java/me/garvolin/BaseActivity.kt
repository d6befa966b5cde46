package me.garvolin

import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

open class BaseActivity : AppCompatActivity() {
    /**
     * Mode applied at creation, compared in onRestart to detect a change made elsewhere.
     */
    private var themeId: Int = AppCompatDelegate.MODE_NIGHT_YES
    private fun getCurrentTheme():Int{
        // Dark mode when no preference has been saved.
        return getSharedPreferences(packageName,MODE_PRIVATE).getInt("nightMode",AppCompatDelegate.MODE_NIGHT_YES)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        themeId = getCurrentTheme()
        // Must run before super.onCreate so the first layout inflation already uses the chosen
        // mode.
        AppCompatDelegate.setDefaultNightMode(themeId)
        super.onCreate(savedInstanceState)
        shouldGoFullScreen()
    }
    private fun shouldGoFullScreen(){
        val isFullScreen: Boolean =
            getSharedPreferences(packageName,MODE_PRIVATE).getBoolean("shouldGoFullScreen",false)
        window.decorView.apply {
            systemUiVisibility = if (isFullScreen) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        // Sticky immersive mode lets swiped-in bars hide again on their own.
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                // Clears every flag above, bringing the bars back.
                View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // here we want to recreate this activity if the theme is changed at the settings page
        // compare the themeId before and after the restart to determine if we need to recreate or not
        if(themeId!=getCurrentTheme()) {
            recreate()
        }
        // Reapplied because the full-screen setting may have changed while this activity was
        // stopped.
        shouldGoFullScreen()
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // when following the system theme, match the new system configuration
        if(getSharedPreferences(packageName,MODE_PRIVATE).getInt("nightMode", AppCompatDelegate.MODE_NIGHT_YES) == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {

            recreate() // recreate the activity in the basis of new configuration settings
        }
    }
}
