/*
 * Settings screen whose controls are backed by private SharedPreferences named after the package.
 * Each control is first set from its stored value, or from a default when nothing is stored, and
 * only then gets a listener that writes user changes back with apply(). A theme change also sets
 * AppCompat's default night mode and recreates the activity.
 */
package me.garvolin

import android.content.Context
import android.os.Bundle
import android.widget.RadioGroup
import android.widget.RadioButton

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatCheckBox

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setup()
    }

    private fun setup() {
        val sp = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        // This single editor is shared by all three listeners, and each apply() call saves only
        // the keys it has just put.
        val spEditor = sp.edit()

        val shouldImageDisplay = sp.getBoolean("shouldDisplayImage", true)

        // isChecked is set before the listener is attached, so loading the stored value does not
        // write it back.
        findViewById<AppCompatCheckBox>(R.id.shouldDisplayImage).apply {
            isChecked = shouldImageDisplay
        }

        findViewById<AppCompatCheckBox>(R.id.shouldDisplayImage).setOnCheckedChangeListener { _, imageDisplay ->
            spEditor.putBoolean("shouldDisplayImage", imageDisplay).apply()
        }

        val shouldFullScreen = sp.getBoolean("shouldGoFullScreen", false)
        findViewById<AppCompatCheckBox>(R.id.shouldGoFullScreen).apply {
            isChecked = shouldFullScreen
        }

        findViewById<AppCompatCheckBox>(R.id.shouldGoFullScreen).setOnCheckedChangeListener { _, fullScreen ->
            spEditor.putBoolean("shouldGoFullScreen", fullScreen).apply()
        }

        // The default is dark, and any stored value other than the two below also falls through to
        // dark.
        when (sp.getInt("nightMode", AppCompatDelegate.MODE_NIGHT_YES)) {
            AppCompatDelegate.MODE_NIGHT_NO -> {
                findViewById<RadioButton>(R.id.light).isChecked = true
            }

            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> {
                // System default
                findViewById<RadioButton>(R.id.system).isChecked = true
            }

            else -> {
                findViewById<RadioButton>(R.id.dark).isChecked = true
            }
        }

        findViewById<RadioGroup>(R.id.themeOptions)
            .setOnCheckedChangeListener { _, checkedId ->
                val currentTheme = when (checkedId) {
                    findViewById<RadioButton>(R.id.light).id -> {
                        AppCompatDelegate.MODE_NIGHT_NO
                    }

                    findViewById<RadioButton>(R.id.dark).id -> {
                        AppCompatDelegate.MODE_NIGHT_YES
                    }

                    findViewById<RadioButton>(R.id.system).id -> {
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    }

                    else ->
                        AppCompatDelegate.getDefaultNightMode()
                }

                // The write and the recreate happen only when the mode actually differs. This also
                // stops the radio button restored after recreate() from starting another restart.
                if (currentTheme != AppCompatDelegate.getDefaultNightMode()) {
                    AppCompatDelegate.setDefaultNightMode(currentTheme)
                    spEditor.putInt("nightMode", currentTheme).apply()
                    // recreate() rebuilds this screen so that the new night mode applies to it at
                    // once.
                    recreate()
                }
            }
    }
}
