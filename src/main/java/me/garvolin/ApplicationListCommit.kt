package me.garvolin

import kotlinx.coroutines.CoroutineScope

internal class ApplicationListCommit(
    private val listSync: ApplicationListSync
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = listSync.activity

        // Fetch the Package data
        for (packedData in activity.applicationAdapter.appDataList) {
            if (packedData.label == null)
                packedData.label = activity.packageManager
                    .getApplicationLabel(packedData.packageInfo.applicationInfo).toString()
            if (packedData.image == null)
                packedData.image = activity.packageManager
                    .getApplicationIcon(packedData.packageInfo.applicationInfo)
        }

        // sort the list
        if (activity.applicationAdapter.appDataList.size > 1)
            activity.applicationAdapter.appDataList.sortWith(LabelComparator())

        activity.appDataList = activity.applicationAdapter.appDataList.toMutableList()
        // commit the update to display
        activity.runOnUiThread {
            activity.applicationAdapter.notifyDataSetChanged()
        }
    }
}
