/*
 * Orders entries by capitalized label, and a null label sorts before any non-null label.
 */
package me.garvolin

import kotlin.comparisons.compareValues

class LabelComparator : Comparator<MainActivity.AppData> {
    override fun compare(first: MainActivity.AppData, second: MainActivity.AppData): Int {
        return compareValues(first.label?.capitalize(),
            second.label?.capitalize())
    }
}
