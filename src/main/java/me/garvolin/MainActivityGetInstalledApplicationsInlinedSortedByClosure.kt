package me.garvolin

import kotlin.comparisons.compareValues

class MainActivityGetInstalledApplicationsInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as MainActivity.AppData).label?.capitalize(), (b as MainActivity.AppData).label?.capitalize())
    }
}
