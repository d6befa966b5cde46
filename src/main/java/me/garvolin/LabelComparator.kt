package me.garvolin

import kotlin.comparisons.compareValues

class LabelComparator<T>: Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as MainActivity.AppData).label?.capitalize(),
            (second as MainActivity.AppData).label?.capitalize())
    }
}
