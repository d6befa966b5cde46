package me.garvolin

import android.widget.TextView
import java.text.DateFormat
import java.util.Calendar
import java.util.TimerTask

class TimeUpdateTask(private val activity: MainActivity) : TimerTask() {
    /**
     * A Timer calls run on its own thread, so the TextView is changed on the UI thread.
     */
    override fun run() {
        // Update your TextView on the main thread
        activity.runOnUiThread {
            val timeTextView = activity.findViewById<TextView>(R.id.time)
            // Made at every tick, so the default locale and time zone in force at that moment
            // apply.
            val dateFormat = DateFormat.getTimeInstance()
            val calendar = Calendar.getInstance()
           val timeString = dateFormat.format(calendar.time)

            // Update your TextView with the current time
           timeTextView.text = timeString

        }
    }
}
