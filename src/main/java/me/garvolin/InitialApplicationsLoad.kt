package me.garvolin

import android.view.View
import android.widget.ProgressBar
import kotlinx.coroutines.CoroutineScope

internal class InitialApplicationsLoad(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The progress bar stays until fetchApplications has returned; views are touched only on
        // the UI thread.
        activity.fetchApplications()
        activity.runOnUiThread {
            // Retrieve the ProgressBar view by its ID
            val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)

            // Hide or remove the progress bar
            progressBar.visibility = View.GONE
        }
    }
}
