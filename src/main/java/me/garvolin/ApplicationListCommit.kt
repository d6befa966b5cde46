/*
 * Loads any missing label and icon for each entry in the activity's adapter list through the
 * package manager, then sorts the entries by label. It saves a copy as the activity's full list
 * and posts a redraw to the UI thread.
 */
package me.garvolin

import kotlinx.coroutines.CoroutineScope

internal class ApplicationListCommit(
    private val listSync: ApplicationListSync
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = listSync.activity

        // Fetch the Package data
        for (appData in activity.applicationAdapter.appDataList) {
            // Only null fields are loaded, so reused entries keep their cached label and icon.
            if (appData.label == null)
                appData.label = activity.packageManager
                    .getApplicationLabel(appData.packageInfo.applicationInfo).toString()
            if (appData.image == null)
                appData.image = activity.packageManager
                    .getApplicationIcon(appData.packageInfo.applicationInfo)
        }

        // sort the list
        if (activity.applicationAdapter.appDataList.size > 1)
            activity.applicationAdapter.appDataList.sortWith(LabelComparator())

        // The copy is taken after sorting, so search filters an ordered list that stays complete
        // after the adapter list is cleared.
        activity.appDataList = activity.applicationAdapter.appDataList.toMutableList()
        // commit the update to display
        activity.runOnUiThread {
            activity.applicationAdapter.notifyDataSetChanged()
        }
    }
}
