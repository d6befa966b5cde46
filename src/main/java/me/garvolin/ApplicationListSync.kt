/*
 * Loads the installed applications off the main thread into the activity's list, then compares
 * that list with the adapter's list by package name. Packages that are only in the new list are
 * added to the adapter, and packages that are only in the adapter are removed. A commit step runs
 * only if at least one entry changed.
 */
package me.garvolin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

// Reloads the installed applications and syncs the adapter's list with them
internal class ApplicationListSync(val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // withContext suspends until the IO-dispatcher load returns, so both comparisons below see
        // the fresh list and not the previous one.
        activity.appDataList = withContext(Dispatchers.IO) { activity.getInstalledApplications() }

        val toBeRemovedAppDataList = arrayListOf<MainActivity.AppData>()
        val toBeAddedAppDataList = arrayListOf<MainActivity.AppData>()

        // Each pass is a nested linear search. Example: new {a, b} and adapter {b, c} give
        // toBeAdded [a] and toBeRemoved [c], while b stays untouched.
        activity.appDataList.forEach { appData ->
            activity.applicationAdapter.appDataList.find { currentAppData ->
                currentAppData.packageInfo.packageName == appData.packageInfo.packageName
            } ?: run {
                toBeAddedAppDataList.add(appData)
            }
        }

        activity.applicationAdapter.appDataList.forEach { currentAppData ->
            activity.appDataList.find { appData -> appData.packageInfo.packageName == currentAppData.packageInfo.packageName } ?: run {
                toBeRemovedAppDataList.add(currentAppData)
            }
        }

        // If the package sets already match, the adapter list is left alone and no commit runs.
        if (toBeRemovedAppDataList.size + toBeAddedAppDataList.size > 0) {
            activity.applicationAdapter.appDataList.removeAll(toBeRemovedAppDataList)
            activity.applicationAdapter.appDataList.addAll(toBeAddedAppDataList)
            // coroutineScope suspends this call until the commit and any coroutines it launches
            // have finished.
            coroutineScope(ApplicationListCommit(this))
        }
    }
}
